/*
 * Defines a course record that Room stores as a table row keyed by id, plus a merge step that
 * refreshes one instance in place from another. Fields marked @Transient get a transient JVM
 * backing field, which Room skips. Only the unmarked fields, such as name, stage, isPinned,
 * instructors and certificateDetails, reach the database; the rest live only in memory. Every
 * field has a default, so an instance can be built with no arguments.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * As a data class, equals, hashCode and copy cover every constructor property, the transient ones
 * too. Two instances with the same id therefore compare unequal when any in-memory field differs.
 */
@Entity
data class LearnModel(
    @PrimaryKey var id: String = "",
    var userId: String = "",
    var name: String = "",
    @Transient var description: String = "",
    var imageUrl: String = "",
    var iconProperty: String = "",
    var totalReadCount: Int = 0,
    var isPinned: Boolean = false,
    @Transient var isInstructorEnabled: Boolean = false,
    @Transient var isVideoSectionEnabled: Boolean = false,
    var stage: Int = -1,
    @Transient var totalAnsweredQuestions: Int = 0,
    @Transient var totalUserRatings: Int = 0,
    @Transient var averageRating: Double = 0.0,
    @Transient var reviewsCount: Int = 0,
    var instructors: ArrayList<Any> = arrayListOf(),
    @Transient var questions: ArrayList<Any> = arrayListOf(),
    @Transient var reviews: ArrayList<Any> = arrayListOf(),
    @Transient var fields: ArrayList<Any> = arrayListOf(),
    @Transient var courseProgress: Int = 0,
    @Transient var startCourseUrl: String = "",
    @Transient var videoSrc: String = "",
    @Transient var mLink: String = "",
    @Transient var totalChapters: Int = 0,
    @Transient var chapters: ArrayList<Any> = arrayListOf(),
    @Transient var isRated: Boolean = false,
    @Transient var ongoingCount: Int = 0,
    @Transient var completedCount: Int = 0,
    @Transient var courseType: String = "",
    @Transient var chapterLeft: Int = 0,
    @Transient var estimatedTime: String = "",
    @Transient var lastActivity: String = "",
    @Transient var myRating: Double = 0.0,
    @Transient var isPreRequisite: Boolean = false,
    @Transient var preRequisiteList: ArrayList<Any> = arrayListOf(),
    @Transient var courseStartDate: String = "",
    @Transient var courseEndDate: String = "",
    @Transient var myAnonymousRating: Boolean = false,
    @Transient var estimatedDuration: String = "",
    @Transient var scormCompletionStatus: String = "",
    @Transient var scormResult: String = "",
    @Transient var totalQuestions: Int = 0,
    @Transient var gotoCourseUrl: String = "",
    @Transient var isInstructor: Boolean = false,
    @Transient var learnerCourseUrl: String = "",
    var isMandatory: Boolean = false,
    var isElective: Boolean = false,
    var categoryNames: ArrayList<Any> = arrayListOf(),
    var assignedOn: String = "",
    var dueIn: String = "",
    var pastDueDate: String = "",
    var courseLearningType: String = "",
    var credits: String = "",
    var completedOn: String = "",
    @Transient var isAutomation: Boolean = false,
    @Transient var assignedBy: String = "",
    var certificateDetails: CertificateDetails? = null,
    @Transient var isCertificateAttachRefresh: Boolean = false,
    @Transient var deliveryMode: String = "",
    @Transient var isCurriculum: Boolean = false,
    @Transient var isSequential: Boolean = false,
    @Transient var curriculumStepsList: ArrayList<Any> = arrayListOf(),
    @Transient var isCourseComplete: Boolean = false,
    @Transient var isStepCourseDisable: Boolean = false,
) {
    // Overwrites this instance with the values of learnModel, field by field. id and userId are
    // never copied, so the receiver keeps its key and owner. Fields not listed here also keep
    // their old values: myRating, lastActivity, preRequisiteList, myAnonymousRating, deliveryMode,
    // isCurriculum, isSequential, curriculumStepsList, isCourseComplete, isStepCourseDisable and
    // isCertificateAttachRefresh.
    fun merge(learnModel: LearnModel) {
        // Each assignment is unconditional, with no check for defaults in the source.
        name = learnModel.name
        description = learnModel.description
        imageUrl = learnModel.imageUrl
        iconProperty = learnModel.iconProperty
        totalReadCount = learnModel.totalReadCount
        isPinned = learnModel.isPinned
        isInstructorEnabled = learnModel.isInstructorEnabled
        isVideoSectionEnabled = learnModel.isVideoSectionEnabled
        videoSrc = learnModel.videoSrc
        // If learnModel still holds the default stage of -1, this instance's stage becomes -1 too,
        // whatever it was before.
        stage = learnModel.stage
        totalAnsweredQuestions = learnModel.totalAnsweredQuestions
        totalUserRatings = learnModel.totalUserRatings
        averageRating = learnModel.averageRating
        reviewsCount = learnModel.reviewsCount
        // Lists are assigned by reference, not copied. After merge both models share the same
        // ArrayList, so adding to instructors on one shows on the other. The same holds for
        // questions, reviews, fields, chapters and categoryNames.
        instructors = learnModel.instructors
        questions = learnModel.questions
        reviews = learnModel.reviews
        fields = learnModel.fields
        startCourseUrl = learnModel.startCourseUrl
        mLink = learnModel.mLink
        totalChapters = learnModel.totalChapters
        chapters = learnModel.chapters
        isRated = learnModel.isRated
        ongoingCount = learnModel.ongoingCount
        completedCount = learnModel.completedCount
        courseType = learnModel.courseType
        chapterLeft = learnModel.chapterLeft
        estimatedTime = learnModel.estimatedTime
        isPreRequisite = learnModel.isPreRequisite
        courseStartDate = learnModel.courseStartDate
        courseEndDate = learnModel.courseEndDate
        estimatedDuration = learnModel.estimatedDuration
        scormCompletionStatus = learnModel.scormCompletionStatus
        scormResult = learnModel.scormResult
        totalQuestions = learnModel.totalQuestions
        gotoCourseUrl = learnModel.gotoCourseUrl
        isInstructor = learnModel.isInstructor
        learnerCourseUrl = learnModel.learnerCourseUrl
        // From here on most fields are persisted columns, so these values are what a later Room
        // write of this instance stores.
        isMandatory = learnModel.isMandatory
        isElective = learnModel.isElective
        categoryNames = learnModel.categoryNames
        assignedOn = learnModel.assignedOn
        dueIn = learnModel.dueIn
        pastDueDate = learnModel.pastDueDate
        courseLearningType = learnModel.courseLearningType
        credits = learnModel.credits
        completedOn = learnModel.completedOn
        // isAutomation and assignedBy are transient, so copying them updates only the in-memory
        // object. A row written and read back through Room holds their defaults instead.
        isAutomation = learnModel.isAutomation
        assignedBy = learnModel.assignedBy
        // certificateDetails is shared by reference as well. A null in learnModel clears any
        // certificate this instance held.
        certificateDetails = learnModel.certificateDetails
    }
}
