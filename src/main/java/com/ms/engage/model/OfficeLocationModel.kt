/*
 * Holds an office location's id, link and two untyped lists, plus mutable flags and a grouping
 * label set after construction.
 */
package com.ms.engage.model

data class OfficeLocationModel(var id: String,
                               var mLink: String,
                               var dataList: ArrayList<Any>,
                               var detailsList: ArrayList<Any>){
    /**
     * These body properties are left out of equals, hashCode, toString and copy, because they are
     * outside the constructor.
     */
    var isForceRefresh = false
    var holidaysAvailable = false
    var locationGroup: String = ""
    var detailsListWithSection: ArrayList<Any> = ArrayList()

}
