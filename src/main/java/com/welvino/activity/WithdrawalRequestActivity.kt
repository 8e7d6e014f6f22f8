/*
 * Lets the user ask for a withdrawal and shows the current wallet balance. Each onResume calls
 * refreshBalance, and its reply comes back under GET_BALANCE_REQUEST_CODE, filling et_balance from
 * IncomeWalletBalance. Tapping tv_submit runs requestWithdrawal. That method checks the amount and
 * the connection, then posts ManageWithdrawlRequest with the stored mobile, password and amount
 * under WITHDRAWAL_REQUEST_CODE. Both replies arrive in onResponseHandler and are told apart only
 * by request code. In both, Status "0" means success.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.CommonUtil
import com.welvino.util.ConnectionDetector
import org.json.JSONException
import org.json.JSONObject

class WithdrawalRequestActivity : BaseActivity() {

    /**
     * Must differ from GET_BALANCE_REQUEST_CODE: onResponseHandler checks that code first, so an
     * equal value would treat the withdrawal reply as a balance reply.
     */
    val WITHDRAWAL_REQUEST_CODE = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal_rquest)

        val pb = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(pb)

        initialize()
        setListener()

    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            requestWithdrawal()        }
    }

    private fun initialize() {
        setHeader("Withdrawal Request")

    }

    private fun requestWithdrawal() {
        val isNetworkAvailable = ConnectionDetector.isConnected(this)
        // The stored mobile number, not USER_ID, is what gets sent as UserID below.
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val pass = getFromPrefs(AppConstant.PASSWORD)

        val etAmount = findViewById<TextInputEditText>(R.id.et_amount)

        val strAmount = etAmount.text.toString().trim()


        // Checks run in order: empty, then zero, then network. For example, "abc" and "0.00" both
        // become 0.0 and give the zero-amount message, while "12.5" passes on to the network
        // check.
        if (TextUtils.isEmpty(strAmount)) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if ((strAmount.toDoubleOrNull() ?: 0.0) == 0.0) {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (!isNetworkAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "ManageWithdrawlRequest")
                jsonObject.put("UserID", mobile)
                jsonObject.put("Password", pass)
                // The trimmed text is sent as a string, not as the parsed number.
                jsonObject.put("WithdrawalAmount", strAmount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postData = jsonObject.toString()
            execute(postData, WITHDRAWAL_REQUEST_CODE)
        }
    }

    private fun showValidationMessage(errorCode: Int) {

        if (errorCode == AppConstant.INTERNET_FAILURE) {
            val msg = getString(R.string.internet_failure)
            showToast(msg)
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            val msg = getString(R.string.empty_amount_message)
            showToast(msg)
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            val msg = getString(R.string.amount_zero_message)
            showToast(msg)
        }
    }

    /**
     * This runs on every resume, so the balance is fetched again whenever the screen returns to
     * the foreground, not only the first time.
     */
    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // getString throws if Status or message is missing, whereas optString for the balance
            // yields an empty string instead.
            val jsonObj = JSONObject(response)
            if (jsonObj.getString("Status") == "0") {
                val etBalance = findViewById<TextInputEditText>(R.id.et_balance)
                val amountBalance = jsonObj.optString("IncomeWalletBalance")
                etBalance.setText(amountBalance)
            } else {
                val message = jsonObj.getString("message")
                showToast(message)
            }
        } else if (requestCode == WITHDRAWAL_REQUEST_CODE) {
            val jsonObj = JSONObject(response)
            if (jsonObj.getString("Status") == "0") {
                // On success the server message is shown in a dialog from CommonUtil; failures
                // below use a snackbar rather than a toast.
                CommonUtil.showDialogFinish(jsonObj.getString("message"), this)
            } else {
                val message = jsonObj.optString("message")
                showSnack(message)
            }
        }
    }

    /**
     * Request errors are ignored here too.
     */
    override fun onErrorHandler(err: Throwable) {}

}
