/*
 * Holds one course question with its author, creation time and answers.
 */
package com.ms.engage.model

data class CourseQuestionsModel(var id: String, var msgComment: String, var createdAt: String, var quesAuthorID: String, var quesAuthor: String, var ansCount: Int, var answers: ArrayList<*>)
