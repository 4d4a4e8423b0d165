package io.orange.exchange.mvp.entity

/**
 * Event posted when an identity-verification step has been submitted; type names the step.
 */
class KycthreeSubSuc(val type: Int)
