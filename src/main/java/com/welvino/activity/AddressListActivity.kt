/*
 * Shows the signed-in user's delivery addresses, lets one be marked, deleted or added, and returns
 * the marked address id to the screen that opened it. Every server call builds a JSON body with a
 * MethodName and the user id from prefs, sends it through execute with one of the request codes,
 * and onResponseHandler routes the reply by that code. A list reply fills addressList and hands it
 * to the adapter, and a delete reply triggers a fresh list load. A delivery reply sets the result
 * and closes the screen.
 */
package com.welvino.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvino.R
import com.welvino.adapter.AddressAdapter
import com.welvino.pojo.AddressPojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_address_list.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the adapter's click listener, and onClick tells rows and remove icons apart by view id.
 */
class AddressListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created afresh on each "deliver here" tap and only filled and returned once the delivery
     * reply succeeds.
     */
    lateinit var result: Intent
    /**
     * Shared with the adapter, and each fetch clears it and refills it in place.
     */
    var addressList = ArrayList<AddressPojo>()
    lateinit var adapter: AddressAdapter
    /**
     * The four codes are distinct, so activity results and server replies can be told apart by a
     * single integer.
     */
    val ADD_ADDRESS_REQUEST_CODE = 1005
    val ADDRESS_LIST_REQUEST_CODE = 1006
    val DELETE_ADDRESS_REQUEST_CODE = 1007
    val DELIVERY_ADDRESS_CODE = 1008

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
        initialize()
        setListener()
    }

    /**
     * Holds the extra returned by the add screen, and only true leads to a reload.
     */
    var checkNewAddressAdded = false

    private fun setListener() {

        tv_delliver_here.setOnClickListener {
            result = Intent()
            // A row tap keeps at most one entry checked, so this normally sends one request, and the
            // screen closes on its reply. If none is checked, no request is sent and it closes now.
            if (addressList.size != 0) {
                for (pojo in addressList) {
                    if (pojo.isChecked) {
                        setAddress(pojo.id, result)
                    }
                }
                // No row is marked, so the screen finishes without calling setResult and the
                // caller gets the default result.
                if (addressList.none { it.isChecked }) finish()
            } else {
                showSnack("Please Add an Address.")
            }

        }

        // Its result comes back in onActivityResult with this code.
        tv_add_address.setOnClickListener {
            startActivityForResult(Intent(this, AddAddressActivity::class.java), ADD_ADDRESS_REQUEST_CODE)
        }
    }

    /**
     * Each setAddress call overwrites this, so a delivery reply always reports the id from the
     * latest call.
     */
    var addressId = ""

    /**
     * Sends an UpdateIsDeliverHereId request and does not close the screen itself, because closing
     * waits for the reply.
     */
    private fun setAddress(addressId: String?, result: Intent) {
        val userId = getFromPrefs(AppConstant.USER_ID)
        val connected = ConnectionDetector.isConnected(this)
        // Stored before the connection check, so the field changes even when nothing is sent.
        this.addressId = addressId!!

        if (!connected)
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else {
            // An empty id shows a toast and sends nothing, so the screen stays open.
            if (TextUtils.isEmpty(addressId)) {
                showToast(getString(R.string.empty_address_error_message))
                return
            }

            showProgress()

            val json = JSONObject()
            try {
                json.put("MethodName", "UpdateIsDeliverHereId")
                json.put("UserId", userId)
                json.put("ItemId", addressId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(json.toString(), DELIVERY_ADDRESS_CODE)

        }
    }

    /**
     * Sets the cancelled result explicitly so leaving by back never passes an address id.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    private fun initialize() {

        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)
        setHeader("Select Address")

        // The adapter gets this activity as its click listener, which routes row and remove taps
        // to onClick.
        adapter = AddressAdapter(addressList, this)
        val mLayoutManager = LinearLayoutManager(this)

        rv_address.layoutManager = mLayoutManager
        rv_address.itemAnimator = DefaultItemAnimator()

        rv_address.adapter = adapter

        // Loads the list once on creation, and after that only an add or a successful delete
        // reloads it.
        this.getAddressList()

    }

    /**
     * The setter is private, so callers can read this key but only this class can change it.
     */
    companion object {
        var EXTRA_ADDRESS_ID: String = "task"
            private set
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.iv_remove -> {
                // The adapter stores each row's position under this tag, and it is used as an
                // index into addressList.
                val pos = v.getTag(R.string.address) as Int
                var addressId = addressList[pos].id

                // The remove request is sent only from the positive button, and cancel just closes
                // the dialog.
                AlertDialog.Builder(this)
                        .setMessage("Are You sure to delete this Address.")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes) { _, _ ->
                            removeAddress(addressId)
                        }
                        .setNegativeButton(android.R.string.cancel) { _, _ ->
                        }
                        .show()

            }

            R.id.address_layout -> {
                // Only the tapped address stays selected
                val pos = v.getTag(R.string.address) as Int
                // For example, with 4 entries and pos 2, entries 0, 1 and 3 become false and entry
                // 2 becomes true.
                var size = addressList.size
                for (i in 0 until size) {
                    if (i != pos)
                        addressList[i].isChecked = false
                    else
                        addressList[i].isChecked = true
                }
                adapter.notifyDataSetChanged()

            }
        }
    }

    /**
     * On success the reply handler reloads the whole list rather than removing the row locally.
     */
    private fun removeAddress(addressId: String?) {
        val memberId = getFromPrefs(AppConstant.USER_ID)
        if (!ConnectionDetector.isConnected(this))
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else {
            showProgress()

            val json = JSONObject()
            try {
                json.put("MethodName", "removeaddress")
                json.put("MemeberId", memberId)
                json.put("AddressId", addressId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(json.toString(), DELETE_ADDRESS_REQUEST_CODE)

        }
    }

    /**
     * Only RESULT_OK from the add screen is handled, so cancelled results and other codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_ADDRESS_REQUEST_CODE) {
                // A RESULT_OK from the add screen is expected to carry data, because the !! throws
                // otherwise.
                checkNewAddressAdded = data!!.getBooleanExtra(AddAddressActivity.EXTRA_ADD_ADDRESS, false)
                if (checkNewAddressAdded)
                    getAddressList()
            }
        }
    }

    private fun getAddressList() {

        // The list is emptied and pushed to the adapter before the request, so old rows disappear
        // even if there is no connection.
        addressList.clear()
        adapter.addAddressToList(addressList)
        val memberId = getFromPrefs(AppConstant.USER_ID)
        if (!ConnectionDetector.isConnected(this))
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else {
            showProgress()

            val json = JSONObject()
            try {
                json.put("MethodName", "deliveryaddress")
                json.put("MemeberId", memberId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(json.toString(), ADDRESS_LIST_REQUEST_CODE)
        }
    }

    /**
     * Only INTERNET_FAILURE produces a message, and any other code is ignored.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE)
            showSnack(getString(R.string.internet_failure))
    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == ADDRESS_LIST_REQUEST_CODE) {
            try {
                val jObject = JSONObject(response)
                // The handlers here treat a Status of "0" as success.
                if (jObject.getString("Status") == "0") {

                    val jsonArray = jObject.getJSONArray("Data")
                    val length = jsonArray.length()

                    for (i in 0 until length) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // Each key must be present, because getString or getBoolean throws and the
                        // catch drops the rest of the array.
                        val pojo = AddressPojo(
                                jsonObject.getString("Id"),
                                jsonObject.getString("Name"),
                                jsonObject.getString("Mobile"),
                                jsonObject.getString("Pincode"),
                                jsonObject.getString("Locality"),
                                jsonObject.getString("Address"),
                                jsonObject.getString("State"),
                                jsonObject.getString("StateName"),
                                jsonObject.getString("District"),
                                jsonObject.getString("DistrictName"),
                                jsonObject.getString("Landmark"),
                                jsonObject.getString("AlternateMobile"),
                                jsonObject.getString("AddressType"),
                                jsonObject.getBoolean("SelectedAddress")
                        )

                        addressList.add(pojo)

                    }
                    // Passes the same list object again after filling it, so the adapter shows the
                    // new rows.
                    adapter.addAddressToList(addressList)

                } else {
                    // List and delete failures read "Error Description", while the delivery branch
                    // reads "Message".
                    showSnack(jObject.getString("Error Description"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == DELETE_ADDRESS_REQUEST_CODE) {


            try {
                val jObject = JSONObject(response)
                if (jObject.getString("Status") == "0") {
                    // The refetch first clears the current rows, then refills them from the new
                    // reply.
                    getAddressList()

                } else {
                    showSnack(jObject.getString("Error Description"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (requestCode == DELIVERY_ADDRESS_CODE) {
            try {
                val jObject = JSONObject(response)
                if (jObject.getString("Status") == "0") {

                    // addressId is the field set by setAddress, so the caller reads this id under
                    // EXTRA_ADDRESS_ID.
                    result.putExtra(EXTRA_ADDRESS_ID, addressId)

                    setResult(RESULT_OK, result)
                    finish()
                } else {
                    // On failure the screen stays open, and result is kept until the next tap
                    // replaces it.
                    showSnack(jObject.getString("Message"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
