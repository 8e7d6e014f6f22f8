/*
 * Mutable record of account, bank, IFSC, status and last_success fields. All eleven properties are
 * non-null strings with no defaults, so each one must be passed on construction.
 */
package com.welvino.pojo

data class BeneficiaryPojo(var id: String,
                           var name:String,
                           var mobile: String,
                           var account: String,
                           var bank: String,
                           var status: String,
                           var last_success_date: String,
                           var last_success_name: String,
                           var last_success_imps: String,
                           var ifsc: String,
                           var imps: String)
