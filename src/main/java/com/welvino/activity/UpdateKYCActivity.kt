/*
 * Screen where a signed-in user views and edits KYC data: personal details, identity and address
 * proofs, postal address and bank account, with a photo for each proof. On creation it fills its
 * spinners through a chain of JSON requests (banks, then states, then ID proofs, then address
 * proofs) and only then asks for the saved KYC record, so the record's stored ids can be matched
 * against lists that are already loaded. Each JSON request goes through execute with a request
 * code, and onResponseHandler branches on that code, fills the matching list and starts the next
 * request in the chain. Photos are picked one at a time: clickedTv remembers which slot was
 * tapped, the picked file is uploaded as Retrofit multipart, and the image name the server returns
 * is kept in the matching *Url field. Submitting checks the text fields and those five image
 * names, then sends them with the spinner ids in one kycUpdate request.
 */
package com.welvino.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.welvino.R
import com.welvino.pojo.BaseModel
import com.welvino.pojo.KycPojo
import com.welvino.pojo.ServiceTypePojo
import com.welvino.pojo.UploadImageModel
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import com.welvino.util.network.ApiClient
import com.welvino.util.network.RequestInterface

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_update_k_y_c.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own click and spinner listener, so onClick and onItemSelected both switch on
 * the id of the view that fired.
 */
class UpdateKYCActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Each adapter wraps one of the list fields below directly, so the spinners get new entries
     * when that list is appended to and notifyDataSetChanged is called.
     */
    lateinit var idProofsAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var addressProofsAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var stateAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var districtAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var bankAdapter: ArrayAdapter<ServiceTypePojo>

    /**
     * Last picked image, decoded in onActivityResult and shown in the image view of the tapped
     * slot.
     */
    internal var bitmap: Bitmap? = null
    lateinit var file: File

    internal var uriImage: Uri? = null
    internal var mImageFileName: String = ""

    var fileToUpload: String = ""
    /**
     * Slot chosen by the last tap: pan, personal, id_proof, address_proof or checque. Both
     * onActivityResult and the upload callback read it to decide which image view and which *Url
     * field receive the result.
     */
    var clickedTv: String = ""

    /**
     * Id of the selected ID proof. It is empty while the placeholder at position 0 is selected,
     * and is sent as identityProofId.
     */
    var idProof: String = ""
    /**
     * Holds the image name returned by the upload endpoint or by the saved KYC record, not a full
     * URL; Picasso prefixes it with BASE_KYC_IMAGE_URL. While it is empty, validateField stops
     * with the missing-photo toast for that slot.
     */
    var idProofUrl: String = ""


    /**
     * Name of the uploaded cheque image, sent as passbookImage; it gets the same handling as
     * idProofUrl.
     */
    var chequeUrl: String = ""

    var addressProofUrl: String = ""
    var addressProof: String = ""

    var panUrl: String = ""
    var selfUrl: String = ""

    /**
     * Once loaded, each list has its placeholder at index 0, and onItemSelected maps that position
     * to an empty id.
     */
    var idProofsList: ArrayList<ServiceTypePojo> = ArrayList()
    var addressProofsList: ArrayList<ServiceTypePojo> = ArrayList()

    /**
     * District id. It is set from a spinner pick, or restored from the KYC record before that
     * state's districts have loaded, so the district reply can reselect it.
     */
    var district: String = ""
    var districtList: ArrayList<ServiceTypePojo> = ArrayList()

    var state: String = ""
    var stateList: ArrayList<ServiceTypePojo> = ArrayList()

    /**
     * Request codes passed with each execute call; onResponseHandler branches on them to tell the
     * replies apart.
     */
    private val DISTRICT_REQUEST_CODE = 1004
    private val MEMBER_KYC_REQUEST_CODE = 1005
    private val STATE_REQUEST_CODE = 1003
    private val BANK_REQUEST_CODE = 1002
    private val ID_PRROOFS_REQUEST_CODE = 1006
    private val ADD_PRROOFS_REQUEST_CODE = 1007
    private val KYC_DETAILS_REQUEST_CODE = 1008

    var bankList: ArrayList<ServiceTypePojo> = ArrayList()
    /**
     * Bank id of the selected bank entry, sent as bankid; empty while the placeholder is selected.
     */
    var bankId: String = ""


    /**
     * The layout must be set before initviews and listeners, because the synthetic view properties
     * they use resolve against it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_k_y_c)

        initviews()
        listeners()

    }

    /**
     * All five photo slots and the update button share onClick, and all five spinners share
     * onItemSelected.
     */
    private fun listeners() {
        tv_add_pan_photos.setOnClickListener(this)
        tv_add_photos.setOnClickListener(this)
        tv_id_proof.setOnClickListener(this)
        tv_address_proof.setOnClickListener(this)
        tv_cheque.setOnClickListener(this)
        tv_update.setOnClickListener(this)

        spinner_state.onItemSelectedListener = this
        spinner_district.onItemSelectedListener = this
        spinner_id_proofs.onItemSelectedListener = this
        spinner_address_proofs.onItemSelectedListener = this
        spinner_bank.onItemSelectedListener = this
    }

    /**
     * Adapters are attached before getBank runs, so every reply in the load chain already has a
     * spinner to fill. The chain started here ends with getUserKycDetails.
     */
    private fun initviews() {
        setupProgressBar(progressbar)
        setHeader("KYC Details")

        setIdProofAdapter()
        setAddressProofAdapter()

        setStateAdapter()
        setDistrictAdapter()

        setBankAdapter()
        getBank()
    }

    /**
     * Starts empty. Its "Select Bank" placeholder is added only when the bank reply arrives,
     * whereas the state and district placeholders are added up front.
     */
    private fun setBankAdapter() {
        bankAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, bankList
        )
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_bank.adapter = bankAdapter
    }

    private fun setDistrictAdapter() {
        // The placeholder's id is empty, so a blank district matches index 0 when the district
        // list is reloaded.
        districtList.add(ServiceTypePojo("", "Select District"))
        districtAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, districtList
        )
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_district.adapter = districtAdapter
    }

    private fun setStateAdapter() {
        // The placeholder's id "0" can be parsed as a number, which the Integer.parseInt match
        // over stateList in the KYC handler needs at index 0.
        stateList.add(ServiceTypePojo("0", "Select State"))
        stateAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, stateList
        )
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_state.adapter = stateAdapter
    }

    /**
     * Starts empty; the reply to getAddProofs adds the "Select Address Proof" placeholder followed
     * by the documents.
     */
    private fun setAddressProofAdapter() {
        addressProofsAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, addressProofsList
        )
        addressProofsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_address_proofs.adapter = addressProofsAdapter
    }

    /**
     * Starts empty; the reply to getIdProofs adds the "Select ID Proof" placeholder followed by
     * the documents.
     */
    private fun setIdProofAdapter() {
        idProofsAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, idProofsList
        )
        idProofsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_id_proofs.adapter = idProofsAdapter
    }


    /**
     * First link of the load chain. Without a connection it only shows a toast, and none of the
     * later requests (states, proofs, saved KYC record) is made.
     */
    private fun getBank() {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val `object` = JSONObject()
            try {
                `object`.put("MethodName", "getbanknames")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(`object`.toString(),BANK_REQUEST_CODE)
        }
    }

    /**
     * Called from the state reply. Its own reply calls getAddProofs.
     */
    private fun getIdProofs() {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val `object` = JSONObject()
            try {
                `object`.put("MethodName", "getIdProofs")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(`object`.toString(),ID_PRROOFS_REQUEST_CODE)
        }
    }
    /**
     * Its reply calls getUserKycDetails, the last link of the chain.
     */
    private fun getAddProofs() {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val `object` = JSONObject()
            try {
                `object`.put("MethodName", "getAddressProofs")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(`object`.toString(),ADD_PRROOFS_REQUEST_CODE)
        }
    }

    /**
     * Credentials come from saved preferences. The reply fills the form and selects spinner
     * entries by id, so this request has to follow the four list loads, which the chain
     * guarantees.
     */
    private fun getUserKycDetails() {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val `object` = JSONObject()
            try {

                `object`.put("MethodName", "GetKYCInformation")
                `object`.put("UserID", getFromPrefs(AppConstant.USER_ID))
                `object`.put("Password", getFromPrefs(AppConstant.PASSWORD))

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(`object`.toString(),KYC_DETAILS_REQUEST_CODE)
        }

    }

    /**
     * Each photo slot records its key in clickedTv before setImageHere. The picked image arrives
     * later in onActivityResult, and clickedTv is then the only thing that tells which slot it
     * belongs to.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_add_pan_photos -> {
                clickedTv = "pan"
                setImageHere()
            }
            R.id.tv_add_photos -> {
                clickedTv = "personal"
                setImageHere()
            }
            R.id.tv_id_proof -> {
                clickedTv = "id_proof"
                setImageHere()
            }
            R.id.tv_address_proof -> {
                clickedTv = "address_proof"
                setImageHere()
            }
            R.id.tv_cheque -> {
                clickedTv = "checque"
                setImageHere()
            }
            R.id.tv_update -> {
                validateField()
            }
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, showing one toast. For example, a
     * filled name with an empty father's name shows only the father's-name message. The connection
     * is checked first, so an offline user sees no field message. Photo checks read the *Url
     * fields, which are set only by a successful upload or by the saved record.
     */
    private fun validateField() {
        val name = et_name.text.toString().trim()
        val fatherName = et_father_name.text.toString().trim()
        val panNumber = et_pan_number.text.toString().trim()
        val idProofNumber = et_id_proof_number.text.toString().trim()
        val addressProofNumber = et_address_proof_number.text.toString().trim()

        val city = et_city.text.toString().trim()
        val address = et_address.text.toString().trim()
        val pincode = et_pincode.text.toString().trim()
        val accountNumber = et_account_no.text.toString().trim()
        val ifscNumber = et_ifsc.text.toString().trim()
        val branchName = et_branch.text.toString().trim()
        val accountHolderName = et_account_holder_name.text.toString().trim()


        // Each text value was trimmed above, so a field holding only spaces counts as empty.
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else if (TextUtils.isEmpty(name)) {
            showValidationMessage(AppConstant.EMPTY_NAME_ERROR_MESSAGE)
        }else if (TextUtils.isEmpty(fatherName)){
            showValidationMessage(AppConstant.EMPTY_FATHER_NAME_ERROR)
        }else if (TextUtils.isEmpty(panNumber)) {
            showValidationMessage(AppConstant.EMPTY_PAN_ERROR_MESSAGE)
        }else if (TextUtils.isEmpty(panUrl)) {
            showToast(getString(R.string.empty_pan_photo))
        }else if (TextUtils.isEmpty(selfUrl)) {
            showToast(getString(R.string.empty_self_photo))
        }else if (TextUtils.isEmpty(idProofNumber)) {
            showValidationMessage(AppConstant.EMPTY_ID_PROOF_NUMBER_ERROR)
        }else if (TextUtils.isEmpty(idProofUrl)) {
            showToast(getString(R.string.empty_id_proof_photo))
        }else if (TextUtils.isEmpty(addressProofNumber)){
            showValidationMessage(AppConstant.EMPTY_ADDRESS_PROOF_NUMBER_ERROR)
        }else if (TextUtils.isEmpty(addressProofUrl)) {
            showToast(getString(R.string.empty_address_proof_photo))
        } else if (TextUtils.isEmpty(city)) {
            showValidationMessage(AppConstant.EMPTY_CITY_ERROR_MESSAGE)
        }else if (TextUtils.isEmpty(address)) {
            showValidationMessage(AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE)
        }else if (TextUtils.isEmpty(pincode)) {
            showValidationMessage(AppConstant.EMPTY_PINCODE_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(accountNumber)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        }else if (TextUtils.isEmpty(ifscNumber)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        }else if (TextUtils.isEmpty(branchName)) {
            showValidationMessage(AppConstant.EMPTY_BRANCH_ERROR_MESSAGE)
        }else if (TextUtils.isEmpty(accountHolderName)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_HOLDER_ERROR)
        }else if (TextUtils.isEmpty(chequeUrl)) {
            showToast(getString(R.string.empty_cheque_photo))
        }
        else {
            submitHere(
                name, fatherName, panNumber, idProofNumber,
                addressProofNumber, city, address,
                pincode, accountNumber, ifscNumber, branchName,
                accountHolderName
            )
        }

    }

    /**
     * Builds one kycUpdate payload from the trimmed text passed in, plus activity state: the
     * spinner ids (idProof, addressProof, state, district, bankId) and the stored image names. The
     * reply returns under MEMBER_KYC_REQUEST_CODE.
     */
    private fun submitHere(
        name: String,
        fatherName: String,
        panNumber: String, idProofNum:
        String, addressProofNum: String,
        city: String, address: String, pincode: String, accountNumber: String,
        ifsc: String, branchName: String, accountHolder: String
    ) {
        showProgress()
        val `object` = JSONObject()
        try {


            `object`.put("MethodName", "kycUpdate")
            `object`.put("UserID", getFromPrefs(AppConstant.USER_ID))
            `object`.put("Password", getFromPrefs(AppConstant.PASSWORD))
            `object`.put("name", name)
            `object`.put("fatherName", fatherName)
            `object`.put("panNumber", panNumber)
            `object`.put("panPhoto", panUrl)
            `object`.put("identityProofId", idProof)
            `object`.put("identityProofNumber", idProofNum)
            `object`.put("identityProofPhoto", idProofUrl)
            `object`.put("photo", selfUrl)
            `object`.put("addressProofId", addressProof)
            `object`.put("stateid", state)
            `object`.put("distid", district)
            `object`.put("city", city)
            `object`.put("address", address)
            `object`.put("addressProofPhoto", addressProofUrl)
            `object`.put("pinNumber", pincode)

            `object`.put("bankid", bankId)
            `object`.put("passbookImage", chequeUrl)
            `object`.put("accountNumber", accountNumber)
            `object`.put("ifscCode", ifsc)
            `object`.put("bankBranch", branchName)
            `object`.put("AccountHolderName", accountHolder)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        execute(`object`.toString(),MEMBER_KYC_REQUEST_CODE)
    }

    /**
     * Maps an AppConstant error code to a string resource and shows it as a toast. It also covers
     * codes that this screen never passes, and a code with no branch shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (errorCode == AppConstant.EMPTY_SPONSER_ID) {
            showToast(getString(R.string.sponser_empty_error_message))
        } else if (errorCode == AppConstant.EMPTY_NAME_ERROR_MESSAGE) {
            showToast(getString(R.string.name_empty_error_message))
        } else if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            showToast(getString(R.string.email_error_message))
        } else if (errorCode == AppConstant.EMPTY_SURNAME_ERROR) {
            showToast(getString(R.string.last_name_error_message))
        } else if (errorCode == AppConstant.EMPTY_MOBILE_ERROR) {
            showToast(getString(R.string.empty_mobile_error_message))
        } else if (errorCode == AppConstant.INVALID_MOBILE_ERROR) {
            showToast(getString(R.string.invalid_mobile_error_message))
        } else if (errorCode == AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_address_error_message))
        } else if (errorCode == AppConstant.EMPTY_CITY_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_city_error_message))
        } else if (errorCode == AppConstant.EMPTY_STATE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_state_error_message))
        } else if (errorCode == AppConstant.EMPTY_DISTRICT_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_district_error_message))
        } else if (errorCode == AppConstant.EMPTY_PINCODE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_pincode_error_message))
        } else if (errorCode == AppConstant.EMPTY_PACKAGE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_package_error_message))
        } else if (errorCode == AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_product_error_message))
        } else if (errorCode == AppConstant.EMPTY_PAN_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_pan_error_message))
        } else if (errorCode == AppConstant.EMPTY_AADHAR_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_aadhar_error_message))
        } else if (errorCode == AppConstant.EMPTY_GENDER_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_gender_error_message))
        } else if (errorCode == AppConstant.EMPTY_DOB_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_dob_error_message))
        } else if (errorCode == AppConstant.EMPTY_PAYMENT_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_payment_error_message))
        } else if (errorCode == AppConstant.EMPTY_BANK_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_bank_error_message))
        } else if (errorCode == AppConstant.EMPTY_CHEQUE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_cheque_error_message))
        } else if (errorCode == AppConstant.EMPTY_CHEQUE_DATE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_cheque_date_error_message))
        } else if (errorCode == AppConstant.EMPTY_PASSWORD_ERROR) {
            showToast(getString(R.string.empty_password_error_message))
        } else if (errorCode == AppConstant.EMPTY_CONFIRM_PASSWORD_ERROR) {
            showToast(getString(R.string.empty_confirm_password_error_message))
        } else if (errorCode == AppConstant.NO_MATCH_PASSWROD) {
            showToast(getString(R.string.no_match_pass_reg_error_message))
        } else if (errorCode == AppConstant.TERM_CHECK_ERROR) {
            showToast(getString(R.string.check_terms))
        } else if (errorCode == AppConstant.EMPTY_FATHER_NAME_ERROR) {
            showToast(getString(R.string.empty_father_name))
        } else if (errorCode == AppConstant.EMPTY_ID_PROOF_NUMBER_ERROR) {
            showToast(getString(R.string.empty_id_proof_number))
        }else if (errorCode == AppConstant.EMPTY_ADDRESS_PROOF_NUMBER_ERROR) {
            showToast(getString(R.string.empty_address_proof_number))
        }
        else if (errorCode == AppConstant.EMPTY_ACCOUNT_HOLDER_ERROR) {
            showToast(getString(R.string.empty_address_proof_number))
        }

    }

    /**
     * Acts only on REQUEST_IMAGE with RESULT_OK, and reads the picked image's Uri from the "path"
     * extra. The Uri is decoded for display and resolved to a file for upload, then clickedTv
     * chooses both the image view and the multipart field name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            val uri = data!!.getParcelableExtra<Uri>("path")!!
            try {
                val bitmap1 =
                    MediaStore.Images.Media.getBitmap(contentResolver, uri)
                bitmap = bitmap1
                uriImage = uri
                // uploadFileHere sends a File, so the content Uri is first turned into a
                // filesystem path.
                val url = getRealPathFromURIPath(uri, this)
                file = File(url)
                mImageFileName = file.name
                if (clickedTv == "pan") {
                    iv_pan_card.setImageBitmap(bitmap)
                    uploadFileHere(file, "panPhoto")
                } else if (clickedTv == "personal") {
                    iv_photo.setImageBitmap(bitmap)
                    uploadFileHere(file, "personalPhoto")
                } else if (clickedTv == "id_proof") {
                    uploadFileHere(file, "idProofPhoto")
                    iv_id_proof.setImageBitmap(bitmap)
                } else if (clickedTv == "address_proof") {
                    uploadFileHere(file, "addressProofPhoto")
                    iv_address_proof.setImageBitmap(bitmap)
                } else if (clickedTv == "checque") {
                    uploadFileHere(file, "cancelChequePhoto")
                    iv_cheque.setImageBitmap(bitmap)
                }

                // Integer division by 1024: a 250000-byte file logs as 244KB.
                println("length===================>>>>" + file.length() / 1024 + "KB")
                val baos = ByteArrayOutputStream()
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 10, baos)
                baos.toByteArray()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Sends the file as a multipart part named by imageType, together with a method=UploadImage
     * part. The callback reads clickedTv when the reply arrives, not when the upload started, so
     * the returned name goes to the slot tapped most recently.
     */
    private fun uploadFileHere(file: File, imageType: String) {

        showProgress()

        val apiService = ApiClient.getClient().create(RequestInterface::class.java)

        val fileToUpload = RequestBody.create(MediaType.parse("image/*"), file)
        val filePart = MultipartBody.Part.createFormData(imageType, file.getName(), fileToUpload)
        val method = MultipartBody.Part.createFormData("method", "UploadImage")

        val call = apiService.fileUpload(filePart, method)
        call.enqueue(object : Callback<UploadImageModel?> {
            override fun onResponse(
                call: Call<UploadImageModel?>,
                response: Response<UploadImageModel?>
            ) {
                hideProgress()
                try {
                    // Success is the string status "0". Any exception, including one from a
                    // missing body, is caught and only printed, which leaves that slot's image
                    // name unchanged.
                    if (response.body()!!.status == "0") {
                        if (clickedTv == "pan") {
                            panUrl = response.body()!!.imagename
                        } else if (clickedTv == "personal") {
                            selfUrl = response.body()!!.imagename
                        } else if (clickedTv == "id_proof") {
                            idProofUrl = response.body()!!.imagename
                        } else if (clickedTv == "address_proof") {
                            addressProofUrl = response.body()!!.imagename
                        } else if (clickedTv == "checque") {
                            chequeUrl = response.body()!!.imagename
                        }
                        showToast(response.body()!!.message)
                    } else {
                        showToast(response.body()!!.message)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // A network failure only logs and hides progress. The slot keeps its previous name, so
            // validateField still asks for that photo if the name was empty.
            override fun onFailure(call: Call<UploadImageModel?>, t: Throwable) {
                println("retrofit hh failure " + t.message)
                hideProgress()
            }
        })
    }


    /**
     * Position 0 is each list's placeholder and clears the matching id; any other position copies
     * that entry's ServiceTypeID.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        when (parent!!.id) {
            R.id.spinner_id_proofs -> {
                if (position != 0) {
                    idProof = idProofsList[position].ServiceTypeID
                } else {
                    idProof = ""
                }
            }
            R.id.spinner_address_proofs -> {
                if (position != 0) {
                    addressProof = addressProofsList[position].ServiceTypeID
                } else {
                    addressProof = ""
                }
            }
            R.id.spinner_state -> {
                if (position != 0) {
                    state = stateList[position].ServiceTypeID
                    // Runs both on a user pick and on setSelection from the KYC handler, which is
                    // how the saved state's districts get loaded.
                    getDistrict(state)
                } else {
                    state = ""
                }
            }
            R.id.spinner_district -> {
                if (position != 0) {
                    district = districtList[position].ServiceTypeID
                } else {
                    district = ""
                }
            }
            R.id.spinner_bank -> {
                if (position != 0) {
                    bankId = bankList[position].ServiceTypeID
                } else {
                    bankId = ""
                }
            }
        }

    }

    /**
     * Nothing changes here, so every id keeps its last value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Asks for the districts of one state; the reply replaces the district entries after the
     * placeholder.
     */
    private fun getDistrict(state: String) {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val `object` = JSONObject()
            try {
                `object`.put("MethodName", "GetDistrict")
                `object`.put("StateID", state)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(`object`.toString(),DISTRICT_REQUEST_CODE)
        }
    }

    /**
     * Called from the bank reply; its reply calls getIdProofs.
     */
    private fun getStates() {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val `object` = JSONObject()
            try {
                `object`.put("MethodName", "GetState")

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(`object`.toString(),STATE_REQUEST_CODE)
        }
    }

    /**
     * Dispatches each reply by request code. The list replies compare Status to the string "0",
     * append entries after a placeholder, notify the adapter and start the next load, so a
     * non-zero status shows the message and the chain stops there. The two form replies are parsed
     * with Gson models whose Status is numeric.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == STATE_REQUEST_CODE) {
            val `object` = JSONObject(response)
            if (`object`.getString("Status")=="0") {
                val jsonArray = `object`.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val other = jsonArray.getJSONObject(i)
                    val stateId = other.optString("StateID")
                    val stateName = other.optString("StateName")
                    val serviceTypePojo = ServiceTypePojo(stateId, stateName)
                    stateList.add(serviceTypePojo)
                }
                stateAdapter.notifyDataSetChanged()
                getIdProofs()
            } else {
                showToast(`object`.getString("message"))
            }
        } else if (requestCode == DISTRICT_REQUEST_CODE) {
            val `object` = JSONObject(response)
            if (`object`.getString("Status")=="0") {

                val jsonArray = `object`.getJSONArray("data")
                // Drops everything after the placeholder, so a new state's districts replace the
                // previous ones. With only the placeholder present the sublist is empty and
                // nothing is removed.
                districtList.subList(1, districtList.size).clear()
                for (i in 0 until jsonArray.length()) {
                    val other = jsonArray.getJSONObject(i)
                    val districId = other.optString("CityID")
                    val districtName = other.optString("CityName")
                    val serviceTypePojo = ServiceTypePojo(districId, districtName)
                    districtList.add(serviceTypePojo)
                }
                districtAdapter.notifyDataSetChanged()
                // Reselects the district remembered earlier. For example, district "12" from the
                // saved record selects the entry whose CityID is "12"; if nothing matches, the
                // spinner falls back to the placeholder.
                for (i in districtList.indices) {
                    if (districtList[i].ServiceTypeID == district) {
                        spinner_district.setSelection(i)
                    }
                }
                if (districtList.none { it.ServiceTypeID == district }) spinner_district.setSelection(0)

            } else {
                showToast(`object`.getString("message"))
            }
        } else if (requestCode == BANK_REQUEST_CODE) {
            val `object` = JSONObject(response)
            if (`object`.getString("Status")=="0") {
                // The bank placeholder is added here, not in setBankAdapter, which gives index 0
                // the id "0" before the banks are appended.
                val selectId = ServiceTypePojo("0", "Select Bank")
                bankList.add(selectId)
                val jsonArray = `object`.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val other = jsonArray.getJSONObject(i)
                    val id = other.optString("BankerMasterID")
                    val name = other.optString("BankerMasterName")
                    val serviceTypePojo = ServiceTypePojo(id, name)
                    bankList.add(serviceTypePojo)
                }
                bankAdapter.notifyDataSetChanged()
                // Next link of the chain. States are requested only after banks have loaded.
                getStates()
            } else {
                showToast(`object`.getString("message"))
            }
        }
        else if (requestCode == ID_PRROOFS_REQUEST_CODE) {
            val `object` = JSONObject(response)
            if (`object`.getString("Status") == "0") {
                // The ID-proof placeholder also gets id "0", so the numeric match in the KYC
                // handler can parse index 0.
                val selectId = ServiceTypePojo("0", "Select ID Proof")
                idProofsList.add(selectId)
                val jsonArray = `object`.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val other = jsonArray.getJSONObject(i)
                    val id = other.optString("Doc_ID")
                    val name = other.optString("Document_Name")
                    val serviceTypePojo = ServiceTypePojo(id, name)
                    idProofsList.add(serviceTypePojo)
                }
                idProofsAdapter.notifyDataSetChanged()
                getAddProofs()
            } else {
                showToast(`object`.getString("message"))
            }
        }
        else if (requestCode == ADD_PRROOFS_REQUEST_CODE) {
            val `object` = JSONObject(response)
            if (`object`.getString("Status") == "0") {
                val selectId = ServiceTypePojo("0", "Select Address Proof")
                addressProofsList.add(selectId)
                val jsonArray = `object`.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val other = jsonArray.getJSONObject(i)
                    val id = other.optString("Doc_ID")
                    val name = other.optString("Document_Name")
                    val serviceTypePojo = ServiceTypePojo(id, name)
                    addressProofsList.add(serviceTypePojo)
                }
                addressProofsAdapter.notifyDataSetChanged()
                // Last link of the chain: all four lists are filled before the saved record is
                // requested.
                getUserKycDetails()
            } else {
                showToast(`object`.getString("message"))
            }
        }
        else if (requestCode == MEMBER_KYC_REQUEST_CODE) {
            // On success it shows the message and closes the screen through super.onBackPressed;
            // otherwise it shows the message and the form stays open for editing.
            val jsonHelper = Gson()
            val baseModel = jsonHelper.fromJson<BaseModel>(response, BaseModel::class.java)
            if (baseModel.Status == 0) {
                showToast(baseModel.message)
                super.onBackPressed()
            } else {
                showToast(baseModel.message)
            }
        }
        else if (requestCode == KYC_DETAILS_REQUEST_CODE) {

            val jsonHelper = Gson()
            // Copies the saved record into the text fields and its image names into the *Url
            // fields, so validateField accepts the existing photos without new uploads. Picasso
            // loads each thumbnail from BASE_KYC_IMAGE_URL plus the stored name.
            val kycDetails = jsonHelper.fromJson<KycPojo>(response, KycPojo::class.java)

            if (kycDetails.Status == 0) {
                val name = kycDetails.FirstName
                et_name.setText(name)
                val fatherName = kycDetails.fatherName
                et_father_name.setText(fatherName)
                val panNumber = kycDetails.panNumber
                et_pan_number.setText(panNumber)
                val panPhoto = kycDetails.panPhoto
                Picasso.get().load(AppConstant.BASE_KYC_IMAGE_URL+panPhoto).into(iv_pan_card)
                panUrl = panPhoto
                val photo = kycDetails.photo
                Picasso.get().load(AppConstant.BASE_KYC_IMAGE_URL+photo).into(iv_photo)
                selfUrl = photo
                idProof = kycDetails.identityProofId
                val idNumber = kycDetails.identityProofNumber
                 et_id_proof_number.setText(idNumber)
                 val idProofPhoto = kycDetails.identityProofPhoto
                Picasso.get().load(AppConstant.BASE_KYC_IMAGE_URL+idProofPhoto).into(iv_id_proof)
                 idProofUrl = idProofPhoto
                 addressProof = kycDetails.addressProofId
                 val address = kycDetails.address
                 et_address_proof_number.setText(address)
                 val addresspPhoto = kycDetails.addressProofPhoto
                Picasso.get().load(AppConstant.BASE_KYC_IMAGE_URL+addresspPhoto).into(iv_address_proof)
                 addressProofUrl = addresspPhoto
                 // State and district ids are stored before any spinner moves. Selecting the state
                 // further down triggers getDistrict, and the district reply uses the stored
                 // district to pick its entry.
                 state = kycDetails.stateid
                 district = kycDetails.cityid
                 val cityName = kycDetails.city
                 et_city.setText(cityName)
                 val address1 = kycDetails.address
                 et_address.setText(address1)
                 val pinNumber = kycDetails.pinNumber
                 et_pincode.setText(pinNumber)

                 bankId = kycDetails.bankid
                 val accountNumber = kycDetails.accountNumber
                 et_account_no.setText(accountNumber)
                 val ifscCode = kycDetails.ifscCode
                 et_ifsc.setText(ifscCode)
                 val bankBranch = kycDetails.bankBranch
                 et_branch.setText(bankBranch)
                 val accountHolderName = kycDetails.AccountHolderName
                 et_account_holder_name.setText(accountHolderName)
                 val passbookImage = kycDetails.passbookImage
                Picasso.get().load(AppConstant.BASE_KYC_IMAGE_URL+passbookImage).into(iv_cheque)
                 chequeUrl = passbookImage


                   // Ids are matched as numbers, so "07" in the record selects an entry with id
                   // "7", and the first match wins.
                   for (i in idProofsList.indices){
                    if (Integer.parseInt(idProofsList.get(i).ServiceTypeID)==Integer.parseInt(idProof)){
                        spinner_id_proofs.setSelection(i)
                        break;
                    }
                   }

                  for (i in addressProofsList.indices){
                      if (Integer.parseInt(addressProofsList.get(i).ServiceTypeID)==Integer.parseInt(addressProof)){
                          spinner_address_proofs.setSelection(i);
                          break;
                      }
                  }

                   for (i in bankList.indices){
                       if (Integer.parseInt(bankList.get(i).ServiceTypeID)==Integer.parseInt(bankId)){
                           spinner_bank.setSelection(i);
                           break;
                       }
                   }

                 // State is selected last. Selecting it fires onItemSelected, which requests that
                 // state's districts.
                 for (i in stateList.indices){
                     if (Integer.parseInt(stateList.get(i).ServiceTypeID)==Integer.parseInt(state)){
                         spinner_state.setSelection(i);
                         break;
                     }
                 }


            } else {
                 showToast(kycDetails.message)
            }
        }
    }

    /**
     * Left empty, so failed requests get no handling on this screen.
     */
    override fun onErrorHandler(err: Throwable) {

    }


}
