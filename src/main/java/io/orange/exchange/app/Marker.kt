/*
 * Declares Marker, an empty interface with no members to implement.
 */
package io.orange.exchange.app

interface Marker
