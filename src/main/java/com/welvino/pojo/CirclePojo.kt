package com.welvino.pojo

/**
 * One circle (id, name, code). Categories reuse it as (id, name, photo); CategoryAdapter
 * destructures the three fields in this order.
 */
data class CirclePojo(
    var circleID: String,
    var circleName: String,
    var circleCode: String
) {
    /**
     * Spinners render items through toString, so they show the name only.
     */
    override fun toString(): String {
        return circleName
    }
}
