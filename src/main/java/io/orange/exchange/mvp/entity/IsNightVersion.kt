package io.orange.exchange.mvp.entity

/**
 * Event posted when the day/night theme changes.
 */
class IsNightVersion(val isNight: Boolean)
