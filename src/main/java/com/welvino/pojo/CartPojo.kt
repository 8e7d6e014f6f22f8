/*
 * Holds one cart line, with its price, tax percents and amounts, coupon and image, as mutable
 * String fields.
 */
package com.welvino.pojo

/**
 * Data class equality compares the text, so amounts such as "10" and "10.0" count as different.
 */
data class  CartPojo (
    var ProductId: String,
    var ProductName: String,
    var Quantity: String,
    var Price: String,
    var TotalAmount: String,
    var CGST_Percent: String,
    var SGST_Percent: String,
    var IGST_Percent: String,
    var CGSTAmount: String,
    var SGSTAmount: String,
    var IGSTAmount: String,
    var Discount: String,
    var NetAmount: String,
    var PV: String,
    var ProductImage: String,
    var ShippingCharge: String,
    var Coupon: String)
