/*
 * Shows a list of categories, each row with a name and an icon that Picasso fetches from
 * AppConstant.BASE_CAT_IMAGE_URL plus the item's icon path. Each bind calls clear and then onBind,
 * which fills the views and routes the row click to the hosting activity. addServiceToList appends
 * to the same list instance passed to the constructor and redraws every row.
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

import com.squareup.picasso.Picasso
import com.welvino.R
import com.welvino.pojo.CirclePojo
import com.welvino.util.AppConstant

class CategoryAdapter(private val serviceList: MutableList<CirclePojo>, ctx: Activity)
    : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return serviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Blanks the icon and the name first, so a recycled row shows nothing from its previous
        // item while the new image loads.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<ImageView>(R.id.service_icon).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.service_name).text = ""
        }

        fun onBind(position: Int) {
            // Destructuring takes CirclePojo's first three components by position, so their
            // declaration order decides which value becomes category, name and icon.
            val (category, serviceName, serviceIcon) = serviceList[position]
            inflateData(serviceName, serviceIcon)
            setItemClickListener(category, serviceName)
        }

        // The hosting activity handles the click and reads the category from the tags.
        private fun setItemClickListener(category: String, serviceName: String) {
            // The cast requires the inflating context to implement View.OnClickListener; any other
            // context throws ClassCastException here.
            itemView.findViewById<LinearLayout>(R.id.ll_category_item).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<LinearLayout>(R.id.ll_category_item).setTag(R.string.category, category)
            itemView.findViewById<LinearLayout>(R.id.ll_category_item).setTag(R.string.category_name, serviceName)
        }

        private fun inflateData(serviceName: String, serviceIcon: String) {
            itemView.findViewById<TextView>(R.id.service_name).text = serviceName
            Picasso.get().load(AppConstant.BASE_CAT_IMAGE_URL + serviceIcon).into(itemView.findViewById<ImageView>(R.id.service_icon))
        }

    }

    internal fun addServiceToList(serviceList: List<CirclePojo>) {
        // Appends without removing duplicates and redraws all rows, even when the input is empty.
        this.serviceList.addAll(serviceList)
        notifyDataSetChanged()
    }
}
