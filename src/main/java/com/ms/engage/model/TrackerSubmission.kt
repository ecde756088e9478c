/*
 * Immutable record of one submission: its id, creation time as a Long, and link.
 */
package com.ms.engage.model

data class TrackerSubmission(val id: String, val created_at: Long, val mLink: String)
