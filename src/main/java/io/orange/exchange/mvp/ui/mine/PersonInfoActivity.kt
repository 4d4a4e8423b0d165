/*
 * Shows a profile screen where the user edits a nickname, a self-introduction and an avatar.
 * setupActivityComponent has to run before initData because it stores the AppComponent and builds
 * the MineApi service that both requests use. initData wires the listeners and fetches the profile
 * to fill the fields. Tapping the avatar opens an album picker whose result comes back through
 * onActivityResult and is kept in avatarFile. The confirm button sends the texts, plus the avatar
 * when one was picked, as a multipart update, and the screen finishes when that call emits.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_person_info.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class PersonInfoActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Set in setupActivityComponent; later used for the error handler of each request and passed
     * to the album picker.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi

    companion object {
        /** 启动页面 */
        fun start(activity: FragmentActivity?) {
            // If activity is null the intent is still built, but the safe call skips
            // startActivity, so no screen opens.
            val intent = Intent(activity, PersonInfoActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        this.requestApi = appComponent.repositoryManager()
            .obtainRetrofitService(MineApi::class.java)
    }

    //不禁止设置系统栏
    override fun isForbidSystemBarSet(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?): Int =
        R.layout.activity_person_info

    override fun initData(savedInstanceState: Bundle?) {
        toolbar_title.text = getString(R.string.person_info)
        // Listeners are attached before the profile request starts; when the response arrives it
        // overwrites the text fields the listeners watch.
        initLanguage()
        requestPersonInfo()
    }

    @SuppressLint("CheckResult")
    private fun initLanguage() {
        // throttleFirst lets at most one change through per 100 ms window, so the warning appears
        // at most once per window once the intro reaches 70 characters. The focus check keeps the
        // setText from the profile load from showing it while the field is unfocused.
        etPersonIntro.textChanges().throttleFirst(100, TimeUnit.MILLISECONDS).subscribe {
            if (it.length >= 70 && etPersonIntro.isFocused) {
                showMessage(getString(R.string.reach_max_size))
            }
        }
        // The 500 ms throttle collapses a burst of taps into one update request.
        btnSure.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            requestUpdateInfo()
        }
        ivAvatar.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            ImageViewUtil.onSelectFromAlbumClick(this, appComponent)
        }
    }

    /**
     * Stays null until an image is picked; requestUpdateInfo uses it to decide whether to send a
     * file part.
     */
    private var avatarFile: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, including a cancelled picker, leaves avatarFile as it was, so an
        // earlier choice is kept.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val selectData: List<LocalMedia> =
                PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is used, through its compressed path.
            avatarFile = File(selectData[0].compressPath)
            ImageViewUtil.loadAvatar(this, ivAvatar, avatarFile!!)
        }
    }

    //获取个人资料
    private fun requestPersonInfo() {
        // The schedulers are bound to this activity, then ResponseDataFunction turns the response
        // into the UserInfo handed to onNext.
        requestApi.getPersonInfo()
            .compose(
                RxUtils.applySchedulers(
                    this
                )
            )
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(personInfo: UserInfo) {
                    // If the icon matches this fixed default address, a bundled image chosen by
                    // the night-version flag is shown instead of loading the address.
                    if (personInfo.icon.equals(
                            "https://static.app.example/static/avatar.png"
                        )
                    ) {
                        if (UserSharedPreferences.getInstance().isNightVersion)
                            ivAvatar.setImageResource(R.mipmap.logined_whitever_new)
                        else
                            ivAvatar.setImageResource(R.mipmap.logindefaut_night)
                    } else {
                        ImageViewUtil.loadAvatar(
                            this@PersonInfoActivity,
                            ivAvatar,
                            personInfo.icon!!
                        )
                    }
                    editNickName.setText(personInfo.nickName)
                    etPersonIntro.setText(personInfo.resume)
                }
            })
    }

    //修改个人资料
    private fun requestUpdateInfo() {
        val nickName = editNickName.text.toString()
        val personIntro = etPersonIntro.text.toString()
        // The two branches differ only in the file part. With an avatar it goes under the form
        // name "files"; without one, null is passed in its place.
        if (avatarFile != null) {
            val requestFile = RequestBody.create("image1/png".toMediaTypeOrNull(), avatarFile!!)
            val fileBody = MultipartBody.Part.createFormData("files", avatarFile?.name, requestFile)
            // The texts are sent as given, so empty fields are sent as empty parts.
            val nickNameBody = nickName.toRequestBody()
            val personIntroBody = personIntro.toRequestBody()
            requestApi.updatePersonInfo(nickNameBody, personIntroBody, fileBody)
                .compose(
                    RxUtils.applySchedulers(
                        this
                    )
                )
                .map(EmptyDataMessageFunction())
                .subscribe(object :
                    ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    // Closing the screen is the only reaction to a successful update; the edited
                    // values are not stored locally.
                    override fun onNext(t: String) {
                        finish()
                    }
                })
        } else {
            val nickNameBody = nickName.toRequestBody()
            val personIntroBody = personIntro.toRequestBody()
            requestApi.updatePersonInfo(nickNameBody, personIntroBody, null)
                .compose(
                    RxUtils.applySchedulers(
                        this
                    )
                )
                .map(EmptyDataMessageFunction())
                .subscribe(object :
                    ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: String) {
                        finish()
                    }
                })
        }
    }

}
