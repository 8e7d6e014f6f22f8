/*
 * Holds a service type's id and name.
 */
package com.welvino.pojo

data class ServiceTypePojo(
    var ServiceTypeID:String,
    var ServiceTypeName:String
){
    /**
     * Returns only the name, so any string conversion of this object shows ServiceTypeName without
     * the id.
     */
    override fun toString(): String {
        return ServiceTypeName
    }
}
