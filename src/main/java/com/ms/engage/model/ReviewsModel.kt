/*
 * Holds one review: its numeric rating, comment, creation time as text, author, up and down vote
 * counts, the viewer's own vote, and whether editing or deleting is allowed.
 */
package com.ms.engage.model

data class ReviewsModel(var id: String,
                        var rating: Double,
                        var comment: String,
                        var createdAt: String,
                        var users: LearnUserModel,
                        var canEditReview: Boolean,
                        var canDeleteReview: Boolean,
                        var isVoted: Boolean,
                        var upvoteCount: Int,
                        var downvoteCount: Int,
                        var selfVote: String){

}
