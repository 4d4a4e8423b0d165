/*
 * Five strings, each empty when absent, returned together for one check.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Signature the server issues for a face or ID-card check.
 */
@Keep
class CertifySign {
    val orderNo: String = ""
    val userId: String = ""
    val openApiNonce: String = ""
    val openApiSign: String = ""
    val faceId: String = ""
}
