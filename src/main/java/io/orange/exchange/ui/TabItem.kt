/*
 * Immutable tab entry giving the tab layout a title plus separate icons for selected and
 * unselected states.
 */
package io.orange.exchange.ui

import com.flyco.tablayout.listener.CustomTabEntity

class TabItem : CustomTabEntity {

    private val title: String
    private val selectedIcon: Int
    private val unSelectedIcon: Int

    /**
     * Arguments are stored as given, with no check on the icon values.
     */
    constructor(title: String, selectedIcon: Int, unSelectedIcon: Int) {
        this.title = title
        this.selectedIcon = selectedIcon
        this.unSelectedIcon = unSelectedIcon
    }

    override fun getTabUnselectedIcon(): Int = unSelectedIcon

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabTitle(): String = title
}
