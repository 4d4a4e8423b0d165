/*
 * Declares an empty class with no members or behavior.
 */
package io.orange.exchange.mvp.adapter

class PlaceholderAdapter constructor() {

}
