package com.ms.engage.model

/*
 * Data class for Clear After
 */
data class ClearAfter(
    var key: Int,
    var position: Int,
    var name: String
)
