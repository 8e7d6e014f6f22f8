/*
 * Lists franchise orders, each row showing the order id, rupee amount, member id, customer name
 * and date, and opens the order's invoice in WebViewActivity when tapped. onBind destructures one
 * FranchiseOrderPojo into thirteen values, hands them to inflateData, and then installs the click
 * listener. addServiceToList appends to the list passed in and redraws everything.
 */
package com.welvino.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.activity.FranchiseOrdersActivity
import com.welvino.activity.WebViewActivity
import com.welvino.pojo.FranchiseOrderPojo

class FranchiseOrderDataAdapter(private val list: MutableList<FranchiseOrderPojo>, internal val ctx: FranchiseOrdersActivity)
    : RecyclerView.Adapter<FranchiseOrderDataAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_franchise_order_data, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(position: Int) {
            // Components are taken by position, so reordering FranchiseOrderPojo's fields would
            // silently shift every name here.
            val (customerID, memberID, firstName, addDate, orderId,customertype,customername,statename,cityname,address,paymentmode,
                chequeno,netamount) = list[position]
            inflateData(customerID, memberID, firstName, addDate, orderId,customertype,customername,statename,cityname,address,paymentmode,
                chequeno,netamount)
            // Opens the order's invoice page in the in-app web view.
            itemView.findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Builds the invoice address from the base_url string resource, the fixed
                    // invoice path and the order id; for orderId "1052" it ends in "?id=1052".
                    val url = ctx.resources.getString(R.string.base_url) + "/Administrator/CustomerPanel/PurchaseInvoice.aspx?id=" + orderId
                    // The address and the screen title are passed as the extras web_url and
                    // Header.
                    ctx.startActivity(Intent(ctx, WebViewActivity::class.java).putExtra("web_url", url).putExtra("Header", "Invoice"))
                }
            })
        }

        private fun inflateData(customerID: String, memberID: String, firstName: String, addDate: String,orderId: String,
                                customertype: String,customername: String,statename: String,cityname: String,address: String,paymentmode: String,
                                chequeno: String,netamount: String) {
            // Each of the five text views set here is overwritten on every bind, so this adapter
            // needs no clear step.
            itemView.findViewById<TextView>(R.id.tv_txn_id).text = "Order Id : $orderId"
            itemView.findViewById<TextView>(R.id.tv_amount).text = itemView.context.getString(R.string.rupee) + " " + netamount
            itemView.findViewById<TextView>(R.id.tv_member_id).text = "Member ID : $memberID"
            itemView.findViewById<TextView>(R.id.tv_name).text = "Customer Name : " + customername
            itemView.findViewById<TextView>(R.id.tv_date).text = "Date : $addDate"
        }

    }

    internal fun addServiceToList(teamList: List<FranchiseOrderPojo>) {
        list.addAll(teamList)
        notifyDataSetChanged()
    }

}
