/*
 * Shows services as RecyclerView rows, each pairing a name and an icon taken from two parallel
 * lists at the same index. Clicks go to the hosting Activity, which each row's container uses as
 * its listener and tags with the service name. New entries are appended to both lists, then every
 * row is redrawn.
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

class ActiveServiceAdapter(
    private val serviceName: MutableList<String>,
    private val serviceIcon: MutableList<Int>, ctx: Activity
) :
    RecyclerView.Adapter<ActiveServiceAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // The row count comes from the names list alone, so the icons list must hold at least as
        // many entries or binding fails at the missing index.
        return serviceName.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_book_service, parent, false)
        return ViewHolder(view)
    }

    internal fun addServiceToList(
        serviceName: List<String>,
        serviceIcon: List<Int>
    ) {
        // Both arguments should be the same length so names and icons stay aligned by index.
        this.serviceName.addAll(serviceName)
        this.serviceIcon.addAll(serviceIcon)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.findViewById<ImageView>(R.id.service_icon).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.service_name).text = ""
        }

        fun onBind(position: Int) {
            var service = serviceName[position]
            inflateData(service, serviceIcon[position])
            setItemClickListener(service)
        }

        private fun setItemClickListener(serviceName: String) {
            // The cast requires the hosting Activity to implement View.OnClickListener; the tag
            // under R.string.service is how it learns which service was clicked.
            itemView.findViewById<LinearLayout>(R.id.ll_list_item)
                .setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item)
                .setTag(R.string.service, serviceName)


        }

        private fun inflateData(service: String, icon: Int) {
            itemView.findViewById<TextView>(R.id.service_name).text = service
            itemView.findViewById<ImageView>(R.id.service_icon).setImageResource(icon)
        }

    }

}
