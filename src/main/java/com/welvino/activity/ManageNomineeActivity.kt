/*
 * Shows and edits the user's nominee details. On creation it posts a NomineeInformation request
 * and fills the name, relation, date-of-birth and age fields from the reply. On submit it
 * validates those fields and posts a manageNominee request. Both requests go through execute with
 * their own request code, and onResponseHandler tells the two replies apart by that code, so each
 * code must stay distinct within this screen. Tapping the date-of-birth field opens a date picker,
 * and the chosen date is written back in onDateSet.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.welvino.R
import com.welvino.pojo.BaseModel
import com.welvino.pojo.NomineePojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_manage_nominee.*

import org.json.JSONException
import org.json.JSONObject

class ManageNomineeActivity : BaseActivity(), View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Request codes passed to execute and matched in onResponseHandler; changing one without the
     * other leaves that reply unhandled.
     */
    val NOMINEE_DETAILS_REQUEST_CODE = 102
    val MANAGE_NOMINEE_REQUEST_CODE = 101

    private var dobDatePicker: DatePickerDialog? = null
    private var datePicker: DatePickerDialog? = null

    /**
     * Tag under which the date picker dialog is shown in the fragment manager.
     */
    val DATEPICKER_TAG = "datepicker"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_nominee)
        initviews()
        listeners()
    }

    private fun listeners() {
        et_dob.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
    }

    /**
     * Builds the picker preset to today before listeners can deliver a tap on et_dob, then starts
     * the initial fetch, which leaves the progress bar showing until a reply or error arrives.
     */
    private fun initviews() {
        setHeader("Manage Nominee")
        val mProgressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(mProgressBar)

        val calendar = Calendar.getInstance()
        dobDatePicker = DatePickerDialog.newInstance(
            this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        getNomineeDetails()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.et_dob -> {
                // Showing the dialog again while it is already visible would stack a second copy,
                // so a tap is ignored while it is on screen.
                if (dobDatePicker != null) {
                    if (dobDatePicker!!.isVisible)
                        return
                }
                dobDatePicker!!.show(fragmentManager, DATEPICKER_TAG)
            }
            R.id.tv_submit -> setValidations()
        }
    }

    private fun getNomineeDetails() {
        showProgress()
        val obj = JSONObject()
        try {
            obj.put("MethodName", "NomineeInformation")
            obj.put("UserID", getFromPrefs(AppConstant.USER_ID))
            obj.put("Password", getFromPrefs(AppConstant.PASSWORD))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(obj.toString(), NOMINEE_DETAILS_REQUEST_CODE)
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: connectivity,
     * then name, relation, date of birth and age. Values are trimmed, so a field holding only
     * spaces counts as empty. The save request is sent only when every check passes.
     */
    private fun setValidations() {
        val connected = ConnectionDetector.isConnected(this)

        val nomineeName = et_nominee_name.text.toString().trim()
        val relation = et_relation.text.toString().trim()
        val dob = et_dob.text.toString().trim()
        val age = et_age.text.toString().trim()

        val errorMessage: String
        if (!connected) {
            errorMessage = getString(R.string.internet_failure)
            showToast(errorMessage)
        } else if (TextUtils.isEmpty(nomineeName)) {
            errorMessage = getString(R.string.empty_nominee_name)
            showToast(errorMessage)
        } else if (TextUtils.isEmpty(relation)) {
            errorMessage = getString(R.string.empty_nominee_relation_error_message)
            showToast(errorMessage)
        } else if (TextUtils.isEmpty(dob)) {
            errorMessage = getString(R.string.empty_dob_error_message)
            showToast(errorMessage)
        } else if (TextUtils.isEmpty(age)) {
            errorMessage = getString(R.string.empty_nominee_age_error_message)
            showToast(errorMessage)
        } else {
            manageNomineeHere(nomineeName, relation, dob, age)
        }
    }

    /**
     * Sends the trimmed values exactly as typed; dob and age get no format check here, and age
     * goes out as a string.
     */
    private fun manageNomineeHere(
        nomineeName: String,
        relation: String,
        dob: String,
        age: String
    ) {
        showProgress()
        val obj = JSONObject()
        try {
            obj.put("MethodName", "manageNominee")
            obj.put("UserID", getFromPrefs(AppConstant.USER_ID))
            obj.put("Password", getFromPrefs(AppConstant.PASSWORD))
            obj.put("nomineeName", nomineeName)
            obj.put("relation", relation)
            obj.put("dob", dob)
            obj.put("age", age)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(obj.toString(), MANAGE_NOMINEE_REQUEST_CODE)
    }

    /**
     * Progress is hidden first for either reply. A save reply always shows its message and closes
     * the screen only on Status 0. A details reply with Status 0 fills each field only when its
     * value is non-null, so a missing value leaves the field as it was; any other Status shows the
     * message instead.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        hideProgress()

        if (requestCode == MANAGE_NOMINEE_REQUEST_CODE) {
            val nomineeDetails =
                Gson().fromJson(response.toString(), BaseModel::class.java)
            showToast(nomineeDetails.message)
            if (nomineeDetails.Status == 0) {
                onBackPressed()
            }
        } else if (requestCode == NOMINEE_DETAILS_REQUEST_CODE) {
            val nomineePojo =
                Gson().fromJson(response, NomineePojo::class.java)
            if (nomineePojo.Status == 0) {
                val fname: String? = nomineePojo.FirstName
                if (fname != null) {
                    et_nominee_name.setText(fname)
                }
                val relation: String? = nomineePojo.Relation
                if (relation != null) {
                    et_relation.setText(relation)
                }
                val dob: String? = nomineePojo.DOB
                if (dob != null) {
                    et_dob.setText(dob)
                }
                val age: String? = nomineePojo.Age
                if (age != null) {
                    et_age.setText(age)
                }
            } else {
                showToast(nomineePojo.message)
            }
        }
    }

    /**
     * Any failure of either request is reported as a connection failure.
     */
    override fun onErrorHandler(err: Throwable) {
        showToast(getString(R.string.internet_failure))
    }

    /**
     * The picker's month is zero-based, so one is added and the text is month/day/year with no
     * zero padding: monthOfYear 0 and dayOfMonth 9 give "1/9/" followed by the year.
     */
    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val dob = (monthOfYear + 1).toString() + "/" + dayOfMonth + "/" + year
        // Any dialog other than datePicker, including dobDatePicker, writes into et_dob.
        if (view == datePicker) {
            findViewById<TextInputEditText>(R.id.et_cheque_date).setText(dob)
        } else {
            et_dob.setText(dob)
        }
    }
}
