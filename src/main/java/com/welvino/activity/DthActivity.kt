/*
 * Collects a subscriber ID, an amount and a circle for the operator named in the launching Intent,
 * checks them, and passes a JSON recharge request to PaymentActivity together with the stored
 * wallet balance. onCreate reads the operator extras, initialize fills the header, logo and circle
 * spinner, and setListener wires the spinner and the recharge button, whose click runs pay().
 * Server replies reach onResponseHandler and are routed by request code. A balance reply rewrites
 * the BALANCE preference that pay() later reads. A recharge reply re-enables the button and shows
 * one status dialog or toast per returned entry.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welvino.R
import com.welvino.dialog.RechargeStatusDialog
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The spinner position is the only selection state: pay() reads selectedItemPosition directly and
 * treats index 0 as no circle chosen.
 */
class DthActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Sent as the "Operator" field of the request built in pay().
     */
    private var operatorId = ""
    /**
     * Not used on this screen except to be forwarded to PaymentActivity as "ServiceTypeCode".
     */
    private var serviceTypeCode = ""
    /**
     * Shown under the logo and also passed to PaymentActivity and to every RechargeStatusDialog.
     */
    private var operatorName = ""
    private var operatorImage = ""
    /**
     * Matched in onResponseHandler to pick out recharge replies, which are parsed as a JSON array
     * rather than an object.
     */
    private val MOBILE_RECHARGE_REQUEST_CODE = 1006

    /**
     * Refreshed from preferences on each accepted pay() call just before it is converted to a
     * Double for the "WALLET" extra.
     */
    private var balance = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dth)
        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)

        // All four extras are required: if any is missing, the !! throws a NullPointerException
        // and the screen fails in onCreate.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!

        initialize()
        setListener()
    }
    private fun initialize() {
        setHeader("Recharge")

        val tilMobile: TextInputLayout = findViewById(R.id.til_mobile)
        // The shared mobile-style input is relabelled here; the text from et_mobile is still
        // validated and sent as the subscriber ID.
        tilMobile.hint="Subscriber ID"

        val operatorLogo: ImageView = findViewById(R.id.iv_operator_logo)
        setImagedata(operatorImage, operatorLogo, true)

        val operatorLabel: TextView = findViewById(R.id.tv_operator_name)
        operatorLabel.text = operatorName

        val circleSpinner: Spinner = findViewById(R.id.circle_spinner)
        // The spinner shows AppConstant.circleList in order, so a spinner position is also an
        // index into that list, which pay() relies on to look up circleID.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        circleSpinner.adapter =  adapter

    }

    private fun setListener() {
        val circleSpinner: Spinner = findViewById(R.id.circle_spinner)
        // Selections need no handling of their own, because pay() reads the spinner's current
        // position at click time.
        circleSpinner.onItemSelectedListener = this

        val button: AppCompatButton = findViewById(R.id.btn_recharge)
        button.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // pay() checks the form and hands the request to PaymentActivity, which sends it.
                pay()
                return
                val net= ConnectionDetector.isConnected(this@DthActivity)
                val UserId = getFromPrefs(AppConstant.MOBILE)
                val Password = getFromPrefs(AppConstant.PASSWORD)
                val Name = getFromPrefs(AppConstant.NAME)
                val guId = UUID.randomUUID().toString()
                val IMEINumber = getFromPrefs(AppConstant.IMEIid)
                val IPAddress = getFromPrefs(AppConstant.IPADDRESS)

                val etMobile: TextInputEditText = findViewById(R.id.et_mobile)
                val mobile = etMobile.text.toString().trim()

                val etAmount: TextInputEditText = findViewById(R.id.et_amount)
                val amount = etAmount.text.toString().trim()

                val circleSpinner: Spinner = findViewById(R.id.circle_spinner)

                val position = circleSpinner.selectedItemPosition
                var circleid = ""
                if (position != 0)
                    circleid = AppConstant.circleList[position].circleID

                if (mobile.isEmpty()) {
                    showValidationMessage(AppConstant.EMPTY_SUBSCRIBER_ID)
                } else if (mobile.length < 7) {
                    showValidationMessage(AppConstant.INVALID_SUBSCRIBER_ID_ERROR)
                } else if (amount.isEmpty()) {
                    showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                } else if (amount.toInt() == 0) {
                    showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                } else if (position == 0) {
                    showValidationMessage(AppConstant.CIRCLE_ERROR)
                }     else if (!net) {
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                } else {
                    val btn: AppCompatButton = findViewById(R.id.btn_recharge)
                    // Kept disabled until the MOBILE_RECHARGE_REQUEST_CODE reply in onResponseHandler,
                    // or a return to this screen, re-enables it.
                    btn.isEnabled=false
                    showProgress()
                    val obj = JSONObject()
                    try {
                        obj.put("MethodName", "RechargeRequest")
                        obj.put("UserID", UserId)
                        obj.put("Password", Password)
                        obj.put("Number", mobile)
                        obj.put("Amount", amount)
                        obj.put("Operator", operatorId)
                        obj.put("Circle", circleid)
                        obj.put("CANumber", "")
                        obj.put("Cycle", "")
                        obj.put("DueDate", "")
                        obj.put("Account", "")
                        obj.put("IPAddress", IPAddress)
                        obj.put("IMEINumber", IMEINumber)
                        obj.put("CustomerName", Name)
                        obj.put("CustomerMobile", UserId)
                        obj.put("CoupanCodeStr", "")
                        obj.put("CoupanAmount", "0")
                        obj.put("PromoCode", "")
                        obj.put("GUID", guId)
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                    this@DthActivity.execute(obj.toString(),MOBILE_RECHARGE_REQUEST_CODE)
                }
            }
        })
    }

    override fun onErrorHandler(err: Throwable) {
    }

    /**
     * Checks run in a fixed order, so only the first failing rule is shown as a toast. A request
     * is built and PaymentActivity started only when every check passes.
     */
    private fun pay() {
        // Connectivity is read before validation but only reported after every field check passes,
        // so a form error is shown in preference to an offline message.
        val net= ConnectionDetector.isConnected(this@DthActivity)
        val UserId = getFromPrefs(AppConstant.MOBILE)
        val Password = getFromPrefs(AppConstant.PASSWORD)
        val Name = getFromPrefs(AppConstant.NAME)
       // A new GUID is made on every call, so each accepted tap yields a request with its own
       // identifier.
       val guId = UUID.randomUUID().toString()
        val IMEINumber = getFromPrefs(AppConstant.IMEIid)
        val IPAddress = getFromPrefs(AppConstant.IPADDRESS)

        val etMobile: TextInputEditText = findViewById(R.id.et_mobile)
        val mobile = etMobile.text.toString().trim()

        val etAmount: TextInputEditText = findViewById(R.id.et_amount)
        val amount = etAmount.text.toString().trim()

        val circleSpinner: Spinner = findViewById(R.id.circle_spinner)

        // Position 0 is the spinner's first entry and counts as no circle. For example, position 3
        // sends circleList[3].circleID, while position 0 leaves circleid empty and fails the
        // circle check below.
        val position = circleSpinner.selectedItemPosition
        var circleid = ""
        if (position != 0)
            circleid = AppConstant.circleList[position].circleID

        // The subscriber ID must be non-empty and at least 7 characters after trimming: "123456"
        // is rejected as invalid, while "1234567" passes.
        if (mobile.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_SUBSCRIBER_ID)
        } else if (mobile.length < 7) {
            showValidationMessage(AppConstant.INVALID_SUBSCRIBER_ID_ERROR)
        } else if (amount.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if ((amount.toDoubleOrNull() ?: 0.0) == 0.0) {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (position == 0) {
            showValidationMessage(AppConstant.CIRCLE_ERROR)
        }     else if (!net) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // Disabled so repeated taps cannot open several payment screens. onResume enables it
            // again when the user returns.
            val btn: AppCompatButton = findViewById(R.id.btn_recharge)
            btn.isEnabled=false
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "RechargeRequest")
                obj.put("UserID", UserId)
                obj.put("Password", Password)
                obj.put("Number", mobile)
                // The amount is sent exactly as typed, as a string, while PaymentActivity also
                // gets it parsed as a Double under "AMOUNT".
                obj.put("Amount", amount)
                obj.put("Operator", operatorId)
                obj.put("Circle", circleid)
                obj.put("CANumber", "")
                obj.put("Cycle", "")
                obj.put("DueDate", "")
                obj.put("Account", "")
                obj.put("IPAddress", IPAddress)
                obj.put("IMEINumber", IMEINumber)
                obj.put("CustomerName", Name)
                obj.put("CustomerMobile", UserId)
                obj.put("CoupanCodeStr", "")
                obj.put("CoupanAmount", "0")
                obj.put("PromoCode", "")
                obj.put("GUID", guId)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

            // Uses whatever balance the last GET_BALANCE_REQUEST_CODE reply saved, not a value
            // fetched for this tap.
            balance = getFromPrefs(AppConstant.BALANCE)
            // PaymentActivity receives the finished request as a JSON string in "OBJECT"; this
            // screen does not send it itself.
            startActivity(
                Intent( this, PaymentActivity::class.java)
                    .putExtra("OBJECT", obj.toString())
                    .putExtra("WALLET", balance.toDouble())
                    .putExtra("AMOUNT", amount.toDouble())
                    .putExtra("ServiceTypeCode", serviceTypeCode)
                    .putExtra("OperatorName", operatorName))
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position != 0) {
            parent!!.id
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
    override fun onResume() {
        // Runs on every resume, so coming back from PaymentActivity reloads the stored balance and
        // turns the recharge button that pay() disabled back on.
        refreshBalance()
        findViewById<AppCompatButton>(R.id.btn_recharge).isEnabled = true
        super.onResume()
    }
    /**
     * Each request code has its own reply shape. Balance replies are a JSON object with Status and
     * a Data array, and recharge replies are a JSON array of result objects.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val obj = JSONObject(response)
            // Status "0" means success. Any other status shows the reply's "message" text and
            // leaves the saved balance unchanged.
            if (obj.getString("Status") == "0") {
                val ja = obj.getJSONArray("Data")
                val jsonObject = ja.getJSONObject(0)
                // Only the first Data entry is read. optString yields an empty string if Balance
                // is absent, and that empty value is still saved.
                val balance = jsonObject.optString("Balance")
                saveIntoPrefs(AppConstant.BALANCE, balance)
            } else
                showToast(obj.getString("message"))

        }else if(requestCode==MOBILE_RECHARGE_REQUEST_CODE){
            // Enabled before parsing, so the button comes back even when the reply holds only
            // failures.
            val btn: AppCompatButton = findViewById(R.id.btn_recharge)
            btn.isEnabled=true
            val array=JSONArray(response)
            // Entries are handled independently: a two-entry reply with one success and one
            // failure shows one dialog and one toast.
            for (i in 0 until array.length()) {
                val json = array.getJSONObject(i)
                if (json.getString("Status") == "0") {
                        val number = json.getString("Number")
                        val amount = json.getString("Amount")
                        val status = json.getString("RechargeStatus")
                        val transactionId = json.getString("TransactionID")
                        val rechargeStatusDialog = RechargeStatusDialog.newInstance(transactionId, operatorName,number, amount, status)
                        rechargeStatusDialog.show(supportFragmentManager)

                } else {
                    showToast(json.getString("message"))
                }
            }
        }
    }
    /**
     * Maps a validation code to its string resource and shows it as a toast. A code with no branch
     * here shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            val message = getString(R.string.internet_failure)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_SUBSCRIBER_ID) {
            val message = getString(R.string.empty_subscriver_id_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.INVALID_SUBSCRIBER_ID_ERROR) {
            val message = getString(R.string.invalid_subscriver_id_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.AMOUNT_LESS_THAN_10_MESSAGE) {
            val message = getString(R.string.less_than_10_amount_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            val message = getString(R.string.empty_amount_message)
            showToast(message)
        }  else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            val message = getString(R.string.amount_zero_message)
            showToast(message)
        } else if (errorCode == AppConstant.CIRCLE_ERROR) {
            val message = getString(R.string.circle_error_message)
            showToast(message)
        }
    }
}
