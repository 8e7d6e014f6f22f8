/*
 * Displays dashboard entries as cards, each showing a name and a value, and routes card taps to
 * the hosting activity with the name attached as a tag. The list is read-only and fixed at
 * construction, and clear runs before onBind on every bind.
 */
package com.welvino.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.pojo.MLMDashboard

class MLMDashboardAdapter(private val list: List<MLMDashboard>, ctx: Activity) : RecyclerView.Adapter<MLMDashboardAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mlm, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.service_name).text = ""
        }

        fun onBind(position: Int) {
            val serviceName = list[position].name
            inflateData(serviceName, list[position].value)
            setItemClickListener(serviceName)
        }

        // The hosting activity handles the click and reads the service name from the tag.
        private fun setItemClickListener(serviceName: String) {
            // The cast requires the inflating context to implement View.OnClickListener, or it
            // throws ClassCastException.
            itemView.findViewById<CardView>(R.id.ll_list_item).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<CardView>(R.id.ll_list_item).setTag(R.string.service, serviceName)
        }

        private fun inflateData(serviceName: String, value: String?) {
            itemView.findViewById<TextView>(R.id.service_name).text = serviceName
            // A null value leaves the text empty, and the value view is made visible on each bind
            // whatever its state in the layout.
            itemView.findViewById<TextView>(R.id.service_value).text = value
            itemView.findViewById<TextView>(R.id.service_value).visibility = View.VISIBLE
        }

    }

}
