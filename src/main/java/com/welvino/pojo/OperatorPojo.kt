/*
 * Holds one operator's ID, code, name, logo and description as mutable strings.
 */
package com.welvino.pojo

data class OperatorPojo(
    var OperatorID: String,
    var OperatorCode: String,
    var OperatorName: String,
    var Operatorlogo: String,
    var Description: String
)
