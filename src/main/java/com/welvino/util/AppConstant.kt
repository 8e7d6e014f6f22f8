/*
 * Holds app-wide lookup data and constants in one Kotlin object, so every caller shares the same
 * instances for the life of the process. The two service methods fill mutable maps keyed by string
 * service IDs, one with display names and one with drawable resource IDs. Both use the same eleven
 * keys, so a name and its icon can be looked up together. The other members are fixed strings, two
 * regex patterns, a shared activity list and integer error codes. The mutable fields start empty,
 * so each map holds nothing until its method has been called at least once.
 */
package com.welvino.util

import android.app.Activity
import com.welvino.R
import com.welvino.pojo.CirclePojo

object AppConstant {

    /**
     * Backing map for serviceName(). It is a public var, so other code may replace or change it,
     * and it stays empty until that method runs.
     */
    var serviceName=HashMap<String,String>()
    /**
     * Backing map for serviceIcon(). It follows the same rules as serviceName: public, replaceable
     * and empty until filled.
     */
    var serviceIcon=HashMap<String,Int>()
    /**
     * Shared list that starts empty. Nothing in this object adds to it, so its contents depend
     * entirely on other code.
     */
    var circleList=ArrayList<CirclePojo>()
    
    /**
     * Refills and returns the same shared map, not a copy. Repeated calls overwrite the same eleven
     * keys, so the size stays at eleven. Keys are string IDs, so a lookup with the number 5 rather
     * than "5" finds nothing.
     */
    fun serviceName(): HashMap<String, String> {
        serviceName.put("1","Mobile")
        serviceName.put("3","Datacard")
        serviceName.put("5","DTH")
        serviceName.put("6","Landline")
        serviceName.put("7","Electricity")
        serviceName.put("8","Gas")
        serviceName.put("9","Insurance")
        serviceName.put("15","Cable")
        serviceName.put("16","Metro")
        serviceName.put("17","Water")
        serviceName.put("18","Add Money")
        return  serviceName
    }

    /**
     * Works like serviceName(): it refills the shared map in place and returns it, using exactly
     * the same eleven keys. So serviceIcon()[id] pairs with serviceName()[id]; for example, "7"
     * gives "Electricity" and R.drawable.ic_electicity. An ID outside these keys, such as "2",
     * returns null from both maps.
     */
    fun serviceIcon(): HashMap<String, Int> {
        serviceIcon.put("1",R.drawable.ic_prepaid)
        serviceIcon.put("3",R.drawable.ic_datacard)
        serviceIcon.put("5",R.drawable.ic_monitor)
        serviceIcon.put("6",R.drawable.ic_telephone)
        serviceIcon.put("7",R.drawable.ic_electicity)
        serviceIcon.put("8",R.drawable.ic_gas)
        serviceIcon.put("9",R.drawable.ic_insurance)
        serviceIcon.put("15",R.drawable.ic_cable_tv)
        serviceIcon.put("16",R.drawable.ic_train)
        serviceIcon.put("17",R.drawable.ic_water)
        serviceIcon.put("18",R.drawable.ic_add_money)
        return  serviceIcon
    }

    /**
     * Stored as the string "1", not an Int, so any comparison must be against a string.
     */
    internal val USER_ROLE_VAL: String = "1"
    internal val PREF_NAME = "com.welvino.prefs"
    /**
     * Each image prefix ends with a slash, so a bare file name can be appended directly.
     */
    internal val BASE_IMAGE_URL = "https://shop.example/panels/admin panel/images/"
    internal val BASE_CAT_IMAGE_URL = "https://shop.example/Shopping/Images/ProductCategory/"
    internal val BASE_PRODUCT_IMAGE_URL = "https://shop.example/Shopping/Images/ProductImages/"
    /**
     * Uses plain http, unlike the three https prefixes above it.
     */
    internal val BASE_KYC_IMAGE_URL = "http://kyc.example/Administrator/kyc/"
    internal val DEFAULT_VALUE = ""
    /**
     * Plain string names. Several differ in spelling or case from the constant's name, such as
     * REFERRAL_AMOUNT holding "refferal_amount", so code should use the constant rather than
     * retype the text.
     */
    internal val DEVICE_ID = "device_id"
    internal val REDIRECT_FROM = "redirect_from"
    internal val USER_ID = "user_id"
    internal val NAME = "name"
    internal val EMAIL = "email"
    internal val MOBILE = "mobile"
    internal val PASSWORD = "password"
    internal val First_Name = "first_name"
    internal val Last_Name = "last_name"
    internal val BALANCE = "balance"
    internal val BOOSTER_AMOUNT = "booster_amount"
    internal val REFERRAL_AMOUNT = "refferal_amount"
    internal val ADDRESS = "Address"
    internal val PICTURE = "Picture"
    internal val DATE_OF_BIRTH = "date_of_birth"
    internal val PACKAGE_ID = "package_id"
    internal val MEMBER_TYPE_ID = "member_type_id"
    internal val LOGO = "company_logo"
    internal val IMEIid = "IMEI"
    internal val IPADDRESS = "IPADDRESS"
    internal val STATE_ID = "State_Id"
    internal val CITY_ID = "City_Id"
    internal val CITY_NAME = "City_NAME"
    internal val STATE_NAME = "STATE_NAME"
    internal val DISTRICT_NAME = "DISTRICT_NAME"
    internal val PINCODE = "PINCODE"
    internal val SUPPORT_NUMBER = "suport_number"
    internal val TXN_PASSWORD = "txn_password"
    internal val IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"
    internal val REFFERAL_CODE = "referral_code"
    internal val IMAGE = "image"
    internal val ANDROID_ID = "Android_ID"
    internal val LOGGEDINFROM = "logged_in_from"
    internal val REFRESH_REQUIRED = "refresh"
    internal val CLIENT_TOKEN = "CLIENT_TOKEN"
    internal val EMAIL_REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"
    /**
     * Three lookaheads require at least one lowercase letter, one digit and one character from
     * #?!@$%^&*-, and the input must be at least six characters long. No uppercase letter is
     * needed. For example, "abc12#" passes, while "abcdef1" fails because it has no special
     * character.
     */
    internal val PASSWORD_REGEX = "(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&*-]).{6,}\$"
    internal val MethodName = "methodname"
    internal val TYPE = "TYPE"
    /**
     * The reference is fixed, but the list itself is mutable and shared across the whole process.
     * Any Activity added here stays referenced until it is removed.
     */
    internal val ACTIVITIES = ArrayList<Activity>()

    /**
     * Error codes are plain Ints compared by value, running from 1001 to 1092. The numbers 1008
     * and 1018 to 1021 are not used.
     */
    internal val EMPTY_EMAIL_ERROR = 1001

    // Email id is invalid
    internal val INVALID_EMAIL_ERROR = 1002


    internal val EMPTY_PASSWORD_ERROR =  1003

    internal val LOGIN_FAILURE =  1004

    internal val EMPTY_FIRST_NAME_ERROR = 1005

    internal val EMPTY_SURNAME_ERROR =  1006

    internal val EMPTY_MOBILE_ERROR =  1007

    internal val INTERNET_FAILURE =  1009

    // Given user id is empty
    internal val EMPTY_USER_ID_ERROR =  1010

    internal val INVALID_MOBILE_ERROR =1011

    // Transaction password is empty
    internal val EMPTY_TRANSACTION_PASSWORD_ERROR =  1012

    // Transaction password is invalid
    internal val INVALID_TRANSACTION_PASSWORD =  1013

    // Amount is empty
    internal val EMPTY_AMOUNT_ERROR =  1014

    // Payment is empty
    internal val EMPTY_PAYMENT_ERROR = 1015

    // For unsufficent amount in wallet
    internal val UNSUFFICIENT_AMOUNT_ERROR=  1016

    // Otp is empty
    internal val EMPTY_OTP_ERROR =  1017

    // Empty Confirm Password Error
    internal val EMPTY_CONFIRM_PASSWORD_ERROR =  1022

    // No Match Password
    internal val REG_NO_MATCH_PASSWROD =  1023

    // Terms and Condition Check Error
    internal val TERM_CHECK_ERROR =  1024

    // Amount must be more than 10
    internal val AMOUNT_LESS_THAN_10_MESSAGE =  1025

    // Amount not Zero
    internal val AMOUNT_ZERO_ERROR =  1026

    /**
     * Sits between AMOUNT_ZERO_ERROR (1026) and EMPTY_SUBSCRIBER_ID (1028) in the same numbering
     * run.
     */
    internal val CIRCLE_ERROR = 1027

    // Given subscriber id is empty
    internal val EMPTY_SUBSCRIBER_ID = 1028

    //Sunscriber id is not valid
    internal val INVALID_SUBSCRIBER_ID_ERROR = 1029

    // Given account is invalid
    internal val INVALID_ACCOUNT_ERROR  =1030

    internal val INVALID_LANDLINE_ERROR  =1031

    internal val INVALID_CONSUMER_NUMBER_ERROR  =1032

    // Given bill group is invalid
    internal val INVALID_BILL_GROUP_ERROR = 1033

    internal val INVALID_POLICY_ERROR = 1034

    internal val INVALID_DOB_ERROR = 1035

    // Empty Current Password Error
    internal val EMPTY_OLD_PASSWORD =  1036

    // Empty New Password
    internal val EMPTY_NEW_PASSWORD =  1037

    // Empty Confirm Password
    internal val EMPTY_CONFIRM_PASSWORD =  1038

    // No Match Password
    internal val NO_MATCH_PASSWROD =  1039

    // Empty Sponser id
    internal val EMPTY_SPONSER_ID =  1040

    /**
     * From here to 1075 the codes are consecutive with no gaps, so each new code must take a
     * number that is still unused.
     */
    internal val EMPTY_NAME_ERROR_MESSAGE =1041
    internal val EMPTY_ADDRESS_ERROR_MESSAGE =1042
    internal val EMPTY_CITY_ERROR_MESSAGE =1043
    internal val EMPTY_STATE_ERROR_MESSAGE =1044
    internal val EMPTY_DISTRICT_ERROR_MESSAGE =1045
    internal val EMPTY_PINCODE_ERROR_MESSAGE =1046
    internal val EMPTY_PACKAGE_ERROR_MESSAGE =1047
    internal val EMPTY_PAN_ERROR_MESSAGE =1048
    internal val EMPTY_AADHAR_ERROR_MESSAGE =1049
    internal val EMPTY_GENDER_ERROR_MESSAGE =1050
    internal val EMPTY_DOB_ERROR_MESSAGE =1051
    internal val EMPTY_PAYMENT_ERROR_MESSAGE =1052
    internal val EMPTY_CHEQUE_ERROR_MESSAGE =1053
    internal val EMPTY_BANK_ERROR_MESSAGE =1054
    internal val EMPTY_CHEQUE_DATE_ERROR_MESSAGE =1055
    internal val EMPTY_FROM_DATE_ERROR_MESSAGE =1056
    internal val EMPTY_TO_DATE_ERROR_MESSAGE =1057
    internal val EMPTY_CARE_OF_ERROR_MESSAGE =1058
    internal val EMPTY_ACCOUNT_NO_ERROR_MESSAGE =1059
    internal val EMPTY_IFSC_ERROR_MESSAGE =1060
    internal val EMPTY_BRANCH_ERROR_MESSAGE =1061
    internal val EMPTY_NOMINEE_NAME_ERROR_MESSAGE =1062
    internal val EMPTY_NOMINEE_RELATION_ERROR_MESSAGE =1063
    internal val EMPTY_NOMINEE_DOB_ERROR_MESSAGE =1064
    internal val EMPTY_NOMINEE_AGE_ERROR_MESSAGE =1065
    internal val EMPTY_WALLET_ERROR_MESSAGE =1066

    internal val EMPTY_TO_MEMBER_ERROR_MESSAGE =1067
    internal val EMPTY_LANDMARK_ERROR_MESSAGE =1068

    internal val REMARK_MODE_ERROR =1069

    internal val EMPTY_COMPANY_ERROR_MESSAGE =1070
    internal val EMPTY_OUTLET_NAME_ERROR_MESSAGE =1071
    internal val EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE =1072

    internal val EMPTY_CONFIRM_AMOUNT_ERROR =1073
    internal val EMPTY_TOTAL_PAY_AMOUNT_ERROR =1074
    internal val NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_PASSWROD =1075


    /**
     * These are separate codes from the similarly named *_ERROR_MESSAGE constants:
     * EMPTY_STATE_ERROR is 1076, but EMPTY_STATE_ERROR_MESSAGE is 1044. A check for one will not
     * match the other.
     */
    internal val EMPTY_STATE_ERROR =1076
    internal val EMPTY_CITY_ERROR =1077
    internal val EMPTY_ADDRESS1_ERROR =1078
    internal val EMPTY_ZIP_ERROR =1079
    internal val EMPTY_PRODUCT_ERROR_MESSAGE =1080
    internal val EMPTY_DELIVER_BY_ERROR_MESSAGE =1081
    internal val EMPTY_QTY_ERROR_MESSAGE =1082
    internal val EMPTY_BASE_64_MESSAGE =1083

    internal val EMPTY_FATHER_NAME_ERROR =1084
    internal val EMPTY_ID_PROOF_NUMBER_ERROR =1085
    internal val EMPTY_ADDRESS_PROOF_NUMBER_ERROR =1086
    internal val EMPTY_ACCOUNT_HOLDER_ERROR =1087

    internal val EMPTY_FRANCHISE_ERROR =1088
    internal val EMPTY_CHEQUE_IMAGE_ERROR_MESSAGE =1089
    internal val EMPTY_ORDER_ID_ERROR_MESSAGE =1090
    internal val EMPTY_REASON_ERROR_MESSAGE =1091
    /**
     * Highest code in the object. The next unused number after it is 1093.
     */
    internal val EMPTY_ACTION_ERROR_MESSAGE =1092

}
