/*
 * Supplies the status tabs of a pager, each a StatusFragment created with the title for its
 * position. The page count is whatever setCount last stored and starts at zero, so no pages appear
 * until it is called. Positions 0 to 4 each have their own title, and any other position falls
 * back to the KYC one.
 */
package com.welvino.adapter

import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.welvino.fragments.StatusFragment

/**
 * The manager is force-unwrapped, so passing null throws at construction.
 */
class StatusPagerAdapter(fragmetnManager: FragmentManager?) : FragmentStatePagerAdapter(fragmetnManager!!) {
    private var tabCount: Int = 0

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return StatusFragment.newInstance("KYC Status", "")
            1 -> return StatusFragment.newInstance("Bank Request Status", "")
            2 -> return StatusFragment.newInstance("Activation Status", "")
            3 -> return StatusFragment.newInstance("Package Upgrade Request Status", "")
            4 -> return StatusFragment.newInstance("Activation Product Request Status", "")
            else -> return StatusFragment.newInstance("KYC Status", "")

        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        this.tabCount = count

    }

    /** Keeps no saved state.
     * @return Always null.
     */
    override fun saveState(): Parcelable? {
        return null
    }
}
