// Stand-in for Anko commons (org.jetbrains.anko:anko-commons, not served by any registry): only the members this app calls.
package org.jetbrains.anko

import android.widget.TextView

/** The text colour of a TextView as a property. */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
