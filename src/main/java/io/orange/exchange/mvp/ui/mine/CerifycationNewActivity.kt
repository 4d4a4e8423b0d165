/*
 * Drives a staged identity check screen: initData reads the verification state from the launching
 * intent, locks or unlocks input to match it, loads the country list and wires throttled click
 * handlers. When the country text matches the mainland test, the entered name and ID number go
 * straight to submitRealName with no images. For any other country the form is checked and the
 * screen switches to an image upload section. The three images are picked one at a time through
 * the gallery, kept in mFileMap under slots 0, 1 and 2, and sent together when btnSubmit is
 * pressed. countryId, curClickPosition, mFileMap and the card type text in tvIDTypeKyc11 are state
 * shared between the click handlers, onActivityResult and the two submit methods, and back()
 * leaves the upload section before it closes the screen.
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
import io.orange.exchange.mvp.entity.KycthreeSubSuc
import io.orange.exchange.mvp.entity.response.NationalNew
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MessageTranslator
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.PictureGlideEngine
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_cerifycation_new.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.simple.eventbus.EventBus

class CerifycationNewActivity : BoxExActivity<IPresenter>(), IView {
    /**
     * Both are lateinit and are set only in setupActivityComponent; reading either before that
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * Slot the next gallery result is stored under: 0 is front, 1 is reverse and 2 is the
     * hand-held photo. The three image click handlers set it just before the picker opens.
     */
    private var curClickPosition = 0
    /**
     * Stays "tw" unless initData switches it to "zh"; requestNationalData and showIdTypePopup pick
     * names and images by it.
     */
    private var curSpLanguage = "tw"
    /**
     * mCountryList and mCountryNameList are appended in the same loop, so index i in one matches
     * index i in the other, which showNationalsPopup relies on.
     */
    private var mCountryList = ArrayList<NationalNew>()
    private var mCountryNameList = ArrayList<String>()
    /**
     * Picked image files keyed by slot 0, 1 and 2. btnSubmit refuses to submit until all three
     * keys hold a file, and a new pick for a slot replaces the old file.
     */
    private var mFileMap = HashMap<Int, File>()
    /**
     * Sent as the country field of submitRealName; it stays 1 unless the country list or an area
     * selection result sets it.
     */
    private var countryId = 1

    /**
     * Stores the component and builds the MineApi Retrofit service from its repository manager;
     * every request on this screen goes through requestApi.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }


    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_cerifycation_new
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        FontUtils.setDinMedium(findViewById(R.id.etIdNum), this)
        toolbar_title.text=getString(R.string.kyc1basic)
        // curSpLanguage becomes "zh" only when the title neither equals this literal nor contains
        // "certification"; if either is true it stays "tw".
        if(toolbar_title.text.toString()!="KYC.1 基礎認證"){
            if(toolbar_title.text.toString().indexOf("certification")<0){
            curSpLanguage = "zh"
            }
        }

        // Sets the default ID card sample images for night or day mode; showUploadImageStatus and
        // showIdTypePopup later replace them according to card type.
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            ivIDTitle.setImageResource(R.mipmap.upload_photo)
            llFront.setBackgroundResource(R.mipmap.bg_front_night)
            llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_night)
            ivHandTitle.setImageResource(R.mipmap.id_hand_title)
            llHand.setBackgroundResource(R.mipmap.id_bg1_night)
        }else{
            ivIDTitle.setImageResource(R.mipmap.upload_id_english)
            llFront.setBackgroundResource(R.mipmap.bg_front)
            llReverse.setBackgroundResource(R.mipmap.id_bg_reverse)
            ivHandTitle.setImageResource(R.mipmap.upload_id_english1)
            llHand.setBackgroundResource(R.mipmap.id_bg1)
        }

        UserManager.getInstance().refresh()
        setStatusBar()
        tvSpec.text = getString(R.string.upload_id_spec, getString(R.string.front_face))

        // Extras are written by start() under the same keys; a missing realNameState reads as -1
        // and falls into the last else branch below.
        val realNameState = intent.getIntExtra("realNameState", -1)
        val realName = intent.getStringExtra("realName")
        val realNameId = intent.getStringExtra("realNameId")
        intent.getStringExtra("failReason")
        val idCardType = intent.getStringExtra("idCardType")
        val national = intent.getStringExtra("national")
        tvID.text=idCardType
        // The request runs asynchronously. When it returns a non-empty list, it sets tvCountry and
        // countryId whichever state branch was taken below.
        requestNationalData()
        // State 2: the button is hidden and disabled, the saved name, ID number and country are
        // shown, and both text fields stop taking touch focus.
        if (realNameState == 2) {//已认证
            btnNext.visibility = View.INVISIBLE
            btnNext.text = getString(R.string.had_real_name)
            btnNext.isEnabled = false

            etRealName.setText(realName)
            etIdNum.setText(realNameId)
            tvCountry.text = national
            llRealName.visibility = View.GONE
            etRealName.isFocusableInTouchMode = false
            etIdNum.isFocusableInTouchMode = false

        } else if (realNameState == 1) {// 审核中
            // State 1 keeps the button visible but disabled, with the reviewing label; no saved
            // values are filled in.
            btnNext.text = getString(R.string.reviewing)
            btnNext.isEnabled = false
            llRealName.visibility = View.GONE
            etRealName.isFocusableInTouchMode = false
            etIdNum.isFocusableInTouchMode = false
        } else if (realNameState == 0) {// 审核失败或未认证
            // State 0 only re-enables btnNext; the form stays editable.
            unRealNameStatus()
        } else {
            // Any other value, including the -1 default, only hides the upload section.
            llRealName.visibility = View.GONE
        }

        // Every click stream here uses throttleFirst(500 ms): the first click passes and further
        // clicks within the next 500 ms are dropped, so a double tap does not fire a handler
        // twice.
        ivNavigation.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            back()
        }

        btnNext.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Mainland test: the country text contains the main_land string, or contains "china"
            // in any case, such as "China" or "CHINA". requestRealName repeats the same test.
            if (tvCountry.text.toString()
                    .contains(getString(R.string.main_land)) || tvCountry.text.toString()
                    .contains("china", true)
            ) {
                // The mainland path needs both a name and an ID number; it submits straight away
                // with no image parts.
                val realName = etRealName.text.toString()
                val idNum = etIdNum.text.toString()
                if (realName.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_real_name))
                    return@subscribe
                }
                if (idNum.isEmpty()) {
                    ToastUtils.showShort(getString(R.string.please_input_id_card_num))
                    return@subscribe
                }
                requestRealName()
                KeyboardUtils.hideSoftInput(etIdNum)
                KeyboardUtils.hideSoftInput(etRealName)

            } else {
                // For other countries, card type, ID number and given name must be non-empty,
                // checked in that order; the surname may be empty. Passing moves to the image
                // upload section instead of submitting.
                val type = tvIDTypeKyc11.getText()
                val idcard = etIdNum!!.text.toString()
                val uname = etRealNameKyc11.text.toString()
                val unameSec = etSurnameKyc11.text.toString()
                if (type.isEmpty()) {
                    showMessage(getString(R.string.chck_cardtype))
                    return@subscribe;
                }
                if (idcard.isEmpty()) {
                    showMessage(getString(R.string.enter_cardno))
                    return@subscribe;
                }

                if (uname.isEmpty()) {
                    showMessage(getString(R.string.enter_youname))
                    return@subscribe;
                }
                showUploadImageStatus()
                KeyboardUtils.hideSoftInput(etIdNum)
                KeyboardUtils.hideSoftInput(etRealName)
                KeyboardUtils.hideSoftInput(etIdNum)
                KeyboardUtils.hideSoftInput(etRealName)
            }
        }

        btnSubmit.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Slots are checked in the order front, reverse, hand, so only the first missing one
            // is reported. For the first two, the wording depends on whether tvID shows the
            // id_card string.
            if (mFileMap[0] == null) {
                if (tvID.text.toString() == getString(R.string.id_card)) {
                    ToastUtils.showShort(getString(R.string.please_input_front_photo))
                } else {
                    ToastUtils.showShort(getString(R.string.please_input_passport_front))
                }
                return@subscribe
            } else if (mFileMap[1] == null) {
                if (tvID.text.toString() == getString(R.string.id_card)) {
                    ToastUtils.showShort(getString(R.string.please_input_back_id_card))
                } else {
                    ToastUtils.showShort(getString(R.string.please_input_passport_info))
                }
                return@subscribe
            } else if (mFileMap[2] == null) {
                ToastUtils.showShort(getString(R.string.please_input_hand_photo))
                return@subscribe
            }

            // Reached only when all three slots hold a file, which requestRealNameMainland needs
            // because it dereferences each slot with !!.
            requestRealNameMainland()
        }
        // Each upload area records its slot before opening the picker; onActivityResult stores the
        // picked file under curClickPosition, so the slot has to be set first.
        llFront.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            curClickPosition = 0
            onSelectFromAlbumClick()
        }
        llReverse.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            curClickPosition = 1
            onSelectFromAlbumClick()
        }
        llHand.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            curClickPosition = 2
            onSelectFromAlbumClick()
        }
        // Card type and country cannot be changed once the state is verified (2) or under review
        // (1).
        tvID.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (realNameState == 2 || realNameState == 1) {
                return@subscribe
            }
            KeyboardUtils.hideSoftInput(etRealName)
            KeyboardUtils.hideSoftInput(etIdNum)
            showIdTypePopup()
        }
        // Same state guard as tvID. An area result is applied in onActivityResult's 1005 branch,
        // which updates tvCountry, countryId and the field layout.
        tvCountry.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (realNameState == 2 || realNameState == 1) {
                return@subscribe
            }
            SelectedAreaCodeActivity.start(this, false)
        }

        // The Kyc1 section opens the same area screen and card type popup as the main form, hiding
        // the keyboard from its three fields first.
        tvCountryKyc1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            KeyboardUtils.hideSoftInput(etRealNameKyc1)
            KeyboardUtils.hideSoftInput(tvIDNumKyc1)
            KeyboardUtils.hideSoftInput(etSurnameKyc1)
            SelectedAreaCodeActivity.start(this, false)
        }

        tvIDTypeKyc11.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            KeyboardUtils.hideSoftInput(etRealNameKyc1)
            KeyboardUtils.hideSoftInput(tvIDNumKyc1)
            KeyboardUtils.hideSoftInput(etSurnameKyc1)
            showIdTypePopup()
        }

        // This is the same check as the non-mainland branch of btnNext, but it reads the Kyc1
        // fields and the card type that tvIDTypeKyc11 picks. An empty value stops at the first
        // failing field; the values that pass are handed on to the fields the submit reads.
        btnNextKyc1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            val type = tvIDTypeKyc11.getText()
            val idcard = tvIDNumKyc1!!.text.toString()
            val uname = etRealNameKyc1.text.toString()
            val unameSec = etSurnameKyc1.text.toString()
            if (type.isEmpty()) {
                val lang = getString(R.string.check_cardtype)
                showMessage(lang)
                return@subscribe;
            }
            if (idcard.isEmpty()) {
                val lang = getString(R.string.press_cardno)
                showMessage(lang)
                return@subscribe;
            }

            if (uname.isEmpty()) {
                val lang = getString(R.string.pressyou_name)
                showMessage(lang)
                return@subscribe;
            }
            etRealNameKyc11.setText(uname)
            etSurnameKyc11.setText(unameSec)
            etIdNum.setText(idcard)
            showUploadImageStatus()
            KeyboardUtils.hideSoftInput(etIdNum)
            KeyboardUtils.hideSoftInput(etRealName)

        }
    }

    /**
     * Submits name, surname, ID number, card type and countryId with an empty file list; on
     * success it reloads the user info before leaving. When the mainland test is true, name and
     * number come from etRealName and etIdNum and the surname is sent as an empty body.
     */
    private fun requestRealName() {
        val count = tvCountry.text.toString()
        val realName: String
        val idNum: String
        var surname = ""
        if (count.contains(getString(R.string.main_land)) || tvCountry.text.toString()
                .contains("china", true)
        ) {
            realName = etRealName.text.toString()
            idNum = etIdNum.text.toString()
        } else {
            realName = etRealNameKyc11.text.toString()
            surname = etSurnameKyc11.text.toString()
            idNum = etIdNum.text.toString()
        }
        val list = ArrayList<MultipartBody.Part>()
        // Card type code from the displayed type: the ID_card text gives "0" and the passport text
        // gives "1". Anything else, including an empty field, gives "2".
        val typestr= if(tvIDTypeKyc11.text.toString() == getString(R.string.ID_card)){
            "0"
        }else if(tvIDTypeKyc11.text.toString() == getString(R.string.passport)){
            "1"
        }else{
            "2"
        }
        // The mainland test overrides that code with "0"; for example, a passport choice with
        // country "China" still sends "0".
        val type = if (tvCountry.text.toString()
                .contains(getString(R.string.main_land)) || tvCountry.text.toString()
                .contains("china", true)
        ) {
            "0"
        } else {
            typestr
        }
        // list is empty here, so the request carries no image parts.
        val observable = requestApi.submitRealName(countryId.toString().toRequestBody(), realName.toRequestBody(), surname.toRequestBody(), idNum.toRequestBody(), type.toRequestBody(), list)
            .compose(RxUtils.transform(this))
            .map(EmptyDataMessageFunction())
        val errorHandler = appComponent.rxErrorHandler()
        observable.subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
            override fun onNext(t: String) {
                // The next screen opens only after the user info reload succeeds. If the reload
                // fails, the error goes to the error handler and this screen stays open, although
                // the data has already been submitted.
                val observable = requestApi.getUserInfo()
                    .compose(RxUtils.transform(this@CerifycationNewActivity, true))
                    .map(ResponseDataFunction())
                observable.subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(userInfo: UserInfo) {
                        UserManager.getInstance().setUserInfo(userInfo)
                        // Order on success: store the new user info, post KycthreeSubSuc(11),
                        // start KYCOneSucActivity, then finish.
                        EventBus.getDefault().post(KycthreeSubSuc(11))
                        KYCOneSucActivity.start(this@CerifycationNewActivity);

                        finish()
                    }
                })
            }
        })
    }

    /**
     * Swaps the form sections for the upload section. The three sample images are chosen by night
     * mode and by whether tvIDTypeKyc11 equals the ID_card string; any other value, such as
     * passport or empty, uses the _en variants.
     */
    private fun showUploadImageStatus() {
        llUnRealName.visibility = View.GONE
        llKyc1.visibility = View.GONE
        llRealName.visibility = View.VISIBLE
        //白天黑夜模式
        if(UserSharedPreferences.getInstance().isNightVersion()){
            if(tvIDTypeKyc11.text.toString() == getString(R.string.ID_card)) {
                ivIDTitle.setImageResource(R.mipmap.upload_photo)
                llFront.setBackgroundResource(R.mipmap.bg_front_night)
                llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_night)
                ivHandTitle.setImageResource(R.mipmap.id_hand_title)
                llHand.setBackgroundResource(R.mipmap.id_bg1_night)
            }else{
                ivIDTitle.setImageResource(R.mipmap.upload_id_english)
                llFront.setBackgroundResource(R.mipmap.bg_front_en_night)
                llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_en_night)
                ivHandTitle.setImageResource(R.mipmap.upload_id_english1)
                llHand.setBackgroundResource(R.mipmap.id_bg1_en_night)
            }
        }else {
            if (tvIDTypeKyc11.text.toString() == getString(R.string.ID_card)) {
                ivIDTitle.setImageResource(R.mipmap.upload_photo)
                llFront.setBackgroundResource(R.mipmap.bg_front)
                llReverse.setBackgroundResource(R.mipmap.id_bg_reverse)
                ivHandTitle.setImageResource(R.mipmap.id_hand_title)
                llHand.setBackgroundResource(R.mipmap.id_bg1)
            } else {
                ivIDTitle.setImageResource(R.mipmap.upload_id_english)
                llFront.setBackgroundResource(R.mipmap.bg_front_en)
                llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_en)
                ivHandTitle.setImageResource(R.mipmap.upload_id_english1)
                llHand.setBackgroundResource(R.mipmap.id_bg1_en)
            }
        }



    }

    private fun unRealNameStatus() {
        btnNext.isEnabled = true
    }

    /**
     * Loads the country list; initData calls it once. The first entry fills tvCountry, and the
     * exact toolbar title picks the field: one literal gives complexFont, another gives
     * nationality, and anything else gives internalName.
     */
    private fun requestNationalData() {
        SharedPrefUtils.getString("locale_language")
        val observable = requestApi.getCountryList("")
            .compose(RxUtils.transform(this))
            .map(ResponseDataFunction())
        val errorHandler = appComponent.rxErrorHandler()
        observable.subscribe(object : ErrorHandleSubscriber<List<NationalNew>>(errorHandler) {

            override fun onNext(national: List<NationalNew>) {
                // An empty list leaves tvCountry, both lists and countryId as they were.
                if (national.isEmpty()) {
                    return
                }
                if(toolbar_title.text.toString() == "KYC.1 基礎認證"){
                    tvCountry.text = national[0].complexFont
                }else if(toolbar_title.text.toString() == "KYC.1 基础认证"){
                    tvCountry.text = national[0].nationality
                }else{
                    tvCountry.text = national[0].internalName
                }

                // The lists are only appended to here and never cleared.
                for (i in national!!) {
                    mCountryList!!.add(i)
                    // Display names go through MessageTranslator only while curSpLanguage is "tw".
                    if (curSpLanguage != "tw") {
                        mCountryNameList!!.add(i.nationality)
                    } else {
                        mCountryNameList!!.add(MessageTranslator.translate(i.nationality))
                    }
                    // countryId becomes the id of the last entry whose shortName is "CH" or whose
                    // nationality contains the main_land string; with no match it keeps its
                    // previous value.
                    if (i.shortName == "CH" || i.nationality.contains(getString(R.string.main_land))) {
                        countryId = i.id.toInt()
                    }

                }

            }
        })
    }

    /**
     * Submits the text fields together with the three picked images as one multipart request;
     * btnSubmit has already checked that slots 0, 1 and 2 are filled.
     */
    private fun requestRealNameMainland() {
        val count = tvCountry.text.toString()
        val realName: String
        val idNum: String
        var surname: String = ""
        // Here the name source is chosen by two literal spellings in the country text. Any other
        // text, including one that matches "china" elsewhere, reads the Kyc11 name and surname
        // fields.
        if (count.contains("大陸") || tvCountry.text.toString().contains("大陆")) {
            realName = etRealName.text.toString()
            idNum = etIdNum.text.toString()
        } else {
            realName = etRealNameKyc11.text.toString()
            surname = etSurnameKyc11.text.toString()
            idNum = etIdNum.text.toString()
        }
        var fileParts = HashMap<String, MultipartBody.Part>()

        // All three parts use the form field "files" and go into list in the order front, reverse,
        // hand, each with its own file name as the filename.
        val list = ArrayList<MultipartBody.Part>()
        val requestFile1 = mFileMap[0]!!.asRequestBody("image1/png".toMediaTypeOrNull())
        val requestFile2 = mFileMap[1]!!.asRequestBody("image2/png".toMediaTypeOrNull())
        val requestFile3 = mFileMap[2]!!.asRequestBody("image3/png".toMediaTypeOrNull())
        var body1 = MultipartBody.Part.createFormData("files", mFileMap[0]?.name, requestFile1)
        var body2 = MultipartBody.Part.createFormData("files", mFileMap[1]?.name, requestFile2)
        var body3 = MultipartBody.Part.createFormData("files", mFileMap[2]?.name, requestFile3)


        fileParts["p1"] = body1
        fileParts["p2"] = body2
        fileParts["p3"] = body3
        list.add(body1)
        list.add(body2)
        list.add(body3)
        // Card type code as in requestRealName, but compared with the idcard and passports
        // strings; anything else gives "2". The type is forced to "0" only when the country text
        // contains main_land.
        val typestr= if(tvIDTypeKyc11.text.toString() == getString(R.string.idcard)){
            "0"
        }else if(tvIDTypeKyc11.text.toString() == getString(R.string.passports)){
            "1"
        }else{
            "2"
        }
        val type = if (tvCountry.text.toString()
                .contains(getString(R.string.main_land))
        ) {
            "0"
        } else {
            typestr
        }
        val observable = requestApi.submitRealName(countryId.toString().toRequestBody(), realName.toRequestBody(), surname.toRequestBody(), idNum.toRequestBody(), type.toRequestBody(), list)
            .compose(RxUtils.transform(this))
            .map(EmptyDataMessageFunction())
        val errorHandler = appComponent.rxErrorHandler()
        observable.subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
            override fun onNext(t: String) {
                // requestUserInfo is started but not awaited. The waiting screen opens,
                // KycthreeSubSuc(1) is posted and this screen finishes right away, while the user
                // info reply is handled whenever it arrives.
                requestUserInfo()
                val intent = Intent(this@CerifycationNewActivity, IdentifyWaitKycOneActivity::class.java)
                startActivity(intent)
                EventBus.getDefault().post(KycthreeSubSuc(1))
                finish()
            }

        })
    }

    /**
     * Fetches user info on the io scheduler and handles it on the main thread: it stores the info
     * in UserManager and posts CertifySuccess with an empty string.
     */
    private fun requestUserInfo() {
        val observable = requestApi.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction())
        val errorHandler = appComponent.rxErrorHandler()
        observable.subscribe(object : ErrorHandleSubscriber<UserInfo>(errorHandler) {
            override fun onNext(userInfo: UserInfo) {
                UserManager.getInstance().setUserInfo(userInfo)
                EventBus.getDefault().post(CertifySuccess(""))
            }
        })
    }

    /**
     * Opens the gallery only after the storage permission is granted; a denial or never-ask-again
     * does nothing, so the slot stays as it was. The picker allows one image, compressed in .png
     * format, and returns with requestCode 1.
     */
    private fun onSelectFromAlbumClick() {
        val m1 = object : PermissionUtil.RequestPermission {
            override fun onRequestPermissionSuccess() {
                PictureSelector.create(this@CerifycationNewActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(PictureGlideEngine)
                    .compress(true).imageFormat(".png").maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE).forResult(1)
            }

            override fun onRequestPermissionFailure(permissions: List<String>) {

            }

            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {

            }
        }

        PermissionUtil.externalStorage(m1, RxPermissions(this), appComponent.rxErrorHandler())
    }

    /**
     * Two request codes are handled: 1 is the gallery pick started in onSelectFromAlbumClick, and
     * 1005 carries a country name and an area id. Results other than RESULT_OK, such as a
     * cancelled pick, change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    val selectData = PictureSelector.obtainMultipleResult(data)
                    // maxSelectNum(1) allows at most one item, so only index 0 is read, and its
                    // compressPath is used because compression was requested.
                    val compressPath = selectData[0].compressPath
                    val imageFile = File(compressPath)
                    // curClickPosition chooses the preview view, and the file is stored under the
                    // same key, replacing any earlier pick for that slot.
                    when (curClickPosition) {
                        0 -> {
                            ivFront.setImageBitmap(ImageUtils.getBitmap(imageFile))
                        }
                        1 -> {
                            ivReverse.setImageBitmap(ImageUtils.getBitmap(imageFile))
                        }
                        2 -> {
                            ivHand.setImageBitmap(ImageUtils.getBitmap(imageFile))
                        }
                    }
                    mFileMap[curClickPosition] = imageFile
                }
                1005 -> {
                    // Without intent_country_name the method returns and nothing changes; if a
                    // name arrives without areaid, id!! throws.
                    val intent_countryname =
                        data?.getStringExtra("intent_country_name") ?: return
                    val id = data?.getStringExtra("areaid")
                    tvCountry.text = intent_countryname
                    countryId = id!!.toInt()
                    //大陆中国显示
                    if (intent_countryname == "中国大陆" || intent_countryname == "中國大陸" || intent_countryname.contains(
                            "china",
                            true
                        )
                    ) {
                        username_ll.visibility = View.GONE
                        tv_tip.visibility = View.GONE
                        cardtype_ll.visibility = View.GONE
                        ll_usernamecn.visibility = View.VISIBLE
                        view_horizontal_line1.visibility = View.GONE
                    } else {
                        username_ll.visibility = View.VISIBLE
                        tv_tip.visibility = View.VISIBLE
                        cardtype_ll.visibility = View.VISIBLE
                        ll_usernamecn.visibility = View.GONE
                        view_horizontal_line1.visibility = View.VISIBLE
                    }

                }
            }
        }
    }

    companion object {

        /**
         * Puts each argument into an extra under the key that initData reads back.
         */
        fun start(
            activity: FragmentActivity?, realNameState: Int, realName: String?,
            realNameId: String?, failReason: String?, idCardType: String?, national: String?
        ) {
            val intent = Intent(activity, CerifycationNewActivity::class.java)
            intent.putExtra("realNameState", realNameState)
            intent.putExtra("realName", realName)
            intent.putExtra("realNameId", realNameId)
            intent.putExtra("failReason", failReason)
            intent.putExtra("idCardType", idCardType)
            intent.putExtra("national", national)
            activity?.startActivity(intent)
        }
    }

    /**
     * Two-choice popup: onConfirm applies the ID card setup and onCancel the passport setup,
     * matching the first and second labels set below. Each writes tvIDTypeKyc11, which the submit
     * methods map to a type code, and updates the number label, sample images, tip texts and
     * tvSpec.
     */
    private fun showIdTypePopup() {
        val quickPopup = StorageTypePopupOld(this, object : DialogListener {
            override fun onConfirm() {
                tvIDTypeKyc11.text =
                    getString(R.string.ID_card)
                tv41.text = getString(R.string.idcardno)
                // curSpLanguage is set only to "tw" or "zh", so "tw" uses the english image set
                // and "zh" uses the default one.
                if (!curSpLanguage.isEmpty() && curSpLanguage != "zh") {
                    ivIDTitle.setImageResource(R.mipmap.upload_id_english)
                    llFront.setBackgroundResource(R.mipmap.bg_front_english)
                    llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_english)
                    ivHandTitle.setImageResource(R.mipmap.upload_id_english1)
                    llHand.setBackgroundResource(R.mipmap.id_bg1_english)
                } else {
                    ivIDTitle.setImageResource(R.mipmap.upload_photo)
                    llFront.setBackgroundResource(R.mipmap.bg_front)
                    llReverse.setBackgroundResource(R.mipmap.id_bg_reverse)
                    ivHandTitle.setImageResource(R.mipmap.id_hand_title)
                    llHand.setBackgroundResource(R.mipmap.id_bg1)
                }
                tvtip1.text = resources.getString(R.string.upload_face)
                tvtip2.text = resources.getString(R.string.upload_bg_face)
                tvtip3.text = resources.getString(R.string.upload_idandimg)
                tvSpec.text = getString(R.string.upload_id_spec, getString(R.string.front_face))
            }

            override fun onCancel() {
                tvIDTypeKyc11.text = getString(R.string.passport)
                tv41.text = getString(R.string.card_nums)

                if (!curSpLanguage.isEmpty() && curSpLanguage != "zh") {
                    ivIDTitle.setImageResource(R.mipmap.upload_photo_english)
                    llFront.setBackgroundResource(R.mipmap.bg_front_english)
                    llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_english)
                    ivHandTitle.setImageResource(R.mipmap.id_hand_title_english)
                    llHand.setBackgroundResource(R.mipmap.id_bg1_english)
                } else {
                    ivIDTitle.setImageResource(R.mipmap.upload_passport)
                    llFront.setBackgroundResource(R.mipmap.ic_llll)
                    llReverse.setBackgroundResource(R.mipmap.id_bg_reverse_passport)
                    ivHandTitle.setImageResource(R.mipmap.id_hand_title_passport)
                    llHand.setBackgroundResource(R.mipmap.id_bg1)
                }
                tvtip1.text = resources.getString(R.string.upload_face_pp)
                tvtip2.text = resources.getString(R.string.upload_bg_face_pp)
                tvtip3.text = resources.getString(R.string.upload_idandimg_pp)
                tvSpec.text = getString(R.string.upload_id_spec, getString(R.string.passport))
            }

            override fun onDismiss() {

            }
        })
        quickPopup.setFirstText(getString(R.string.ID_card))
        quickPopup.setSecondText(getString(R.string.passport))
        quickPopup.setPopupGravity(Gravity.BOTTOM)
        quickPopup.show()
    }

    /**
     * Lists mCountryNameList and maps the picked position back into mCountryList to get countryId;
     * this works because both lists are filled in the same order.
     */
    private fun showNationalsPopup() {
        val quickPopup = ItemsPopup(this, object : ValueListener {
            override fun onChange(s: String, position: Int) {
                // The picked name is translated only when the title equals this exact literal.
                if(toolbar_title.text.toString()=="實名認證"){
                    tvCountry.text =MessageTranslator.translate(s)
                }else{
                    tvCountry.text = s
                }
                countryId = mCountryList!![position].id.toInt()
                // Only the two exact mainland names switch the layout here; unlike
                // onActivityResult, there is no "china" match.
                if (s == "中国大陆" || s == "中國大陸") {
                    //大陸中國顯示
                    username_ll.visibility = View.GONE
                    tv_tip.visibility = View.GONE
                    cardtype_ll.visibility = View.GONE
                    ll_usernamecn.visibility = View.VISIBLE
                    view_horizontal_line1.visibility = View.GONE
                } else {
                    username_ll.visibility = View.VISIBLE
                    tv_tip.visibility = View.VISIBLE
                    cardtype_ll.visibility = View.VISIBLE
                    ll_usernamecn.visibility = View.GONE
                    view_horizontal_line1.visibility = View.VISIBLE
                }
            }
        })

        quickPopup.setItems(mCountryNameList)
        quickPopup.setPopupGravity(Gravity.BOTTOM)
        quickPopup.show()
    }

    /**
     * The system back action and the toolbar arrow both go through back().
     */
    override fun onBackPressed() {
        back()
    }

    /**
     * Back from the upload section returns to the form instead of closing; the screen finishes
     * only from the form. mFileMap is not cleared, so files already picked remain when the upload
     * section is shown again.
     */
    private fun back() {
        if (llRealName.visibility == View.VISIBLE) {
            llRealName.visibility = View.GONE
            llUnRealName.visibility = View.VISIBLE
        } else {
            finish()
        }
    }
}
