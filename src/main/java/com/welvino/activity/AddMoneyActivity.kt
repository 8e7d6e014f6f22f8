/*
 * Lets the user top up a balance by paying through Razorpay Checkout and then recording the
 * payment with the server. The submit button checks the typed amount and connectivity, then opens
 * Checkout with the amount in subunits. On success, Checkout calls back through
 * PaymentResultListener, and the payment ID and the typed amount are sent as an "AddFund" request
 * through the inherited execute. The server reply comes back to onResponseHandler, tagged with
 * ADD_MONEY_REQUEST_CODE. initialize must run in onCreate before any request is built, because it
 * loads the credentials that request carries.
 */
package com.welvino.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import java.text.DecimalFormat
import org.json.JSONException
import org.json.JSONObject

class AddMoneyActivity : BaseActivity(), PaymentResultListener {

    var TAG: String? = AddMoneyActivity::class.java.simpleName
    /**
     * Tags the AddFund request so onResponseHandler handles only that reply.
     */
    private val ADD_MONEY_REQUEST_CODE = 1030

    private var userId: String = ""
    private var password: String = ""
    var onlinePaymentAmount:Double = 0.0
    var paymentID:String=""
    /**
     * Keeps at most two fraction digits, rounding half-even by default, and drops trailing zeros.
     */
    private val df2 = DecimalFormat(".##")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_money)

        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)

        initialize()
        setListener()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var isConnected: Boolean = ConnectionDetector.isConnected(this@AddMoneyActivity)

                val et_amount:TextInputEditText=findViewById(R.id.et_amount)
                val amount: String = et_amount.text.toString()

                // Any text that parses as a Double passes this check; blank or non-numeric text
                // shows the amount error instead.
                if (amount.trim().toDoubleOrNull() == null) {
                    showValidationMessage(
                        AppConstant.AMOUNT_ZERO_ERROR
                    )
                } else if (!isConnected) {
                    showValidationMessage(
                        AppConstant.INTERNET_FAILURE
                    )
                } else {
                    showProgress()
                    startPayment()
                }
            }
        })
    }

    private fun initialize() {
        setHeader("Add Money")
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
    }
    fun startPayment() {
        val activity: Activity = this
        val co = Checkout()
        co.setImage(R.mipmap.ic_launcher)
        val et_amount = findViewById<TextInputEditText>(R.id.et_amount)
        val payAmount: String = et_amount.text.toString()
        // Converts rupees to paise, since Checkout takes the amount in currency subunits; for
        // example, 0.29 * 100 gives 28.999999999999996.
        onlinePaymentAmount = payAmount.toDouble()*100

        // Formatting and re-parsing removes floating-point noise, so 28.999999999999996 becomes
        // "29" and then 29.0.
        onlinePaymentAmount = df2.format(onlinePaymentAmount).toDouble()

        try {
            val options = JSONObject()
            options.put("name", getString(R.string.app_name))
            options.put("description", "")
            options.put("currency", "INR")
            options.put("amount", onlinePaymentAmount) //pass amount in currency subunits

            val prefill = JSONObject()
            prefill.put("email", getFromPrefs(AppConstant.EMAIL))
            prefill.put("contact", getFromPrefs(AppConstant.MOBILE))

            options.put("prefill", prefill)
            // Checkout reports its result to this activity's onPaymentSuccess or onPaymentError.
            co.open(activity, options)
        } catch (e: Exception) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e)
        }

    }
    override fun onPaymentError(code: Int, response: String?) {
        hideProgress()
        try {
            Toast.makeText(this, "Payment failed: " + code + " " + response, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentError", e)
        }
    }
    override fun onPaymentSuccess(razorpayPaymentID: String?) {
        // Kotlin turns a null ID into the text "null", so only an empty ID skips addMoney.
        paymentID=razorpayPaymentID.toString()
        if(paymentID.equals(""))
        {

        }else
        {
            addMoney()
        }
    }

    private fun addMoney() {
        var isConnected: Boolean = ConnectionDetector.isConnected(this)
        val et_amount = findViewById<TextInputEditText>(R.id.et_amount)
        // The amount is read again from the field and sent as typed text in rupees, not as the
        // paise value given to Checkout.
        val amount: String = et_amount.text.toString().trim()

        if (TextUtils.isEmpty(amount.trim())) {
            showValidationMessage(
                AppConstant.AMOUNT_ZERO_ERROR
            )
        } else if (!isConnected) {
            showValidationMessage(
                AppConstant.INTERNET_FAILURE
            )
        } else {
            showProgress()
            var jsonObject: JSONObject = JSONObject()
            try {
                jsonObject.put("MethodName", "AddFund")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("Amount", amount)
                jsonObject.put("PaymentID", paymentID)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The inherited execute delivers the reply to onResponseHandler or onErrorHandler with
            // this request code.
            execute(jsonObject.toString(), ADD_MONEY_REQUEST_CODE)
        }
    }


    /**
     * Error codes other than these two show no message.
     */
    fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            var message: String = getString(R.string.internet_failure)
            showToast(message)
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            var message: String = getString(R.string.amount_zero_message)
            showToast(message)
        }
    }

    override fun onResume() {
        // Refreshes the balance on every resume, before the base class's onResume runs.
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        hideProgress()
        if (requestCode == ADD_MONEY_REQUEST_CODE) {
            var jsonObject: JSONObject = JSONObject(response)

            // A Status of "0" counts as success: the server message is shown and the screen
            // closes; any other status shows the message and keeps the screen open.
            if (jsonObject.getString("Status").equals("0")) {

                showToast(jsonObject.getString("message"))
                finish()
            } else {
                showToast(jsonObject.getString("message"))
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
        // A failed request only hides the progress indicator and shows the user no message.
        hideProgress()
    }
}
