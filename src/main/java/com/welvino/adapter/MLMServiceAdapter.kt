/*
 * Shows service tiles, each a name with a drawable resource icon, built from two parallel lists
 * that share indexes. Taps go to the hosting activity, which reads the name from the tag, and
 * addServiceToList appends to both lists and redraws.
 */
package com.welvino.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R

class MLMServiceAdapter(private val serviceName: MutableList<String>, private val serviceIcon: MutableList<Int>, ctx: Activity) : RecyclerView.Adapter<MLMServiceAdapter.ViewHolder>() {

    /**
     * The count follows the name list, so the icon list must be at least as long, or onBind throws
     * IndexOutOfBoundsException.
     */
    override fun getItemCount(): Int {
        return serviceName.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {
            itemView.findViewById<ImageView>(R.id.service_icon).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.service_name).text = ""
        }

        fun onBind(position: Int) {
            val serviceName = serviceName[position]
            // Position 2 pairs serviceName[2] with serviceIcon[2]; the pairing holds only while
            // both lists grow together.
            inflateData(serviceName, serviceIcon[position])
            setItemClickListener(serviceName)
        }

        // The hosting activity handles the click and reads the service name from the tag.
        private fun setItemClickListener(serviceName: String) {
            // The inflating context must implement View.OnClickListener, or this cast throws.
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.service, serviceName)
        }

        private fun inflateData(serviceName: String, serviceIcon: Int) {
            itemView.findViewById<TextView>(R.id.service_name).text = serviceName
            itemView.findViewById<ImageView>(R.id.service_icon).setImageResource(serviceIcon)
        }

    }

    internal fun addServiceToList(serviceName: List<String>, serviceIcon: List<Int>) {
        // Both inputs should be the same length; otherwise later names pair with the wrong icons
        // or with none.
        this.serviceName.addAll(serviceName)
        this.serviceIcon.addAll(serviceIcon)
        notifyDataSetChanged()
    }

}
