/*
 * Each extension passes its receiver TextView and the given context on to the matching FontUtils
 * method, which does the work.
 */
package io.orange.exchange.utils

import android.content.Context
import android.widget.TextView

// The FontUtils fonts as TextView extensions, the form some screens and adapters call.

fun TextView.setDinMedium(context: Context) = FontUtils.setDinMedium(this, context)

fun TextView.setDinNextRegular(context: Context) = FontUtils.setDinNextRegular(this, context)

fun TextView.setDinProBold(context: Context) = FontUtils.setDinProBold(this, context)
