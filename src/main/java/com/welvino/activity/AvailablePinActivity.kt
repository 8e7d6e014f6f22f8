/*
 * Shows a paged list of pins for the status passed in the intent, filtered by a from/to date range
 * the user picks. initialize sets default dates from one month ago to today, wires the two date
 * pickers, the adapter and the search button, then clicks search once so the first page loads at
 * start. search checks the connection and dates and sends the request; the reply lands in
 * onResponseHandler or onErrorHandler, which append rows or end paging. currentPage, isLoading and
 * isLastPage are shared by the scroll listener, search, refresh and the handlers, and a new search
 * or refresh resets them and clears the adapter.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welvino.R
import com.welvino.adapter.AvailablePinAdapter
import com.welvino.pojo.MyTeamPojo
import com.welvino.pojo.ServiceTypePojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import com.welvino.util.PaginationScrollListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_my_team.*
import org.json.JSONException
import org.json.JSONObject

class AvailablePinActivity : BaseActivity(), DatePickerDialog.OnDateSetListener,
    SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private var userId = ""
    private var password = ""
    val DATEPICKER_TAG = "datepicker"
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null

    private val levelList = ArrayList<ServiceTypePojo>()

    private var status = ""
    private var PIN_LIST_REQUEST_CODE=1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)
        // The `!!` throws if the "Status" extra is absent, so every caller must supply it.
        status = intent.getStringExtra("Status")!!
        val progressBar=progressbar
        setupProgressBar(progressBar)
        initialize()
        setListener()
    }

    private fun setListener() {
        // linearLayoutManger is lateinit and set in initialize, so this must run after initialize
        // as onCreate orders it, or reading it throws.
        recycler_view.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManger) {
            override fun loadMoreItems() {
                // A scroll-driven load shows a loading row first, and the reply handlers remove
                // that row only when currentPage is past PAGE_START.
                if (!isLastPage) {
                    adapter.addLoading()
                    isLoading = true
                    currentPage += 1
                    search()
                }
            }
            override fun isLastPage(): Boolean {
                return isLastPage
            }
            override fun isLoading(): Boolean {
                return isLoading
            }
        })
    }

    private fun initialize() {
        setHeader("Available Pin")
        spinner_level.visibility = View.GONE
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
        // From date defaults to one month before today
        val calendar = Calendar.getInstance()
        // Subtracting a month rolls the year back when needed and clamps the day, so the 31st of a
        // month whose previous month is shorter becomes that month's last day.
        calendar.add(Calendar.MONTH, -1)
        val fromYear = calendar.get(Calendar.YEAR)
        val fromMonth = calendar.get(Calendar.MONTH)
        val fromDay = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar months are zero-based, hence the +1; day 5 with month index 2 shows as "5/3/"
        // followed by the year, with no zero padding.
        from_date.text = (
                (fromDay.toString()) + ("/") + (fromMonth + 1) + ("/") + (fromYear)
                )
        fromDatePickerDialog = DatePickerDialog.newInstance(
            this,
            fromYear,
            fromMonth,
            fromDay
        )
        val toCalendar = Calendar.getInstance()
        val toYear = toCalendar.get(Calendar.YEAR)
        val toMonth = toCalendar.get(Calendar.MONTH)
        val toDay = toCalendar.get(Calendar.DAY_OF_MONTH)
        to_date.text = (
                (toDay.toString()) + ("/") + (toMonth + 1) + ("/") + (toYear))
        toDatePickerDialog = DatePickerDialog.newInstance(
            this,
            toYear,
            toMonth,
            toDay
        )
        from_date.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Returning early keeps a second tap from showing the same dialog again while it
                // is already open.
                if (fromDatePickerDialog != null && fromDatePickerDialog!!.isVisible) {
                    return
                }
                fromDatePickerDialog!!.show(fragmentManager, DATEPICKER_TAG)
            }
        })
        to_date.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (toDatePickerDialog != null && toDatePickerDialog!!.isVisible) {
                    return
                }
                toDatePickerDialog!!.show(fragmentManager, DATEPICKER_TAG)
            }
        })
        swipeRefresh.setOnRefreshListener(this)
        // The adapter starts empty and receives the status so rows can be shown for it.
        adapter = AvailablePinAdapter(ArrayList(), status)
        linearLayoutManger = LinearLayoutManager(this)
        recycler_view.setHasFixedSize(true)
        recycler_view.layoutManager = linearLayoutManger
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = adapter
        button_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A new search restarts paging from the first page and drops rows from the
                // previous range.
                currentPage = PAGE_START
                isLastPage = false
                adapter.clear()
                search()
            }
        })
        // Clicking programmatically loads the first page with the default dates as soon as the
        // screen opens.
        button_search.performClick()
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, month: Int, dayOfMonth: Int) {
        val date = ((dayOfMonth.toString()) + ("/") + (month + 1) + ("/") + (year))
        // The pickers are told apart by identity; any view other than the from picker updates the
        // to date.
        if (view == fromDatePickerDialog) {
            from_date.text = date
        } else {
            to_date.text = date
        }
    }
    /**
     * These initializers run at construction, before onCreate, so they are set by the time
     * initialize and the listeners use them.
     */
    val PAGE_START = 0
    lateinit var adapter: AvailablePinAdapter
    private var isLoading = false
    private var isLastPage = false
    private var currentPage: Int = PAGE_START
    lateinit var linearLayoutManger: LinearLayoutManager
    /**
     * Connection is checked first, then the from date, then the to date; only when all pass is a
     * request sent.
     */
    private fun search() {
        val isConnected = ConnectionDetector.isConnected(this)
        val fromDate = from_date.text
        val toDate = to_date.text
        if (!isConnected) {
            showToast(getString(R.string.internet_failure))
            // A page asked for by scrolling is given back, so the next scroll asks for it again.
            isLoading = false
            if (currentPage != PAGE_START) { adapter.removeLoading(); currentPage -= 1 }
            swipeRefresh.setRefreshing(false)
        } else if (TextUtils.isEmpty(fromDate)) {
            showValidationMessage(AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(toDate)) {
            showValidationMessage(AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE)
        } else {
            showProgress()
            val jsonObject= JSONObject()
            try {
                jsonObject.put("MethodName","GetPinStatusList")
                jsonObject.put("UserID",userId)
                jsonObject.put("Password",password)
                jsonObject.put("DateFrom",fromDate)
                jsonObject.put("DateTo",toDate)
                jsonObject.put("Status",status)
                // NoOfRecords carries the page index, which starts at 0 and grows by one per
                // scroll-triggered load.
                jsonObject.put("NoOfRecords",currentPage)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // onResponseHandler below ignores requestCode, so it treats every reply as a pin list.
            execute(jsonObject.toString(),PIN_LIST_REQUEST_CODE)
        }
    }


    override fun onResponseHandler(response: String, requestCode: Int) {
        try {
            val list = ArrayList<MyTeamPojo>()
            val `object` = JSONObject(response)
            // Only a Status of "0" counts as data; any other value is treated as no more pages and
            // its message is shown.
            if (`object`.getString("Status").equals("0")) {
                val jsonArray = `object`.getJSONArray("data")
                val length = jsonArray.length()
                var jsonObject: JSONObject
                // getString throws on a missing key, so one entry lacking any field drops the
                // whole page into the catch block.
                for (i in 0 until length) {
                    jsonObject = jsonArray.getJSONObject(i)
                    val pin_number = jsonObject.getString("pin_number")
                    val date = jsonObject.getString("date")
                    val Pin_status = jsonObject.getString("pin_status")
                    val package_name = jsonObject.getString("package_name")
                    val for_member_id = jsonObject.getString("for_member_id")
                    val for_member_name = jsonObject.getString("for_member_name")

                    val used_member_id = jsonObject.getString("used_member_id")
                    val used_member_name = jsonObject.getString("used_member_name")


                    // MyTeamPojo is built positionally, so this argument order decides which field
                    // each value lands in; the five trailing empty strings fill its remaining
                    // parameters.
                    list.add(
                        MyTeamPojo(pin_number, date, Pin_status, package_name,
                            for_member_name, used_member_id,for_member_id,used_member_name,
                        "","","","","")
                    )
                }
                // Pages after the first were asked for by scrolling and so carry a loading row
                // that must be removed before new rows are appended.
                if (currentPage != PAGE_START) {
                    adapter.removeLoading()

                }
                adapter.addAll(list)
                swipeRefresh.setRefreshing(false);
                isLoading = false
            } else {
                // Setting isLastPage stops the scroll listener from asking for further pages until
                // a new search or refresh clears it.
                isLastPage = true
                if (currentPage != PAGE_START) {
                    adapter.removeLoading()
                }
                showToast(`object`.getString("message"))
                swipeRefresh.setRefreshing(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An unreadable reply ends paging like an error reply; the loading row goes unless
            // the error branch already took it off.
            if (isLoading && !isLastPage && currentPage != PAGE_START) adapter.removeLoading()
            isLoading = false
            isLastPage = true
            showToast(getString(R.string.invalid_reply_error))
            swipeRefresh.setRefreshing(false)
        }

    }

    override fun onErrorHandler(err: Throwable) {
        // Like an error reply: paging stops until a new search or refresh.
        isLoading = false
        isLastPage = true
        if (currentPage != PAGE_START) {
            adapter.removeLoading()
        }
        showValidationMessage(AppConstant.INTERNET_FAILURE)
        swipeRefresh.setRefreshing(false)
    }

    /**
     * Codes other than these three show nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (errorCode == AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_from_date_error_message))
        } else if (errorCode == AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_to_date_error_message))
        }
    }

    /**
     * Pull-to-refresh does the same reset as the search button, using whatever dates are currently
     * shown.
     */
    override fun onRefresh() {
        currentPage = PAGE_START
        isLastPage = false
        adapter.clear()
        search()
    }

    /**
     * Only the view with id tv_activate does anything here: it opens MemberActivationActivity;
     * other ids are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_activate -> {
                val intent =
                    Intent(this@AvailablePinActivity, MemberActivationActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
