/*
 * Fetches and shows a user's request statuses. On creation it sends an "allRequestStatus" request
 * built from the stored user ID and password, unless the device is offline. When the matching
 * reply arrives with status 0, each entry of its data array is sorted by ListType into one of five
 * maps, each built by getData. Only after that does setPagerAdapter build the five tabs and the
 * pager. The screen therefore shows no tabs until a successful reply has been handled.
 */
package com.welvino.activity

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.welvino.R
import com.welvino.adapter.StatusPagerAdapter
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_request_status.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RequestStatusActivity : BaseActivity() {
    /**
     * Request code passed to execute in getDetails and checked in onResponseHandler, so that only
     * this screen's reply is parsed.
     */
    private val ALL_REQUEST_REQUEST_CODE=1001
    internal lateinit var statusPagerAdapter: StatusPagerAdapter
    /**
     * Each map holds the field/value pairs of one status list; it stays empty until a reply fills
     * it and is then replaced whole, not merged.
     */
    var kychHashMap=HashMap<String,String>()
    var bankRequestHashMap=HashMap<String,String>()
    var activationStatusHashMap=HashMap<String,String>()
    var packageUpgradeRequestStatusHashMap=HashMap<String,String>()
    var activationProductRequestStatusHashMap=HashMap<String,String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_status)
        initviews()
    }

    /**
     * The tabs are added in the same order as the status maps, and the page count is taken from
     * the tab count, so tab positions 0 to 4 map one-to-one onto pager pages.
     */
    private fun setPagerAdapter() {
        // Set the text for each tab.
        tabLayout.addTab(tabLayout.newTab().setText("Kyc Status"), true)
        tabLayout.addTab(tabLayout.newTab().setText("Bank Request Status"))
        tabLayout.addTab(tabLayout.newTab().setText("Activation Status"))
        tabLayout.addTab(tabLayout.newTab().setText("Package Upgrade Request Status"))
        tabLayout.addTab(tabLayout.newTab().setText("Activation Product Request Status"))

        // Let the tabs scroll horizontally.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        statusPagerAdapter = StatusPagerAdapter(supportFragmentManager)
        statusPagerAdapter.setCount(tabLayout.tabCount)

        // Attach the Pager Adapter to view pager
        doubtsViewPager.adapter = statusPagerAdapter

        // The limit equals the tab count (five), so every page stays alive off-screen and
        // switching tabs does not recreate it.
        doubtsViewPager.offscreenPageLimit = tabLayout.tabCount

        // Setup a on page changed listener using addOnPageChangeListener()
        doubtsViewPager.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Setup a on tabs selected listener to set which item in the {@link ViewPager} is selected
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // This mirrors tab taps onto the pager; with the page-change listener above, tab
                // and page stay in sync in both directions.
                doubtsViewPager.currentItem = tab.position

                if (tab.position == 0) {
                } else {
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Replies with any other request code are ignored. A non-zero status leaves the maps and tabs
     * untouched. A malformed body or a missing key makes the org.json calls throw JSONException,
     * which is not caught here.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if(requestCode==ALL_REQUEST_REQUEST_CODE){
            var responseObject=JSONObject(response)
            if(responseObject.getInt("status")==0){
                var dataArr=responseObject.getJSONArray("data")
                for (i in 0 until dataArr.length()){
                    var jsonObj=dataArr.getJSONObject(i)
                    // ListType is compared by exact string equality. An entry matching no label is
                    // skipped, and a later entry with the same label overwrites the earlier map.
                    var listType=jsonObj.getString("ListType")
                    if(listType=="KYC Status"){

                        var detailsArr=jsonObj.getJSONArray("detail")
                        kychHashMap=getData(detailsArr)
                    }else if(listType==" Bank Request Status "){
                        var detailsArr=jsonObj.getJSONArray("detail")
                        bankRequestHashMap=getData(detailsArr)
                    }
                    else if(listType=="Activation Status"){
                        var detailsArr=jsonObj.getJSONArray("detail")
                        activationStatusHashMap=getData(detailsArr)
                    }
                    else if(listType=="Package Upgrade Request Status"){
                        var detailsArr=jsonObj.getJSONArray("detail")
                        packageUpgradeRequestStatusHashMap=getData(detailsArr)
                    }
                    else if(listType=="Activation Product Request Status"){
                        var detailsArr=jsonObj.getJSONArray("detail")
                        activationProductRequestStatusHashMap=getData(detailsArr)
                    }
                }

                // This is the only place the tabs and pager are created, so they only ever appear
                // after a successful reply.
                setPagerAdapter()

            }
        }

    }

    // Turns the first entry of the detail array into a key/value map.
    fun getData(detailArr: JSONArray): HashMap<String, String> {

        var hashMap = HashMap<String, String>()

        // An empty array yields an empty map, and entries after index 0 are ignored. For example,
        // [{"Status":"Done","Count":2}] gives Status→"Done" and Count→"2", because getString turns
        // numbers into text.
        if (detailArr.length() != 0) {
            // If the first element is not a JSON object, this cast throws ClassCastException.
            var jsonObj = detailArr.get(0) as JSONObject

            var iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                var key = iterator.next()
                hashMap.put(key, jsonObj.getString(key))
            }
        }
        return hashMap
    }

    private fun initviews() {
        setHeader("Request Status")
        setupProgressBar(progressbar)
        getDetails()
    }

    private fun getDetails() {
        val request: String
        var userId=getFromPrefs(AppConstant.USER_ID)
        var password=getFromPrefs(AppConstant.PASSWORD)
        // When offline, only a toast appears and nothing is sent, so the screen stays without
        // tabs.
        var internetDetector = ConnectionDetector.isConnected(this@RequestStatusActivity)

        if(!internetDetector){
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }
        else{
            showProgress()
            var jsonObj= JSONObject()
            try{
                jsonObj.put("MethodName","allRequestStatus")
                jsonObj.put("UserID",userId)
                jsonObj.put("Password",password)
            }catch (ex: JSONException){
                ex.printStackTrace()
            }
            // The reply to this body comes back through onResponseHandler with
            // ALL_REQUEST_REQUEST_CODE.
            request=jsonObj.toString()
            execute(request,ALL_REQUEST_REQUEST_CODE)
        }
    }

    /**
     * Only INTERNET_FAILURE produces a toast; any other code does nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        when (errorCode) {

            AppConstant.INTERNET_FAILURE -> {
                showToast(getString(R.string.internet_failure))
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
