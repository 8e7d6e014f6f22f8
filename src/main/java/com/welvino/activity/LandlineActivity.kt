/*
 * Runs the landline bill payment screen. The operator id, service type code, name and logo arrive
 * as intent extras. The user picks a circle from a spinner backed by AppConstant.circleList,
 * enters or picks a number, an account and an amount, and submits. Submitting validates the fields
 * in a fixed order, builds a RechargeRequest JSON object and hands it to PaymentActivity with the
 * wallet balance and the amount. Contact picking runs through onActivityResult, an optional
 * READ_CONTACTS permission request and getContact, with the picked URI kept in contactData between
 * those steps. onResponseHandler parses a JSON array response and shows a status dialog or a toast
 * for each entry.
 */
package com.welvino.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.dialog.RechargeStatusDialog
import com.welvino.pojo.CirclePojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LandlineActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    /**
     * Request code for the contact picker, checked in onActivityResult.
     */
    val PICK_CONTACT = 1
    /**
     * Shares the value 1 with PICK_CONTACT, but the two codes are delivered to different
     * callbacks, so they never meet.
     */
    private val PERMISSIONS_REQUEST_READ_CONTACT = 1
    /**
     * onResponseHandler parses only responses tagged with this code.
     */
    private val LANDLINE_RECHARGE_REQUEST_CODE = 1007
    private val TAG = LandlineActivity::class.java.simpleName
    private var operatorId = ""
    private var serviceTypeCode = ""
    private var operatorName = ""
    private var operatorImage = ""
    /**
     * Assigned in onActivityResult before any permission request. onRequestPermissionsResult reads
     * it, so reading it before a contact has been picked throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contactData: Uri
    private var balance = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landline)

        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)

        // Each of the four extras is required: the !! throws a NullPointerException if the caller
        // leaves one out.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!

        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Landline Bill Payment")

        setImagedata(operatorImage,findViewById(R.id.iv_operator_logo), true)
        findViewById<TextView>(R.id.tv_operator_name).setText(operatorName)

        // Position 0 is treated as a placeholder by the submit validation. The same list is later
        // indexed by spinner position, so the adapter and AppConstant.circleList must keep the
        // same order.
        val circleAdapter = ArrayAdapter<CirclePojo>(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.circle_spinner).adapter = circleAdapter

        // A tap on the end drawable of the number field opens the contact picker
        findViewById<TextInputEditText>(R.id.et_landline_number).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    // compoundDrawables[2] is the end drawable, so the layout must give the field
                    // one, or reading its bounds throws. The tap counts when x is within the
                    // drawable's width of the field's right edge. For example, with right 1000 and
                    // width 64, an x of 936 or more opens the picker and the touch is consumed.
                    if (event.rawX >= (findViewById<TextInputEditText>(R.id.et_landline_number).right - findViewById<TextInputEditText>(R.id.et_landline_number).compoundDrawables[2].bounds.width())) {
                        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                        startActivityForResult(intent, PICK_CONTACT)
                        return true
                    }
                }
                return false
            }
        })
        findViewById<LinearLayout>(R.id.more_option).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles info_layout between GONE and VISIBLE and swaps the arrow icon to match.
                if (findViewById<LinearLayout>(R.id.info_layout).visibility == View.GONE) {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_up_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_down_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).visibility = View.GONE
                }
            }
        })
    }

    private fun setListener() {
        findViewById<Spinner>(R.id.circle_spinner).onItemSelectedListener = this
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Connectivity is read here but only checked after every field check has passed.
                val isNetConnection: Boolean = ConnectionDetector.isConnected(this@LandlineActivity)
                var UserName = getFromPrefs(AppConstant.MOBILE)
                var Password = getFromPrefs(AppConstant.PASSWORD)
                var CustmrName = findViewById<TextInputEditText>(R.id.et_cus_name).text.toString().trim()
                var CustmrMobileNo = findViewById<TextInputEditText>(R.id.et_cus_mobile).text.toString().trim()
                var GUID = UUID.randomUUID().toString()
                var IMEINumber = getFromPrefs(AppConstant.IMEIid)
                var IPAddress = getFromPrefs(AppConstant.IPADDRESS)
                val landlineNumber = findViewById<TextInputEditText>(R.id.et_landline_number).text.toString().trim()
                val amount = findViewById<TextInputEditText>(R.id.et_bill_amount).text.toString().trim()

                // Position 0 leaves circleCode empty, but that case fails validation before any
                // request is built.
                val selectedCirclePosition = findViewById<Spinner>(R.id.circle_spinner).selectedItemPosition
                var circleCode = ""
                if (selectedCirclePosition != 0)
                    circleCode = AppConstant.circleList.get(selectedCirclePosition).circleID
                var account = findViewById<TextInputEditText>(R.id.et_customer_acc_number).text.toString().trim()

                // Checks run in order: circle, empty number, number longer than 20 characters,
                // empty account, empty amount, amount equal to "0", then network. The first
                // failure shows one toast and stops. The zero check compares the trimmed text to
                // the exact string "0".
                if (selectedCirclePosition == 0) {
                    showValidationMessage(AppConstant.CIRCLE_ERROR)
                } else if (landlineNumber.length == 0) {
                    showValidationMessage(AppConstant.INVALID_LANDLINE_ERROR)
                } else if (landlineNumber.length > 20) {
                    showValidationMessage(AppConstant.INVALID_LANDLINE_ERROR)
                } else if (account.length == 0) {
                    showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)
                } else if (amount.length == 0) {
                    showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                } else if (amount == "0") {
                    showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                } else if (!isNetConnection) {
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                } else {
                    showProgress()

                    // Cycle, due date and CA number are sent as empty strings from this screen.
                    val cycle = ""
                    val billDueDate = ""
                    val caNumber = ""
                    // A new random GUID is made on every tap, so each submission carries its own
                    // request id. The coupon and promo fields are fixed to empty strings and "0".
                    var jsonObject = JSONObject()
                    try {
                        jsonObject.put("MethodName", "RechargeRequest")
                        jsonObject.put("UserID", UserName)
                        jsonObject.put("Password", Password)
                        jsonObject.put("Number", landlineNumber)
                        jsonObject.put("Amount", amount)
                        jsonObject.put("Operator", operatorId)
                        jsonObject.put("Circle", circleCode)
                        jsonObject.put("CANumber", caNumber)
                        jsonObject.put("Cycle", cycle)
                        jsonObject.put("DueDate", billDueDate)
                        jsonObject.put("Account", account)
                        jsonObject.put("IPAddress", IPAddress)
                        jsonObject.put("IMEINumber", IMEINumber)
                        jsonObject.put("CustomerName", CustmrName)
                        jsonObject.put("CustomerMobile", CustmrMobileNo)
                        jsonObject.put("CoupanCodeStr", "")
                        jsonObject.put("CoupanAmount", "0")
                        jsonObject.put("PromoCode", "")
                        jsonObject.put("GUID", GUID)
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }

                    balance = getFromPrefs(AppConstant.BALANCE)
                    // This screen sends no request itself. PaymentActivity receives the serialized
                    // JSON plus the wallet, amount, service type code and operator name.
                    startActivity(Intent(this@LandlineActivity, PaymentActivity::class.java).putExtra("OBJECT", jsonObject.toString()).putExtra("WALLET", balance.toDouble()).putExtra("AMOUNT", amount.toDouble()).putExtra("ServiceTypeCode", serviceTypeCode).putExtra("OperatorName", operatorName))
                }
            }
        })
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Placeholder selections are ignored. The circle is read from the spinner at submit time
        // rather than stored here.
        if (position != 0) {
            when (parent!!.id) {
                R.id.circle_spinner -> {
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked, since READ_CONTACTS is the only permission
        // requested with this code.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACT) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContact(contactData)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK result with no URI throws at the !!.
                contactData = data?.data!!
                // Permission is asked for only after a pick. If it is granted later,
                // onRequestPermissionsResult resumes with the stored contactData.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_READ_CONTACT)
                } else {
                    getContact(contactData)
                }
            }

        }
    }

    private fun getContact(uri: Uri) {
        // Only the first row of the picked contact is read.
        val cursor = contentResolver.query(uri, null, null, null, null)!!
        if (cursor.moveToFirst()) {
            val contactId =
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
            val hasNumber: String? =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
            // HAS_PHONE_NUMBER is "1" when the contact has at least one number. Calling equals on
            // a null String? returns false, so a null value skips the lookup.
            if (hasNumber.equals("1", ignoreCase = true)) {
                // The selection matches phone rows by the contact's id, and only the first row's
                // number is used.
                val numbers: Cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                    null,
                    null
                )!!
                numbers.moveToFirst()
                var number: String =
                    numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                // Normalises the number. For example, "+91 080-1234 5678" becomes " 080-1234
                // 5678", then " 0801234 5678", then "08012345678".
                number = number.replace("+91", "")
                number = number.replace("-", "")
                number = number.replace(" ", "")
                // trim drops any remaining leading or trailing characters at or below a space,
                // control characters included.
                findViewById<TextInputEditText>(R.id.et_landline_number).setText(number.trim { it <= ' ' })
                numbers.close()
            }
        }
        // The outer cursor is closed here, and the phone cursor is closed inside the branch.
        cursor.close()
    }

    override fun onResponseHandler(responseString: String, requestCode: Int) {
        if (requestCode == LANDLINE_RECHARGE_REQUEST_CODE) {
            // Each array element is handled on its own. getString throws JSONException for a
            // missing key, and it is not caught here.
            var jsonArray = JSONArray(responseString)
            for (i in 0 until jsonArray.length()) {
                var jsonObject = jsonArray.getJSONObject(i)
                // Status "0" means success: its TransactionID, Number, Amount and RechargeStatus
                // feed the dialog. Any other status shows the element's message as a toast.
                if (jsonObject.getString("Status").equals("0")) {
                    var Number = jsonObject.getString("Number")
                    var Amount = jsonObject.getString("Amount")
                    var RechargeStatus = jsonObject.getString("RechargeStatus")
                    var TransactionID = jsonObject.getString("TransactionID")
                    val rechargeStatusDialogFragment = RechargeStatusDialog.newInstance(TransactionID, operatorName, Number, Amount, RechargeStatus)
                    // newInstance returns a nullable dialog, which is shown only when it is
                    // non-null.
                    if (rechargeStatusDialogFragment != null)
                        rechargeStatusDialogFragment.show(supportFragmentManager)
                } else {
                    var message = jsonObject.getString("message")
                    showToast(message)

                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }

    /**
     * Maps an AppConstant error code to a string resource and shows it as a toast. Codes not
     * listed show nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (errorCode == AppConstant.AMOUNT_LESS_THAN_10_MESSAGE) {
            showToast(getString(R.string.less_than_10_amount_error_message))
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            showToast(getString(R.string.empty_amount_message))
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            showToast(getString(R.string.amount_zero_message))
        } else if (errorCode == AppConstant.CIRCLE_ERROR) {
            showToast(getString(R.string.circle_error_message))
        } else if (errorCode == AppConstant.INVALID_ACCOUNT_ERROR) {
            showToast(getString(R.string.account_error_message))
        } else if (errorCode == AppConstant.INVALID_LANDLINE_ERROR) {
            showToast(getString(R.string.landline_error_message))
        }
    }


}
