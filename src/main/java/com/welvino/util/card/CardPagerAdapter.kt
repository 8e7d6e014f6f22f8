package com.welvino.util.card

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

/**
 * The home banner pager: one card per entry of images, showing that drawable. items gives each
 * card's title, used as the image's content description. views holds the cards currently in the
 * pager.
 */
class CardPagerAdapter(
    private val views: MutableList<CardView>,
    private val items: MutableList<CardItem>,
    private val images: IntArray
) : PagerAdapter(), CardAdapter {

    private var baseElevation = 0f

    override fun getBaseElevation(): Float {
        return baseElevation
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val card = CardView(container.context)
        val image = ImageView(container.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.setImageResource(images[position])
        image.contentDescription = container.context.getString(items[position].title)
        card.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        baseElevation = card.cardElevation
        container.addView(card)
        views.add(card)
        return card
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        views.remove(`object`)
    }
}
