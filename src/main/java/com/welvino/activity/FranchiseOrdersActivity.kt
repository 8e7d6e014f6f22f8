/*
 * Shows a franchise's orders for a chosen date range in a list. On creation, initialize() fills
 * the from and to fields with a range from one month ago to today, connects the date pickers, the
 * payment-type spinner, the list, the search button and pull-to-refresh, and then runs a first
 * search. search() checks connectivity and both dates, sends one JSON request through execute(),
 * and the matching response handler rebuilds orderList, which the adapter shares. Because the date
 * fields feed the request directly, their text format is the format the request sends.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welvino.R
import com.welvino.adapter.FranchiseOrderDataAdapter
import com.welvino.pojo.FranchiseOrderPojo
import com.welvino.pojo.ServiceTypePojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_my_team.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Receives picked dates through onDateSet and spinner choices through onItemSelected, so both
 * pickers and the spinner report back to this activity.
 */
class FranchiseOrdersActivity : BaseActivity(), DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {
    lateinit var adapter:FranchiseOrderDataAdapter
    val DATEPICKER_TAG="datepicker"
    private var fromDatePickerDialog:DatePickerDialog?=null
    private var toDatePickerDialog:DatePickerDialog?=null
    private var userId=""
    private var password=""
    /**
     * The same list instance goes to the adapter, so the response handler must change it in place
     * and then notify the adapter rather than replace it.
     */
    private val orderList=ArrayList<FranchiseOrderPojo>()
    private var MY_ORDERS_REQUEST_CODE=1001
    private val orderStatusList=ArrayList<ServiceTypePojo>()
    private val paymentTypeList=ArrayList<ServiceTypePojo>()
    private var orderStatus="Pending"
    private var paymentType="Success"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)
        setupProgressBar(findViewById(R.id.progressbar))
        initialize()
    }

    /**
     * Must run after setContentView, because the synthetic view references it uses come from that
     * layout.
     */
    private fun initialize(){
        setHeader("My Orders")
        userId=getFromPrefs(AppConstant.USER_ID)
        password=getFromPrefs(AppConstant.PASSWORD)
        // Calendar.add clamps the day, so on day 31 of a month that follows a 30-day month the
        // default start is day 30 of that earlier month.
        val priorCalendar = Calendar.getInstance()
        priorCalendar.add(Calendar.MONTH,-1)
        val priorYear = priorCalendar.get(Calendar.YEAR)
        val priorMonth = priorCalendar.get(Calendar.MONTH)
        val priorDay = priorCalendar.get(Calendar.DAY_OF_MONTH)
        // Calendar months count from zero, so day 5 with month index 2 is written as 5/3/ followed
        // by the year.
        from_date.setText(priorDay.toString()+ "/" + (priorMonth + 1) + "/" + priorYear)
        // Each dialog opens on the date its field shows, which lets onDateSet tell the two dialogs
        // apart by instance.
        fromDatePickerDialog=DatePickerDialog.newInstance(this,priorYear,priorMonth,priorDay)
        val currentCalendar = Calendar.getInstance()
        val currentYear = currentCalendar.get(Calendar.YEAR)
        val currentMonth = currentCalendar.get(Calendar.MONTH)
        val currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH)
        to_date.setText(currentDay.toString()+ "/" + (currentMonth + 1) + "/" + currentYear)
        toDatePickerDialog= DatePickerDialog.newInstance(this, currentYear,
                currentMonth, currentDay)

        // A second tap while the dialog is showing returns early, so the fragment is not shown
        // twice.
        from_date.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if (fromDatePickerDialog!=null && fromDatePickerDialog!!.isVisible){
                    return
                }
                fromDatePickerDialog!!.show(fragmentManager,DATEPICKER_TAG)
            }
        })

        to_date.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if (toDatePickerDialog!=null && toDatePickerDialog!!.isVisible){
                    return
                }
                toDatePickerDialog!!.show(fragmentManager,DATEPICKER_TAG)
            }
        })



        val paymentTypeArrayAdapter = ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, paymentTypeList)
        paymentTypeArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_payment_type.adapter = paymentTypeArrayAdapter
        spinner_payment_type.onItemSelectedListener=this

        // The adapter holds orderList itself, so later clear and add calls on that list are what
        // it displays.
        adapter= FranchiseOrderDataAdapter(orderList,this)
        val layoutManager=LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = adapter
        button_search.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                search()
            }
        })


        // Pull-to-refresh reruns the same search, and the response and error handlers clear its
        // spinner.
        swipeRefresh.setOnRefreshListener(object:SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                search()
            }
        })

        // Runs the first search with the default one-month range as soon as the screen opens.
        button_search.performClick()
    }


    override fun onDateSet(view: DatePickerDialog?, year: Int,
                           monthOfYear: Int, dayOfMonth: Int) {
        val date = dayOfMonth.toString() + "/" + (monthOfYear + 1) + "/" + year
        // Any dialog that is not the from dialog is treated as the to dialog.
        if (view==fromDatePickerDialog) {
            from_date.text = date
        } else {
            to_date.text = date
        }
    }

    /**
     * The position is looked up in the list that backs the spinner which fired, and its
     * ServiceTypeID is stored in the matching field.
     */
    override fun onItemSelected(parent: AdapterView<*>?, p1: View?, position: Int, rowId: Long) {
        val id=parent!!.id
        when(id){
            R.id.spinner_order_status -> {
                orderStatus=orderStatusList[position].ServiceTypeID

            }
            R.id.spinner_payment_type->{
                paymentType=paymentTypeList[position].ServiceTypeID
            }
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    /**
     * The checks run in order, so no connection, an empty from date and an empty to date each show
     * only the first message that applies and send nothing.
     */
    private fun search(){
        val isOnline=ConnectionDetector.isConnected(this)
        val dateStart=from_date.text
        val dateEnd=to_date.text

        if (!isOnline){
            val message=getString(R.string.internet_failure)
            showToast(message)
        }else if (TextUtils.isEmpty(dateStart)){
            showValidationMessage(AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE)
        }else if(TextUtils.isEmpty(dateEnd)){
            showValidationMessage(AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE)
        }else{
            // The progress shown here is expected to end in the shared request handling that
            // execute uses.
            showProgress()
            val json= JSONObject()
            try{
                json.put("MethodName","getFranchiseOrderReport")
                json.put("UserID",userId)
                json.put("Password",password)
                json.put("DateFrom",dateStart)
                json.put("DateTo",dateEnd)
            }catch (e:JSONException){
                e.printStackTrace()
            }
            // The request code tags the call, and onResponseHandler receives it back with the
            // reply.
            val jsonString=json.toString()
            execute(jsonString,MY_ORDERS_REQUEST_CODE)
        }
    }
    /**
     * Parses the reply to MY_ORDERS_REQUEST_CODE and rebuilds the list shown on screen.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        try{
            // Stops the refresh spinner first, so it clears even if parsing later throws.
            swipeRefresh.isRefreshing=false
            val json=JSONObject(response)
            // Clearing before the status check means that a non-zero status leaves an empty list
            // after the adapter is notified.
            orderList.clear()
            val status=json.getString("Status")
            // The status is compared as the string "0", which is the only value that leads to
            // order data being read.
            if (status.equals("0")){
                val data=json.getJSONArray("Data")
                // getString throws if any of these keys is missing; control then jumps to the
                // catch and skips the adapter notification, and any rows added so far stay in
                // orderList.
                for (i in 0 until data.length()){
                    val obj=data.getJSONObject(i)
                    val customerID=obj.getString("CustomerID")
                    val memberID=obj.getString("MemberID")
                    val firstName=obj.getString("FirstName")
                    val addDate=obj.getString("AddDate")
                    val id=obj.getString("Id")
                    val customerType=obj.getString("CustomerType")
                    val customerName=obj.getString("CustomerName")
                    val stateName=obj.getString("StateName")
                    val cityName=obj.getString("CityName")
                    val address=obj.getString("Address")
                    val paymentMode=obj.getString("PaymentMode")
                    val chequeNo=obj.getString("ChequeNo")
                    val netAmount=obj.getString("NetAmount")
                    val orderPojo=FranchiseOrderPojo(customerID,memberID,
                            firstName,addDate,id,customerType,customerName,stateName,cityName,
                            address,paymentMode,chequeNo,netAmount)
                    orderList.add(orderPojo)
                }
            }else{
                // optString returns an empty string when there is no message key, so the toast can
                // be blank.
                val message=json.optString("message")
                showToast(message)
            }
            // One full refresh covers both the filled list and the emptied list.
            adapter.notifyDataSetChanged()
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Only resets the refresh spinner, so a failed call leaves the last results in place.
     */
    override fun onErrorHandler(err: Throwable) {
        swipeRefresh.isRefreshing=false
    }
    /**
     * Maps an AppConstant code to its string resource and shows that text as a toast; any other
     * code shows nothing.
     */
    private fun showValidationMessage(errorCode:Int){
        if (errorCode==AppConstant.INTERNET_FAILURE){
            val message=getString(R.string.internet_failure)
            showToast(message)
        }else if (errorCode==AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE){
            val message=getString(R.string.empty_from_date_error_message)
            showToast(message)
        }else if (errorCode==AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE){
            val message=getString(R.string.empty_to_date_error_message)
            showToast(message)
        }
    }
}
