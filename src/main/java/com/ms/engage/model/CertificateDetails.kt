/*
 * Holds a certificate's id, download and preview URLs, obtained time, validity and status.
 */
package com.ms.engage.model

data class CertificateDetails(
    var id: String,
    var certificateDownloadUrl: String,
    var certificatePreviewUrl: String,
    var obtainedAt: Long,
    var validity: String,
    var expiringText: String,
    var certificatetatus: Int,

)
