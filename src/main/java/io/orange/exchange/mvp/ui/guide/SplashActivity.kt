/*
 * Shows a splash image and, after a fixed 1700ms delay, routes to the guide on first install or to
 * the main screen otherwise, finishing itself in either case. The delay is held as a disposable
 * that onDestroy disposes, so leaving the screen early cancels the pending navigation. When the
 * stored hide-welcome flag is set, neither screen is started.
 */
package io.orange.exchange.mvp.ui.guide

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.blankj.utilcode.util.SPUtils
import com.flyco.systembar.SystemBarHelper
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.concurrent.TimeUnit

class SplashActivity : BoxExActivity<IPresenter>(), IView {
    private lateinit var appComponent: AppComponent

    private var countdownDisposable: Disposable? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start and makes the status bar transparent over the splash image.
        SystemBarHelper.immersiveStatusBar(this, 0f);
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        intent?.let {
            if (Intent.ACTION_VIEW == intent?.action) {
                val uri: Uri = intent?.data ?: return@let
                uri.toString()
            }
        }
        loadSplashImage()
    }

    private fun loadSplashImage() {
        ImageViewUtil.loadImage(this, ivSplash, R.mipmap.splash_orange)
        delayOneSecondThenTurnToMain()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
        // Disposing before the delay ends stops doOnComplete from running, so no activity is
        // started from a destroyed splash.
        countdownDisposable?.dispose()
        countdownDisposable = null
        super.onDestroy()
    }

    private fun delayOneSecondThenTurnToMain() {
        // An empty Observable emits no items, so delay only postpones its completion by 1700ms,
        // and doOnComplete carries the navigation.
        countdownDisposable = io.reactivex.Observable.empty<Any>().delay(1700, TimeUnit.MILLISECONDS)
                .doOnComplete {
                    if (!UserSharedPreferences.instance.isHideWelcome) {
                        // A missing is_first_install key counts as a first install; this class
                        // only reads the key and never writes it.
                        val firstInstall = SPUtils.getInstance().getBoolean("is_first_install", true)
                        if (firstInstall) {
                            startActivity(GuideActivity.createIntent(this))
                            finish()
                        } else {
                            val intent = Intent(this@SplashActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }

                    }
                }
                .subscribe()
    }

}
