/*
 * Collects a water K number and amount, validates them, and builds a "RechargeRequest" payload.
 * The payload is not sent from this screen: it goes to PaymentActivity together with the stored
 * wallet balance and the amount. The operator id, service code, name and image arrive as required
 * intent extras. onResume refreshes the balance and re-enables the button that pay disables. The
 * balance reply handled in onResponseHandler writes to the prefs value that pay later reads, and
 * recharge replies open a status dialog for each successful entry.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welvino.R
import com.welvino.dialog.RechargeStatusDialog
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class WaterActivity : BaseActivity() {


    /**
     * These are set from intent extras in onCreate and read by initialize, pay and the
     * recharge-reply handler.
     */
    private var operatorId = ""
    private var serviceTypeCode = ""
    private var operatorName = ""
    private var operatorImage = ""
    private val MOBILE_RECHARGE_REQUEST_CODE = 1006
    /**
     * Holds the prefs balance read at the moment pay hands off to PaymentActivity.
     */
    private var balance: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dth)

        setupProgressBar(findViewById(R.id.progressbar))

        // The !! makes the activity throw during creation if the launching intent omits any of
        // these four extras.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!

        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Water")

        // The layout is shared with other bill screens, so the number field is relabelled here and
        // the circle spinner is hidden. The request correspondingly sends an empty Circle.
        findViewById<TextInputLayout>(R.id.til_mobile).hint = "Enter Water K Number"

        setImagedata(operatorImage, findViewById<ImageView>(R.id.iv_operator_logo), true);

        findViewById<TextView>(R.id.tv_operator_name).text = operatorName

        val spCircle = findViewById<Spinner>(R.id.circle_spinner)
        spCircle.visibility = View.GONE
    }

    private fun setListener() {
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener {
            pay()
        }
    }

    private fun pay() {
        val isConnected = ConnectionDetector.isConnected(this)

        val userId = getFromPrefs(AppConstant.MOBILE)
        val pwd = getFromPrefs(AppConstant.PASSWORD)
        val customerName = getFromPrefs(AppConstant.NAME)
        val guid = UUID.randomUUID().toString()
        val imeiNumber = getFromPrefs(AppConstant.IMEIid)
        val ipAddress = getFromPrefs(AppConstant.IPADDRESS)
        val subscriberId = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
        val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()

        // The checks run in order: empty number, empty amount, zero amount, then connectivity.
        // Text that does not parse falls back to 0.0, so "abc" shows the amount-zero message, and
        // so does "0.00", which parses to 0.0.
        if (subscriberId.isEmpty()) {
            showValidationMessage(
                AppConstant.EMPTY_SUBSCRIBER_ID
            )
        } else if (amount.isEmpty()) {
            showValidationMessage(
                AppConstant.EMPTY_AMOUNT_ERROR
            )
        } else if ((amount.toDoubleOrNull() ?: 0.0) == 0.0) {
            showValidationMessage(
                AppConstant.AMOUNT_ZERO_ERROR
            )
        } else if (!isConnected) {
            showValidationMessage(
                AppConstant.INTERNET_FAILURE
            )
        } else {

            // Disabled to block repeat taps while PaymentActivity opens. onResume enables it again
            // when the user comes back.
            findViewById<AppCompatButton>(R.id.btn_recharge).isEnabled = false

            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "RechargeRequest")
                obj.put("UserID", userId)
                obj.put("Password", pwd)
                obj.put("Number", subscriberId)
                obj.put("Amount", amount)
                obj.put("Operator", operatorId)
                // Fields that a water bill does not use are still sent, filled with empty strings,
                // and the coupon amount is sent as "0".
                obj.put("Circle", "")
                obj.put("CANumber", "")
                obj.put("Cycle", "")
                obj.put("DueDate", "")
                obj.put("Account", "")
                obj.put("IPAddress", ipAddress)
                obj.put("IMEINumber", imeiNumber)
                obj.put("CustomerName", customerName)
                obj.put("CustomerMobile", userId)
                obj.put("CoupanCodeStr", "")
                obj.put("CoupanAmount", "0")
                obj.put("PromoCode", "")
                obj.put("GUID", guid)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            balance = getFromPrefs(AppConstant.BALANCE)
            val intent =
                Intent(this@WaterActivity, PaymentActivity::class.java).putExtra("OBJECT", obj.toString())
                    .putExtra("WALLET", balance!!.toDouble()).putExtra("AMOUNT",amount.toDouble())
                    .putExtra("ServiceTypeCode",serviceTypeCode).putExtra("OperatorName",operatorName)
            startActivity(intent)
        }

    }

    override fun onResume() {
        refreshBalance()
        // Re-enables the button that pay disabled, each time this screen comes back into view.
        findViewById<AppCompatButton>(R.id.btn_recharge).isEnabled = true
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val obj = JSONObject(response)

            val statusCode = obj.getString("Status")
            if ("0" == statusCode) {

                // On Status "0", only the first Data entry's Balance is saved. An empty Data array
                // makes getJSONObject(0) throw.
                val dataArray: JSONArray = obj.getJSONArray("Data")
                val firstObject: JSONObject = dataArray.getJSONObject(0)
                val balance = firstObject.optString("Balance")

                saveIntoPrefs(AppConstant.BALANCE,balance)

            } else {
                showToast(obj.getString("message"))
            }
        }
        else if (requestCode == MOBILE_RECHARGE_REQUEST_CODE) {

            findViewById<AppCompatButton>(R.id.btn_recharge).isEnabled = true

            // The recharge reply is a JSON array and each entry is handled on its own. A two-entry
            // reply can therefore open two dialogs, or one dialog and one toast.
            val mArray = JSONArray(response)
            // Parsing through all the objects
            for (i in 0 until mArray.length()) {
                val json = mArray.getJSONObject(i)
                val statusCode = json.getString("Status")

                // For a successful entry, Number, Amount, RechargeStatus and TransactionID are
                // read with getString, so a missing key throws before the dialog is built.
                if ("0" == statusCode) {
                    val number = json.getString("Number")
                    val amount = json.getString("Amount")
                    val rechargeStatus = json.getString("RechargeStatus")
                    val txnId = json.getString("TransactionID")


                    val dialog =
                      RechargeStatusDialog.newInstance(txnId,operatorName,number,amount,rechargeStatus)
                    dialog.show(supportFragmentManager)

                } else {
                    showToast(json.getString("message"))
                }

            }
        }
    }

    /**
     * Maps an AppConstant code to a string resource and toasts it. A code not listed here shows
     * nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (errorCode == AppConstant.EMPTY_SUBSCRIBER_ID) {
            showToast(getString(R.string.empty_water_k_no))
        } else if (errorCode == AppConstant.INVALID_SUBSCRIBER_ID_ERROR) {
            showToast(getString(R.string.invalid_metro_card_error_message))
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            showToast(getString(R.string.empty_amount_message))
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            showToast(getString(R.string.amount_zero_message))
        }
    }


    override fun onErrorHandler(err: Throwable) {
    }

}
