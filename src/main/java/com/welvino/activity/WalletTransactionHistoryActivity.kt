/*
 * Shows a paged list of transaction records between two dates picked in date dialogs. The dates
 * and a method name are sent as a JSON request through execute, and onResponseHandler turns the
 * reply rows into TransactionPojo items for the adapter. The search button, pull-to-refresh and
 * the scroll listener all call search; the first two reset the paging state to the first page, and
 * the scroll listener moves to the next page. The fields isLoading, isLastPage and currentPage are
 * shared by the scroll listener, search and the response handler.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welvino.R
import com.welvino.adapter.TransactionHistoryAdapter
import com.welvino.pojo.TransactionPojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import com.welvino.util.PaginationScrollListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_my_team.*

import org.json.JSONException
import org.json.JSONObject

class WalletTransactionHistoryActivity : BaseActivity(), DatePickerDialog.OnDateSetListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared with PaginationScrollListener, which reads scroll position from it to decide when to
     * load more.
     */
    var linearLayoutManger: LinearLayoutManager? = null
    val DATEPICKER_TAG = "datepicker"
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null
    lateinit var adapter: TransactionHistoryAdapter
    private var userId = ""
    private var password = ""
    /**
     * Passed with each search request and received back as requestCode in onResponseHandler.
     */
    private var TRANSACTION_HISTORY_REQUEST_CODE = 1001
    private var method = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)

        setupProgressBar(findViewById(R.id.progressbar))
        initialize()
    }

    private fun initialize() {
        // The activity needs the METHOD extra: without it the !! throws. The value is sent as
        // MethodName and also picks which row layout onResponseHandler parses.
        method = intent.getStringExtra("METHOD")!!
        setHeader("Transaction History")
        val calendar = Calendar.getInstance()
        // The default range is one month back to today. Calendar.add clamps the day, so the 31st
        // of a month falls back to the last day of the previous, shorter month.
        calendar.add(Calendar.MONTH, -1)
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        fromDatePickerDialog =
            DatePickerDialog.newInstance(this, year, month, day)
        val toCalendar = Calendar.getInstance()
        toDatePickerDialog =
            DatePickerDialog.newInstance(
                this,
                toCalendar[Calendar.YEAR],
                toCalendar[Calendar.MONTH],
                toCalendar[Calendar.DAY_OF_MONTH]
            )
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
        //set From Date
        val strMonth = (month + 1).toString()
        val strDay = day.toString()
        val strYear = year.toString()
        val date = "$strMonth/$strDay/$strYear"
        from_date.text = date

        //set To Date
        val toMonth = (toCalendar[Calendar.MONTH] + 1).toString()
        val toDay = toCalendar[Calendar.DAY_OF_MONTH].toString()
        val toYear = toCalendar[Calendar.YEAR].toString()
        val toDate = "$toMonth/$toDay/$toYear"
        to_date.text = toDate
        swipeRefresh.setOnRefreshListener(this)
        from_date.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Stops a second tap from showing the dialog again while it is already on screen.
                if (fromDatePickerDialog != null && fromDatePickerDialog!!.isVisible()) {
                    return
                }
                fromDatePickerDialog!!.show(getFragmentManager(), DATEPICKER_TAG)
            }
        })
        to_date.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (toDatePickerDialog != null && toDatePickerDialog!!.isVisible()) {
                    return
                }
                toDatePickerDialog!!.show(getFragmentManager(), DATEPICKER_TAG)
            }
        })
        //setting recyclerview
        adapter = TransactionHistoryAdapter(ArrayList<TransactionPojo>(), method)
        linearLayoutManger = LinearLayoutManager(this)
        recycler_view.setHasFixedSize(true)
        recycler_view.layoutManager = linearLayoutManger
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = adapter

        // Resets paging to the first page and empties the list before searching, so new dates
        // never mix with rows from an earlier range.
        button_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                itemCount = 0
                currentPage = PAGE_START;
                isLastPage = false;
                adapter.clear()
                search()
            }
        })
        // Runs the first search through the same reset path. It must follow the adapter setup
        // because the click handler calls adapter.clear().
        button_search.performClick()

        setListener()
    }

    private fun setListener() {
        recycler_view.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManger) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            // Adds a loading row before the request; onResponseHandler removes it whenever
            // currentPage is past PAGE_START. Setting isLoading keeps the listener from asking for
            // the same page twice.
            override fun loadMoreItems() {
                if (!isLastPage) {
                    adapter.addLoading()
                    isLoading = true
                    currentPage++
                    search()
                }
            }


        })
    }


    var itemCount = 0

    val PAGE_START = 0
    private var isLoading = false
    private var isLastPage = false
    private var currentPage = PAGE_START

    /**
     * Pull-to-refresh uses the same reset as the search button, reloading page 0 for the dates on
     * screen.
     */
    override fun onRefresh() {
        itemCount = 0
        currentPage = PAGE_START;
        isLastPage = false;
        adapter.clear()
        search()
    }


    override fun onDateSet(
        view: DatePickerDialog?,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        val strMonth = (monthOfYear + 1).toString()
        val strDay = dayOfMonth.toString()
        val strYear = year.toString()
        val date = "$strMonth/$strDay/$strYear"
        // The match is by identity: only the from dialog updates from_date, and a call from any
        // other dialog writes to_date.
        if (view == fromDatePickerDialog) {
            from_date.setText(date)
        } else {
            to_date.setText(date)
        }
    }

    private fun search() {
        val isConnected = ConnectionDetector.isConnected(this)
        // The labels are read at call time, so dates picked after the last search are used on the
        // next page load too.
        val fromDate = from_date.text
        val toDate = to_date.text
        if (!isConnected) {
            showToast(getString(R.string.internet_failure))
        } else if (TextUtils.isEmpty(fromDate)) {
            showValidationMessage(AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(toDate)) {
            showValidationMessage(AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE)
        } else {
            showProgress()
            var jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", method)
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("DateFrom", fromDate)
                jsonObject.put("DateTo", toDate)
                // Sends the page index (0, then 1 after one scroll load, and so on) rather than a
                // count of rows.
                jsonObject.put("NoOfRecord", currentPage)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val jsonString = jsonObject.toString()
            execute(jsonString, TRANSACTION_HISTORY_REQUEST_CODE)
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        try {
            val pojoList = ArrayList<TransactionPojo>()
            val jsonObject = JSONObject(response)
            val statusCode = jsonObject.getString("Status")
            // Only Status "0" carries rows. Any other status goes to the else branch, where it
            // ends paging.
            if (statusCode == "0") {
                val jsonArray = jsonObject.getJSONArray("data")

                // The two methods return rows with different keys. Both are packed into the same
                // six-argument TransactionPojo in constructor order; the other branch passes "" in
                // the second slot.
                if (method == "getrechargesummarry") {
                    for (i in 0 until jsonArray.length()) {
                        val `object` = jsonArray.getJSONObject(i)
                        val transactionNumber = `object`.getString("TransID")
                        val operatorName = `object`.getString("OperatorName")
                        val mobileNo = `object`.getString("Number")
                        val amount = `object`.getString("Amount")
                        val status = `object`.getString("RechargeStatus")
                        val date = `object`.getString("DateTime")
                        val pojo = TransactionPojo(
                            transactionNumber,
                            operatorName,
                            mobileNo,
                            amount,
                            status,
                            date
                        )
                        pojoList.add(pojo)
                    }
                } else {
                    for (i in 0 until jsonArray.length()) {
                        val `object` = jsonArray.getJSONObject(i)
                        val serialNumber = `object`.getString("MemberID")
                        val narration = `object`.getString("narration")
                        val amount = `object`.getString("Amount")
                        val closingBalance = `object`.getString("balance")
                        val date = `object`.getString("createdate")
                        val pojo = TransactionPojo(
                            serialNumber,
                            "",
                            narration,
                            amount,
                            closingBalance,
                            date
                        )
                        pojoList.add(pojo)
                    }
                }
                // Page 0 never had a loading row, because only loadMoreItems adds one, so removal
                // is skipped for it.
                if (currentPage != PAGE_START) adapter.removeLoading()
                // Rows are appended, so each later page extends the list below the earlier ones.
                adapter.addAll(pojoList)
                swipeRefresh.isRefreshing = false
                isLoading = false
            } else {
                // A non-success status marks the last page, and the scroll listener then stops
                // requesting more until a search or refresh resets isLastPage.
                isLastPage = true
                if (currentPage != PAGE_START) adapter.removeLoading()
                swipeRefresh.isRefreshing = false
                // The reply must carry a message key here. If it is missing, the exception is
                // caught below and no toast appears.
                val message = jsonObject.getString("message")
                showToast(message)
            }
        } catch (e: Exception) {
            // A malformed reply or a missing key in any row stops handling of that whole response,
            // so none of its rows are added.
            e.printStackTrace()
        }
    }

    /**
     * Maps an AppConstant code to a string resource and shows it as a toast. A code that matches
     * none of the three branches shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            val message = getString(R.string.internet_failure)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE) {
            val message = getString(R.string.empty_from_date_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE) {
            val message = getString(R.string.empty_to_date_error_message)
            showToast(message)
        }
    }
}
