package com.welvino.pojo

/**
 * One sub-category row. Its id is sent as the "Category" extra to the product list.
 */
data class SubcategoryPojo(
    var id: String,
    var name: String,
    var photo: String
)
