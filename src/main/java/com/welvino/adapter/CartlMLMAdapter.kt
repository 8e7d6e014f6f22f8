/*
 * Lists cart products as read-only rows. Each row shows the name, the net amount, an image, the
 * CGST, SGST and IGST amounts, the total and the quantity as plain text. onBind() pulls these
 * fields from the row's item and passes them to inflateData(), which fills each view and then sets
 * up the remove button. Quantity cannot be changed here; remove is the only action, and its clicks
 * go to the hosting activity.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.welvino.R
import com.welvino.pojo.CartPojo
import com.welvino.util.AppConstant

class CartlMLMAdapter(
    private val serviceList: List<CartPojo>
) : RecyclerView.Adapter<CartlMLMAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return serviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cart_mlm_product, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var check = false
        /**
         * Clears the image and text before rebinding. The image loads asynchronously, so without
         * this a recycled row could show the previous product's picture until the new one arrives.
         */
        fun clear() {
            itemView.findViewById<ImageView>(R.id.product_image).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.tv_product_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_offer_price).text = ""
        }

        fun onBind(position: Int) {
            val itemId: String = serviceList[position].ProductId
            val name: String = serviceList[position].ProductName
            val price: String = serviceList[position].NetAmount
            val netAmount: String = serviceList[position].NetAmount
            val totalAmount: String = serviceList[position].TotalAmount
            inflateData(
                name,
                serviceList[position].ProductImage,
                price,
                serviceList[position].Quantity.toInt(),
                position,
                itemId,
                netAmount,
                serviceList[position].CGSTAmount,
                serviceList[position].SGSTAmount,
                serviceList[position].IGSTAmount,
                totalAmount
            )
        }

        private fun setItemClickListener(position: Int, itemId: String, qty: String) {
            // The hosting activity must implement View.OnClickListener, or this cast fails with
            // ClassCastException. The adapter position is stored in the tag under R.string.service
            // so one shared handler can tell which row's remove was tapped.
            itemView.findViewById<TextView>(R.id.tv_remove).setOnClickListener(
                itemView.context as View.OnClickListener
            )
            itemView.findViewById<TextView>(R.id.tv_remove).setTag(
                R.string.service, position
            )
        }

        private fun inflateData(
            name: String,
            image: String,
            price: String,
            qty: Int,
            position: Int,
            itemId: String,
            netAmount: String,
            cgst: String,
            sgst: String,
            igst: String,
            totalAmount: String
        ) {
            itemView.findViewById<TextView>(R.id.tv_product_name).text = name
            // Amounts are shown exactly as the strings received, with no rounding, and only the
            // net amount carries the rupee sign.
            itemView.findViewById<TextView>(R.id.tv_offer_price).text =
                "Net Amount ${itemView.context.getString(R.string.rupee)}$netAmount"
            // The stored image value is a path appended to AppConstant.BASE_PRODUCT_IMAGE_URL.
            // Picasso fetches it in the background and sets it on the ImageView.
            Picasso.get().load(AppConstant.BASE_PRODUCT_IMAGE_URL + image)
                .into(itemView.findViewById<ImageView>(R.id.product_image))
            itemView.findViewById<TextView>(R.id.tv_cgst).text = "CGST : $cgst"
            itemView.findViewById<TextView>(R.id.tv_sgst).text = "SGST : $sgst"
            itemView.findViewById<TextView>(R.id.tv_igst).text = "IGST : $igst"
            itemView.findViewById<TextView>(R.id.tv_total_amount).text = "Total Amount : $totalAmount"
            itemView.findViewById<TextView>(R.id.tv_qty).text = "Qty. $qty"
            setItemClickListener(position, itemId, qty.toString())
        }
    }
}
