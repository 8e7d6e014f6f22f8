package com.welvino.util.card

import android.view.View

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager

/**
 * Set on viewPager: the centred card is full size and raised, the cards beside it are smaller and
 * sit at the adapter's base elevation.
 */
class ShadowTransformer(viewPager: ViewPager, private val adapter: CardAdapter) : ViewPager.PageTransformer {

    private val MAX_ELEVATION_FACTOR = 4
    private val MIN_SCALE = 0.9f

    /**
     * position is 0 for the centred page and -1 or 1 for a page one width away.
     */
    override fun transformPage(page: View, position: Float) {
        val card = page as CardView
        // 1 for the centred page, falling to 0 one page away.
        val offset = 1 - Math.min(Math.abs(position), 1f)
        val scale = MIN_SCALE + (1 - MIN_SCALE) * offset
        card.scaleX = scale
        card.scaleY = scale
        card.cardElevation = adapter.getBaseElevation() * (1 + (MAX_ELEVATION_FACTOR - 1) * offset)
    }
}
