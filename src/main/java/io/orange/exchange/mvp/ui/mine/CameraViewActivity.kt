/*
 * Records a short identity video with the camera, lets the user replay it, and uploads it. If
 * recording cannot be finalised, it takes and uploads a still photo instead. The surface callback
 * opens and configures the camera. The record button hands that camera to a MediaRecorder.
 * stopRecord, which runs from the stop button, onStop or surface teardown, releases both and then
 * either extracts a first frame or falls back to takePicture. Three release flags, shared by the
 * callbacks, playRecord, onStop and onDestroy, track whether the camera, recorder and player still
 * need releasing. Submit sends either the video or the photo as multipart, then refreshes the
 * stored user info and posts events.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Point
import android.hardware.Camera
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.CertifySuccess
import io.orange.exchange.mvp.entity.KycthreeSubSuc
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.ImageUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.VideoUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread
import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_cameraview.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.simple.eventbus.EventBus

/**
 * Both "username" and "idcardnum" intent extras must be present, because initData assigns them to
 * non-null String properties and a missing extra fails there.
 */
class CameraViewActivity : BoxExActivity<IPresenter>(), IView {

    private val logTag = "VideoRecordActivity"

    //开始拍摄的flag
    private var startedFlag = false
    //播放的flag
    private var playFlag = false
    //录制器
    private lateinit var recorder: MediaRecorder
    //展示视频的surfaceView
    private lateinit var surfaceHolder: SurfaceHolder
    //摄像头设备
    private lateinit var camera: Camera
    //播放器
    private lateinit var player: MediaPlayer
    /**
     * Set only inside startRecord, so saveImage, which builds its file path from it, can only run
     * after a recording has been started.
     */
    private lateinit var dirPath :String
    /**
     * Filled asynchronously, either by the first-frame callback after a video or by saveImage
     * after the photo fallback. Submit checks isInitialized before using it for a photo.
     */
    private lateinit var imgPath :String
    private var elapsedSeconds = 0
    private var startTime = 0L
    private var stopTime = 0L

    /**
     * Stays empty until startRecord builds the output path, so submit treats an empty value as
     * nothing recorded.
     */
    private var videoPath = ""
    /**
     * Only used in startRecord's postDelayed, giving a delay of 10 × 1,000,000 = 10,000,000 ms.
     */
    private val maxDuration = 1000 * 1000

    /**
     * True while the camera is open and not yet released. Every release site clears it so that
     * onDestroy and surfaceDestroyed do not release the camera twice.
     */
    private var cameraReleaseEnable = true
    private var recorderReleaseEnable = false
    private var playerReleaseEnable = false

    /**
     * Holds 1 after recorder.stop throws and the photo fallback runs. Submit then uploads imgPath
     * as a JPEG instead of the video.
     */
    private var errorType = 2

    private lateinit var requestApi: MineApi
    private lateinit var appComponent: AppComponent

    private var username: String = ""
    private var idCardNum: String = ""
    private var countDownTimer: CountDownTimer? = null

    /**
     * Stores the component and builds the Retrofit MineApi. Both the upload and the user-info
     * request depend on these lateinit fields.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initImmersionBar() {
        immersionBar.barColor(R.color.grayzero)
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        username = intent.getStringExtra("username")
        idCardNum = intent.getStringExtra("idcardnum")
        tv_tip.text = getString(R.string.camera_tip, username, idCardNum)
        // Created up front so that stopPlay can query isPlaying even when playRecord was never
        // called.
        player = MediaPlayer()

        val holder = mSurfaceview.holder
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                surfaceHolder = holder!!
                // Restarts preview and unlocks the camera only before the first recording and
                // while the activity has not stopped. Unlocking is what lets startRecord hand the
                // camera to MediaRecorder.setCamera.
                if (notStop) {
                    camera.apply {
                        if (isFirst) {
                            startPreview()
                            unlock()
                        }
                    }
                }
                cameraReleaseEnable = true
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                handler.removeCallbacks(runnable)
                // While recording, stopRecord releases the camera itself. Otherwise the camera is
                // locked back from any recorder and released here, but only if surfaceCreated
                // managed to open it.
                if (startedFlag) {
                    notStop = false
                    countDownTimer?.cancel()
                    stopRecord()
                } else if (cameraReleaseEnable && this@CameraViewActivity::camera.isInitialized) {
                    camera.lock()
                    camera.stopPreview()
                    camera.release()
                    cameraReleaseEnable = false
                }
            }

            override fun surfaceCreated(holder: SurfaceHolder?) {
                // Any RuntimeException from opening or configuring the camera closes the activity.
                try {
                    surfaceHolder = holder!!
                    if (!VideoUtils.isFrontCamera()) {
                        //打开摄像头
                        camera = Camera.open(0)
                        // Both branches rotate the preview 90 degrees. startRecord uses the same
                        // isFrontCamera check to choose the matching 270 or 90 orientation hint
                        // for the file.
                        camera.setDisplayOrientation(90)
                    } else {
                        camera = Camera.open(1)
                        camera.setDisplayOrientation(90)
                    }
                    camera.setPreviewDisplay(holder)
                    val params = camera.parameters
                    // Needs the camera already opened above, because getPreviewSize reads its
                    // supported sizes.
                    val size = getPreviewSize()
                    val width = size.first
                    val height = size.second
                    // The chosen preview size is applied to the preview, and also used as the still
                    // picture size for the photo fallback when the camera supports it.
                    params.setPreviewSize(width, height)
                    if (params.supportedPictureSizes.any { it.width == width && it.height == height }) {
                        params.setPictureSize(width, height)
                    }
                    params.setJpegQuality(100) // 设置照片质量
                    params.setPictureFormat(ImageFormat.JPEG)// 设置图片格式
                    camera.parameters = params
                } catch (e: RuntimeException) {
                    //“换摄像头”会出现打开摄像头失败的异常
                    finish()
                }
            }
        })
        // Timestamp of the last record tap, used by the stop button to ignore early taps.
        var time = System.currentTimeMillis()
        //按钮开始录制视频
        mBtnRecord.setOnClickListener {
            time = System.currentTimeMillis()
            elapsedSeconds = 0
            tv_time.visibility = View.VISIBLE
            // A fresh timer is built on each record tap, so tv_time counts from zero again.
            initCountDownTimer()
            countDownTimer?.start()
            startRecord()
            iv_begin.visibility = View.VISIBLE
            mBtnCancle.visibility = View.GONE
            rltoolbar_title.visibility = View.GONE
            toolbar_title.visibility = View.VISIBLE
            toolbar_title.text = getString(R.string.press_bein_vid)
            // From now on surfaceChanged no longer restarts preview or unlocks the camera.
            isFirst = false
        }
        iv_begin.setOnClickListener {
            // Stop taps within 1300 ms of starting are ignored. A tap at 1000 ms does nothing,
            // while one at 1500 ms stops the recording.
            if (System.currentTimeMillis() - time < 1300) {
                return@setOnClickListener
            }
            elapsedSeconds = 0
            countDownTimer?.cancel()
            tv_time.visibility = View.GONE
            stopRecord()
            iv_begin.visibility = View.GONE
            mBtnCancle.visibility = View.VISIBLE
            tv_tip.visibility = View.GONE
            rltoolbar_title.visibility = View.GONE
            toolbar_title.visibility = View.VISIBLE
            toolbar_title.text = ""
        }
        //取消返回
        iv_back.setOnClickListener {
            finish()
        }
        //播放录制的视频
        mBtnPlay.setOnClickListener {
            playRecord()
        }
        //重新拍摄
        mBtnCancle.setOnClickListener {
            // Retake tears the screen down with recreate so the camera is reopened by
            // surfaceCreated. The older-API branch relaunches with the same two extras.
            stopPlay()
            if (Build.VERSION.SDK_INT >= 11) {
                recreate()
            } else {
                val intent = this.intent
                intent.putExtra("idcardnum", idCardNum)
                intent.putExtra("username", username)
                finish()
                startActivity(intent)
            }
        }
        // throttleFirst drops further taps within 500 ms of an accepted one, so a double tap sends
        // one upload.
        mBtnSubmit!!.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            stopPlay()
            //提交
            // When the recording failed (errorType 1), the photo taken in its place is sent.
            val photo = errorType == 1
            // The photo is saved on a background thread, so right after the fallback imgPath may
            // still be unset. In that case the toast is shown rather than sending a missing file.
            if (videoPath.isEmpty() || (photo && !::imgPath.isInitialized)) {
                ToastUtils.showShort(getString(R.string.no_vidios))
                return@subscribe
            }
            val file = File(if (photo) imgPath else videoPath)
            val requestVidio = RequestBody.create((if (photo) "image/jpeg" else "video/mp4").toMediaTypeOrNull(), file)
            // The server receives the video in the "files" form field as data.mp4, or the photo
            // under its own name.
            val body = MultipartBody.Part.createFormData("files", if (photo) file.name else "data.mp4", requestVidio)
            // Uploads on the io scheduler and handles the result on the main thread behind a
            // loading dialog. On success it refreshes the user info, opens IdentifyWaitActivity,
            // posts KycthreeSubSuc(3) and finishes. Failures go to the app's rxErrorHandler.
            requestApi.uploadVideo(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(EmptyDataMessageFunction())
                    .compose(RxUtils.RxTransformers.showLoading(this, true))
                    .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                        override fun onNext(userInfo: String) {
                            requestUserInfo()
                            val intent = Intent(this@CameraViewActivity, IdentifyWaitActivity::class.java)
                            startActivity(intent)
                            //发送消息关闭页面
                            EventBus.getDefault().post(KycthreeSubSuc(3))
                            finish()
                        }
                    })
        }

    }

    /**
     * Saves the fetched UserInfo and posts CertifySuccess so other screens can update the KYC
     * state. It is called from the upload's onNext, which has already called finish.
     */
    private fun requestUserInfo() {
        requestApi.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(userInfo: UserInfo) {
                        UserManager.getInstance().saveUserInfo(userInfo)
                        //修改KYC状态
                        EventBus.getDefault().post(CertifySuccess(""))
                        finish()
                    }
                })
    }

    /**
     * Only posted by startRecord and removed by stopRecord and surfaceDestroyed. Each run adds one
     * to elapsedSeconds.
     */
    var runnable = Runnable {
        elapsedSeconds++
    }

    var handler: Handler = Handler()

    /**
     * Leaving the screen while recording stops the recording. Setting notStop to false keeps
     * surfaceChanged from restarting the preview on a camera that stopRecord releases.
     */
    override fun onStop() {
        super.onStop()
        if (startedFlag) {
            notStop = false
            countDownTimer?.cancel()
            iv_begin.visibility = View.GONE
            mBtnCancle.visibility = View.VISIBLE
            tv_tip.visibility = View.GONE
            tv_time.visibility = View.GONE
            if (playFlag) {
                mBtnPlay.visibility = View.VISIBLE
                stopPlay()
            }
            Log.d("页面stop", "")
            stopRecord()
        }
    }

    /**
     * Releases whatever the flags still mark as held. The camera check also needs isInitialized,
     * because surfaceCreated may never have opened it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (recorderReleaseEnable) {
            recorder.release()
        }
        if (cameraReleaseEnable && ::camera.isInitialized) {
            camera.stopPreview()
            camera.release()
        }
        if (playerReleaseEnable) {
            player.release()
        }
        countDownTimer?.cancel()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_cameraview
    }

    /**
     * isFirst and notStop gate the preview restart in surfaceChanged. They are cleared by the
     * first record tap and by any stop during recording.
     */
    var isFirst = true
    var notStop = true
    //开始录制视频
    private fun startRecord() {
        elapsedSeconds = 0
        // Guards against a second start while a recording is running.
        if (!startedFlag) {
            startedFlag = true
            mLlRecordOp.visibility = View.INVISIBLE
            mBtnPlay.visibility = View.INVISIBLE
            mBtnRecord.visibility = View.GONE
            iv_begin.visibility = View.VISIBLE
            handler.postDelayed(runnable, 10L * maxDuration)
            recorderReleaseEnable = true
            val recorderTemp = MediaRecorder() //创建MediaRecorder
            // MediaRecorder requires this order: camera and sources first, then the output format,
            // then the encoders and video parameters, then the output file, prepare and start.
            recorderTemp.reset()
            recorderTemp.setCamera(camera) //设置录制视频源为Camera（相机）
            // 设置音频源
            recorderTemp.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            recorderTemp.setVideoSource(MediaRecorder.VideoSource.CAMERA)//设置视频图像的录入源
            recorderTemp.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)//设置录入媒体的输出格式(建议使用 3gp 格式或者 mp4 格式)
            recorderTemp.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorderTemp.setVideoEncoder(MediaRecorder.VideoEncoder.H264) //设置视频编码为 h264
            // The recorded size is fixed at 640x480, independent of the preview size chosen by
            // getPreviewSize.
            recorderTemp.setVideoSize(640, 480)  //设置视频的尺寸大小。
            recorderTemp.setVideoFrameRate(30)   //设置视频的帧率
            // 3 × 1024 × 1024 = 3,145,728 bits per second.
            recorderTemp.setVideoEncodingBitRate(3 * 1024 * 1024) //设置比特率
            if (VideoUtils.isFrontCamera()) {
                recorderTemp.setOrientationHint(270)
            } else {
                recorderTemp.setOrientationHint(90)
            }
            // Caps the recording at 60,000 ms, that is 60 seconds.
            recorderTemp.setMaxDuration(60000)
            this.recorder = recorderTemp


            // The recordings directory is VideoRecorder directly under external storage. mkdir
            // creates only that one level, and its result is not checked.
            val sdRoot: File = Environment.getExternalStorageDirectory() //如果需要SD卡存放数据，必须要验证 sdcard 是否存在，以及 sdcard 的读写权限是否已经授予。
            videoPath = sdRoot.path + File.separator + "VideoRecorder" //将其他有效信息拼接成目录
            videoPath?.let {
                //检测目录有效性，如果没有创建
                val dir = File(it)
                if (!dir.exists()) {
                    dir.mkdir()
                }
                dirPath =dir.absolutePath
                //找到视频文件并获取
                videoPath = dir.absolutePath + "/" + getDate() + ".mp4"
                Log.d("TAG", "文件路径： $videoPath")
                recorder.setOutputFile(videoPath)
                recorder.prepare() //准备录制
                recorder.start() //开始录制
                startTime = System.currentTimeMillis()
            }
        }
    }
    //停止录制视频
    private fun stopRecord() {
        // Does nothing unless a recording is running, so repeated calls from onStop and
        // surfaceDestroyed are harmless.
        if (startedFlag) {
            startedFlag = false
            // The record button stays disabled after a stop, so a new recording is only possible
            // through retake, which recreates the activity.
            mBtnRecord.isEnabled = false
            mBtnRecord.isClickable = false
            mLlRecordOp.visibility = View.VISIBLE
            mBtnPlay.visibility = View.VISIBLE
            mBtnRecord.visibility = View.INVISIBLE
            //取消倒计时
            handler.removeCallbacks(runnable)
            stopTime = System.currentTimeMillis()
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example after a very short take. That exception jumps to the photo fallback
                // before the camera is released.
                recorder.stop() //停止录制
                recorder.reset() //重置
                recorder.release() //释放资源
                recorderReleaseEnable = false
                // The camera is locked back from the recorder before preview is stopped and the
                // camera is released.
                camera.lock() //不释放会有问题。（当第二次录制的时候，画面会出不来）
                camera.stopPreview() //停止预览
                camera.release()//释放资源
                cameraReleaseEnable = false
                mBtnPlay.visibility = View.VISIBLE

                // For a video, imgPath becomes the extracted first frame. Submit does not upload
                // it while errorType is not 1.
                VideoUtils.getFirstFrame(videoPath) {
                    Log.d("TAG", "获取到了第一帧")
                    imgPath = it.absolutePath
                    mLlRecordOp.visibility = View.VISIBLE
                }
            } catch (e1: RuntimeException) {
                //如果是录制时间过短，则调用takepicture进行拍摄
                errorType = 1
                Log.e("拍摄时间过短", e1.message)
                recorder.reset() //重置
                recorder.release() //释放资源
                recorderReleaseEnable = false
                // The camera is still open here because stop threw first. The JPEG callback hands
                // the bytes to saveImage, whose callback runs on its background thread. That is
                // why the camera is released there and the view changes go through runOnUiThread.
                camera.takePicture(null, null) { data, _ ->
                    if (data != null) {
                        saveImage(data) {
                            Log.d("TAG", "转为拍照，获取到图片数据 $it")
                            imgPath = it
                            camera.lock()
                            camera.stopPreview()
                            camera.release()
                            cameraReleaseEnable = false
                            //呈现照片，隐藏录制按钮，保证用户体验
                            this@CameraViewActivity.runOnUiThread {
                                mBtnPlay.visibility = View.INVISIBLE
                                mLlRecordOp.visibility = View.VISIBLE
                            }
                        }
                    }
                }

            }

        }

    }

    override fun onResume() {
        super.onResume()
    }

    //播放视频
    private fun playRecord() {
        // Playback draws onto the same surface, so the camera is released first if it is still
        // held.
        if (cameraReleaseEnable) {
            Log.d("TAG", "回收摄像头资源")
            camera.lock()
            camera.stopPreview()
            camera.release()
            cameraReleaseEnable = false
        }
        playerReleaseEnable = true
        playFlag = true
        mBtnPlay.visibility = View.INVISIBLE
        player.reset()
        val uri = Uri.parse(videoPath)
        // The player is replaced by one built from the recorded file. The completion listener
        // shows the play button again when the clip ends.
        player = MediaPlayer.create(this, uri)//重新设置要播放的视频
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setDisplay(surfaceHolder)
        player.setOnCompletionListener { mBtnPlay.visibility = View.VISIBLE }
        try {
            player.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        player.start()

    }
    //停止播放视频
    private fun stopPlay() {
        // Besides stopping playback, this restores the submit/retake row and hides both record
        // buttons.
        if (player.isPlaying) {
            player.stop()
        }
        mLlRecordOp.visibility = View.VISIBLE
        iv_begin.visibility = View.GONE
        mBtnRecord.visibility = View.GONE
    }

    /**
     * The fields are appended without padding or separators, and HOUR is the 12-hour field. For
     * example, month 3, day 7, 2 h 5 min 9 s append as "37259" after the year.
     */
    fun getDate(): String {
        val ca = Calendar.getInstance()
        val mYear = ca.get(Calendar.YEAR) // 获取当前年份
        val mMonth = ca.get(Calendar.MONTH) + 1// 获取当前月份
        val mDay = ca.get(Calendar.DAY_OF_MONTH)// 获取当日期
        val mMinute = ca.get(Calendar.MINUTE)// 分
        val mHour = ca.get(Calendar.HOUR)// 小时
        val mSecond = ca.get(Calendar.SECOND)// 秒
        return "" + mYear + mMonth + mDay + mHour + mMinute + mSecond
    }


    /**
     * Runs on a new thread. It decodes the JPEG, rotates it 90 degrees, rewrites it at quality 100
     * into dirPath and reads back its EXIF degree only for logging. onDone is then invoked on that
     * same background thread.
     */
    fun saveImage(data: ByteArray, onDone: (path: String) -> Unit) {
        thread {
            val imgFileName = "IMG_" + getDate() + ".jpg"
            val imgFile: File = File(dirPath + File.separator + imgFileName)
            var newBitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            //因为图片会放生旋转，因此要对图片进行旋转到和手机在同一方向
            newBitmap = ImageUtils.rotateBitmap(newBitmap, 90)

            imgFile.createNewFile()
            val os = BufferedOutputStream(FileOutputStream(imgFile))
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            os.close()

            val degree = ImageUtils.readPictureDegree(imgFile.absolutePath)

            Log.d("图片角度为：", "$degree")
            onDone.invoke(imgFile.absolutePath)
        }
    }

    /*获取系统支持的最合适的预览分辨率*/
    private fun getPreviewSize(): Pair<Int, Int> {
        // Keeps 1920x1080 if the camera lists no sizes. The preview is rotated 90 degrees, so each
        // camera width is compared with the screen height and each height with the screen width.
        // On a 1080x2340 screen, 2340x1080 scores 0 and wins at once, while 1920x1080 scores 420.
        // On a tie, the earlier size is kept.
        var bestW = 1920
        var bestH = 1080
        var diffs = Integer.MAX_VALUE//最优值
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val screenResolution = Point(display.width, display.height)
        val parameters = camera.getParameters()
        val sizeList = parameters.getSupportedPreviewSizes()
        Log.e("TAG", "屏幕宽度 " + screenResolution.x + "  屏幕高度" + screenResolution.y)
        for (previewSize in sizeList) {
            Log.v("TAG", " PreviewSizes = $previewSize")
            val mCameraPreviewWidth = previewSize.width
            val mCameraPreviewHeight = previewSize.height
            val newDiffs = abs(mCameraPreviewWidth - screenResolution.y) + abs(mCameraPreviewHeight - screenResolution.x)
            Log.v("TAG", "newDiffs = $newDiffs")
            if (newDiffs == 0) {
                bestW = mCameraPreviewWidth
                bestH = mCameraPreviewHeight
                break
            }
            if (diffs > newDiffs) {
                bestW = mCameraPreviewWidth
                bestH = mCameraPreviewHeight
                diffs = newDiffs
            }
            Log.e("TAG", "${previewSize.width} ${previewSize.height}  宽度 $bestW 高度 $bestH")
        }
        Log.e("TAG", "最佳宽度 $bestW 最佳高度 $bestH")
        return Pair(bestW, bestH)
    }

    private fun initCountDownTimer() {
        // The total of 100,000,000,000 ms never runs out in practice, so onTick shows elapsed
        // time. With 99,999,995,000 ms left, 5,000 ms have passed and 5 seconds are formatted.
        countDownTimer = object : CountDownTimer(100000000000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                tv_time.text = DateUtils.formatDuration((100000000000 - millisUntilFinished).toInt() / 1000)
            }

            override fun onFinish() {

            }
        }
    }


    companion object {
        /**
         * Opens VideoPlayActivity, not this activity, passing the path under the "imgpath" extra.
         * With a null activity the Intent is built but nothing is started.
         */
        fun launch(activity: FragmentActivity?, imgpath1: String) {
            val intent = Intent(activity, VideoPlayActivity::class.java)
            intent.putExtra("imgpath", imgpath1)
            activity?.startActivity(intent)
        }
    }



}
