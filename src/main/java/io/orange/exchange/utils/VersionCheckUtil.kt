/*
 * Checks the server for a newer app build and, when there is one, shows an upgrade popup that can
 * start or cancel a download. checkVersionUpdate sends the request, checkIsNeedUpdate compares the
 * server's code with the local code 32, and showUpdateDialog wires the popup's views.
 * UpgradeClickListener toggles the single upgrade button between start and cancel by reading its
 * own label, and it keeps UpdateServiceEx.downloadState in step (1 while downloading, 0 after
 * cancel). When no update is shown, or the popup is closed, an UpdateChecked event goes out on
 * EventBus.
 */
package io.orange.exchange.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.dinuscxj.progressbar.CircleProgressBar
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DeviceUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.orange.exchange.R
import io.orange.exchange.customview.UpdateServiceEx
import io.orange.exchange.customview.UpgradePopup
import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.response.AppVersion
import io.orange.exchange.mvp.entity.response.UpdateChecked
import io.orange.exchange.mvp.model.api.SystemApi
import io.reactivex.functions.Consumer
import me.shenfan.updateapp.b
import org.simple.eventbus.EventBus

/**
 * The constructor is private, so the one instance is reached only through the companion's
 * instance, which SingletonHolder builds.
 */
class VersionCheckUtil private constructor() {
    /**
     * Replaced on every showUpdateDialog call, and the close listener reads this field, not a
     * local, so it always acts on the latest popup.
     */
    private var updatePopup: UpgradePopup? = null

    /**
     * Sends the platform tag and the local code 32 as a string. A response code of 0 goes to
     * checkIsNeedUpdate. Any other code toasts the server message only when isNeedToastWrongMsg is
     * set. Network errors go to ErrorConsumer with the same flag.
     */
    @SuppressLint("CheckResult")
    fun checkVersionUpdate(context: Context, view: IView, isNeedShowLoading: Boolean = false, isNeedToastWrongMsg: Boolean = false) {
        val versionCode = 32
        ArmsUtils.obtainAppComponentFromContext(context)
                .repositoryManager().obtainRetrofitService(SystemApi::class.java)
                .checkAppVersion("Android_1", versionCode.toString())
                .compose(RxUtils.applyLoading<BaseResponse<AppVersion>>(view, isNeedShowLoading))
                .subscribe(Consumer{
                        //update new version
                        if (it.code.toInt() == 0) {
                            checkIsNeedUpdate(context, it.data!!, isNeedShowLoading)
                        } else {
                            if (isNeedToastWrongMsg) {
                                ToastUtils.showLong(it.message)
                            }
                        }
                }, ErrorConsumer(isNeedToastWrongMsg))

    }

    /**
     * The server's newVersion is compared with the same constant that was sent. For example, 33
     * opens the dialog, while 32 or lower either toasts "newest version" during a manual check
     * with loading shown, or posts an empty UpdateChecked event during a silent check.
     */
    private fun checkIsNeedUpdate(context: Context, version: AppVersion, isNeedShowLoading: Boolean) {
        if (version.newVersion > 32) {
            showUpdateDialog(context, version)
        } else {
            if (isNeedShowLoading) {
                ToastUtils.showShort(context.getString(R.string.current_is_newest_version))
            } else {
                EventBus.getDefault().post(UpdateChecked(""))
            }
        }
    }

    /**
     * Each call builds a new popup and looks up its child views by id, so every view here may be
     * null.
     */
    private fun showUpdateDialog(context: Context, version: AppVersion) {
        updatePopup = UpgradePopup(context)
        val ivClose: TextView? = updatePopup?.d()?.findViewById(R.id.ivClose)
        val circleProgressBar: CircleProgressBar? = updatePopup?.d()?.findViewById(R.id.circleProgressBar)
        updatePopup?.d()?.findViewById<TextView>(R.id.tvUpgradeTitle)?.text = version.versionString+" "+context.getString(R.string.update_content)
        val tvUpgradeContent: TextView? = updatePopup?.d()?.findViewById(R.id.tvUpgradeContent)
        val btnUpgrade: Button? = updatePopup?.d()?.findViewById(R.id.btnUpgrade)

        tvUpgradeContent?.text = version.note
        // For a forced update (force == 1) the close control is hidden but still takes its layout
        // space, so the user can't close the popup this way.
        ivClose?.visibility = if (version.force == 1) View.INVISIBLE else View.VISIBLE
        updatePopup?.n(version.force != 1)
        updatePopup?.j(version.force != 1)
        // Closing posts the same empty UpdateChecked event as the no-update path, so a silent
        // check ends with that event either way.
        ivClose?.setOnClickListener { updatePopup?.b();EventBus.getDefault().post(UpdateChecked("")) }

        btnUpgrade?.setOnClickListener(UpgradeClickListener(btnUpgrade, context, version, tvUpgradeContent, circleProgressBar))
        updatePopup?.o(Gravity.CENTER)
        updatePopup?.n(false)
        updatePopup?.L()
    }

    private fun forbidDismiss(updatePopup: UpgradePopup) {
        updatePopup.o(false)
    }

    /**
     * A positive result means the server's version name is newer than the installed version name.
     */
    private fun isNeedUpdate(context: Context, serverVersion: String): Boolean {
        val localVersion = DeviceUtils.getVersionName(context)
        val result = compareVersion(serverVersion, localVersion)
        return result > 0
    }

    // 1 if version1 is newer, -1 if it is older, 0 if both are equal
    private fun compareVersion(version1: String, version2: String): Int {
        if (version1 == version2) {
            return 0
        }
        // Splits on a literal dot, because the dot is escaped for the regex, and drops trailing
        // empty parts, so "1.2." gives ["1","2"]. A non-numeric part such as "2b" makes parseInt
        // throw NumberFormatException.
        val version1Array = version1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val version2Array = version2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var index = 0
        val minLen = Math.min(version1Array.size, version2Array.size)
        var diff = 0
        // Compares parts pairwise up to the shorter length and stops at the first difference.
        while (index < minLen) {
            diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])
            if (diff != 0) {
                break
            }
            index++
        }
        if (diff == 0) {
            for (i in index until version1Array.size) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1
                }
            }
            for (i in index until version2Array.size) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1
                }
            }
            return 0
        }
        return if (diff > 0) 1 else -1
    }

    /**
     * Always prints the stack trace, and toasts only when the flag is set and the throwable has a
     * message.
     */
    private class ErrorConsumer(private val isNeedToastWrongMsg: Boolean) : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            t.printStackTrace()
            if (isNeedToastWrongMsg) {
                t.message?.run { ToastUtils.showShort(this) }
            }
        }
    }

    /**
     * Keeps no state of its own: the button's current text decides whether a click starts or
     * cancels.
     */
    private class UpgradeClickListener(private val btnUpgrade: Button, private val context: Context, private val version: AppVersion,
                                       private val tvUpgradeContent: TextView?, private val circleProgressBar: CircleProgressBar?) : View.OnClickListener {

        override fun onClick(v: View) {
            // Runs only after the storage permission result. An empty url stops with a toast.
            // Otherwise the content text is swapped for the progress ring, the button is
            // relabelled as cancel, downloadState is set to 1, and the download starts from
            // version.url.
            val permissionRequest = object : PermissionUtil.RequestPermission {
                override fun onRequestPermissionSuccess() {
                    if (version.url.isEmpty()) {
                        ToastUtils.showShort(context.getString(R.string.address_notexit))
                        return
                    }
                    tvUpgradeContent?.visibility = View.GONE
                    circleProgressBar?.visibility = View.VISIBLE
                    btnUpgrade.text = context.getString(R.string.cancel_update)
                    btnUpgrade.setTextColor(ContextCompat.getColor(context, R.color.bgGray))
                    btnUpgrade.setBackgroundResource(R.drawable.shape_stroke_15dp_theme)
                    UpdateServiceEx.downloadState = 1
                    ToastUtils.showShort(context.getString(R.string.downloading))
                    UpdateServiceEx.Builder.create(version.url)
                            .setUpdateProgressListener(object : b {
                                override fun start() {}

                                override fun a(progress: Int) {
                                    // A progress of 0 is ignored, so an early zero report never
                                    // resets the ring.
                                    if (progress > 0) {
                                        circleProgressBar?.progress = progress
                                    }
                                }

                                override fun error() {}

                                override fun a() {
                                    circleProgressBar?.progress = 100
                                }
                            })
                            .build(context)
                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {
                    ToastUtils.showShort(context.getString(R.string.down_fails))
                }

                override fun onRequestPermissionFailure(permissions: List<String>?) {
                    ToastUtils.showShort(context.getString(R.string.download_fail))
                }
            }
            // A label containing either "update now" string means idle, so storage permission is
            // requested. The cast needs the context to be a FragmentActivity, or it throws
            // ClassCastException. Any other label means a download is running, so the else branch
            // cancels it.
            if (btnUpgrade.text.contains(context.getString(R.string.right_nows)) || btnUpgrade.text.contains(context.getString(R.string.update_now))) {
                PermissionUtil.externalStorage(permissionRequest, RxPermissions(context as FragmentActivity), ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler())
            } else {
                // Restores the idle look, so the next click matches the "update now" label again,
                // and sets downloadState back to 0.
                tvUpgradeContent?.visibility = View.VISIBLE
                circleProgressBar?.visibility = View.GONE
                btnUpgrade.setTextColor(ContextCompat.getColor(context, R.color.white))
                btnUpgrade.text = context.getString(R.string.update_now)
                btnUpgrade.setBackgroundResource(R.drawable.btn_publish)
                UpdateServiceEx.downloadState = 0
                UpdateServiceEx()
            }

        }
    }

    /**
     * Built when first read, and the companion reads it as soon as the companion initializes.
     */
    private object SingletonHolder {
        val instance = VersionCheckUtil()
    }

    companion object {

        val instance: VersionCheckUtil = VersionCheckUtil.SingletonHolder.instance

        /**
         * The JVM name is changed because a function named getInstance would clash with the getter
         * generated for the instance property.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }

    /**
     * Uses the defaults, so this check shows no loading and no error toasts.
     */
    fun checkVersion(context: Context, view: IView) = checkVersionUpdate(context, view)


}
