/*
 * Holds one answer: its text, author, creation time, vote state and counts, and edit, delete and
 * accept flags.
 */
package com.ms.engage.model

data class AnswersModel(

var id: String,
var msgComment: String,
var createdAt: String,
var ansAuthorID: String,
var ansAuthor: String,
var canEditAns: Boolean,
var canDeleteAns: Boolean,
var isVoted: Boolean,
var selfVote: String,
var upvoteCount: Int,
var downvoteCount: Int,
var canAcceptAns: Boolean,
var isAcceptedAns: Boolean,

)
