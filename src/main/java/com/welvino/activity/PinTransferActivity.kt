/*
 * Lists the PINs available to the signed-in user and sends the selected ones to another member ID.
 * initialize hides the level spinner, date row and header message, shows the member field,
 * relabels the button "Transfer", binds pinList to the RecyclerView and starts the first load.
 * search and transferPins each build a JSON request carrying the stored credentials and hand it to
 * execute with their own request code. onResponseHandler uses that code to route the reply. A
 * successful transfer calls search again, and a swipe refresh resets the paging fields, clears the
 * adapter and reloads.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welvino.R
import com.welvino.adapter.PinTransferAdapter
import com.welvino.pojo.PinTransferPojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so that the pull gesture on R.id.swipeRefresh
 * lands in onRefresh.
 */
class PinTransferActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to the adapter when it is built. onResponseHandler clears and refills this same
     * instance rather than assigning a new list, and then calls notifyDataSetChanged.
     */
    var pinList = ArrayList<PinTransferPojo>()
    lateinit var adapter: PinTransferAdapter
    lateinit var linearLayoutManger: LinearLayoutManager
    private var userId = ""
    private var password = ""


    /**
     * onResponseHandler tells the two replies apart only by these values, so they must stay
     * distinct.
     */
    private val PIN_LIST_REQUEST_CODE = 1
    private val TRANSFER_PIN_REQUEST_CODE = 2

    val PAGE_START = 0
    /**
     * Sent as NoOfRecords in every list request, and set back to PAGE_START (0) in onRefresh.
     */
    private var currentPage = PAGE_START
    private var isLastPage = false
    private var isLoading = false

    /**
     * setupProgressBar runs before initialize, because initialize ends by calling search, which
     * calls showProgress.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)
        setupProgressBar(findViewById(R.id.progressbar) as ProgressBar)
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("PIN Transfer")

        findViewById<Spinner>(R.id.spinner_level).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_date).visibility = View.GONE
        findViewById<TextView>(R.id.tv_header_msg).visibility = View.GONE

        findViewById<TextInputLayout>(R.id.til_to_member).visibility = View.VISIBLE
        findViewById<Button>(R.id.button_search).visibility = View.VISIBLE
        findViewById<Button>(R.id.button_search).text = "Transfer"


        // These are read once here and put into the body of every request this screen sends.
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)


        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)

        // The adapter must exist before the button listener and the first search run, because
        // transferPins reads adapter.getSelectedPin.
        adapter = PinTransferAdapter(pinList)
        linearLayoutManger = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManger
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter



        findViewById<Button>(R.id.button_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                transferPins()
            }
        })

        // Loads the list as soon as the screen opens, with currentPage still at PAGE_START.
        search()
    }

    /**
     * Turns each selected pin into an object of the form {"PinMasterID": id}. For example,
     * selected pins 11 and 12 give [{"PinMasterID":11},{"PinMasterID":12}]. It then validates the
     * input, checks connectivity and sends the PinTransfer request.
     */
    private fun transferPins() {
        var selectedPin = adapter.getSelectedPin()

        val internetStatus = ConnectionDetector.isConnected(this@PinTransferActivity)

        val jsonArray = JSONArray()

        // The array is built before validation, so it is simply dropped when a check below fails.
        for (selectedPinPojo: PinTransferPojo in selectedPin) {
            var obj = JSONObject()
            obj.put("PinMasterID", selectedPinPojo.pinMasterId)
            jsonArray.put(obj)
        }

        val etMember = findViewById<TextInputEditText>(R.id.et_member)
        val toMemberId = etMember.text.toString()

        // A blank member ID is reported first, even if no pin is selected either. Only one toast
        // is shown per tap.
        if (TextUtils.isEmpty(toMemberId)) {
            showToast("To Member Id cannot be blank.")
        } else if (selectedPin.size == 0) {
            showToast("Select atleast one Pin")
        } else {
            if (!internetStatus) {
                showToast(getString(R.string.internet_failure))
            } else {

                showProgress()

                // If a put throws, the exception is only printed, and whatever keys were already
                // added are still sent.
                var paramObj = JSONObject()
                try {
                    paramObj.put("MethodName", "PinTransfer")
                    paramObj.put("UserID", userId)
                    paramObj.put("Password", password)
                    paramObj.put("PinMasterId", jsonArray)
                    paramObj.put("ToMemberId", toMemberId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                var request = paramObj.toString()
                execute(request, TRANSFER_PIN_REQUEST_CODE)
            }
        }
    }


    /**
     * Requests GetAvailablePinList. When offline it stops the refresh spinner itself, because no
     * response will arrive to stop it.
     */
    private fun search() {

        val internetStatus = ConnectionDetector.isConnected(this@PinTransferActivity)

        if (!internetStatus) {
            showToast(getString(R.string.internet_failure))
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        } else {
            showProgress()

            var paramObj = JSONObject()
            try {
                paramObj.put("MethodName", "GetPinAvailableList")
                paramObj.put("UserID", userId)
                paramObj.put("Password", password)
                paramObj.put("NoOfRecords", currentPage)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var request = paramObj.toString()
            execute(request, PIN_LIST_REQUEST_CODE)
        }

    }

    /**
     * Dispatches on requestCode. A list reply rebuilds pinList, and a transfer reply shows the
     * server message.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == PIN_LIST_REQUEST_CODE) {
            try {

                // The list is cleared before parsing, so a non-zero Status or a parse failure
                // leaves an empty list rather than old rows.
                pinList.clear()

                val obj = JSONObject(response)
                // Status "0", compared as a string, is treated as success. Any other value shows
                // the server's message instead.
                if (obj.getString("Status") == "0") {
                    val array = obj.getJSONArray("data")
                    if (array.length() > 0) {


                        // Every field is read with getString, so a missing key throws. The catch
                        // below then shows whatever rows were added before the failure.
                        for (i in 0 until array.length()) {
                            val data = array.getJSONObject(i)

                            var pinMasterId = data.getString("pin_master_id")
                            var serialNumber = data.getString("serial_number")
                            var pinNumber = data.getString("pin_number")
                            var packageName = data.getString("package_name")
                            var forMemberId = data.getString("for_member_iD")
                            var forMemberName = data.getString("for_member_name")
                            var pinStatus = data.getString("pin_status")
                            var status = data.getString("status")

                            var pojo = PinTransferPojo(
                                pinMasterId,
                                serialNumber,
                                pinNumber,
                                packageName,
                                forMemberId,
                                forMemberName,
                                pinStatus,
                                status,
                                false
                            )
                            pinList.add(pojo)
                        }

                    }
                } else {
                    showToast(obj.getString("message"))
                }
                // The spinner is stopped and the adapter notified on both the normal path and the
                // catch path, so a bad reply never leaves the refresh indicator running.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                adapter.notifyDataSetChanged()

            } catch (e: Exception) {
                e.printStackTrace()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                adapter.notifyDataSetChanged()
            }
        } else if (requestCode == TRANSFER_PIN_REQUEST_CODE) {
            try {

                val obj = JSONObject(response)
                if (obj.getString("Status") == "0") {
                    showToast(obj.getString("message"))
                    // After a successful transfer, search fetches the list again, and that reply
                    // clears and refills pinList.
                    search()
                } else {
                    showToast(obj.getString("message"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Any failed request, list or transfer, shows the internet-failure toast and stops the refresh
     * spinner.
     */
    override fun onErrorHandler(err: Throwable) {
        showValidationMessage(AppConstant.INTERNET_FAILURE)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    /**
     * Maps an AppConstant code to a toast string. A code that matches no branch shows nothing.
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

    private fun setListener() {

    }

    /**
     * Resets currentPage and isLastPage and clears the adapter before search, so the refreshed
     * reply starts from PAGE_START.
     */
    override fun onRefresh() {
        currentPage = PAGE_START
        isLastPage = false
        adapter.clear()
        search()
    }

}
