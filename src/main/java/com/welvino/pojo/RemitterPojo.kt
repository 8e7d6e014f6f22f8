/*
 * Holds one remitter's details as mutable String properties, including KYC status and the
 * consumed, remaining and total limit figures, with data-class equality and copy.
 */
package com.welvino.pojo

data class RemitterPojo (
    var id:String,
    var name:String,
    var mobile:String,
    var address:String,
    var pincode:String,
    var city:String,
    var state:String,
    var kycstatus:String,
    var consumedlimit:String,
    var remaininglimit:String,
    var kycdocs:String,
    var is_verified:String,
    var perm_txn_limit:String,
    var total:String,
    var consumed:String,
    var remaining:String
)
