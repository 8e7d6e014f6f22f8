/*
 * Shows an address entry form, fills its two spinners from server lookups and posts the finished
 * address. On creation the activity requests the list of states. Choosing a state clears the
 * district list and requests that state's districts. Tapping save checks the fields and sends
 * them. All three requests go through execute with a request code, and onResponseHandler uses that
 * code to decide whether to append states, append districts, or return a result and finish.
 */
package com.welvino.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.pojo.ServiceTypePojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity listens to both spinners itself, so onItemSelected tells them apart by the id of
 * the parent view.
 */
class AddAddressActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    /**
     * Both adapters wrap stateList and districtList directly, so the spinners change only when
     * those lists are changed and notifyDataSetChanged is called.
     */
    lateinit var stateAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var districtAdapter: ArrayAdapter<ServiceTypePojo>
    /**
     * Holds the selected state's ID, or an empty string while the placeholder is selected.
     * saveAddress treats an empty value as a missing state.
     */
    var state: String = ""
    var stateName: String = ""
    var district: String = ""
    var districtName: String = ""
    /**
     * Set to "Home" or "Work" by the two labels and sent as radioValueAddressType.
     */
    private var save_as: String = "Home"

    /**
     * After a clear, index 0 of each list is a placeholder, and server entries are appended after
     * it, so spinner positions match list indices.
     */
    var districtList = ArrayList<ServiceTypePojo>()
    var stateList = ArrayList<ServiceTypePojo>()

    /**
     * Each execute call is tagged with one of these codes, and onResponseHandler branches on the
     * same values.
     */
    private val STATE_REQUEST_CODE = 1001
    private val DISTRICT_REQUEST_CODE = 1002
    private val ADD_ADDRESS_REQUEST_CODE = 1003


    companion object {
        /**
         * Key of the boolean true extra that is put in the result intent after a successful save.
         */
        val EXTRA_ADD_ADDRESS = "add_address"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)

        // The progress bar must be set up before initialize, because initialize calls getState,
        // which calls showProgress.
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)

        setHeader("Add a new address")
        initialize()
        // The spinner listeners are attached after initialize has set the adapters.
        setListener()
    }

    private fun initialize() {
        stateAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, stateList)
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_state).adapter = stateAdapter

        districtAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, districtList)
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_district).adapter = districtAdapter

        // Each label's click puts the orange icon on itself and the black icon on the other label,
        // so only one type ever looks selected.
        findViewById<TextView>(R.id.tv_home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<TextView>(R.id.tv_home).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_orange_24dp, 0, 0, 0)
                findViewById<TextView>(R.id.tv_work).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_city_black_24dp, 0, 0, 0)
                save_as = "Home"
            }
        })

        findViewById<TextView>(R.id.tv_work).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<TextView>(R.id.tv_home).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_black_24dp, 0, 0, 0)
                findViewById<TextView>(R.id.tv_work).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_city_orange_24dp, 0, 0, 0)
                save_as = "Work"
            }
        })
        // Select "Home" as the default address type
        findViewById<TextView>(R.id.tv_home).performClick()
        // Must run after the adapters above exist, because it notifies stateAdapter. It must also
        // run before getState so that the fetched states land after the placeholder at index 0.
        clearState()
        getState()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                saveAddress()
            }
        })
        findViewById<Spinner>(R.id.spinner_state).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spinner_district).onItemSelectedListener = this
    }

    /**
     * Position 0 is the placeholder. For example, choosing position 3 in the state spinner stores
     * stateList[3].ServiceTypeID and fetches that state's districts, while choosing position 0
     * only empties state.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var i = parent!!.id
        if (i == R.id.spinner_state) {
            // This runs on every state selection, including the placeholder, so a district picked
            // for an earlier state never survives a change of state.
            clearDistrict()
            if (position != 0)
            {
                state = stateList[position].ServiceTypeID
                stateName = stateList[position].ServiceTypeName
                getDistrict(state)
            }
            else
            {
                state = ""
            }
        } else if (i == R.id.spinner_district) {
            if (position != 0)
            {
                district = districtList[position].ServiceTypeID
                districtName = districtList[position].ServiceTypeName
            }
            else
            {
                district = ""
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Resets districts to the single placeholder. Its "0" ID is never stored, because selecting
     * position 0 sets district to an empty string.
     */
    fun clearDistrict()
    {
        district = ""
        districtList.clear()
        districtList.add(ServiceTypePojo("0","Select District"))
        districtAdapter.notifyDataSetChanged()
    }

    fun clearState()
    {
        state = ""
        stateList.clear()
        stateList.add(ServiceTypePojo("0","Select State"))
        stateAdapter.notifyDataSetChanged()
    }

    /**
     * When offline, the method returns before any request is made, so the state spinner keeps only
     * its placeholder.
     */
    private fun getState() {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        var postData = JSONObject()
        try {
            postData.put("MethodName", "GetState")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var requestData = postData.toString()
        // The response arrives later in onResponseHandler under STATE_REQUEST_CODE.
        execute(requestData, STATE_REQUEST_CODE)
    }

    /**
     * Sends the selected state's ID as StateID. The matching response appends to districtList,
     * which clearDistrict has already reset.
     */
    private fun getDistrict(state: String) {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        var postData = JSONObject()
        try {
            postData.put("MethodName", "GetDistrict")
            postData.put("StateID", state)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var requestData = postData.toString()
        execute(requestData, DISTRICT_REQUEST_CODE)
    }

    /**
     * Reads every field first and then runs the checks in a fixed order: connection, name, mobile,
     * mobile length, state, district, address and pincode. The first check that fails shows its
     * toast and stops. Locality, landmark and alternate mobile are optional and are sent as typed,
     * even when empty.
     */
    private fun saveAddress() {
        val userId = getFromPrefs(AppConstant.USER_ID)
        // The local copy shadows the field, so the checks and the payload use the state ID as it
        // was when save was tapped.
        val state = this.state
        val isInternetPresent = ConnectionDetector.isConnected(this)
        val nameText = findViewById<TextInputEditText>(R.id.et_name).text
        val name = nameText.toString().trim()
        val mobileText = findViewById<TextInputEditText>(R.id.et_mobile).text
        val mobile = mobileText.toString().trim()
        val altMobileText = findViewById<TextInputEditText>(R.id.et_alternate_mobile).text
        val altMobile = altMobileText.toString().trim()
        val localityText = findViewById<TextInputEditText>(R.id.et_locality).text
        val locality = localityText.toString().trim()
        val addressText = findViewById<TextInputEditText>(R.id.et_address).text
        val address = addressText.toString().trim()
        val landmarkText = findViewById<TextInputEditText>(R.id.et_landmark).text
        val landmark = landmarkText.toString().trim()
        val zipText = findViewById<TextInputEditText>(R.id.et_pincode).text
        val zip = zipText.toString().trim()
        if (!isInternetPresent) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        if (TextUtils.isEmpty(name)) {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
            return
        }

        if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
            return
        }

        // Only the length is tested. For example, "98765" (5 characters) is rejected, while any
        // entry of 10 or more characters passes.
        if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
            return
        }

        if (TextUtils.isEmpty(state)) {
            showValidationMessage(AppConstant.EMPTY_STATE_ERROR)
            return
        }

        if (TextUtils.isEmpty(district)) {
            showValidationMessage(AppConstant.EMPTY_CITY_ERROR)
            return
        }
        if (TextUtils.isEmpty(address)) {
            showValidationMessage(AppConstant.EMPTY_ADDRESS1_ERROR)
            return
        }

        if (TextUtils.isEmpty(zip)) {
            showValidationMessage(AppConstant.EMPTY_ZIP_ERROR)
            return
        }

        // Progress is shown only after every check has passed, so a rejected form never starts a
        // request.
        showProgress()
        var postData = JSONObject()
        try {
            postData.put("MethodName", "SaveAndAddAddress")
            postData.put("MemberId", userId)
            postData.put("Name", name)
            postData.put("Mobile", mobile)
            postData.put("Pincode", zip)
            postData.put("Address", address)
            postData.put("State", state)
            postData.put("District", district)
            postData.put("Locality", locality)
            postData.put("LandMark", landmark)
            postData.put("AlterNateMobile", altMobile)
            postData.put("radioValueAddressType", save_as)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val requestData = postData.toString()
        execute(requestData, ADD_ADDRESS_REQUEST_CODE)
    }


    /**
     * Maps each error code to a string resource and shows it as a toast. A code with no branch
     * shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (errorCode == AppConstant.EMPTY_FIRST_NAME_ERROR) {
            showToast(getString(R.string.empty_full_name_error_message))
        } else if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            showToast(getString(R.string.empty_email_error_message))
        } else if (errorCode == AppConstant.EMPTY_MOBILE_ERROR) {
            showToast(getString(R.string.empty_mobile_error_message))
        } else if (errorCode == AppConstant.INVALID_MOBILE_ERROR) {
            showToast(getString(R.string.invalid_mobile_error_message))
        } else if (errorCode == AppConstant.EMPTY_STATE_ERROR) {
            showToast(getString(R.string.empty_state_error_message))
        } else if (errorCode == AppConstant.EMPTY_CITY_ERROR) {
            showToast(getString(R.string.empty_city_error_message))
        } else if (errorCode == AppConstant.EMPTY_ADDRESS1_ERROR) {
            showToast(getString(R.string.empty_address1_error_message))
        } else if (errorCode == AppConstant.EMPTY_ZIP_ERROR) {
            showToast(getString(R.string.empty_zip_error_message))
        }
    }

    /**
     * Parsing a body that is not JSON throws JSONException out of this method. For every request
     * code, a Status of "0" means success, and any other value shows the server's "Error
     * Description" text.
     */
    @Throws(JSONException::class)
    public override fun onResponseHandler(response: String, requestCode: Int) {
        val obj = JSONObject(response)
        if (requestCode == ADD_ADDRESS_REQUEST_CODE) {
            val status = obj.getString("Status")

            // On a successful save, the activity returns RESULT_OK with the add_address extra and
            // closes.
            if (status == "0") {
                val data = Intent()
                data.putExtra(EXTRA_ADD_ADDRESS, true)
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                val errorDescription = obj.getString("Error Description")
                showToast(errorDescription)
            }
        } else if (requestCode == STATE_REQUEST_CODE) {
            val status = obj.getString("Status")
            if (status.equals("0")) {
                // States are appended after the placeholder that clearState added, so the first
                // state appears at spinner position 1.
                val array = obj.getJSONArray("data")
                for (i in 0 until array.length()) {
                    val dataObject = array.getJSONObject(i)

                    // optString returns an empty string when a key is absent, so an entry with a
                    // missing field still gets added.
                    val id = dataObject.optString("StateID")
                    val name = dataObject.optString("StateName")
                    val category = ServiceTypePojo(id, name)

                    stateList.add(category)
                }
                stateAdapter.notifyDataSetChanged()
            } else {
                val errorDescription = obj.getString("Error Description")
                showToast(errorDescription)
            }
        }
        else if (requestCode == DISTRICT_REQUEST_CODE) {
            val status = obj.getString("Status")
            if (status.equals("0")) {
                val array = obj.getJSONArray("data")
                for (i in 0 until array.length()) {
                    val dataObject = array.getJSONObject(i)

                    // District entries use the CityID and CityName keys, unlike the StateID and
                    // StateName keys used for states.
                    val id = dataObject.optString("CityID")
                    val name = dataObject.optString("CityName")
                    val category = ServiceTypePojo(id, name)

                    districtList.add(category)
                }
                districtAdapter.notifyDataSetChanged()
            } else {
                val errorDescription = obj.getString("Error Description")
                showToast(errorDescription)
            }
        }
    }

    /**
     * Request failures reach this empty handler, so no message is shown for them.
     */
    public override fun onErrorHandler(err: Throwable) {}
}
