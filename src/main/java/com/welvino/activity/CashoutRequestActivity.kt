/*
 * Runs a money-transfer screen in two stages: the user enters a remitter mobile number, and a
 * successful verification reply fills in the remitter details and a beneficiary list, then turns
 * the screen into a form that either transfers funds or adds a beneficiary. Each server call
 * builds a JSON object with a MethodName and usually the stored credentials, then passes it to
 * execute with a request code. onResponseHandler branches on that same code to update views,
 * refill lists or open dialogs. The text of tv_submit decides which action the shared button runs,
 * and the spinners keep action, bankId and paymentMode current. Deleting a beneficiary takes two
 * round trips: an OTP request, then OTP verification, after which the remitter check runs again to
 * reload the list.
 */
package com.welvino.activity

import android.app.Dialog
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.adapter.BeneficiaryAdapter
import com.welvino.pojo.BeneficiaryPojo
import com.welvino.pojo.RemitterPojo
import com.welvino.pojo.ServiceTypePojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_cashout_request.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Handles clicks on views with id tv_transfer or iv_delete that carry an Int position tag, and
 * selections from all three spinners; tv_submit has its own anonymous listener.
 */
class CashoutRequestActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    val TAG = CashoutRequestActivity::class.java.simpleName

    /**
     * Each request code marks one kind of execute call so onResponseHandler can match the reply to
     * its request; the seven values 1001 to 1007 must stay distinct.
     */
    private val CHECK_REMITTER_REQUEST_CODE = 1001
    private val BANK_REQUEST_CODE = 1002
    private val SAVE_BENEFICIARY_REQUEST_CODE = 1003
    private val TOTAL_PAY_AMOUNT_REQUEST_CODE = 1004
    private val FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE = 1007
    private val DELETE_BENEFICIARY_OTP_REQUEST_CODE = 1005
    private val VERIFY_OTP_FOR_DELETE_BENEFICAIARY = 1006

    /**
     * Backing lists for the spinners. initializeFundTransfer refills actionList and
     * paymentModeList, and the bank-list reply refills bankList with a "Select Bank" entry at
     * index 0.
     */
    var actionList: ArrayList<String> = ArrayList()
    var bankList: ArrayList<ServiceTypePojo> = ArrayList()
    var paymentModeList: ArrayList<String> = ArrayList()

    /**
     * userId and password are loaded from prefs in initialize and sent with every request except
     * getBank. remitterMobile stays empty until a remitter check succeeds.
     */
    private var userId: String = ""
    private var password: String = ""
    private var remitterMobile: String = ""

    /**
     * Filled from the remitter reply and handed to BeneficiaryAdapter as the same list; position
     * tags from beneficiary rows index into it.
     */
    private var beneficiaryList: ArrayList<BeneficiaryPojo> = ArrayList()
    /**
     * Current spinner choices. An empty bankId means no bank is chosen, and both save and transfer
     * reject it; reset restores bankId to "" and paymentMode to "IMPS".
     */
    var action: String = "FUND TRANSFER"
    var bankId: String = ""
    var paymentMode: String = "IMPS"

    /**
     * Created only in initializeFundTransfer. The bank-list reply calls
     * bankAdapter.notifyDataSetChanged, so that reply must arrive after initialization, which
     * holds because getBank is only called at the end of initializeFundTransfer.
     */
    lateinit var adapter: BeneficiaryAdapter
    lateinit var actionAdapter: ArrayAdapter<String>
    lateinit var bankAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var paymentModeAdapter: ArrayAdapter<String>

    /**
     * Assigned only in the remitter reply, just before initializeFundTransfer reads it.
     */
    private lateinit var remitterDetail: RemitterPojo

    /**
     * The layout must be set before initialize and setListener, because both reach views through
     * the synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_request)
        initialize()
        setListener()
    }

    /**
     * Routes the three spinners to onItemSelected, makes the submit button dispatch on its current
     * label, and keeps the total pay amount in step with the two amount fields.
     */
    private fun setListener() {
        spinner_action.setOnItemSelectedListener(this)
        spinner_bank.setOnItemSelectedListener(this)
        spinner_mode.setOnItemSelectedListener(this)
        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // initializeFundTransfer sets the label to "Transfer", and the action spinner
                // switches it between "Transfer" and "Save"; any other label makes the click do
                // nothing.
                if (tv_submit.text.equals("Continue")) {
                    checkNumber()
                } else if (tv_submit.text.equals("Transfer")) {
                    transfer()
                } else if (tv_submit.text.equals("Save")) {
                    save()
                }
            }
        })

        // This watcher and the one on et_amount mirror each other. Whenever either field changes,
        // the total is requested when the two texts match and cleared when they don't, so
        // et_total_pay_amount only holds a value for a matching pair.
        et_confirm_amount
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        val amount = et_amount.getText().toString().trim()
                        val confirmAmount = s.toString()
                        // This is a string comparison. "500" and "50" clear the total; typing a
                        // further "0" makes "500" equal "500" and sends a totalpayamount request.
                        // "500" and "500.00" never match here.
                        if (amount == confirmAmount) {
                            getTotalPayAmount(amount)
                        } else {
                            et_total_pay_amount.setText("")
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                                   after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                               count: Int) {
                    }
                })

        // Same logic as the confirm-amount watcher, with the roles of the two fields swapped, so
        // editing either field re-evaluates the pair.
        et_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val amount = s.toString()
                val confirmAmount = et_confirm_amount.getText().toString().trim()
                if (amount == confirmAmount) {
                    getTotalPayAmount(amount)
                } else {
                    et_total_pay_amount.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
            }
        })
    }

    /**
     * Sets up the shared progress bar and header, then loads the credentials used by later
     * requests.
     */
    private fun initialize() {
        setupProgressBar(
                progressbar)
        setHeader("Cashout Request")
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
    }

    /**
     * The clicked view's R.string.transfer_position tag gives the beneficiary position.
     * tv_transfer fills the form from that beneficiary; iv_delete starts the OTP step for deleting
     * that beneficiary's account. A null view throws at v!!.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_transfer -> {
                // The tag must hold an Int, otherwise the cast throws.
                val pos = v.getTag(R.string.transfer_position) as Int
                AsyncTaskRunner().execute(pos.toString())
            }

            R.id.iv_delete -> {
                var pos = v.getTag(R.string.transfer_position) as Int
                getOtpForDeleteBeneficiary(beneficiaryList.get(pos).account)
            }
        }
    }

    /**
     * The checks run in order and only the first failure is shown. Example: with a connection,
     * "98765" fails the length check and shows the invalid-mobile message. Only length is checked,
     * not digits, so any 10 or more characters pass.
     */
    private fun checkNumber() {
        val isInternetAvailable = ConnectionDetector.isConnected(this)
        val mobile = et_mobile.getText().toString().trim()
        if (!isInternetAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            // If put throws, the exception is only printed and the partly built object is still
            // sent.
            try {
                jsonObject.put("MethodName", "dmrremmitermobileverify")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("RemitterMobile", mobile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            // The reply is handled under CHECK_REMITTER_REQUEST_CODE. A success fills
            // remitterDetail and beneficiaryList, then calls initializeFundTransfer.
            execute(jsonString, CHECK_REMITTER_REQUEST_CODE)
        }
    }

    /**
     * Switches the screen from number entry to the transfer stage: it hides the mobile field,
     * shows the remitter card, form and beneficiary list, builds all adapters, fills the remitter
     * header and finally loads banks. It runs again after every successful remitter check, so the
     * adapters are rebuilt each time.
     */
    private fun initializeFundTransfer() {
        tv_submit.setText("Transfer")
        til_mobile.visibility = View.GONE
        cv_remitter_detail.visibility = View.VISIBLE
        ll_common.visibility = View.VISIBLE
        ll_fund_transfer.visibility = View.VISIBLE
        rv_beneficiary.visibility = View.VISIBLE

        actionList.clear()
        actionList.add("FUND TRANSFER")
        actionList.add("ADD BENEFICIARY")
        // Setting this adapter normally leads Android to report position 0 to onItemSelected,
        // which sets the "Transfer" label and calls reset.
        actionAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, actionList)
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_action.setAdapter(actionAdapter)

        // The adapter wraps bankList itself, so refilling that list and calling
        // notifyDataSetChanged in the bank reply updates the spinner.
        bankAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, bankList)
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_bank.setAdapter(bankAdapter)

        paymentModeList.clear()
        paymentModeList.add("IMPS")
        paymentModeList.add("NEFT")
        paymentModeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, paymentModeList)
        paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_mode.setAdapter(paymentModeAdapter)

        tv_remitter_name.text = "Hi, " + remitterDetail.name
        tv_remitter_mobile.text = remitterDetail.mobile
        // tv_limit shows the total limit and tv_remaining the remaining limit, both from the first
        // remitter_limit entry in the reply.
        tv_limit.text = remitterDetail.total
        tv_remaining.text = remitterDetail.remaining
        // The adapter shares beneficiaryList, which onResponseHandler has already filled at this
        // point.
        adapter = BeneficiaryAdapter(beneficiaryList)
        val recyclerLayoutManager = LinearLayoutManager(this)
        rv_beneficiary.setLayoutManager(recyclerLayoutManager)
        rv_beneficiary.setItemAnimator(DefaultItemAnimator())
        rv_beneficiary.setAdapter(adapter)

        // Called last so that bankAdapter exists before the bank reply calls notifyDataSetChanged
        // on it.
        getBank()
    }

    /**
     * Requests the bank list with only a MethodName and no credentials. The reply rebuilds
     * bankList under BANK_REQUEST_CODE.
     */
    private fun getBank() {
        val isInternetAvailable = ConnectionDetector.isConnected(this)
        if (!isInternetAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "gettbankdetails")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            execute(jsonString, BANK_REQUEST_CODE)
        }
    }

    /**
     * Asks the server for the total payable amount for the given amount. A success writes the
     * reply's Description into et_total_pay_amount, which transfer requires to be non-empty.
     */
    private fun getTotalPayAmount(amount: String) {
        val isInternetAvailable = ConnectionDetector.isConnected(this)
        if (!isInternetAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "totalpayamount")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("Amount", amount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            execute(jsonString, TOTAL_PAY_AMOUNT_REQUEST_CODE)
        }
    }

    /**
     * Starts beneficiary deletion by requesting an OTP for the remitter mobile saved at the last
     * successful check and the given account. The reply's BAccount is passed on to the OTP dialog.
     */
    private fun getOtpForDeleteBeneficiary(accountNo: String) {
        val isInternetAvailable = ConnectionDetector.isConnected(this)
        if (!isInternetAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "deletedmrotp")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("RMobile", remitterMobile)
                jsonObject.put("BAccountNo", accountNo)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            execute(jsonString, DELETE_BENEFICIARY_OTP_REQUEST_CODE)
        }
    }

    /**
     * Validates the add-beneficiary form in this order: connection, account, bank, IFSC, name,
     * mobile, then mobile length of at least 10. Unlike transfer, it does not trim the fields. A
     * success closes the activity.
     */
    private fun save() {
        val isInternetAvailable = ConnectionDetector.isConnected(this)
        val mobile = et_beneficiary_number.getText().toString()
        val accountNo = et_account_number.getText()
        val ifsc = et_ifsc.getText()
        val beneficiaryName = et_beneficeiary_name.getText()
        if (!isInternetAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(bankId)) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(beneficiaryName)) {
            showValidationMessage(AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "addbenificisary")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("RMoboile", remitterMobile)
                jsonObject.put("BBank", bankId)
                jsonObject.put("BMobile", mobile)
                jsonObject.put("BAccountNO", accountNo)
                jsonObject.put("BIFSC", ifsc)
                jsonObject.put("BName", beneficiaryName)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            execute(jsonString, SAVE_BENEFICIARY_REQUEST_CODE)
        }
    }

    /**
     * Reads and trims all form fields, then validates them in order and shows only the first
     * failure: connection, account, bank, IFSC, name, mobile, amount, confirm amount, numeric
     * match, then total pay amount. After that it sends fundtransfer with the selected
     * paymentMode.
     */
    private fun transfer() {
        val isInternetAvailable = ConnectionDetector.isConnected(this)
        val accountNo = et_account_number.getText().toString().trim()
        val ifsc = et_ifsc.getText().toString().trim()
        val beneficeiaryName = et_beneficeiary_name.getText().toString().trim()
        val mobile = et_beneficiary_number.getText().toString().trim()
        val amount = et_amount.getText().toString().trim()
        val confirmAmount = et_confirm_amount.getText().toString().trim()
        val totalPayAmount = et_total_pay_amount.getText().toString().trim()

        if (!isInternetAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(bankId)) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(beneficeiaryName)) {
            showValidationMessage(AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (TextUtils.isEmpty(amount)) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if (TextUtils.isEmpty(confirmAmount)) {
            showValidationMessage(AppConstant.EMPTY_CONFIRM_AMOUNT_ERROR)
        } else if (amount.toDoubleOrNull() != confirmAmount.toDoubleOrNull()) {
            showValidationMessage(AppConstant.NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_PASSWROD)
        } else if (totalPayAmount.length == 0) {
            showValidationMessage(AppConstant.EMPTY_TOTAL_PAY_AMOUNT_ERROR)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "fundtransfer")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("RMoboile", remitterMobile)
                jsonObject.put("BMobile", mobile)
                jsonObject.put("BBank", bankId)
                jsonObject.put("Mode", paymentMode)
                jsonObject.put("BAccountNO", accountNo)
                jsonObject.put("BIFSC", ifsc)
                jsonObject.put("BName", beneficeiaryName)
                jsonObject.put("Amount", amount)
                jsonObject.put("ConfirmAmount", confirmAmount)
                jsonObject.put("Totalpayamount", totalPayAmount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            hideProgress()
            val jsonString = jsonObject.toString()
            execute(jsonString, FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE)
        }
    }

    // Fills the transfer form with the beneficiary at the given list position
    inner class AsyncTaskRunner : AsyncTask<String, String, String>() {

        private var pos : Int? = null

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: String): String {
            val pos = params[0].toInt()
            // Selecting position 0 chooses "FUND TRANSFER". If the spinner was on "ADD
            // BENEFICIARY", onItemSelected restores the "Transfer" label and the transfer fields,
            // and calls reset.
            runOnUiThread{
                findViewById<Spinner>(R.id.spinner_action).setSelection(0)
            }
            return pos.toString()
        }

        override fun onPostExecute(position: String) {
            val pos = position.toInt()
            // The chosen beneficiary's account, IFSC, name and mobile are copied into the form
            // fields by position in beneficiaryList.
            et_account_number.setText(beneficiaryList[pos].account)

            // The bank is matched by comparing each bank name with the beneficiary's bank string.
            // If several match, the last one is selected; if none match, the spinner keeps its
            // current selection. The selection then reaches onItemSelected, which sets bankId.
            for (i in bankList.indices) {
                if (bankList[i].ServiceTypeName.equals(beneficiaryList[pos].bank)) {
                    spinner_bank.setSelection(i)
                }
            }
            et_ifsc.setText(beneficiaryList[pos].ifsc)
            et_beneficeiary_name.setText(beneficiaryList[pos].name)
            et_beneficiary_number.setText(beneficiaryList[pos].mobile)
        }

        override fun onProgressUpdate(vararg text: String) {
        }
    }

    /**
     * Clears every form field and returns both spinners to position 0. bankId and paymentMode are
     * also set directly, so the fields are correct even before the spinner callbacks arrive.
     * Clearing the amount fields also triggers the amount watchers.
     */
    private fun reset() {
        et_account_number.setText("")
        spinner_bank.setSelection(0)
        et_ifsc.setText("")
        et_beneficeiary_name.setText("")
        et_beneficiary_number.setText("")
        spinner_mode.setSelection(0)
        et_amount.setText("")
        et_confirm_amount.setText("")
        et_total_pay_amount.setText("")

        bankId = ""
        paymentMode = "IMPS"
    }

    /**
     * A null parent throws at parent!!.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent!!.id) {
            R.id.spinner_action -> {
                // Every change of action, including the first one reported after the adapter is
                // set, resets the form. This keeps fund-transfer input from carrying over into
                // add-beneficiary mode and the other way round.
                action = actionList[position]
                if (action.equals("FUND TRANSFER")) {
                    tv_submit.setText("Transfer")
                    ll_fund_transfer.visibility = View.VISIBLE
                } else {
                    tv_submit.text = "Save"
                    ll_fund_transfer.visibility = View.GONE
                }
                reset()
            }

            R.id.spinner_bank -> {
                // Position 0 is the "Select Bank" entry, so it clears bankId. Any other position
                // stores that bank's ServiceTypeName, which is sent as BBank and is also the field
                // used to match a beneficiary's bank.
                if (position == 0) {
                    bankId = ""
                } else {
                    bankId = bankList[position].ServiceTypeName
                }
            }

            R.id.spinner_mode -> {
                // Stores "IMPS" or "NEFT", the two entries of paymentModeList, and sends it as
                // Mode in transfer.
                paymentMode = paymentModeList[position]
            }

        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Maps each validation code to its string resource and shows it as a toast; a code not listed
     * here shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            val error = this.getString(R.string.internet_failure)
            showToast(error)
        } else if (errorCode == AppConstant.EMPTY_MOBILE_ERROR) {
            val error = this.getString(R.string.empty_mobile_error_message)
            showToast(error)
        } else if (errorCode == AppConstant.INVALID_MOBILE_ERROR) {
            val error = this.getString(R.string.invalid_mobile_error_message)
            showToast(error)
        } else if (errorCode == AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE) {
            val error = this.getString(R.string.empty_account_no_error_message)
            showToast(error)
        } else if (errorCode == AppConstant.EMPTY_BANK_ERROR_MESSAGE) {
            val error = this.getString(R.string.empty_bank_error_message)
            showToast(error)
        } else if (errorCode == AppConstant.EMPTY_IFSC_ERROR_MESSAGE) {
            val error = this.getString(R.string.empty_ifsc_error_message)
            showToast(error)
        } else if (errorCode == AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE) {
            val error = this.getString(R.string.empty_beneficiary_name_error_message)
            showToast(error)
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            val error = this.getString(R.string.empty_amount_message)
            showToast(error)
        } else if (errorCode == AppConstant.EMPTY_CONFIRM_AMOUNT_ERROR) {
            val error = this.getString(R.string.empty_confirm_amount_message)
            showToast(error)
        } else if (errorCode == AppConstant.NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_PASSWROD) {
            val error = this.getString(R.string.no_match_amount_error_message)
            showToast(error)
        } else if (errorCode == AppConstant.EMPTY_TOTAL_PAY_AMOUNT_ERROR) {
            val error = this.getString(R.string.empty_total_pay_amount_message)
            showToast(error)
        }
    }

    /**
     * The JSONObject constructor throws on a body that isn't JSON, and getString throws on missing
     * keys. In every branch a Status of "0" means success, and failures show the reply's message.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        val jsonObject = JSONObject(response)

        if (requestCode == CHECK_REMITTER_REQUEST_CODE) {
            val status = jsonObject.getString("Status")
            // Clears the old beneficiaries and takes the remitter mobile from et_mobile as it
            // reads when the reply arrives. If statuscode is not "TXN", the list stays empty and
            // the screen does not change.
            if (status.equals("0")) {
                beneficiaryList.clear()
                remitterMobile = et_mobile.getText().toString().trim()
                val statusCode = jsonObject.getString("statuscode")
                if (statusCode.equals("TXN")) {
                    val data = jsonObject.getJSONObject("data")

                    /***********************Remitter Detail**************************************************/
                    val remitter = data.getJSONObject("remitter")
                    // The limit figures come from the first element of remitter_limit; an empty
                    // array throws here.
                    val remitterLimit = data.getJSONArray("remitter_limit").getJSONObject(0).getJSONObject("limit")

                    val id = remitter.getString("id")
                    val name = remitter.getString("name")
                    val mobile = remitter.getString("mobile")
                    val address = remitter.getString("address")
                    val pincode = remitter.getString("pincode")
                    val city = remitter.getString("city")
                    val state = remitter.getString("state")
                    val kycstatus = remitter.getString("kycstatus")
                    val consumedlimit = remitter.getString("consumedlimit")
                    val remaininglimit = remitter.getString("remaininglimit")
                    val kycdocs = remitter.getString("kycdocs")
                    val is_verified = remitter.getString("is_verified")
                    val perm_txn_limit = remitter.getString("perm_txn_limit")

                    val total = remitterLimit.getString("total")
                    val consumed = remitterLimit.getString("consumed")
                    val remaining = remitterLimit.getString("remaining")

                    remitterDetail = RemitterPojo(id, name, mobile, address, pincode, city, state, kycstatus, consumedlimit, remaininglimit, kycdocs, is_verified, perm_txn_limit, total, consumed, remaining)
                    /***********************End Remitter Detail**************************************************/

                    /*********************Start Beneficiary Details*************************************************/
                    val beneficiaryArray = data.getJSONArray("beneficiary")
                    // For an empty array this range is 0..-1, which Kotlin treats as empty, so a
                    // remitter with no beneficiaries still reaches initializeFundTransfer.
                    for (i in 0..(beneficiaryArray.length() - 1)) {
                        val beneficiary = beneficiaryArray.getJSONObject(i)

                        val beneficiaryId = beneficiary.getString("id")
                        val beneficiaryName = beneficiary.getString("name")
                        val beneficiaryMobile = beneficiary.getString("mobile")
                        val beneficiaryAccount = beneficiary.getString("account")
                        val beneficiaryBank = beneficiary.getString("bank")
                        val beneficiaryStatus = beneficiary.getString("status")
                        val beneficiaryLastSuccessDate = beneficiary.getString("last_success_date")
                        val beneficiaryLastSuccessName = beneficiary.getString("last_success_name")
                        val beneficiaryLastSuccessImps = beneficiary.getString("last_success_imps")
                        val ifsc = beneficiary.getString("ifsc")
                        val imps = beneficiary.getString("imps")

                        val beneficiaryObject = BeneficiaryPojo(beneficiaryId, beneficiaryName, beneficiaryMobile, beneficiaryAccount,
                                beneficiaryBank, beneficiaryStatus, beneficiaryLastSuccessDate, beneficiaryLastSuccessName,
                                beneficiaryLastSuccessImps, ifsc, imps)

                        beneficiaryList.add(beneficiaryObject)
                    }
                    // Runs only after remitterDetail and beneficiaryList are both filled, because
                    // it reads both.
                    initializeFundTransfer()
                }
            } else {
                val errorMessage = jsonObject.getString("message")
                showToast(errorMessage)
            }
        } else if (requestCode == BANK_REQUEST_CODE) {
            var status = jsonObject.getString("Status")
            if (status.equals("0")) {
                // The placeholder is added first so that real banks take positions from 1 upward,
                // which is what the position 0 check in onItemSelected relies on. optString gives
                // "" for a missing id or bank_name.
                bankList.clear()
                var pojo = ServiceTypePojo("0", "Select Bank")
                bankList.add(pojo)
                var array = jsonObject.getJSONArray("data")
                for (i in 0..(array.length() - 1)) {
                    var jSubObject = array.getJSONObject(i)
                    val id = jSubObject.optString("id")
                    val bankName = jSubObject.optString("bank_name")
                    val p = ServiceTypePojo(id, bankName)
                    bankList.add(p)
                }
                bankAdapter.notifyDataSetChanged()
            } else {
                val errorMessage = jsonObject.getString("message")
                showToast(errorMessage)
            }
        } else if (requestCode == SAVE_BENEFICIARY_REQUEST_CODE) {
            val status = jsonObject.getString("Status")
            if (status.equals("0")) {
                // Closes the screen after a beneficiary is added.
                finish()
            } else {
                val errorMessage = jsonObject.getString("message")
                showToast(errorMessage)
            }
        } else if (requestCode == FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE) {
            val status = jsonObject.getString("Status")
            if (status.equals("0")) {
                val message = jsonObject.getString("Description")
                // Shows the server's Description; the dialog's button closes the screen.
                displayTransactionSuccessfullDialog(message)
            } else {
                val errorMessage = jsonObject.getString("message")
                showToast(errorMessage)
            }
        } else if (requestCode == TOTAL_PAY_AMOUNT_REQUEST_CODE) {
            val status = jsonObject.getString("Status")
            if (status.equals("0")) {
                val message = jsonObject.getString("Description")
                // The Description carries the total payable amount that transfer sends as
                // Totalpayamount.
                et_total_pay_amount.setText(message)
            } else {
                et_total_pay_amount.setText("")
                val errorMessage = jsonObject.getString("message")
                showToast(errorMessage)
            }
        } else if (requestCode == DELETE_BENEFICIARY_OTP_REQUEST_CODE) {
            val status = jsonObject.getString("Status")
            if (status.equals("0")) {
                val message = jsonObject.getString("Description")
                showToast(message)
                // The account for the verification step is taken from the reply, not from the row
                // that was clicked.
                var account = jsonObject.getString("BAccount")
                displayOTPDialog(account)
            } else {
                val errorMessage = jsonObject.getString("message")
                showToast(errorMessage)
            }
        } else if (requestCode == VERIFY_OTP_FOR_DELETE_BENEFICAIARY) {
            val status = jsonObject.getString("Status")
            if (status.equals("0")) {
                val message = jsonObject.getString("Description")
                showToast(message)
                // The dialog's button runs checkNumber again. et_mobile was only hidden, not
                // cleared, so the remitter and the shortened beneficiary list reload.
                displayCommonDialog("Beneficiary Deleted Successfully.")
            } else {
                val errorMessage = jsonObject.getString("message")
                showToast(errorMessage)
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so its button is the only way
     * out, and that button also finishes the activity.
     */
    fun displayTransactionSuccessfullDialog(msg: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        (dialog.findViewById<View>(R.id.text_exit) as TextView).text = msg
        val yes = dialog.findViewById<View>(R.id.btn_yes_exit_LL) as LinearLayout
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                finish()
            }
        })
        dialog.show()
    }

    /**
     * Same non-cancellable layout, but its button re-runs the remitter check to refresh the screen
     * before dismissing.
     */
    fun displayCommonDialog(msg: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        (dialog.findViewById<View>(R.id.text_exit) as TextView).text = msg
        val yes = dialog.findViewById<View>(R.id.btn_yes_exit_LL) as LinearLayout
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkNumber()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * The dialog closes after a tap whether or not an OTP was entered. With an empty OTP it only
     * shows a toast, so the user must tap delete again to get a new dialog.
     */
    fun displayOTPDialog(bAccount : String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_otp_fund_transfer)
        val etOtp = dialog.findViewById<View>(R.id.et_otp) as TextInputEditText
        val submit = dialog.findViewById<TextView>(R.id.tv_submit) as TextView
        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val otp = etOtp.text.toString().trim()
                if (otp == "") {
                    val error = getString(R.string.valid_otp_error_message)
                    showToast(error)
                } else {
                    sendOtp(otp, bAccount)
                }
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Sends the entered OTP with the account from the OTP reply. Unlike the other requests, it
     * does not check the connection first. The reply is handled under
     * VERIFY_OTP_FOR_DELETE_BENEFICAIARY.
     */
    private fun sendOtp(otp : String, bAccount : String) {
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "verifyotpfordeletebeneficiary")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
            jsonObject.put("RMobile", remitterMobile)
            jsonObject.put("OTP", otp)
            jsonObject.put("BAccountNo", bAccount)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonString = jsonObject.toString()
        execute(jsonString, VERIFY_OTP_FOR_DELETE_BENEFICAIARY)
    }
}
