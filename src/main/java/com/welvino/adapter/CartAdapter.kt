/*
 * Lists the products in a cart, each row showing a name, a formatted price, an image and a
 * quantity spinner. onBind() reads the row's item and hands it to inflateData(), which fills the
 * views and then fills and selects the spinner. Only after that does it attach the listeners.
 * Images load through CartActivity.setImagedata, and quantity changes go to
 * CartActivity.changeQuantity with the product id. The remove button sends its click to the
 * hosting activity, with the row position in its tag.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.activity.CartActivity
import com.welvino.pojo.CartPojo

import java.text.DecimalFormat

class CartAdapter(
    private val serviceList: List<CartPojo>, internal val ctx: CartActivity
) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return serviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_cart_product, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var check = false
        /**
         * Blanks the image and text so a recycled row doesn't briefly show the previous product
         * before the new data is bound.
         */
        fun clear() {
            itemView.findViewById<ImageView>(R.id.product_image).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.tv_product_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_offer_price).text = ""
        }

        fun onBind(position: Int) {
            val itemId: String = serviceList[position].ProductId
            val name: String = serviceList[position].ProductName
            val price : String = serviceList[position].NetAmount
            inflateData(name, serviceList[position].ProductImage,price,serviceList[position].Quantity.toInt(),position,itemId)
        }

        private fun setItemClickListener(position:Int,itemId:String,qty:String) {
            itemView.findViewById<TextView>(R.id.tv_remove).setOnClickListener(
                itemView.context as View.OnClickListener
            )
            itemView.findViewById<TextView>(R.id.tv_remove).setTag(
                R.string.service, position
            )
            // Replaces any listener left from an earlier binding of this recycled holder, so the
            // captured qty and itemId belong to the current row.
            itemView.findViewById<Spinner>(R.id.spinner_qty).onItemSelectedListener =object :AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>) {

                }
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                   val count =  parent.getItemAtPosition(position).toString()
                    // Strips the "Qty. " prefix to get the bare number. When it equals the bound
                    // quantity, as with the selection made in inflateData, nothing is sent, so
                    // only a real change calls changeQuantity.
                    if (!qty.equals(count.replace("Qty. ", ""))) {
                        ctx.changeQuantity(count.replace("Qty. ", ""),itemId)
                    }else{
                        check=true
                    }
                }
            }
        }

        private fun inflateData(name: String, image: String,price: String,qty: Int, position: Int,itemId : String) {
            val qtyList  = arrayListOf("Qty. 1","Qty. 2","Qty. 3","Qty. 4","Qty. 5")
            itemView.findViewById<TextView>(R.id.tv_product_name).text = name
           val df = DecimalFormat("##.##")
            val price1 : String = df.format(price.toDouble())
            itemView.findViewById<TextView>(R.id.tv_offer_price).text = "Price ${itemView.context.getString(R.string.rupee)}$price1"
            ctx.setImagedata(image,itemView.findViewById<ImageView>(R.id.product_image),true)
            // The fixed choices run from 1 to 5. A larger cart quantity is appended as a sixth
            // entry so it can still be shown; qty 8 adds "Qty. 8".
            if (qty > 5)
                qtyList.add("Qty. ${qty.toString()}")
            val dataAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
                itemView.context, android.R.layout.simple_spinner_item, qtyList
            )
            dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
            )
            itemView.findViewById<Spinner>(R.id.spinner_qty).adapter = dataAdapter
            // Selects the entry for the current quantity: index qty-1 for 1 to 5, so qty 3 selects
            // index 2, or the appended last entry when qty is above 5.
            if (qty>5)
                itemView.findViewById<Spinner>(R.id.spinner_qty).setSelection(qtyList.size-1)
            else
                itemView.findViewById<Spinner>(R.id.spinner_qty).setSelection(qty-1)
            setItemClickListener(position,itemId,qty.toString())
        }
    }
}
