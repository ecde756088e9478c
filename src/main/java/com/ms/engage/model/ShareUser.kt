/*
 * Describes a user for sharing by id, name, photo and role name.
 */
package com.ms.engage.model

data class ShareUser(var id: String,
                     var name: String,
                     var photo: String,
                     var roleName: String)
