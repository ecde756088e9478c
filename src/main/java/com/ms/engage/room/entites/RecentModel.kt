package com.ms.engage.room.entites

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RecentModel(val type: String, val json: String) {
    /**
     * Stays null until insert, when the database assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
}
