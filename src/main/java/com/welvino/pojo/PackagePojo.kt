/*
 * Holds a package's id, name and amount as mutable strings; toString yields only the name.
 */
package com.welvino.pojo

data class PackagePojo(
    var ID: String,
    var Name: String,
    var Amount: String,
) {


    override fun toString(): String {
        return Name
    }


}
