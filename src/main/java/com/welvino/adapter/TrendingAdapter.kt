/*
 * Shows services as tappable tiles in a RecyclerView. Each bind splits a ServicePojo into a name
 * and an image resource, then sets the label and icon. Clicks go to the hosting context, which has
 * to implement View.OnClickListener. Each tile is tagged with its name under R.string.category, so
 * that one listener can tell the tiles apart.
 */
package com.welvino.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.pojo.ServicePojo

import kotlinx.android.synthetic.main.item_trending_offer.view.*

class TrendingAdapter(private val serviceList: MutableList<ServicePojo>, ctx: Activity): RecyclerView.Adapter<TrendingAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return serviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trending_offer, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * Resets the tile before rebinding because holders are recycled.
         */
        fun clear() {
            itemView.service_icon.setImageDrawable(null)
            itemView.service_name.text = ""
        }

        fun onBind(position: Int){
            // Destructuring takes the first two components of ServicePojo: a name string and an
            // image resource ID.
            val (name, image) = serviceList[position]
            inflateData(name, image)
            setItemClickListener(name)
        }

        private fun setItemClickListener(name: String) {
            // The cast throws ClassCastException if the view's context does not implement
            // View.OnClickListener.
            itemView.trending_item.setOnClickListener(itemView.context as View.OnClickListener)
            itemView.trending_item.setTag(R.string.category, name)
        }

        private fun inflateData(name: String, image: Int){
            itemView.service_name.text = name
            itemView.product_icon.setImageResource(image)
        }
    }

    // Appends the new services and redraws the entire list.
    internal fun addServiceToList(serviceList: List<ServicePojo>) {
        this.serviceList.addAll(serviceList)
        notifyDataSetChanged()
    }
}
