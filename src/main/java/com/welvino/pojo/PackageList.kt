/*
 * Pairs a package name with its numeric id.
 */
package com.welvino.pojo

data class PackageList(
    val PackageName: String,
    val packageid: Int
){
    /**
     * Yields only the name, so toString output omits the id.
     */
    override fun toString(): String {
        return "$PackageName"
    }
}
