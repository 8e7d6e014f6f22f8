/*
 * Builds the member-panel screen, which has a three-column grid of dashboard tiles and a
 * right-hand drawer with a navigation menu and a two-level expandable menu. The grid is filled
 * from one "Dashboard" server request. onCreate runs setInitialize, which wires the grid adapter
 * to the empty mlmList, builds headerList and childList for the expandable menu, installs
 * listeners and then sends the request. onResponseHandler appends the tiles and refreshes the
 * grid. Tile taps, navigation items and menu children each map a label to an Intent, mostly with
 * MethodName, TYPE and REDIRECT_FROM extras.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView

import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.navigation.NavigationView
import com.welvino.R
import com.welvino.adapter.ExpandableListAdapter
import com.welvino.adapter.MLMDashboardAdapter
import com.welvino.pojo.MLMDashboard
import com.welvino.pojo.MenuModel
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_mlm.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own click listener for dashboard tiles (onClick) and as the item listener of
 * nav_view_mlm. Server replies arrive through the onResponseHandler override of BaseActivity.
 */
class MLMActivity : BaseActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Grid adapter over mlmList. Because it is lateinit, setInitialize must assign it before
     * getDashboard runs, since the dashboard reply calls notifyDataSetChanged on it.
     */
    private lateinit var adapter: MLMDashboardAdapter
    /**
     * Assigned in populateExpandableList and null until then.
     */
    var expandableListAdapter: ExpandableListAdapter? = null
    /**
     * Passed to execute with the dashboard request, so that onResponseHandler can tell that reply
     * apart from replies to other request codes.
     */
    private val DASHBOARD_REQUEST_CODE = 1001
    /**
     * The adapter holds this same list by reference, so rows are appended in place and never
     * replaced, and the adapter shows them once notified. After a successful reply it holds 15
     * tiles, which the three-column grid lays out as 5 full rows.
     */
    private var mlmList:ArrayList<MLMDashboard> = ArrayList()
    /**
     * Top-level menu groups in display order. The group position i passed to both click listeners
     * indexes into this list.
     */
    var headerList: MutableList<MenuModel> = ArrayList()
    /**
     * Children of each group, keyed by the same MenuModel instance that sits in headerList, so a
     * lookup by headerList[i] finds the list stored in prepareMenuData.
     */
    var childList: HashMap<MenuModel, MutableList<MenuModel>> = HashMap()
    /**
     * Starts as "0" and is replaced by the server's EWalletBalance string on a successful
     * dashboard reply. The "Ewallet To Ewallet" child forwards whatever value is current, so
     * opening it before the reply arrives passes "0".
     */
    var ewalletBalance:String = "0"

    /**
     * The layout must be set before setInitialize, because that method reaches its views through
     * the synthetic accessors of activity_mlm.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mlm)
        setInitialize()
    }

    /**
     * Order matters here. The adapter is attached while mlmList is still empty, and
     * prepareMenuData fills headerList and childList before populateExpandableList hands them to
     * the menu adapter. The network request goes out last, after every listener and adapter is in
     * place.
     */
    private fun setInitialize(){
        setHeader("Member Panel");
        setupProgressBar(progressbar)
        adapter = MLMDashboardAdapter(mlmList, this);
        // Three tiles per row, so the 15 dashboard tiles fill 5 rows.
        val layoutManager = GridLayoutManager(this, 3)
        rv_mlm_services.setLayoutManager(layoutManager)
        rv_mlm_services.setItemAnimator(DefaultItemAnimator())
        rv_mlm_services.setAdapter(adapter)
        prepareMenuData()
        populateExpandableList()
        setListener()
        getDashboard()
    }

    /**
     * Registers this activity for navigation-menu selections and makes the hamburger icon visible
     * so it can open and close the right-hand drawer.
     */
    private fun setListener(){
        nav_view_mlm.setNavigationItemSelectedListener(this)
        iv_mlm_hamburger.visibility = View.VISIBLE
        iv_mlm_hamburger.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap toggles the drawer: it closes the drawer when it is open on the right
                // edge and opens it otherwise.
                if (drawer_layout_mlm.isDrawerOpen(Gravity.RIGHT)) {
                    drawer_layout_mlm.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer_layout_mlm.openDrawer(Gravity.RIGHT);
                }
            }
        })
    }

    /**
     * Back first closes an open end-side drawer, and the default back behavior runs only when the
     * drawer is closed. The expandable-menu click handlers call this method to dismiss the drawer
     * after a selection, so the same rule applies to them.
     */
    override fun onBackPressed() {
        if (drawer_layout_mlm.isDrawerOpen(GravityCompat.END)) {
            drawer_layout_mlm.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each handled item opens the shared team/report screen with a server method name, an empty
     * TYPE and the item's own title as its heading. For example, the level-income item sends
     * MethodName "GetLevelIncomeReport". An item with no branch starts nothing.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_level_income -> {
                startActivity(
                    Intent(
                        this,
                        MyTeamActivity::class.java
                    ).putExtra(AppConstant.MethodName, "GetLevelIncomeReport").putExtra("TYPE", "").putExtra(AppConstant.REDIRECT_FROM, item.title.toString())
                )
            }
            R.id.nav_bonanza_income -> {
                startActivity(
                    Intent(
                        this,
                        MyTeamActivity::class.java
                    ).putExtra(AppConstant.MethodName, "GetBronjaIncomeReport").putExtra("TYPE", "").putExtra(AppConstant.REDIRECT_FROM, item.title.toString())
                )
            }
            R.id.nav_royalty_bonus_income -> {
                startActivity(
                    Intent(
                        this,
                        MyTeamActivity::class.java
                    ).putExtra(AppConstant.MethodName, "GetRoyaltyBonusIncome").putExtra("TYPE", "").putExtra(AppConstant.REDIRECT_FROM, item.title.toString())
                )
            }
            // Sends the same extras as the "Binary Closing Report" child of the expandable menu,
            // which also passes its title as the heading.
            R.id.nav_binary_closing_report -> {
                startActivity(
                    Intent(
                        this, MyTeamActivity::class.java
                    ).putExtra(AppConstant.MethodName, "GetBinaryClosingReport").putExtra("TYPE", "").putExtra(AppConstant.REDIRECT_FROM, item.title.toString())
                )
            }
            R.id.nav_reward_income_report -> {
                startActivity(
                    Intent(
                        this, MyTeamActivity::class.java
                    ).putExtra(AppConstant.MethodName, "GetRewardIncomeReport").putExtra("TYPE", "").putExtra(AppConstant.REDIRECT_FROM, item.title.toString())
                )
            }
        }
        // Runs for every selection, handled or not. Returning true marks the tapped item as the
        // selected one.
        drawer_layout_mlm.closeDrawer(GravityCompat.END)
        return true

    }

    /**
     * Sends one dashboard request built from the stored mobile number and password. Without a
     * connection it only shows a toast and sends nothing, so the grid stays empty and
     * ewalletBalance stays "0".
     */
    private fun getDashboard(){

        val isInternet = ConnectionDetector.isConnected(this)
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)

        if (!isInternet) {
            showToast(getString(R.string.internet_failure))
        } else {
            // The progress indicator is shown before the request is handed to execute.
            showProgress()
            // The request body has three keys: MethodName set to "Dashboard", UserID holding the
            // stored mobile value, and Password.
            val obj = JSONObject()
            try {
                obj.put("MethodName", "Dashboard")
                obj.put("UserID",mobile)
                obj.put("Password",password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val input = obj.toString()
            // The reply comes back to onResponseHandler with this same request code.
            execute(input, DASHBOARD_REQUEST_CODE)
        }
    }

    /**
     * Handles taps on dashboard tiles. A tile view has id ll_list_item and carries a String tag
     * under the R.string.service key, and that tag is compared with fixed labels to choose the
     * screen.
     */
    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.ll_list_item ->{
                // The cast needs a non-null String tag on the view. A missing tag or a tag of
                // another type throws at this line.
                val tagVal = view.getTag(R.string.service) as String;
                // Several of these literals are the same strings used as tile titles in
                // onResponseHandler, for example "Direct Members" and "InActive Downline" with
                // that exact capitalization. The comparison is exact and case-sensitive, so
                // renaming a label in one place means renaming it in the other. A tag that matches
                // no branch opens nothing.
                if (tagVal == "Direct Members") {
                    // The direct and downline branches follow one pattern: the heading and server
                    // method are fixed for each family, and only TYPE changes between "main",
                    // "active" and "inactive". For example, the "Active Downline" tile sends
                    // GetDownlineSummarry with TYPE "active".
                    startActivity(Intent(this, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.DirectSponsorMember)).putExtra(AppConstant.MethodName, "GetDirectSummarry").putExtra(AppConstant.TYPE, "main"))
                }else if (tagVal == "Active Direct") {
                    startActivity(Intent(this, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.DirectSponsorMember)).putExtra(AppConstant.MethodName, "GetDirectSummarry").putExtra(AppConstant.TYPE, "active"))
                }else if(tagVal == "Inactive Direct"){
                    startActivity(Intent(this, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.DirectSponsorMember)).putExtra(AppConstant.MethodName, "GetDirectSummarry").putExtra(AppConstant.TYPE, "inactive"))
                }else if (tagVal == "Downline Member") {
                    startActivity(Intent(this, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.team_member)).putExtra(AppConstant.MethodName, "GetDownlineSummarry").putExtra(AppConstant.TYPE, "main"))
                }else if(tagVal == "Active Downline"){
                    startActivity(Intent(this, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.team_member)).putExtra(AppConstant.MethodName, "GetDownlineSummarry").putExtra(AppConstant.TYPE, "active"))
                }else if (tagVal == "InActive Downline") {
                    startActivity(Intent(this, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.team_member)).putExtra(AppConstant.MethodName, "GetDownlineSummarry").putExtra(AppConstant.TYPE, "inactive"))
                }else if(tagVal == "Left PV"){
                    // The Left PV and Right PV tiles open the same left-right member summary, with
                    // TYPE "left" or "right" choosing the side.
                    startActivity(Intent(this, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Left_Right_Team)).putExtra(AppConstant.MethodName, "GetLeftRightmemberSummarry").putExtra(AppConstant.TYPE, "left"))
                }else if(tagVal == "Right PV"){
                    startActivity(Intent(this, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Left_Right_Team)).putExtra(AppConstant.MethodName, "GetLeftRightmemberSummarry").putExtra(AppConstant.TYPE, "right"))
                }else if(tagVal == "Direct Business Associate Team"){
                    // This branch and the other SERVICE-only branches pass a single SERVICE extra
                    // and no MethodName, TYPE or heading.
                    startActivity(Intent(this,MyTeamActivity::class.java).putExtra("SERVICE","Direct Business"))
                }else if(tagVal == "Tree View"){
                    // Sends the same extras as the "Referral Tree" child in the expandable menu:
                    // the referral-tree heading and MethodName "binaryTree".
                    startActivity(Intent(this,WelcomeLetterActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Referral_Tree)).putExtra(AppConstant.MethodName,"binaryTree"))
                }else if(tagVal == "Booster/Non Booster Points"){
                    startActivity(Intent(this,MyTeamActivity::class.java).putExtra("SERVICE","Booster/Non Booster"))
                }else if(tagVal == "Reward Income Report"){
                    startActivity(Intent(this,MyTeamActivity::class.java).putExtra("SERVICE","Reward Income Report"))
                }else if(tagVal == "Referred Bonanza Incentive"){
                    startActivity(Intent(this,MyTeamActivity::class.java).putExtra("SERVICE","Referred Bonanza Incentive"))
                }else if(tagVal == "Level Incentive"){
                    startActivity(Intent(this,MyTeamActivity::class.java).putExtra("SERVICE","Level Incentive"))
                }else if(tagVal == "Fund Transfer"){
                    startActivity(Intent(this,FundTransferActivity::class.java));
                }else if(tagVal == "Referral Joining"){
                    startActivity(Intent(this,RegisterPlatinumActivity::class.java).putExtra("From","Platinum"))
                }
            }
        }
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        if(requestCode == DASHBOARD_REQUEST_CODE){

            val json = JSONObject(response)
            // A Status of 0 means success and builds the tiles. Any other value only shows the
            // server's message.
            if(json.getInt("Status") == 0){
                // Tiles are appended in this order, and the grid shows them in the same order. If
                // any key is absent, getString throws partway through: rows already appended stay
                // in mlmList, and notifyDataSetChanged further down is not reached.
                mlmList.add(MLMDashboard("Status",json.getString("MemberStatus")))
                mlmList.add(MLMDashboard("Direct Members",json.getString("DirectMembers")))
                mlmList.add(MLMDashboard("Active Direct",json.getString("ActiveDirect")))
                mlmList.add(MLMDashboard("Inactive Direct",json.getString("InActiveDirect")))
                mlmList.add(MLMDashboard("Downline Member",json.getString("DownlineMember")))
                mlmList.add(MLMDashboard("Active Downline",json.getString("ActiveDownline")))
                mlmList.add(MLMDashboard("InActive Downline",json.getString("InActiveDownline")))
                // Kept in a field, apart from the tile, so the "Ewallet To Ewallet" menu child can
                // forward the latest balance.
                ewalletBalance = json.getString("EWalletBalance")
                mlmList.add(MLMDashboard("EWallet Balance",ewalletBalance))
                mlmList.add(MLMDashboard("Left PV",json.getString("LeftPV")))
                mlmList.add(MLMDashboard("Right PV", json.getString("RightPV")))
                mlmList.add(MLMDashboard("Total Debit", json.getString("TotalDebit")))
                mlmList.add(MLMDashboard("Total Credit", json.getString("TotalCredit")))
                mlmList.add(MLMDashboard("Total Balance", json.getString("TotalBalance")))
                // These two action tiles carry an empty value. Their labels match the "Tree View"
                // and "Fund Transfer" branches in onClick.
                mlmList.add(MLMDashboard("Tree View",""))
                mlmList.add(MLMDashboard("Fund Transfer",""))
                // Needed because the rows were added to the very list the adapter already holds,
                // and the adapter is not told of them otherwise.
                adapter.notifyDataSetChanged()

            }else{
                // For a non-zero status, the reply must contain "message", or getString throws
                // here.
                showToast(json.getString("message"))
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    /**
     * Builds six groups: MY PROFILE with 15 children, WALLET SYSTEM with 11, TEAM with 6, INCOME
     * with 6, REPURCHASE with 5 and REQUEST with 1. Each header is appended to headerList, and its
     * child list is stored in childList under that header.
     */
    private fun prepareMenuData() {
        var menuModel = MenuModel("MY PROFILE", true, true,"")
        headerList.add(menuModel)
        var childModelsList: MutableList<MenuModel> = ArrayList()
        var childModel = MenuModel("Profile", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Change password", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Manage Nominee", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Member Activation", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Send Pin Request", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Available Pin", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Used Pin", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Pin Transfer", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Welcome Letter", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Update KYC", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Send Request To Upgrade", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Package Upgrade", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Send Product Request", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("Send Product Request To Admin", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        childModel = MenuModel("All Request Status", false, false,"https://www.journaldev.com/7153/core-java-tutorial")
        childModelsList.add(childModel)
        // The children are stored only when the header's hasChildren flag is set. Without an
        // entry, child taps under that group do nothing.
        if (menuModel.hasChildren) {
            childList[menuModel] = childModelsList
        }

        // A fresh list is needed for each group. childList keeps a reference to the previous list,
        // so adding to it would mix children across groups.
        childModelsList = ArrayList()
        menuModel = MenuModel("WALLET SYSTEM", true, true,"")
        headerList.add(menuModel)
        childModel = MenuModel("EWallet Balance", false, false,"https://www.journaldev.com/19243/python-ast-abstract-syntax-tree")
        childModelsList.add(childModel)
        childModel = MenuModel("Ewallet To Ewallet", false, false,"https://www.journaldev.com/19243/python-ast-abstract-syntax-tree")
        childModelsList.add(childModel)
        childModel = MenuModel("Send Withdrawal Request", false, false,"https://www.journaldev.com/19243/python-ast-abstract-syntax-tree")
        childModelsList.add(childModel)
        childModel = MenuModel("List Withdrawal Request", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Send Bank Update Request", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Cashback Wallet To E-Wallet", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        // These children are built with an empty last argument. onChildClick routes only by title,
        // so that argument plays no part in where a tap leads.
        childModelsList.add(MenuModel("PinWallet Balance", false, false,""))
        childModelsList.add(MenuModel("Topup Transfer", false, false,""))
        childModelsList.add(MenuModel("Cashout Registration", false, false,""))
        childModelsList.add(MenuModel("Cashout Request", false, false,""))
        childModelsList.add(MenuModel("Cashout Summary", false, false,""))
        if (menuModel.hasChildren) {
            childList[menuModel] = childModelsList
        }

        childModelsList = ArrayList()
        menuModel = MenuModel("TEAM", true, true,"")
        headerList.add(menuModel)
        childModel = MenuModel("Team Member", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Direct Sponsor Member", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Left-Right Team", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Left-Right Direct Member", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Referral Tree", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Auto Pool Tree", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        if (menuModel.hasChildren) {
            childList[menuModel] = childModelsList
        }

        childModelsList = ArrayList()
        menuModel = MenuModel("INCOME", true, true,"")
        headerList.add(menuModel)
        childModel = MenuModel("Direct Income Report", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Reward Income Report", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Level Income", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Royalty Bonus Income", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Bonanza Income", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Binary Closing Report", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        if (menuModel.hasChildren) {
            childList[menuModel] = childModelsList
        }

        childModelsList = ArrayList()
        menuModel = MenuModel("REPURCHASE", true, true,"")
        headerList.add(menuModel)
        childModel = MenuModel("Purchase Products", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Online Order Reports", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Purchase Product From Admin", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Franchise Order Report", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        childModel = MenuModel("Product Return And Cancel", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        if (menuModel.hasChildren) {
            childList[menuModel] = childModelsList
        }

        childModelsList = ArrayList()
        menuModel = MenuModel("REQUEST", true, true,"")
        headerList.add(menuModel)
        childModel = MenuModel("Complain", false, false,"https://www.journaldev.com/19226/python-fractions")
        childModelsList.add(childModel)
        if (menuModel.hasChildren) {
            childList[menuModel] = childModelsList
        }
    }

    /**
     * Creates the menu adapter over the live headerList and childList, then installs the group and
     * child click handling.
     */
    private fun populateExpandableList() {
        expandableListAdapter = ExpandableListAdapter(this, headerList, childList)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener{
            override fun onGroupClick(expandableListView: ExpandableListView?,view: View?,i: Int, l: Long):Boolean {
                // Returning false lets the list do its default expand or collapse on a group tap.
                // Only a header marked as a group with no children closes the drawer instead,
                // through onBackPressed.
                if (headerList[i].isGroup) {
                    if (!headerList[i].hasChildren) {
                        onBackPressed()
                    }
                }
                return false
            }
        })

        expandableListView.setOnChildClickListener(object : ExpandableListView.OnChildClickListener{
            override fun onChildClick(expandableListView: ExpandableListView?,view: View?,i: Int,i1: Int, l: Long): Boolean {
                // Looks up the children of group i. A group with no stored child list ignores
                // child taps and leaves the drawer open.
                if (childList[headerList[i]] != null) {
                    val model = childList[headerList[i]]!!.get(i1)
                    // component1 is the model's first constructor property, which is the title
                    // given first in prepareMenuData, such as "Profile". Routing depends on these
                    // exact strings, so renaming a menu label also means changing its branch
                    // below.
                    val title = model.component1()
                    if (title.length > 0) {
                        // Each title opens its own screen. Many titles reuse MyTeamActivity,
                        // ReportsActivity or WelcomeLetterActivity and differ only in their
                        // MethodName, TYPE and heading extras. A title with no branch opens
                        // nothing but still dismisses the drawer below.
                        when (title) {
                            "Profile" -> {
                                startActivity(Intent(this@MLMActivity, ProfileActivity::class.java))
                            }
                            "Send Product Request"->
                                startActivity(Intent(this@MLMActivity, ProductActivationRequestActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Send_Product_Request)))

                            "Reward Income Report" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Reward_Income_Report)).putExtra(AppConstant.MethodName,getString(R.string.GetRewardIncomeReport)).putExtra(AppConstant.TYPE,"main"))
                            "Available Pin" ->
                                startActivity(Intent(this@MLMActivity, AvailablePinActivity::class.java).putExtra("Status","Available"))
                            "Welcome Letter" ->{
                                // This entry and the two tree entries, "Referral Tree" and "Auto
                                // Pool Tree", target the same screen and differ only in their
                                // heading and MethodName extras.
                                startActivity(Intent(this@MLMActivity, WelcomeLetterActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.WelcomeLetter)).putExtra(AppConstant.MethodName,getString(R.string.welcomeletter)))
                            }
                            "Used Pin" ->
                                startActivity(Intent(this@MLMActivity, AvailablePinActivity::class.java).putExtra("Status","Used"))
                            "Member Activation"->
                                startActivity(Intent(this@MLMActivity, MemberActivationActivity::class.java))
                            "Package Upgrade" ->
                                startActivity(Intent(this@MLMActivity, PackageUpgradeRequestActivity::class.java))
                            "PinWallet Balance" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,"PinWallet Balance").putExtra(AppConstant.MethodName, "GetPinWalletTransectionList").putExtra(AppConstant.TYPE, ""))
                            "Binary Closing Report" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.MethodName, "GetBinaryClosingReport").putExtra("TYPE", "").putExtra(AppConstant.REDIRECT_FROM, title))
                            "Team Member" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.team_member)).putExtra(AppConstant.MethodName, "GetDownlineSummarry").putExtra(AppConstant.TYPE,"main"))
                            "Direct Sponsor Member" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.DirectSponsorMember)).putExtra(AppConstant.MethodName, "GetDirectSummarry").putExtra(AppConstant.TYPE,"main"))
                            "Level Income" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.MethodName,"GetLevelIncomeReport").putExtra("TYPE","").putExtra(AppConstant.REDIRECT_FROM, title))
                            "Royalty Bonus Income" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.MethodName,"GetRoyaltyBonusIncome").putExtra("TYPE","").putExtra(AppConstant.REDIRECT_FROM, title))
                            "Bonanza Income" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.MethodName,"GetBronjaIncomeReport").putExtra("TYPE","").putExtra(AppConstant.REDIRECT_FROM, title))
                            "Direct Income Report" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Direct_Income_Report)).putExtra(AppConstant.MethodName, getString(R.string.GetListDirecrIncomeReport)).putExtra(AppConstant.TYPE,"main"))
                            "Left-Right Team" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Left_Right_Team)).putExtra(AppConstant.MethodName, "GetLeftRightmemberSummarry").putExtra(AppConstant.TYPE,"main"))
                            "Left-Right Direct Member" ->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Left_Right_Direct)).putExtra(AppConstant.MethodName, "GetLRDirectSummarry").putExtra(AppConstant.TYPE,"main"))
                            "Referral Tree" ->
                                startActivity(Intent(this@MLMActivity, WelcomeLetterActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Referral_Tree)).putExtra(AppConstant.MethodName,"binaryTree"))
                            "Auto Pool Tree" ->
                                startActivity(Intent(this@MLMActivity, WelcomeLetterActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Auto_Pool_Tree)).putExtra(AppConstant.MethodName,"autoPoolTree"))
                            "Manage Nominee" ->
                                startActivity(Intent(this@MLMActivity, ManageNomineeActivity::class.java))
                            "Change password" ->
                                startActivity(Intent(this@MLMActivity, ChangePasswordActivity::class.java))
                            "Purchase Products"->
                                startActivity(Intent(this@MLMActivity, ProductRequestActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Purchase_Prducts)))
                            "Online Order Reports"->
                                startActivity(Intent(this@MLMActivity,OrdersReportMLMActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Online_Order_Report)))
                            "Franchise Order Report"->
                                startActivity(Intent(this@MLMActivity, ReportsActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Franchise_Order_Report)).putExtra(AppConstant.MethodName,"getFranchiseOrderReport"))
                            "Product Return And Cancel"->
                                startActivity(Intent(this@MLMActivity, ProductCancelActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Product_Return_And_Cancel)))
                            "Complain" ->
                                startActivity(Intent(this@MLMActivity, SupportActivity::class.java).putExtra(AppConstant.REDIRECT_FROM, "Complain"))
                            "Send Bank Update Request" ->
                                startActivity(Intent(this@MLMActivity, BankUpdateRequestActivity::class.java).putExtra(AppConstant.REDIRECT_FROM, "Bank Information"))
                            "Cashback Wallet To E-Wallet" ->
                                startActivity(Intent(this@MLMActivity, EwalletToEWalletActivity::class.java)
                                    .putExtra(AppConstant.REDIRECT_FROM, "Cashback Wallet To E-Wallet")
                                    .putExtra(AppConstant.MethodName, "rewallettoewallet")
                                    .putExtra(AppConstant.BALANCE, "0"))
                            "Ewallet To Ewallet" ->
                                startActivity(Intent(this@MLMActivity, EwalletToEWalletActivity::class.java)
                                    .putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Ewallet_To_Ewallet))
                                    .putExtra(AppConstant.MethodName, "ewallettoewallet")
                                    .putExtra(AppConstant.BALANCE, ewalletBalance))
                            "EWallet Balance"->
                                startActivity(Intent(this@MLMActivity, ReportsActivity::class.java).putExtra(AppConstant.MethodName,"GetEwalletTransectionList").putExtra(AppConstant.REDIRECT_FROM,getString(R.string.EWallet_Balance)))
                            "List Withdrawal Request"->
                                startActivity(Intent(this@MLMActivity, MyTeamActivity::class.java).putExtra(AppConstant.MethodName,"GetWithdrawlRequestList").putExtra(AppConstant.REDIRECT_FROM,"Withdrawal Requests").putExtra("TYPE",""))
                            "All Request Status"->
                                startActivity(Intent(this@MLMActivity, RequestStatusActivity::class.java))
                            "Pin Transfer" ->
                                startActivity(Intent(this@MLMActivity, PinTransferActivity::class.java))
                            "Send Pin Request" ->
                                startActivity(Intent(this@MLMActivity, PinRequestActivity::class.java))
                            "Send Request To Upgrade" ->
                                startActivity(Intent(this@MLMActivity, PackageUpgradeActivity::class.java).putExtra(AppConstant.REDIRECT_FROM, "Send Request To Upgrade"))
                            "Update KYC" ->
                                startActivity(Intent(this@MLMActivity, UpdateKYCActivity::class.java))
                            "Send Withdrawal Request" ->
                                startActivity(Intent(this@MLMActivity, WithdrawalRequestActivity::class.java))
                            "Topup Transfer" -> startActivity(Intent(this@MLMActivity, WalletTransferActivity::class.java))
                            "Cashout Registration" -> startActivity(Intent(this@MLMActivity, CashoutRegistrationActivity::class.java))
                            "Cashout Request" -> startActivity(Intent(this@MLMActivity, CashoutRequestActivity::class.java))
                            "Cashout Summary" -> startActivity(Intent(this@MLMActivity, CashoutSummaryActivity::class.java))
                            "Send Product Request To Admin" ->
                                startActivity(Intent(this@MLMActivity, PurchaseProductActivAdminRequestActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Send_Product_Request_To_Admin)))
                            "Purchase Product From Admin" ->
                                startActivity(Intent(this@MLMActivity, PurchaseProductAdminRequestActivity::class.java).putExtra(AppConstant.REDIRECT_FROM,getString(R.string.Purchase_Prducts)))
                        }
                        // Runs after any non-empty title, matched or not. Because onBackPressed
                        // closes the drawer only when it is open, this call would leave the screen
                        // if the drawer were already closed.
                        onBackPressed()
                    }
                }

                // Returning false leaves the child tap unconsumed, so the list's default
                // child-click handling still runs after the navigation above.
                return false
            }

        })
    }
}
