/*
 * Builds a centred horizontal row of a small progress spinner and a status line, and lets
 * SmartRefreshLayout drive it through the RefreshHeader callbacks. onStateChanged sets the text
 * for pulling, release-to-refresh and refreshing. onStartAnimator shows the spinner as the refresh
 * animation begins. onFinish hides the spinner, shows success or failure and tells the layout how
 * long to wait before closing. The spinner and title are the only state; both are created once in
 * init and changed by the callbacks.
 */
package io.orange.exchange.mvp.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import io.orange.exchange.R

/**
 * The app's pull-to-refresh header (installed for every SmartRefreshLayout by MyApplication): a
 * spinner beside a line telling the user to pull, to release, that it is refreshing, and how it
 * ended.
 */
class CustomSmartRefrushHead @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), RefreshHeader {

    /**
     * Hidden with INVISIBLE rather than GONE, so it keeps its space and the title does not shift
     * sideways when the spinner appears.
     */
    private val progress: ProgressBar
    private val title: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Pixel sizes are dp times density. On a density-3 screen the 16dp padding is 48px and the
        // 20dp spinner is 60px. The gap after the spinner is half the padding, which is 24px
        // there.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        val size = (20 * resources.displayMetrics.density).toInt()
        progress = ProgressBar(context)
        progress.visibility = View.INVISIBLE
        addView(progress, LayoutParams(size, size).apply { marginEnd = padding / 2 })
        title = TextView(context)
        title.setTextColor(ContextCompat.getColor(context, R.color.refresh_head_text))
        title.text = context.getString(R.string.refresh_head_pull)
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getView(): View = this

    /**
     * Translate makes the header move down together with the content as the user pulls.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    /**
     * Any number of colours may be passed. The first becomes the background and the second the
     * text colour. Extra entries are ignored, and an empty call changes nothing.
     */
    override fun setPrimaryColors(vararg colors: Int) {
        if (colors.isNotEmpty()) setBackgroundColor(colors[0])
        if (colors.size > 1) title.setTextColor(colors[1])
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        progress.visibility = View.VISIBLE
    }

    /**
     * The returned value is how many milliseconds the layout keeps the header open after the
     * refresh ends. This keeps the finished or failed line on screen long enough to read.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        progress.visibility = View.INVISIBLE
        title.setText(if (success) R.string.refresh_head_finish else R.string.refresh_head_failed)
        return FINISH_DELAY_MILLIS
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun isSupportHorizontalDrag(): Boolean = false

    /**
     * None and PullDownToRefresh also clear the result text left by onFinish, so the next pull
     * starts from the pull prompt. RefreshReleased shares the refreshing text, so it appears as
     * soon as the user lets go. All other states, such as RefreshFinish, fall into else and leave
     * the view as it is, which keeps the onFinish text visible.
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh -> {
                progress.visibility = View.INVISIBLE
                title.setText(R.string.refresh_head_pull)
            }
            RefreshState.ReleaseToRefresh -> title.setText(R.string.refresh_head_release)
            RefreshState.Refreshing, RefreshState.RefreshReleased -> {
                progress.visibility = View.VISIBLE
                title.setText(R.string.refresh_head_refreshing)
            }
            else -> {}
        }
    }

    companion object {
        /** How long the result line stays before the header closes. */
        private const val FINISH_DELAY_MILLIS = 500
    }
}
