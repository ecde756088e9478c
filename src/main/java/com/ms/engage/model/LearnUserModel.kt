/*
 * Plain user record; the no-argument constructor fills every field with an empty string.
 */
package com.ms.engage.model

data class LearnUserModel(var id:String,var name: String, var profileImg:String, var designation: String){
    constructor() : this("", "", "","")

    override fun toString(): String {
        return this.name
    }
}
