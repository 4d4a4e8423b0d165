/*
 * Lets the user file an appeal on an OTC order. The order number and appeal type arrive as Intent
 * extras from start, and pictures are picked one at a time from the gallery. Submitting posts the
 * reason, those extras and the pictures as one multipart request. The image grid and mImageFiles
 * grow together in onActivityResult, so the grid shows the files that will be uploaded. requestApi
 * and appComponent are set in setupActivityComponent, which must run before initData or a submit
 * touches them; a successful reply shows a toast, returns RESULT_OK and closes the screen.
 */
package io.orange.exchange.mvp.ui.otc

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ImageUtils
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.luck.picture.lib.PictureSelector
import io.orange.exchange.utils.PictureGlideEngine
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.adapter.otc.OtcAppealImageAdapter
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.model.api.OtcApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 申诉: the reason and the pictures of an OTC order's appeal.
 */
class OtcAppealActivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        fun start(activity: FragmentActivity?, orderNo: String?, appealType: String) {
            val intent = Intent(activity, OtcAppealActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("appealType", appealType)
            activity?.startActivity(intent)
        }
    }

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    private val mImageAdapter = OtcAppealImageAdapter()
    /**
     * Files of the pictures picked so far, in pick order; these are what submitAppeal uploads.
     */
    private val mImageFiles = ArrayList<File>()

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_otc_appeal

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.appeal)
        val rvImages = findViewById<RecyclerView>(R.id.rvImages)
        rvImages.layoutManager = GridLayoutManager(this, 3)
        rvImages.adapter = mImageAdapter
        // Request code 1 here is matched in onActivityResult. Because of compress(true) the result
        // is read from compressPath, and maxSelectNum(1) with SINGLE mode means each tap adds one
        // picture.
        findViewById<TextView>(R.id.tvAddImage).setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(PictureGlideEngine)
                .compress(true).imageFormat(".png").maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE).forResult(1)
        }
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener { submitAppeal() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // With a single pick the result list holds one entry, so index 0 is the picture.
            val imageFile = File(PictureSelector.obtainMultipleResult(data)[0].compressPath)
            // If the file can't be decoded, nothing is added, so the file list and the grid stay
            // in step.
            val bitmap: Bitmap = ImageUtils.getBitmap(imageFile) ?: return
            mImageFiles.add(imageFile)
            // A new list with the bitmap appended replaces the adapter data, so earlier pictures
            // stay and the grid refreshes.
            mImageAdapter.setNewData(mImageAdapter.data + bitmap)
        }
    }

    private fun submitAppeal() {
        val reason = findViewById<EditText>(R.id.etReason).text.toString()
        // An empty reason stops here with a hint; spaces alone count as a reason, since the text
        // is not trimmed.
        if (reason.isEmpty()) {
            showMessage(getString(R.string.appeal_reason_hint))
            return
        }
        // Every picked file becomes a part named "files" sent as image/png; with no pictures the
        // list is empty and only the text fields go.
        val images = mImageFiles.map {
            MultipartBody.Part.createFormData("files", it.name, it.asRequestBody("image/png".toMediaTypeOrNull()))
        }
        // A missing orderNo is sent as an empty body, while a missing appealType is passed as
        // null.
        requestApi.sendAppeal(
            (intent.getStringExtra("orderNo") ?: "").toRequestBody(),
            reason.toRequestBody(),
            intent.getStringExtra("appealType")?.toRequestBody(),
            images
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<EmptyData>())
            .subscribe(object : ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {
                // Runs on the main thread because of observeOn; failures never reach here and go
                // to the app's rxErrorHandler instead.
                override fun onNext(t: EmptyData) {
                    showMessage(getString(R.string.has_appealed))
                    // RESULT_OK tells the opening screen that the appeal went through.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }
}
