/*
 * Pages of operator lists for one or two service ids, where the page count is whatever setCount
 * last stored.
 */
package com.welvino.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.welvino.fragments.OperatorFragment

class MobilePagerAdapter(fragmetnManager: FragmentManager, private val serviceId1: String, private val serviceId2: String) : FragmentStatePagerAdapter(fragmetnManager) {

    /**
     * Starts at zero, so the pager has no pages until setCount is called.
     */
    private var tabCount: Int = 0

    // Services "1" and "3" have two tabs; every other service shows only its own operators.
    override fun getItem(position: Int): Fragment {
        // With serviceId1 "3", page 0 shows its operators and every later page shows serviceId2's;
        // for any other service, each page uses serviceId1.
        return if (serviceId1 == "1" || serviceId1 == "3") {
            if (position == 0) {
                OperatorFragment.newInstance(serviceId1)
            } else {
                OperatorFragment.newInstance(serviceId2)
            }
        } else {
            OperatorFragment.newInstance(serviceId1)
        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        tabCount = count
    }
}
