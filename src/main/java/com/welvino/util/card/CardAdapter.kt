package com.welvino.util.card

/**
 * What ShadowTransformer needs from the banner adapter.
 */
interface CardAdapter {

    /**
     * The elevation of a card at rest; the centred card is raised above it.
     */
    fun getBaseElevation(): Float
}
