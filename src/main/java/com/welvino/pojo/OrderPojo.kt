/*
 * Holds one order line's product, quantity, amounts and tax figures, all as mutable strings.
 */
package com.welvino.pojo

data class OrderPojo(
    var ProductId: String,
    var ProductName: String,
    var ProductQty: String,
    var Amount: String,
    var CGST_PerAmt: String,
    var SGST_PerAmt: String,
    var IGST_PerAmt: String,
    var NetAmount: String
) {

}
