/*
 * Turns the SERVICE extra into a set of pager pages and tabs, then turns a tap on an operator row
 * into the launch of a service-specific activity. onCreate must store service before it calls
 * setUpPagerAdapter, because that method reads the field throughout. setUpPagerAdapter picks the
 * service codes and page count for the adapter, binds it to the ViewPager, adds one tab per page
 * and links tab and pager selection both ways. onClick reads the operator details stored as tags
 * on the tapped view and forwards them, together with the service code, as extras to the chosen
 * activity.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.welvino.R
import com.welvino.adapter.MobilePagerAdapter

/**
 * Hosts one pager page per service code for the chosen SERVICE. It opens the matching recharge
 * screen when an operator is tapped.
 */
class OperatorActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in onCreate from the launching intent; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var service: String
    /**
     * Assigned only by a branch in setUpPagerAdapter that matches the service; any other SERVICE
     * value leaves it unset, and binding it to the pager then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mobilePagerAdapter: MobilePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile)
        setupProgressBar(findViewById(R.id.progressbar) as ProgressBar)
        // The !! throws a NullPointerException when the activity is started without a SERVICE
        // extra, before any pager setup runs.
        service = intent.getStringExtra("SERVICE")!!
        setUpPagerAdapter()
    }


    private fun setUpPagerAdapter() {

        // String.equals is case-sensitive, so "mobile" or "Mobile" matches none of these branches.
        if (service.equals("MOBILE")) {

            setHeader("Recharge")
            val tabLayout = findViewById<View>(R.id.tabLayout) as TabLayout
            tabLayout.visibility = View.VISIBLE

            // Two codes give two pages: "1" for the PREPAID page and "2" for the POSTPAID page.
            // Tabs for both are added below in that same order.
            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "1",
                "2"
            )
            // The page count is set apart from the codes passed in, so it has to be kept in step
            // with them; 2 here matches the two tabs added for MOBILE.
            mobilePagerAdapter.count = 2

        } else if (service.equals("DATACARD")) {

            setHeader("Recharge")
            val tabLayout = findViewById<View>(R.id.tabLayout) as TabLayout
            tabLayout.visibility = View.VISIBLE

            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "3",
                "4"
            )
            mobilePagerAdapter.count = 2

        } else if (service.equals("DTH")) {

            // Single-page services pass an empty second code and a count of 1. The tab layout is
            // not made visible in these branches, so it keeps the visibility the layout file gives
            // it.
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "5",
                ""
            )
            mobilePagerAdapter.count = 1
        } else if (service.equals("LANDLINE")) {
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "6",
                ""
            )
            mobilePagerAdapter.count = 1

        } else if (service.equals("ELECTRICITY")) {

            setHeader(service)

            mobilePagerAdapter = MobilePagerAdapter(
               supportFragmentManager, "7",
                ""
            )
            mobilePagerAdapter.count = 1
        } else if (service.equals("GAS")) {

            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "8",
                ""
            )
            mobilePagerAdapter.count = 1

        } else if (service.equals("INSURANCE")) {

            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "9",
                ""
            )
            mobilePagerAdapter.count = 1

        } else if (service.equals("CABLE")) {

            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "15",
                ""
            )
            mobilePagerAdapter.count = 1

        } else if (service.equals("METRO")) {

            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "16",
                ""
            )
            mobilePagerAdapter.count = 1

        } else if (service.equals("WATER")) {

            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(
                supportFragmentManager, "17",
                ""
            )
            mobilePagerAdapter.count = 1

        }

        // The adapter is bound only after a branch has chosen it, so the pager shows the pages for
        // this service.
        val pager = findViewById<View>(R.id.mainViewPager) as ViewPager
        pager.adapter = mobilePagerAdapter

        if (service.equals("MOBILE") || service.equals("DATACARD")) {

            // Tabs are added in page order, so tab position equals page index. For example,
            // DATACARD gets "DATACARD PREPAID" at position 0, which pairs with code "3", and
            // "DATACARD POSTPAID" at position 1, which pairs with code "4".
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("$service PREPAID"))
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("$service POSTPAID"))
        } else if (service.equals("DTH")) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("DTH"))

        } else if (service.equals("LANDLINE")) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("LANDLINE"))

        } else if (service.equals("ELECTRICITY")) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("ELECTRICITY"))

        } else if (service.equals("GAS")) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("GAS"))

        } else if (service.equals("INSURANCE")) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("INSURANCE"))

        } else if (service.equals("CABLE")) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("CABLE"))

        }else if (service.equals("METRO")) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("METRO"))

        }else if (service.equals("WATER")) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("WATER"))

        }

        // Keeps as many pages alive on each side as there are tabs. For example, MOBILE gets 2 and
        // stays with both pages alive, while every single-page service gets 1.
        pager.offscreenPageLimit = findViewById<TabLayout>(R.id.tabLayout).tabCount
        // A swipe in the pager updates the selected tab through this listener. The tab listener
        // below covers the other direction.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tabLayout)))
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                // A tab tap moves the pager to the page at the same index, which relies on tabs
                // being added in page order.
                pager.setCurrentItem(tab.position)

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


    override fun onResponseHandler(response: String, requestCode: Int) {

    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onClick(v: View?) {


        // Only an operator row is handled. A null view throws here.
        if (v!!.id == R.id.ll_list_item) {

            // The tags are keyed by string resource ids and must be set on the row view elsewhere.
            // A missing or non-String tag makes the `as String` cast throw.
            val operator = v.getTag(R.string.operator) as String
            val serviceCode = v.getTag(R.string.service_type) as String
            val opreatorName = v.getTag(R.string.operator_name) as String
            val imageUrl = v.getTag(R.string.operator_image) as String
            // Stays null when serviceCode matches none of the branches below.
            var mIntent: Intent? = null

            // Service type codes match the ones passed to MobilePagerAdapter
            if (serviceCode.equals("1") || serviceCode.equals("2")) {

                // Codes 1 to 4 all open MobileRechargeActivity. The code itself travels as
                // SERVICE_TYPE_CODE, so the target activity gets the exact code that was tapped.
                mIntent = Intent(this, MobileRechargeActivity::class.java)

            } else if (serviceCode.equals("3") || serviceCode.equals("4")) {

                mIntent = Intent(this, MobileRechargeActivity::class.java)

            } else if (serviceCode.equals("5")) {

                mIntent = Intent(this, DthActivity::class.java)

            } else if (serviceCode.equals("6")) {

                mIntent = Intent(this, LandlineActivity::class.java)

            } else if (serviceCode.equals("7")) {

                mIntent = Intent(this, ElectricityActivity::class.java)

            } else if (serviceCode.equals("8")) {

                mIntent = Intent(this, GasActivity::class.java)

            } else if (serviceCode.equals("9")) {

                mIntent = Intent(this, InsuranceActivity::class.java)

            } else if (serviceCode.equals("15")) {

                mIntent = Intent(this, CableActivity::class.java)

            } else if (serviceCode.equals("16")) {

                mIntent = Intent(this, MetroActivity::class.java)

            } else if (serviceCode.equals("17")) {

                mIntent = Intent(this, WaterActivity::class.java)

            }
            // Each putExtra returns the same Intent, which lets the calls chain. When mIntent is
            // null, the safe calls skip the whole chain.
            mIntent?.putExtra("OPERATOR_ID", operator)
                    ?.putExtra("SERVICE_TYPE_CODE", serviceCode)
                    ?.putExtra("OPERATOR_NAME", opreatorName)
                    ?.putExtra("OPERATOR_IMAGE", imageUrl)

            startActivity(mIntent)
        }
    }
}
