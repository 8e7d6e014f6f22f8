/*
 * Shows a mutable list of ProductPojo items as cards from item_product_popular, each with a name,
 * a price, a discount label and an image loaded through the host MainActivity. Every bind first
 * clears the recycled holder and then fills it from the item at that position. A click on a card
 * goes to the activity through the view's context, which must be a View.OnClickListener, and the
 * card's tag holds the position. addServiceToList appends items and redraws the whole list.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.activity.MainActivity
import com.welvino.pojo.ProductPojo
import com.welvino.util.AppConstant

class CatMainAdapter(private val serviceList: MutableList<ProductPojo>, val ctx: MainActivity) :
    RecyclerView.Adapter<CatMainAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return serviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_product_popular, parent, false)
        return ViewHolder(view)
    }


    /**
     * Appends after the existing items, so earlier positions and their click tags stay valid, and
     * then redraws every row.
     */
    internal fun addServiceToList(serviceList: List<ProductPojo>) {
        this@CatMainAdapter.serviceList.addAll(serviceList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        fun clear() {
            itemView.findViewById<ImageView>(R.id.service_icon).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.service_name).text = ""

        }

        fun onBind(position: Int) {
            // Destructuring takes ProductPojo's components in their declared order, so the local
            // names here are matched by position, not by property name.
            val (id, itemName, itemPrice, oldPrice, itemImage, quantity, itemLongDesc, discountPercentage) = serviceList[position]
            // The !! operators need name, price, old price, image and long description to be
            // non-null, or binding throws NullPointerException.
            inflateData(itemName!!, itemPrice!!, oldPrice!!, itemImage!!, quantity, itemLongDesc!!, discountPercentage)
            setItemClickListener(position)

        }

        private fun setItemClickListener(position: Int?) {
            // The card's context is cast to View.OnClickListener, so the hosting activity must
            // implement it or this throws ClassCastException.
            itemView.findViewById<CardView>(R.id.trending_item).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<CardView>(R.id.trending_item).setTag(R.string.service,position)
        }

        private fun inflateData(
            itemName: String,
            itemPrice: String,
            oldPrice: String,
            itemImage: String,
            quantity: Int,
            itemLongDesc: String,
            discountPercentage: String?
        ) {
            itemView.findViewById<TextView>(R.id.service_name).text = itemName

            itemView.findViewById<TextView>(R.id.product_price).text =
                "Rs. " + itemPrice
            // For example, a discountPercentage of "20" shows "20% OFF".
            itemView.findViewById<TextView>(R.id.service_offer).text =
                discountPercentage + "% OFF"
            // The image URL is the base product image URL with the item's image path appended.
            ctx.setImagedata(AppConstant.BASE_PRODUCT_IMAGE_URL+itemImage,itemView.findViewById(R.id.service_icon),true)

        }

    }

}
