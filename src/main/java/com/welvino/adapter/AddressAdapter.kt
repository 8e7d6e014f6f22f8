/*
 * Lists saved addresses as RecyclerView rows from the item_address layout, each showing name,
 * mobile, address type, a one-line joined address and a radio button set from the entry's
 * isChecked flag. Both the row and its remove icon send clicks to the hosting Activity and carry
 * the row's adapter position as a tag under R.string.address. The Activity tells the two apart by
 * the clicked view and finds the entry by index. A new list replaces the old one before a full
 * redraw.
 */
package com.welvino.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.pojo.AddressPojo

class AddressAdapter(private var list: List<AddressPojo>, private val ctx: Activity) :
    RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_address, parent, false)
        return ViewHolder(view)
    }

    internal fun addAddressToList(
        serviceList: List<AddressPojo>
    ) {
        // Replaces the whole list rather than appending, then redraws every row.
        list = serviceList
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_delivery_address).text = ""
            itemView.findViewById<TextView>(R.id.tv_delivery_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_delivery_mobile).text = ""
        }

        fun onBind(position: Int) {
            var add = list[position]
            add.let {
                // Every field passed here is force-unwrapped, so each entry must have all of these
                // values non-null before it is bound, or binding throws.
                inflateData(it.name!!,
                    it.mobile!!,
                    it.pincode!!,
                    it.locality!!,
                    it.address!!,
                    it.state!!,
                    it.stateName!!,
                    it.city!!,
                    it.cityName!!,
                    it.landmark!!,
                    it.alternateMobile!!,
                    it.addressType!!,
                    it.isChecked)
            }
            setItemClickListener(position)
        }


        /**
         * The tag holds the position as of this bind; the casts require the hosting Activity to
         * implement View.OnClickListener.
         */
        private fun setItemClickListener(position: Int) {

            itemView.findViewById<ConstraintLayout>(R.id.address_layout)
                .setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<ConstraintLayout>(R.id.address_layout)
                .setTag(R.string.address, position)

            itemView.findViewById<ImageView>(R.id.iv_remove)
                .setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<ImageView>(R.id.iv_remove)
                .setTag(R.string.address, position)
        }

        private fun inflateData(
            name: String,
            mobile: String,
            pincode: String,
            locality: String,
            address: String,
            state: String,
            stateName: String,
            city: String,
            cityName: String,
            landmark: String,
            alternateMobile: String,
            addressType: String,
            checked: Boolean
        ) {
            itemView.findViewById<TextView>(R.id.tv_delivery_name).text = name
            itemView.findViewById<TextView>(R.id.tv_delivery_mobile).text = mobile
            itemView.findViewById<TextView>(R.id.tv_address_type).text = addressType
            // Parts are joined with single spaces in the order address, locality, landmark, city
            // name, state name, pincode, so an empty landmark leaves two spaces in a row.
            itemView.findViewById<TextView>(R.id.tv_delivery_address)
                .text = address + " " + locality + " " + landmark + " " + cityName + " " + stateName + " " + pincode
            // Set from isChecked on every bind, so the selection shown follows the entry data
            // after each refresh.
            itemView.findViewById<RadioButton>(R.id.rb_choose_add).isChecked = checked

        }

    }

}
