/*
 * Shows services in a RecyclerView, each row with a name and an icon. Each row is inflated from
 * item_book_service, reset by clear() and filled by onBind(). A tap on a row goes to the hosting
 * activity's click handler. addServiceToList() appends items and redraws the list.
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
import com.welvino.pojo.ServicePojo

class BookServiceAdapter(
    private val serviceList: MutableList<ServicePojo>, ctx: Activity
) : RecyclerView.Adapter<BookServiceAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return serviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_book_service, parent, false)
        return ViewHolder(v)
    }

    /**
     * Appends to the adapter's own mutable list; the parameter shadows the field, hence this.
     * notifyDataSetChanged redraws every row, since no insert range is reported.
     */
    internal fun addServiceToList(serviceList: List<ServicePojo>) {
        this.serviceList.addAll(serviceList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun clear() {
            itemView.findViewById<ImageView>(R.id.service_icon).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.service_name).text = ""
        }

        fun onBind(position: Int) {
            // Takes the item's first two components: the display name and a drawable resource id.
            val (name, image) = serviceList[position]
            inflateData(name, image)
            setItemClickListener(name)
        }

        private fun setItemClickListener(name: String) {
            // The hosting activity must implement View.OnClickListener, or this cast throws
            // ClassCastException. The name is stored under the R.string.service key so the shared
            // handler can tell which service was tapped.
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setOnClickListener(
                itemView.context as View.OnClickListener
            )
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(
                R.string.service, name
            )
        }

        private fun inflateData(name: String, image: Int) {
            itemView.findViewById<TextView>(R.id.service_name).text = name
            itemView.findViewById<ImageView>(R.id.service_icon).setImageResource(image)
        }
    }
}
