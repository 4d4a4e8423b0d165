/*
 * Runs a two-step identity verification screen. The launch extras decide whether the form can be
 * edited. The first step collects a name and an ID number, and the second step collects three
 * photos before uploading everything as multipart form data. The nationality list is fetched once
 * at start and fills both the country picker and the countryId sent with the upload. The photo
 * slots share curClickPosition: a tap on a slot sets it before the gallery opens, and
 * onActivityResult reads it to store the chosen file in mFileMap. After a successful upload the
 * profile is reloaded, a CertifySuccess event is posted and the screen closes.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.PermissionUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.callback.DialogListener
import io.orange.exchange.callback.ValueListener
import io.orange.exchange.customview.ItemsPopup
import io.orange.exchange.mvp.entity.CertifySuccess
import io.orange.exchange.mvp.entity.response.NationalNew
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.enums.IdCardType
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cerifycation.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.simple.eventbus.EventBus
import java.io.File
import java.util.concurrent.TimeUnit

/**
 *实名认证
 */
class CerifycationActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        /**
         * Packs the caller's verification state and any saved details into extras that initData
         * reads back under the same keys. With a null activity the Intent is still built, but
         * nothing is started.
         */
        fun start(activity: FragmentActivity?, state: Int, realName: String?, realNameId: String?, failReason: String?, idCardType: String?, national: String?) {
            val intent = Intent(activity, CerifycationActivity::class.java)
            intent.putExtra("realNameState",state)
            intent.putExtra("realName",realName)
            intent.putExtra("realNameId",realNameId)
            intent.putExtra("failReason",failReason)
            intent.putExtra("idCardType",idCardType)
            intent.putExtra("national",national)
            activity?.startActivity(intent)
        }
    }

    /**
     * Locale code read in initData. Null, empty or "zh" selects the Chinese artwork and wording,
     * and any other value selects the English set; onActivityResult and showIdTypePopup apply the
     * same test.
     */
    private var curSpLanguage: String? = null

    private lateinit var appComponent: AppComponent
    /**
     * Retrofit service behind the nationality list, the upload and the profile reload. It is
     * assigned in setupActivityComponent, which must run before initData starts any request.
     */
    private lateinit var requestApi: MineApi

    /**
     * Photo slot that the pending gallery pick belongs to: 0 front, 1 reverse, 2 hand-held. These
     * match the keys of mFileMap and the order the files are uploaded in.
     */
    private var curClickPosition = 0
    /**
     * Nationality id sent with the upload. It stays 0 until the list response contains a matching
     * entry or the user picks a country from the popup.
     */
    private var countryId = 0

    /**
     * Filled together in requestNationalData, so the name at index i belongs to the entity at
     * index i. showNationalsPopup relies on this to turn a picked position into an id.
     */
    private var mCountryList = ArrayList<NationalNew>()
    private var mCountryNameList = ArrayList<String>()
    //照片
    private var mFileMap = HashMap<Int, File>()

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Builds the MineApi service from the repository manager of the injected component.
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    /**
     * Layout id returned to the base activity; the synthetic view properties used below refer to
     * views in this layout.
     */
    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_cerifycation

    /**
     * The click subscriptions below return Disposables that are not kept; the annotation silences
     * the lint check about ignoring them.
     */
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        //夜间模式
        if (UserSharedPreferences.get().isNightVersion()) llRealName.setBackgroundColor(resources.getColor(R.color.black1_night))
        else llRealName.setBackgroundColor(resources.getColor(R.color.black1))
        //多语言
        curSpLanguage = SharedPrefUtils.getString("locale_language")
        // Initial artwork before any ID type is chosen. In the Chinese or unset locale the title
        // and hand prompt use the passport images, while the three slot backgrounds use the
        // ID-card images.
        if (curSpLanguage.isNullOrEmpty() || curSpLanguage == "zh") {
            ivIDTitle.setImageResource(R.mipmap.upload_passport)
            llFront.setBackgroundResource(R.mipmap.bg_front)
            llReverse.setBackgroundResource(R.mipmap.id_bg_reverse)
            ivHandTitle.setImageResource(R.mipmap.id_hand_title_passport)
            llHand.setBackgroundResource(R.mipmap.id_bg1)
        } else {
            ivIDTitle.setImageResource(R.mipmap.upload_photo_english)
            llFront.setBackgroundResource(R.mipmap.bg_front_english)
            llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_english)
            ivHandTitle.setImageResource(R.mipmap.id_hand_title_english)
            llHand.setBackgroundResource(R.mipmap.id_bg1_english)
        }
        // 刷新用户信息
        UserManager.get().refresh()
        //添加多语言配置
        initLanguage()

        toolbar_title.text = getString(R.string.real_name_certify)

        // The spec hint starts with the front-face wording and is rewritten each time the ID type
        // popup picks a type.
        tvSpec.text = getString(R.string.upload_id_spec,getString(R.string.front_face))

        // -1 is the default when no state extra was passed. That value, like any value other than
        // 0, 1 or 2, falls into the final else branch, which hides the reminder and the photo
        // panel but keeps the dropdown arrows.
        val realNameState = intent.getIntExtra("realNameState",-1)
        val realName = intent.getStringExtra("realName")
        val realNameId = intent.getStringExtra("realNameId")
        val failReason = intent.getStringExtra("failReason")
        val idCardType = intent.getStringExtra("idCardType")
        val country = intent.getStringExtra("national")

        // Shown exactly as passed. Later code compares this text with localized string resources
        // to choose toast wording and the idType sent with the upload.
        tvID.text = idCardType
        // Starts the asynchronous nationality fetch. Its result arrives after this method returns
        // and then fills tvCountry and the picker lists.
        requestNationalData()

        // State 2 only displays the saved name, number and country. The button is invisible and
        // disabled, the fields cannot take focus by touch, and the dropdown arrows are removed.
        if (realNameState == 2) {
            btnNext.visibility = View.INVISIBLE
            btnNext.text = getString(R.string.had_real_name)
            btnNext.isEnabled = false
            etRealName.setText(realName)
            etIdNum.setText(realNameId)
            tvCountry.text = country
            llRemind.visibility = View.GONE
            llRealName.visibility = View.GONE
            etRealName.isFocusableInTouchMode = false
            etIdNum.isFocusableInTouchMode = false
            TextViewUtils.setDrawableRightClick(tvID,0)
            TextViewUtils.setDrawableRightClick(tvCountry,0)
        } else if (realNameState == 1) {
            btnNext.text = getString(R.string.reviewing)
            btnNext.isEnabled = false
            llRemind.visibility = View.GONE
            llRealName.visibility = View.GONE
            etRealName.isFocusableInTouchMode = false
            etIdNum.isFocusableInTouchMode = false
            TextViewUtils.setDrawableRightClick(tvID,0)
            TextViewUtils.setDrawableRightClick(tvCountry,0)
        } else if (realNameState == 0) {
            unRealNameStatus()
            TextViewUtils.setDrawableRightClick(tvID,R.mipmap.arrow_down_whiteo)
            TextViewUtils.setDrawableRightClick(tvCountry,R.mipmap.arrow_down_whiteo)
        } else {
            llRemind.visibility = View.GONE
            llRealName.visibility = View.GONE
            TextViewUtils.setDrawableRightClick(tvID,R.mipmap.arrow_down_whiteo)
            TextViewUtils.setDrawableRightClick(tvCountry,R.mipmap.arrow_down_whiteo)
        }

        // Every click stream below keeps only the first tap in each 500 ms window, so a quick
        // double tap runs its handler once. The back arrow closes the screen from the first step
        // or in states 1 and 2; from the photo step it returns to the first step instead.
        ivNavigation.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (llUnRealName.visibility == View.VISIBLE) {
                        finish()
                    } else if (realNameState == 1 || realNameState == 2){
                        finish()
                    } else {
                        llUnRealName.visibility = View.VISIBLE
                        llRealName.visibility = View.GONE
                    }
                }

        btnNext.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    // The ID number is checked before the name, so when both are empty only the
                    // ID-number toast appears. Passing both checks only swaps panels and hides the
                    // keyboard; nothing is sent yet.
                    val realName = etRealName.text.toString()
                    val idNum = etIdNum.text.toString()
                    if (idNum.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.please_input_id_card_num))
                        return@subscribe
                    }
                    if (realName.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.please_input_real_name))
                        return@subscribe
                    }
                    llUnRealName.visibility = View.GONE
                    llRealName.visibility = View.VISIBLE
                    KeyboardUtils.hideSoftInput(etIdNum)
                    KeyboardUtils.hideSoftInput(etRealName)
                }

        btnSubmit.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Slots are checked in order 0, 1, 2, and the first empty one stops the submit
                    // with its own toast. For the first two slots, the wording depends on whether
                    // tvID currently shows the id_card string.
                    if (mFileMap[0] == null) {
                        when (tvID.text.toString()) {
                            getString(R.string.id_card) -> {
                                ToastUtils.showShort(getString(R.string.please_input_front_photo))
                            }
                            else -> {
                                ToastUtils.showShort(getString(R.string.please_input_passport_front))
                            }
                        }
                        return@subscribe
                    }
                    if (mFileMap[1] == null) {
                        when (tvID.text.toString()) {
                            getString(R.string.id_card) -> {
                                ToastUtils.showShort(getString(R.string.please_input_back_id_card))
                            }
                            else -> {
                                ToastUtils.showShort(getString(R.string.please_input_passport_info))
                            }
                        }
                        return@subscribe
                    }
                    if (mFileMap[2] == null) {
                        ToastUtils.showShort(getString(R.string.please_input_hand_photo))
                        return@subscribe
                    }
                    // Reached only when all three slots hold a file, which the non-null assertions
                    // in requestRealName depend on.
                    requestRealName()
                }

        llFront.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Each slot records its index before opening the gallery, so the picked image
                    // is stored under that index.
                    curClickPosition = 0
                    onSelectFromAlbumClick()
                }

        llReverse.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    curClickPosition = 1
                    onSelectFromAlbumClick()
                }

        llHand.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    curClickPosition = 2
                    onSelectFromAlbumClick()
                }

        tvID.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    // The ID type and country pickers open only while the state is neither 1 nor
                    // 2. Both keyboards are hidden before the popup is shown.
                    if (realNameState != 2 && realNameState != 1) {
                        KeyboardUtils.hideSoftInput(etRealName)
                        KeyboardUtils.hideSoftInput(etIdNum)
                        showIdTypePopup()
                    }
                }

        tvCountry.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (realNameState != 2 && realNameState != 1) {
                        KeyboardUtils.hideSoftInput(etRealName)
                        KeyboardUtils.hideSoftInput(etIdNum)
                        showNationalsPopup()
                    }
                }
    }

    /**
     * Shows the reminder and the name/ID panel with the photo panel hidden, and makes both text
     * fields editable by touch again.
     */
    private fun unRealNameStatus() {
        btnNext.text = getString(R.string.next_step)
        btnNext.isEnabled = true
        llRemind.visibility = View.VISIBLE
        llUnRealName.visibility = View.VISIBLE
        llRealName.visibility = View.GONE
        btnNext.isEnabled = true
        etRealName.isFocusableInTouchMode = true
        etIdNum.isFocusableInTouchMode = true
    }

    private fun requestNationalData() {
        // Reads the same preference key as curSpLanguage, so the list names follow the same locale
        // test.
        val spLanguage = SharedPrefUtils.getString("locale_language")
        // Calls getNationals with an empty string. applySchedulers sets threading bound to this
        // view, and ResponseDataFunction turns the response into the List<NationalNew> handed to
        // onNext.
        requestApi
                .getNationals("")
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<List<NationalNew>>(appComponent.rxErrorHandler()){
                    override fun onNext(t: List<NationalNew>) {
                        // An empty list leaves tvCountry, both lists and countryId unchanged.
                        if (t.isEmpty()) return
                        // The displayed country defaults to entry 0, whichever entry later sets
                        // countryId.
                        if (spLanguage.isNullOrEmpty() || spLanguage == "zh") tvCountry.text = t[0].nationality
                        else tvCountry.text = t[0].internalName
                        // Items are appended to lists that only this callback fills, keeping the
                        // two lists index-aligned.
                        t.forEach {
                            mCountryList.add(it)
                            if (spLanguage.isNullOrEmpty() || spLanguage == "zh") mCountryNameList.add(it.nationality)
                            else mCountryNameList.add(it.internalName)
                            // countryId takes the id of the last entry whose shortName is CH or
                            // whose nationality contains the main_land string. For example, if the
                            // entries at positions 2 and 5 both match, position 5 wins.
                            if (it.shortName == "CH" || it.nationality.contains(getString(R.string.main_land))) {
                                countryId = it.id.toInt()
                            }
                        }
                    }
                })
    }

    /**
     * Builds the parts file1, file2 and file3 from slots 0, 1 and 2, then sends them in that order
     * alongside text parts: country id, name, an empty field, ID number and ID type.
     */
    private fun requestRealName() {
        val realName = etRealName.text.toString()
        val idNum = etIdNum.text.toString()
        val requestFileMap = HashMap<String,MultipartBody.Part>()
        val requestFileList = ArrayList<MultipartBody.Part>()
        // The !! assertions rely on btnSubmit having found all three slots filled.
        val requestFile1 = RequestBody.create("image1/png".toMediaTypeOrNull(), mFileMap[0]!!)
        val requestFile2 = RequestBody.create("image2/png".toMediaTypeOrNull(), mFileMap[1]!!)
        val requestFile3 = RequestBody.create("image3/png".toMediaTypeOrNull(), mFileMap[2]!!)
        val body1 = MultipartBody.Part.createFormData("file1", mFileMap[0]?.name, requestFile1)
        val body2 = MultipartBody.Part.createFormData("file2", mFileMap[1]?.name, requestFile2)
        val body3 = MultipartBody.Part.createFormData("file3", mFileMap[2]?.name, requestFile3)
        requestFileMap["p1"] = body1
        requestFileMap["p2"] = body2
        requestFileMap["p3"] = body3
        requestFileList.add(body1)
        requestFileList.add(body2)
        requestFileList.add(body3)
        // Maps the displayed label to a type: the ID_card string gives ID_CARD, passport gives
        // PASSPORT, and any other text, such as an extra that matches neither, gives OTHER_CARD.
        val idType = when (tvID.text.toString()) {
            getString(R.string.ID_card) -> IdCardType.ID_CARD.toInt()
            getString(R.string.passport) -> IdCardType.PASSPORT.toInt()
            else -> IdCardType.OTHER_CARD.toInt()
        }
        // Each text field is sent with toRequestBody(null), so no content type is set on those
        // parts.
        requestApi
                .realNameAuth(countryId.toString().toRequestBody(null),
                        realName.toRequestBody(null),
                        "".toRequestBody(null),
                        idNum.toRequestBody(null),
                        idType.toString().toRequestBody(null),
                        requestFileList)
                .compose(RxUtils.applySchedulers(this))
                .map(EmptyDataMessageFunction())
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()){
                    // Only onNext acts on the result. Failures go to the shared rxErrorHandler,
                    // and the screen stays open with its photos kept.
                    override fun onNext(t: String) {
                       requestUserInfo()
                    }
                })
    }

    private fun requestUserInfo() {
        // Sets threading explicitly instead of using applySchedulers. On success it stores the
        // profile, posts CertifySuccess with an empty string on the default EventBus and closes
        // the screen.
        requestApi.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: UserInfo) {
                        UserManager.get().setUserInfo(t)
                        EventBus.getDefault().post(CertifySuccess(""))
                        finish()
                    }
                })
    }

    /**
     * Requests external storage permission through RxPermissions and opens the gallery only when
     * it is granted. A denial, including never-ask-again, does nothing, so the slot keeps its
     * previous state.
     */
    private fun onSelectFromAlbumClick() {
        val permissions = RxPermissions(this)
        PermissionUtil.externalStorage(object : PermissionUtil.RequestPermission {

            override fun onRequestPermissionSuccess() {
                //打开图片选择器
                PictureSelector.create(this@CerifycationActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .imageFormat(".png")
                        // 最大图片选择数量
                        .maxSelectNum(1)
                        // 单选 or 多选
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(1)
            }

            override fun onRequestPermissionFailure(permissions: List<String>?) {}

            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {}

        }, permissions,appComponent.rxErrorHandler())
    }

    /**
     * Only RESULT_OK with request code 1 is handled. A cancelled pick leaves every slot and its
     * stored file as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // 图片选择结果回调
                    val selectData = PictureSelector.obtainMultipleResult(data)
                    // maxSelectNum(1) makes the first entry the single chosen image.
                    val compressPath = selectData[0].compressPath
                    val imageFile = File(compressPath)
                    // The inverse of the Chinese-or-unset test used elsewhere, so it picks the
                    // English "uploaded" background.
                    val isEnglish = !curSpLanguage.isNullOrEmpty() && curSpLanguage != "zh"
                    when (curClickPosition) {
                        (0) -> {
                            ivFront.setImageBitmap(ImageUtils.getBitmap(imageFile))
                            if (isEnglish) llFront.setBackgroundResource(R.mipmap.had_uploaded_english)
                            else llFront.setBackgroundResource(R.mipmap.had_uploaded)
                        }
                        (1) -> {
                            ivReverse.setImageBitmap(ImageUtils.getBitmap(imageFile))
                            if (isEnglish) llReverse.setBackgroundResource(R.mipmap.had_uploaded_english)
                            else llReverse.setBackgroundResource(R.mipmap.had_uploaded)
                        }
                        (2) -> {
                            ivHand.setImageBitmap(ImageUtils.getBitmap(imageFile))
                            if (isEnglish) llHand.setBackgroundResource(R.mipmap.had_uploaded_english)
                            else llHand.setBackgroundResource(R.mipmap.had_uploaded)
                        }
                    }
                    // Stores or replaces the file under the slot index; a second pick for the same
                    // slot overwrites the earlier file.
                    mFileMap[curClickPosition] = imageFile
                }
            }
        }
    }

    private fun showIdTypePopup() {
        // onConfirm selects the ID card label and artwork, and onCancel selects the passport ones.
        // Both reset the three preview images and the spec hint but leave mFileMap untouched, so
        // files picked earlier are still submitted.
        val quickPopup = StorageTypePopupOld(this@CerifycationActivity, object : DialogListener {
            override fun onDismiss() {

            }

            override fun onConfirm() {
                tvID.text = getString(R.string.ID_card)
                // Chinese or unset locale uses the ID-card title and hand prompt here, unlike the
                // passport-style defaults set in initData.
                if (curSpLanguage.isNullOrEmpty() || curSpLanguage == "zh") {
                    ivIDTitle.setImageResource(R.mipmap.upload_photo)
                    llFront.setBackgroundResource(R.mipmap.bg_front)
                    llReverse.setBackgroundResource(R.mipmap.id_bg_reverse)
                    ivHandTitle.setImageResource(R.mipmap.id_hand_title)
                    llHand.setBackgroundResource(R.mipmap.id_bg1)
                } else {
                    ivIDTitle.setImageResource(R.mipmap.upload_photo_english)
                    llFront.setBackgroundResource(R.mipmap.bg_front_english)
                    llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_english)
                    ivHandTitle.setImageResource(R.mipmap.id_hand_title_english)
                    llHand.setBackgroundResource(R.mipmap.id_bg1_english)
                }
                ivFront.setImageResource(R.mipmap.id1)
                ivReverse.setImageResource(R.mipmap.id_reverse)
                ivHand.setImageResource(R.mipmap.id_hand)

                tvSpec.text = getString(R.string.upload_id_spec,getString(R.string.front_face))
            }

            override fun onCancel() {
                tvID.text = getString(R.string.passport)
                if (curSpLanguage.isNullOrEmpty() || curSpLanguage == "zh") {
                    ivIDTitle.setImageResource(R.mipmap.upload_passport)
                    llFront.setBackgroundResource(R.mipmap.ic_llll)
                    llReverse.setBackgroundResource(R.mipmap.ic_passportbg)
                    ivHandTitle.setImageResource(R.mipmap.id_hand_title_passport)
                    llHand.setBackgroundResource(R.mipmap.id_bg1)
                } else {
                    ivIDTitle.setImageResource(R.mipmap.upload_passport_english)
                    llFront.setBackgroundResource(R.mipmap.ic_llll)
                    llReverse.setBackgroundResource(R.mipmap.ic_passportbg)
                    ivHandTitle.setImageResource(R.mipmap.id_hand_title_passport_english)
                    llHand.setBackgroundResource(R.mipmap.id_bg1)
                }

                ivFront.setImageResource(R.mipmap.id1_passport)
                ivReverse.setImageResource(R.mipmap.id_reverse_passport)
                ivHand.setImageResource(R.mipmap.id_hand_passport)

                tvSpec.text = getString(R.string.upload_id_spec,getString(R.string.passport))
            }

        })
        quickPopup.setFirstText(getString(R.string.ID_card))
        quickPopup.setSecondText(getString(R.string.passport))
        quickPopup.o(Gravity.BOTTOM)
        quickPopup.L()
    }

    private fun showNationalsPopup() {
        // Popup items come from mCountryNameList.
        val quickPopup = ItemsPopup(this@CerifycationActivity, object : ValueListener {

            override fun onChange(value: String, position: Int) {
                tvCountry.text = value
                // position indexes mCountryList, which lines up with the names because
                // requestNationalData fills both lists in the same order.
                countryId = mCountryList[position].id.toInt()
            }

        })
        quickPopup.setItems(mCountryNameList)
        quickPopup.o(Gravity.BOTTOM)
        quickPopup.L()
    }

}
