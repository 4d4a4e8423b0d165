package io.orange.exchange.mvp.entity

/**
 * Event posted when the user picks an account type (0, 1 or 2).
 */
class SelectAccountType(val type: Int)
