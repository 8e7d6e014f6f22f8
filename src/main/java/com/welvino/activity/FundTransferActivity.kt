/*
 * Runs a wallet fund transfer as a chain of server calls: listwallet fills the wallet spinner,
 * walletOtp asks for an OTP, OtpMatch checks the code entered in a dialog, and DeductBalance
 * completes the transfer. Each request is sent through the base class's execute with its own
 * request code. Every reply comes back to onResponseHandler, which uses that code to pick the next
 * step. The steps share the stored credentials, the selected wallet fields and the two input
 * boxes. DeductBalance reads those boxes again when the OTP matches.
 */
package com.welvino.activity

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.pojo.ServiceTypePojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_fund_transfer.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FundTransferActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    /**
     * These four request codes are the only way onResponseHandler tells apart replies to the four
     * server methods, so each must stay distinct.
     */
    private val WALLET_REQUEST_CODE = 1001
    private val FUND_TRANSFER_REQUEST_CODE = 1002
    private val OTP_MATCH_REQUEST_CODE = 1003
    private val Deduct_Balance_REQUEST_CODE = 1004

    lateinit var walletAdapter: ArrayAdapter<ServiceTypePojo>

    /**
     * Empty means no real wallet is chosen. sendFund refuses to send while it is empty.
     */
    private var wallet: String = ""

    /**
     * This is not cleared when the placeholder row is picked again, but wallet is, so sendFund
     * still blocks the request.
     */
    private var walletName: String = ""

    var userId: String = ""

    var password: String = ""

    /**
     * Index 0 is the "Select Wallet" placeholder once the list has loaded, so spinner positions
     * line up with this list.
     */
    var walletList: ArrayList<ServiceTypePojo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_transfer)
        val pb = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(pb)

        setHeader("Fund Transfer")
        initialize()
        setListener()
    }

    private fun setListener() {
        spinner_wallet.onItemSelectedListener = this

        tv_submit.setOnClickListener { sendFund() }
    }

    private fun initialize() {
        // The adapter wraps walletList itself, so rows appended later appear after
        // notifyDataSetChanged without a new adapter.
        walletAdapter = ArrayAdapter<ServiceTypePojo>(this, android.R.layout.simple_spinner_dropdown_item, walletList)
        walletAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_wallet.adapter = walletAdapter

        // Credentials are read once here and sent with each later request.
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)

        // This is called only from initialize, so the placeholder and wallet rows are appended a
        // single time per activity instance.
        fetchWalletList()
    }

    private fun fetchWalletList() {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            var `object` = JSONObject()
            try {
                `object`.put("MethodName", "listwallet")
                `object`.put("UserID", userId)
                `object`.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(`object`.toString(), WALLET_REQUEST_CODE)
        }
    }

    /**
     * Checks run in a fixed order (connection, wallet, member ID, amount), and only the first
     * failure is shown. For example, with no wallet and an empty amount, only the wallet message
     * appears.
     */
    private fun sendFund() {
        // These are trimmed CharSequences, so input made only of spaces counts as empty.
        val toMemberID = tie_to_member_id.text?.trim()
        val amount = tie_amount.text?.trim()

        if (!ConnectionDetector.isConnected(this))
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else if (TextUtils.isEmpty(wallet))
            showValidationMessage(AppConstant.EMPTY_WALLET_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(toMemberID))
            showValidationMessage(AppConstant.EMPTY_TO_MEMBER_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(amount))
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        else {
            showProgress()
            var `object` = JSONObject()
            try {
                `object`.put("MethodName", "walletOtp")
                `object`.put("UserID", userId)
                `object`.put("Password", password)
                `object`.put("walletName", walletName)
                `object`.put("ToMemberId", toMemberID)
                `object`.put("Amount", amount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(`object`.toString(), FUND_TRANSFER_REQUEST_CODE)
        }


    }

    /**
     * Codes not matched here show nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE)
            showToast(getString(R.string.internet_failure))
        else if (errorCode == AppConstant.EMPTY_WALLET_ERROR_MESSAGE)
            showToast(getString(R.string.empty_wallet_error_message))
        else if (errorCode == AppConstant.EMPTY_TO_MEMBER_ERROR_MESSAGE)
            showToast(getString(R.string.empty_to_member_id_error_message))
        else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR)
            showToast(getString(R.string.empty_amount_message))

    }

    /**
     * The id check ties this shared listener to the wallet spinner; a null parent would throw at
     * the !! operator.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent!!.id) {
            R.id.spinner_wallet -> {
                // Position 0 is the placeholder row, so picking it clears the selection instead of
                // reading a wallet.
                if (position != 0) {
                    wallet = walletList.get(position).ServiceTypeID
                    walletName = walletList.get(position).ServiceTypeName
                } else
                    wallet = ""

                // The current-balance box shows the selected entry's ServiceTypeID. For the
                // placeholder row, the box becomes empty because wallet was cleared.
                tie_current_balance.setText(wallet)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


    /**
     * This is shown only after walletOtp reports Status "0", and it leads to sendOtp.
     */
    fun displayOTPDialog() {

        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_otp_fund_transfer)

        val etOtp = dialog.findViewById<View>(R.id.et_otp) as TextInputEditText

        (dialog.findViewById<View>(R.id.tv_submit) as TextView).setOnClickListener {
            val otp = etOtp.text.toString().trim()
            // An empty OTP keeps the dialog open so the user can retry. A non-empty one is sent
            // and the dialog is then dismissed.
            if (otp == "")
                showToast(getString(R.string.valid_otp_error_message))
            else
                sendOtp(otp)

            if (otp != "") dialog.dismiss()
        }

        // Showing a dialog on a finishing activity would fail because its window is going away, so
        // the dialog is skipped in that case.
        if (!this.isFinishing) {
            dialog.show()
        }


    }

    private fun sendOtp(otp: String) {
        showProgress()
        var `object` = JSONObject()
        try {
            `object`.put("MethodName", "OtpMatch")
            `object`.put("UserID", userId)
            `object`.put("Password", password)
            `object`.put("otp", otp)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        execute(`object`.toString(), OTP_MATCH_REQUEST_CODE)
    }

    /**
     * listwallet and OtpMatch reply with a JSON object, while walletOtp and DeductBalance reply
     * with an array whose first object holds the result. In every case, Status "0" takes the
     * success path, and any other status shows the message field.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == WALLET_REQUEST_CODE) {
            val walletListResponse = JSONObject(response)

            if (walletListResponse.getString("Status") == "0") {

                // The placeholder is added only on a successful reply. A failed list leaves the
                // spinner empty, and wallet stays "".
                var pojo = ServiceTypePojo("0", "Select Wallet")
                walletList.add(pojo)

                val data = walletListResponse.getJSONArray("data")
                for (i in 0 until data.length()) {
                    var jsonObjectData = data.getJSONObject(i)
                    val balance = jsonObjectData.optString("Balance")
                    val name = jsonObjectData.optString("Name")
                    // The Balance value is passed as the pojo's first value, which is what
                    // onItemSelected later copies into wallet and shows as the current balance.
                    pojo = ServiceTypePojo(balance, name)
                    walletList.add(pojo)

                }

                walletAdapter.notifyDataSetChanged()
            } else {
                showToast(walletListResponse.getString("message"))
            }
        } else if (requestCode == FUND_TRANSFER_REQUEST_CODE) {
            val fundTransferResponse = JSONArray(response)

            val result = fundTransferResponse.getJSONObject(0)

            if (result.getString("Status") == "0") {
                showToast(result.getString("Description"))
                displayOTPDialog()
            } else {
                showToast(result.getString("message"))
            }
        } else  if (requestCode == OTP_MATCH_REQUEST_CODE) {
            val otpMatchResponse = JSONObject(response)

            if (otpMatchResponse.getString("Status") == "0") {

                // The member ID and amount are read from the boxes again, not saved from sendFund.
                // Any edit made while the OTP dialog was open is sent to DeductBalance.
                val toMemberID = tie_to_member_id.text?.trim()
                val amount = tie_amount.text?.trim()

                showProgress()
                val `object` = JSONObject()
                try {
                    `object`.put("MethodName", "DeductBalance")
                    `object`.put("UserID", userId)
                    `object`.put("Password", password)
                    `object`.put("walletName", walletName)
                    `object`.put("ToMemberId", toMemberID)
                    `object`.put("Amount", amount)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                execute(`object`.toString(), Deduct_Balance_REQUEST_CODE)
            } else {
                showToast(otpMatchResponse.getString("message"))
            }
        } else if (requestCode == Deduct_Balance_REQUEST_CODE) {
            val deductBalanceResponse = JSONArray(response)

            val result = deductBalanceResponse.getJSONObject(0)

            if (result.getString("Status") == "0") {
                showToast(result.getString("Description"))
                // The activity closes only after the deduction succeeds. On failure, the user
                // stays on the screen with the inputs kept.
                finish()
            } else {
                showToast(result.getString("message"))
            }
        }

    }

    /**
     * This is left empty, so a failed request produces no message here.
     */
    override fun onErrorHandler(err: Throwable) {
    }
}
