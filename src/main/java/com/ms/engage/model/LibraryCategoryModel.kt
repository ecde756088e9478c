/*
 * A named library category; Room is told to skip itemList.
 */
package com.ms.engage.model

import androidx.room.Ignore

data class LibraryCategoryModel(val id:String, val name:String){

    @Ignore
    var itemList:ArrayList<LibraryItemModel> = ArrayList()

}
