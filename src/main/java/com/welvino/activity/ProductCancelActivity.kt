/*
 * Lets a user pick one of their orders, choose a return or cancel action, give a reason and send
 * it to the server, and lists their earlier return and cancel requests. Loading the screen fetches
 * the order IDs. A successful order response fills the spinner and then fetches the request list.
 * The spinner and radio listeners store orderId and action, which submitReturnOrCancel checks and
 * sends. All three server responses come back through onResponseHandler, told apart by request
 * code, and a successful submit fetches the orders again, which refreshes the list too.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvino.R
import com.welvino.adapter.MyTeamAdapter
import com.welvino.pojo.MyTeamPojo
import com.welvino.util.AppConstant
import com.welvino.util.CommonUtil
import com.welvino.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_product_cancel.*
import org.json.JSONException
import org.json.JSONObject

class ProductCancelActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Shows orderList in the spinner. It needs notifyDataSetChanged after orderList changes in
     * place.
     */
    lateinit var orderAdapter: ArrayAdapter<String>
    lateinit var adapter: MyTeamAdapter
    lateinit var linearLayoutManger : LinearLayoutManager
    /**
     * Index 0 is always the placeholder, so spinner positions match list indices directly.
     */
    var orderList = ArrayList<String>()
    /**
     * An empty value means no real order is chosen, and submit stops on it.
     */
    var orderId : String = ""
    /**
     * Holds the label text of the checked radio button, sent as the Status field.
     */
    var action : String = ""
    /**
     * These codes tag each request so onResponseHandler can tell which reply it has.
     */
    private  val ORDERS_REQUEST_CODE : Int = 1002
    private  val RETURN_CANCEL_REQUEST_CODE : Int = 1003
    private  val RETURN_CANCEL_LIST_REQUEST_CODE : Int = 1004

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_cancel)
        initViews()
        initListeners()
        setOrderIdAdapter()
    }


    private fun initViews(){

        // The caller's REDIRECT_FROM extra becomes the header title; the !! throws if the extra is
        // missing.
        var title = intent.getStringExtra(AppConstant.REDIRECT_FROM)!!
        setHeader(title)
        var progresBar = progressbar
        setupProgressBar(progresBar)


        // Starts empty and is filled only by the return/cancel list response.
        adapter = MyTeamAdapter(ArrayList<MyTeamPojo>(),"ProductReturnList")
        linearLayoutManger = LinearLayoutManager(this)
        recycler_view.setHasFixedSize(true)
        recycler_view.layoutManager = linearLayoutManger
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = adapter

        // Starts the chain: the order response then triggers the list fetch.
        getOrderIds()

    }

    private fun initListeners(){
        rg_return.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{

            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {

                // A checkedId of -1 comes when the group is cleared; action then keeps its last
                // value.
                if(checkedId> -1) {
                    var selectedRadioButton = group.findViewById(checkedId) as RadioButton
                    action = selectedRadioButton.text.toString()
                }
            }
        })

        tv_submit.setOnClickListener{
            submitReturnOrCancel()
        }

        spinner_order_ID.onItemSelectedListener = this
    }

    private fun setOrderIdAdapter(){
        // The adapter wraps orderList itself rather than a copy, so later edits show after a
        // notify.
        orderAdapter= ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,orderList)
        orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_order_ID.setAdapter(orderAdapter)
    }

    private fun getOrderIds(){

        var userID : String = getFromPrefs(AppConstant.USER_ID)

        // With no connection only a toast appears, and nothing retries later.
        if(ConnectionDetector.isConnected(this)) {
            showProgress()

            var jsonObject: JSONObject = JSONObject()
            try {
                jsonObject.put("MethodName", "GetOrderList")
                jsonObject.put("UserID", userID)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var requestValue = jsonObject.toString()

            execute(requestValue, ORDERS_REQUEST_CODE)
        }else{
            showToast(getString(R.string.internet_failure))
        }

    }


    /**
     * Checks connection, order, action and reason in that order and shows only the first failure.
     * For example, a reason of three spaces trims to empty and gives the empty-reason message.
     */
    private fun submitReturnOrCancel() {

        var isConnected: Boolean = ConnectionDetector.isConnected(this)

        var userID : String = getFromPrefs(AppConstant.USER_ID)
        var password : String = getFromPrefs(AppConstant.PASSWORD )

        var reason = et_reason.text.toString()
        reason = reason.trim()

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }
        else if(TextUtils.isEmpty(orderId)) {
            showValidationMessage(AppConstant.EMPTY_ORDER_ID_ERROR_MESSAGE)
        }
        else if(TextUtils.isEmpty(action)) {
            showValidationMessage(AppConstant.EMPTY_ACTION_ERROR_MESSAGE)
        }
        else if(TextUtils.isEmpty(reason)) {
            showValidationMessage(AppConstant.EMPTY_REASON_ERROR_MESSAGE)
        }

        else {

            showProgress()

            var jsonObject: JSONObject = JSONObject()
            try {
                jsonObject.put("MethodName", "productReturn")
                jsonObject.put("UserID", userID)
                jsonObject.put("Password", password)
                jsonObject.put("OrderId",orderId)
                jsonObject.put("Status", action)
                jsonObject.put("Reason", reason)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var requestValue = jsonObject.toString()
            execute(requestValue, RETURN_CANCEL_REQUEST_CODE)
        }
    }

    /**
     * Called only after a successful order response.
     */
    private fun getCanceledReturnList() {

        var isConnected: Boolean = ConnectionDetector.isConnected(this)
        var userID : String = getFromPrefs(AppConstant.USER_ID)

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }
        else {

            showProgress()

            var jsonObject: JSONObject = JSONObject()
            try {
                jsonObject.put("MethodName", "ProductReturnList")
                jsonObject.put("UserID", userID)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var requestValue = jsonObject.toString()
            execute(requestValue, RETURN_CANCEL_LIST_REQUEST_CODE)
        }
    }

    /**
     * Turns an AppConstant code into its toast; any other code shows nothing.
     */
    private fun showValidationMessage(errorCode:Int){
        if(errorCode==AppConstant.INTERNET_FAILURE){
            showToast(getString(R.string.internet_failure))
        }
        else if(errorCode==AppConstant.EMPTY_ORDER_ID_ERROR_MESSAGE){
            showToast(getString(R.string.empty_order_error_message))
        }
        else if(errorCode==AppConstant.EMPTY_REASON_ERROR_MESSAGE){
            showToast(getString(R.string.empty_reason_error_message))
        }
        else if(errorCode==AppConstant.EMPTY_ACTION_ERROR_MESSAGE){
            showToast(getString(R.string.empty_action_error_message))
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        if(requestCode==ORDERS_REQUEST_CODE) {

            var jsonObject = JSONObject(response)
            // Status is read as a string here, while the other two responses read it as an int.
            var status = jsonObject.getString("Status")

            if (status == "0") {
                // Clearing first keeps a refetch after submit from adding the IDs twice.
                orderList.clear()
                // First entry is a placeholder; selecting it clears orderId
                orderList.add("Select Order ID")
                var dataArray = jsonObject.getJSONArray("data")
                for (i in 0..dataArray.length() - 1) {
                    var obj = dataArray.getJSONObject(i)
                    // optString gives an empty string if "orderid" is missing, so the spinner
                    // shows a blank entry.
                    var id = obj!!.optString("orderid")
                    orderList.add(id)
                }
                orderAdapter.notifyDataSetChanged()
                // Chained here, the list refreshes on first load and after each successful submit.
                getCanceledReturnList()
            }
            else{
                var message =  jsonObject.getString("message")
                showToast(message)
            }
        }
        else if(requestCode== RETURN_CANCEL_REQUEST_CODE){
            var jsonObject = JSONObject(response)
            // getInt throws if Status is missing or not numeric, and nothing here catches it.
            var status = jsonObject.getInt("Status")
            if(status==0){
                var message =  jsonObject.getString("message")
                CommonUtil.showDialog(message,this)
                et_reason.setText("")
                // Fetching the orders again rebuilds the spinner and, through the chain, the
                // request list.
                getOrderIds()
            }
            else{
                var message =  jsonObject.getString("message")
                showToast(message)
            }
        }
        else if(requestCode== RETURN_CANCEL_LIST_REQUEST_CODE){
            var jsonObject = JSONObject(response)
            var tempList = ArrayList<MyTeamPojo>()
            var status = jsonObject.getInt("Status")
            if(status==0){
                // This response uses "Data" with a capital D, unlike the "data" key in the order
                // response.
                var dataArray = jsonObject.getJSONArray("Data")
                for(i in 0..dataArray.length()-1) {
                    var obj = dataArray.getJSONObject(i)
                    var u_id = obj.getString("OrderID")
                    var reason = obj.getString("Reason")
                    var netAmount = obj.getString("NetAmount")
                    var action = obj.getString("Action")
                    var date = obj.getString("Date")
                    var status = obj.getString("Status")
                    var paymentdate = obj.getString("PaymentDate")
                    // The values go in as order ID, reason, net amount, action, status, payment
                    // date and date, and the last six slots are empty.
                    tempList.add(MyTeamPojo(u_id,reason,netAmount,action,status,paymentdate,date,"","","","","","") )
                }
                // Replaces the whole list, so entries that the server dropped disappear.
                adapter.clear()
                adapter.addAll(tempList)
            }
            else{
                var message =  jsonObject.getString("message")
                showToast(message)
            }
        }

    }

    /**
     * Position 0 is the placeholder and clears orderId, so submit stays blocked. With ["Select
     * Order ID", "A12"], position 1 sets orderId to "A12".
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        if(parent!=null &&parent.id==R.id.spinner_order_ID){
            try {
                if(position!=0) {
                    orderId=orderList.get(position)
                }
                else{
                    orderId=""
                }
            }
            catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Errors passed in are ignored, so the user sees no message for them.
     */
    override fun onErrorHandler(err: Throwable) {

    }

    /**
     * orderId keeps its last value when the selection disappears.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
