package com.ms.engage.model

// Model for Certificates
data class CertificateModel(
    var certificateId: String,
    var certificateName: String,
    var attachmentId: String,
    var fileName: String,
    var previewUrl: String,
    var downloadUrl: String,
    var courseId: String,
    var courseName: String,
    var obtainedAt: String,
    var validity: String,
    var expiringText: String,
    var certificateStatus: Int
)
