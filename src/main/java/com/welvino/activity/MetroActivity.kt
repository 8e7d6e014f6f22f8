/*
 * Collects a metro card number and amount for an operator chosen earlier, then hands a prepared
 * recharge request to PaymentActivity instead of sending it itself. onCreate reads the operator's
 * id, service type code, name and image from the launching intent. It then adapts a shared
 * recharge layout by relabelling the number field and hiding the circle spinner. pay validates the
 * input, builds the RechargeRequest JSON with a fresh GUID, and starts PaymentActivity with that
 * JSON, the saved wallet balance and the amount. onResume refreshes the saved balance and
 * re-enables the pay button. onResponseHandler either stores a balance reply in preferences or
 * handles each entry of a recharge reply.
 */
package com.welvino.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import com.welvino.R
import com.welvino.dialog.RechargeStatusDialog
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import java.util.UUID

import kotlinx.android.synthetic.main.activity_dth.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MetroActivity : BaseActivity() {

    /**
     * Filled from intent extras in onCreate; each read is asserted non-null, so the launching
     * intent must supply all four.
     */
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""

    /**
     * Code matched in onResponseHandler to recognise a recharge reply.
     */
    private val MOBILE_RECHARGE_REQUEST_CODE = 1006
    /**
     * Wallet balance string read from preferences just before PaymentActivity starts; it is passed
     * on as a Double, so it must parse as a number.
     */
    private var balance = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dth)
        val mProgressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(mProgressBar)
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Metro")
        til_mobile.setHint("Enter Metro Card Number")
        setImagedata(operatorImage, iv_operator_logo, false)
        tv_operator_name.setText(operatorName)

        // Metro needs no circle, so the spinner from the shared layout is hidden and Circle is
        // sent empty.
        circle_spinner.setVisibility(View.GONE)
    }

    private fun setListener() {
        btn_recharge.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    pay()
                }
            })
    }

    /**
     * Validation stops at the first failure, in this order: empty number, empty amount, an amount
     * that is zero or not a number, then no connection. For example "0.00" parses to 0.0 and "abc"
     * falls back to 0.0, so both show the zero-amount message. A request is built only when every
     * check passes.
     */
    private fun pay() {
        val context: Context = this
        val connected = ConnectionDetector.isConnected(context)
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val name = getFromPrefs(AppConstant.NAME)
        // A new GUID is made on each tap, so every request handed to PaymentActivity carries its
        // own id.
        val requestId = UUID.randomUUID().toString()
        val imei = getFromPrefs(AppConstant.IMEIid)
        val ipaddress = getFromPrefs(AppConstant.IPADDRESS)

        val number = et_mobile.text.toString().trim()
        val amount = et_amount.text.toString().trim()

        if (number.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_SUBSCRIBER_ID)
        } else if (amount.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if ((amount.toDoubleOrNull() ?: 0.0) == 0.0) {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (!connected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // Disabled to block repeat taps. Coming back to this screen (onResume) re-enables it.
            btn_recharge.isEnabled = false
            showProgress()
            val objJ = JSONObject()
            try {
                objJ.put("MethodName", "RechargeRequest")
                objJ.put("UserID", mobile)
                objJ.put("Password", password)
                objJ.put("Number", number)
                objJ.put("Amount", amount)
                objJ.put("Operator", operatorId)
                // Fields that metro recharges do not use are sent empty, and no coupon is applied
                // (CoupanAmount "0").
                objJ.put("Circle", "")
                objJ.put("CANumber", "")
                objJ.put("Cycle", "")
                objJ.put("DueDate", "")
                objJ.put("Account", "")
                objJ.put("IPAddress", ipaddress)
                objJ.put("IMEINumber", imei)
                objJ.put("CustomerName", name)
                objJ.put("CustomerMobile", mobile)
                objJ.put("CoupanCodeStr", "")
                objJ.put("CoupanAmount", "0")
                objJ.put("PromoCode", "")
                objJ.put("GUID", requestId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Re-read at this point so PaymentActivity gets the value most recently saved by a
            // balance reply.
            balance = getFromPrefs(AppConstant.BALANCE)
            startActivity(
                Intent(context, PaymentActivity::class.java)
                    .putExtra("OBJECT", objJ.toString())
                    .putExtra("WALLET", balance.toDouble())
                    .putExtra("AMOUNT", amount.toDouble())
                    .putExtra("ServiceTypeCode", serviceTypeCode)
                    .putExtra("OperatorName", operatorName)
            )
        }
    }

    override fun onResume() {
        // Runs on every return to this screen, including coming back from PaymentActivity, so the
        // saved balance is refreshed and the pay button works again.
        refreshBalance()
        btn_recharge.isEnabled = true
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // A balance reply is an object whose Status is the string "0" on success. The Balance of
        // the first Data entry is saved, and optString gives an empty string if it is absent.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonObject = JSONObject(response)

            if (jsonObject.getString("Status") == "0") {
                val jsonArray = jsonObject.getJSONArray("Data")
                val `object` = jsonArray.getJSONObject(0)
                val balance = `object`.optString("Balance")

                saveIntoPrefs(AppConstant.BALANCE, balance)
            } else {
                showToast(jsonObject.getString("message"))
            }

        } else if (requestCode == MOBILE_RECHARGE_REQUEST_CODE) {
            // A recharge reply is a JSON array, and each entry is handled on its own: an array of
            // two gives two dialogs or toasts. Entries with Status "0" show a dialog with the
            // transaction id, operator, number, amount and recharge status; others show their
            // message.
            btn_recharge.isEnabled = true
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val `object` = jsonArray.getJSONObject(i)
                if (`object`.getString("Status") == "0") {
                    val number = `object`.getString("Number")
                    val amount = `object`.getString("Amount")
                    val status = `object`.getString("RechargeStatus")
                    val txnId = `object`.getString("TransactionID")

                    val dialog = RechargeStatusDialog.newInstance(
                        txnId,
                        operatorName,
                        number,
                        amount,
                        status
                    )
                    dialog.show(supportFragmentManager)
                } else {
                    showToast(`object`.getString("message"))
                }
            }
        }
    }

    /**
     * Maps AppConstant error codes to string resources; a code not listed here shows nothing.
     */
    private fun showValidationMessage(error: Int) {
        if (error == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (error == AppConstant.EMPTY_SUBSCRIBER_ID) {
            showToast(getString(R.string.empty_metro_card_no))
        } else if (error == AppConstant.INVALID_SUBSCRIBER_ID_ERROR) {
            showToast(getString(R.string.invalid_metro_card_error_message))
        } else if (error == AppConstant.EMPTY_AMOUNT_ERROR) {
            showToast(getString(R.string.empty_amount_message))
        } else if (error == AppConstant.AMOUNT_ZERO_ERROR) {
            showToast(getString(R.string.amount_zero_message))
        }
    }

    /**
     * Failures are dropped with no toast, and the pay button stays disabled until onResume or a
     * recharge reply enables it.
     */
    override fun onErrorHandler(err: Throwable) {

    }
}
