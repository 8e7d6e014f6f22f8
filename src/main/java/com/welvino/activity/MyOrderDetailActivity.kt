/*
 * Shows the line items of one order, identified by the ID extra. It reuses the team screen layout
 * and hides that layout's date filter and search controls. initialize wires the adapter to
 * orderList and requests the detail straight away, and each reply replaces the list contents
 * before the adapter is notified. The swipe refresh indicator is turned off on both success and
 * error.
 */
package com.welvino.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welvino.R
import com.welvino.adapter.MyOrderAdapter
import com.welvino.pojo.OrderPojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

class MyOrderDetailActivity : BaseActivity() {

    lateinit var adapter: MyOrderAdapter
    private var userId = ""
    private var password = ""

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private var orderList = ArrayList<OrderPojo>()
    private var MY_ORDERS_REQUEST_CODE = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)
        findViewById<ProgressBar>(R.id.progressbar).also(::setupProgressBar)
        initialize()
    }

    private fun initialize() {
        setHeader("My Orders")
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
        // The !! makes a missing ID extra throw during creation.
        val orderId = intent.getStringExtra("ID")!!

        // These views belong to the shared layout's date search, which this screen does not use.
        findViewById<TextView>(R.id.tv_header_msg).also { it.visibility = View.GONE }
        findViewById<LinearLayout>(R.id.ll_date).also {it.visibility = View.GONE }
        findViewById<Button>(R.id.button_search).also {it.visibility = View.GONE }

        adapter = MyOrderAdapter(orderList, this)
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = mLayoutManager
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = adapter
        }

        search(orderId)
    }

    private fun search(orderId: String) {
        // When offline, only a toast appears and no request is sent, so the list stays empty.
        val isNetwork = ConnectionDetector.isConnected(this)
        when {
            !isNetwork -> {
                val message = getString(R.string.internet_failure)
                showToast(message)
            }
            else -> {
                showProgress()
                val requestObject = JSONObject()
                try {
                    requestObject.put("MethodName", "getCustomerOrderDetailReport")
                    requestObject.put("OrderId", orderId)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The reply comes back through onResponseHandler, which treats every reply as
                // order detail without checking the code.
                execute(requestObject.toString(), MY_ORDERS_REQUEST_CODE)
            }
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        try {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).also { it.isRefreshing = false }
            val jsonObject = JSONObject(response)
            // The list is cleared before the status check, so a failed status leaves an empty list
            // plus the toast.
            orderList.clear()
            if (jsonObject.getString("Status").equals("0")) {

                val jsonArray = jsonObject.getJSONArray("Data")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    // getString throws when a key is missing. Control then goes to the catch,
                    // which skips notifyDataSetChanged.
                    val ProductId = jsonObject1.getString("ProductId")
                    val ProductName = jsonObject1.getString("ProductName")
                    val ProductQty = jsonObject1.getString("ProductQty")
                    val Amount = jsonObject1.getString("Amount")
                    val CGST_PerAmt = jsonObject1.getString("CGST_PerAmt")
                    val SGST_PerAmt = jsonObject1.getString("SGST_PerAmt")
                    val IGST_PerAmt = jsonObject1.getString("IGST_PerAmt")
                    val NetAmount = jsonObject1.getString("NetAmount")
                    // All eight values stay as strings and are passed to OrderPojo in this order.
                    val orderPojo = OrderPojo(ProductId, ProductName, ProductQty, Amount, CGST_PerAmt, SGST_PerAmt, IGST_PerAmt, NetAmount)
                    orderList.add(orderPojo)
                }


            } else {
                val message = jsonObject.optString("message")
                showToast(message)
            }
            adapter.notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * A code with no matching branch produces no toast.
     */
    private fun showValidationMessage(errorCode: Int) {
        when {
            errorCode === AppConstant.INTERNET_FAILURE -> {
                val message = getString(R.string.internet_failure)
                showToast(message)
            }
            errorCode === AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE -> {
                val message = getString(R.string.empty_from_date_error_message)
                showToast(message)
            }
            errorCode === AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE -> {
                val message = getString(R.string.empty_to_date_error_message)
                showToast(message)
            }


        }
    }

    /**
     * Only the refresh indicator is reset; no message is shown when a request fails.
     */
    override fun onErrorHandler(err: Throwable) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).also { it.isRefreshing = false }
    }
}
