/*
 * Helpers that load images into views with Glide, turn URLs and views into Bitmap objects, crop
 * bitmaps and start the album picker. No state is shared between calls apart from the fixed
 * darkening matrix. Both loadImage with an error placeholder and getBitmapFromUrl complete
 * relative image paths against the same base URL. onSelectFromAlbumClick hands control to
 * GalleryPermissionCallback, which opens the picker only once storage access is granted.
 */
package io.orange.exchange.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.di.component.AppComponent
import com.jess.arms.utils.LogUtils
import com.jess.arms.utils.PermissionUtil
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.tbruyelle.rxpermissions2.RxPermissions

import io.orange.exchange.R
import io.orange.exchange.app.MyApplication
import io.orange.exchange.ui.GlideImageEngine

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

object ImageViewUtil {

    /**
     * A 4x5 colour matrix in the row-major form ColorMatrixColorFilter takes. Red, green and blue
     * keep their value minus 30 out of 255, clamped at 0, and alpha is unchanged, so a grey of 100
     * becomes 70.
     */
    private val BT_SELECTED_DARK = floatArrayOf(
        1f,
        0f,
        0f,
        0f,
        -30f,
        0f,
        1f,
        0f,
        0f,
        -30f,
        0f,
        0f,
        1f,
        0f,
        -30f,
        0f,
        0f, 0f, 1f, 0f
    )

    fun getBitmapByUrl(imgUrl: String): Bitmap? {
        if (imgUrl.isEmpty()) {

            return null
        }
        val url: URL
        var bitmap: Bitmap? = null
        // A malformed URL raises MalformedURLException, which is an IOException, so it lands in
        // the catch below and the method returns null, as any read failure does.
        try {
            url = URL(imgUrl)

            val myReader: InputStream = BufferedInputStream(url.openStream(), 1024)
            bitmap = ImageUtils.getBitmap(myReader)
        } catch (e: IOException) {
            LogUtils.debugInfo("url转图片出错：" + e.message)
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Copies bytes in 1024-byte chunks until read returns -1, writing only the count each read
     * reports. Neither stream is flushed or closed, so the caller owns both.
     */
    @Throws(IOException::class)
    fun copy(inputStream: InputStream, out: OutputStream) {
        val b = ByteArray(1024)
        var data: Int = inputStream.read(b)
        while (data != -1) {
            out.write(b, 0, data)
            data = inputStream.read(b)
        }
    }

    /** 颜色矩阵-变黑  */
    fun setImageDark(imageView: ImageView) {
        imageView.colorFilter = ColorMatrixColorFilter(BT_SELECTED_DARK)
    }

    /** 加载网落图片  */
    fun loadImage(context: Context, imageView: ImageView, url: String, errorPlaceholder: Int) {
        // An empty url returns before any request is made, so the error placeholder is not shown
        // in that case.
        if (TextUtils.isEmpty(url)) {
            return
        }
        Glide.with(MyApplication.changeLanguage())
                .load(if (url.contains("http")) url else "https://images.example/mobile/$url")
                .error(errorPlaceholder)
                .into(imageView)
    }

    fun loadImage(context: Context, imageView: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        Glide.with(MyApplication.changeLanguage())
                .load(url)
                .into(imageView)
    }

    /**
     * 通过本地资源加载图片
     */
    fun loadImage(context: Context, imageView: ImageView, mipmapId: Int) {
        if (mipmapId == 0) {
            return
        }
        Glide.with(MyApplication.changeLanguage())
                .load(mipmapId)
                .into(imageView)
    }

    /**
     * 加载bitmap图片
     */
    fun loadImage(context: Context, imageView: ImageView, bitmap: Bitmap) {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 has no effect; the encoded bytes become the model
        // Glide loads.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes: ByteArray = baos.toByteArray() // 这个 bitmap 一定不能为空
        Glide.with(MyApplication.changeLanguage())
                .load(bytes)
                .into(imageView)
    }

    /**
     * 加载圆形头像
     */
    fun loadAvatar(context: Context, imageView: ImageView, url: String?) {
        // Unlike loadImage, a null url goes to Glide instead of returning early, and def_avatar
        // serves as both the placeholder and the error image.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.def_avatar)
                .error(R.mipmap.def_avatar)
                .into(imageView)
    }

    /**
     * 加载圆形头像
     */
    fun loadAvatar(context: Context, imageView: ImageView, imageFile: File) {
        Glide.with(context)
                .load(imageFile)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.def_avatar)
                .error(R.mipmap.def_avatar)
                .into(imageView)
    }

    /**
     * 设置view的背景
     */
    fun loadBackGround(context: Context, view: View, url: String?) {
        // The image is decoded as a Bitmap so ViewBackgroundTarget can set it as the view
        // background. DiskCacheStrategy.ALL caches both the source and the transformed data.
        Glide.with(MyApplication.changeLanguage())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(url)
                .into(ViewBackgroundTarget(view))
    }

    /** 加载圆形头像  */
    fun loadAvatarWithLocal(context: Context, imageView: ImageView, imagePath: String, placeholder: Int) {
        if (TextUtils.isEmpty(imagePath)) {
            return
        }
        // The path is read as a local file; only a placeholder is set, with no error drawable.
        val file = File(imagePath)
        Glide.with(context)
                .load(file)
                .placeholder(placeholder)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
    }

    /**从图片链接中截取文件名*/
    fun getFileName(imgUrl: String):String{
        // The part after the last "/": "a/b.png" gives "b.png"; with no "/" the whole string.
        var s = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length)
        return s
    }

    /**查看一组图片（动态）*/
    fun toSeeBigPhoto(context: Context,url: ArrayList<String>,position:Int,view:View){
        // position is the index in url of the image shown first, and the browser opens full-screen
        // from view.
        MNImageBrowser.with(context)
            .setCurrentPosition(position)
            .setImageEngine(GlideImageEngine())
            .setImageList(url)
            .setFullScreenMode(true)
            .show(view)
    }

    /**
     * 将Bitmap正方形居中切割,按最小的边长
     */
    fun cutBmpToSquare(bitmap: Bitmap):Bitmap{
        val w = bitmap.width
        val h = bitmap.height
        var nw: Int
        var result: Bitmap
        // Takes a centred square whose side is the shorter edge. For 300x200 the side is 200 at
        // x=(300-200)/2=50, y=0. A square bitmap goes to the else branch with an offset of 0.
        if(w > h){
            // 这里是为了判断是否要取正中间的一部分
            nw = h
            result = Bitmap.createBitmap(bitmap, (w-nw)/2, 0, nw, nw)

        }else{
            nw = w
            result = Bitmap.createBitmap(bitmap, 0, (h-nw)/2, nw, nw)
        }
        return result
    }

    /**
     * 指定截取图片的宽高
     */
    fun cutBitmap(bitmap: Bitmap, width: Int, height: Int):Bitmap{
        val w = bitmap.width
        val h = bitmap.height
        // The crop's top-left corner is the bitmap centre, so width must not exceed w-w/2 and
        // height must not exceed h-h/2, or createBitmap throws IllegalArgumentException. For
        // 200x100 with 50x30, the crop spans x 100 to 150 and y 50 to 80.
        val result = Bitmap.createBitmap(bitmap, w/2, h/2,width, height)
        return result
    }

    /**
     * 加载网络图片
     */
    fun getBitmapFromUrl(url: String): Bitmap? {
        var conn: HttpURLConnection? = null
        try {
            val mURL = URL(if(url.contains("http")) url else "https://images.example/mobile/$url")
            conn = mURL.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // Connecting may take up to 10 seconds and each read up to 5 seconds.
            conn.connectTimeout = 10 * 1000
            conn.readTimeout = 5 * 1000
            conn.connect()
            val responseCode: Int = conn.responseCode
            // Any status other than 200 returns null.
            if (responseCode != 200) {
                // 请求失败
                Log.d("dev--", "访问失败===responseCode：$responseCode")
                return null
            }
            val inputStream: InputStream = conn.inputStream
            // decodeStream returns null for data it cannot decode, so callers also get null in
            // that case.
            return BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            // Any exception, such as a bad URL or a timeout, is printed, and control falls through
            // to return null.
            e.printStackTrace()
        } finally {
            // disconnect runs on every path, including the early return on a bad status.
            conn?.disconnect()
        }
        return null
    }

    // Names the callers use for getBitmap and loadImage.
    fun createBitmapFromView(view: View): Bitmap? = getBitmap(view)

    fun loadBitmap(context: Context, imageView: ImageView, bitmap: Bitmap) = loadImage(context, imageView, bitmap)

    fun loadDrawable(context: Context, imageView: ImageView, mipmapId: Int) = loadImage(context, imageView, mipmapId)

    /**
     * 获取View快照
     */
    fun getBitmap(view: View): Bitmap? {
        // A view that has not been measured reports 0 and yields null; the snapshot uses the
        // measured size.
        val width: Int = view.measuredWidth
        val height: Int = view.measuredHeight
        return if (width <= 0 || height <= 0) {
            null
        } else {
            // The canvas is filled white before the view draws, so transparent parts of the view
            // come out white in the ARGB_8888 snapshot.
            val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) ?: return null
            //创建对应的bitmap
            val canvas = Canvas(bm)
            //创建对应的canvas画布
            canvas.drawColor(Color.WHITE)
            //画布的颜色
            view.draw(canvas)
            //吧view中的内容绘制到画布上
            bm
        }
    }

    fun onSelectFromAlbumClick(activity: FragmentActivity, appComponent: AppComponent) {
        // Requests external storage access. On grant GalleryPermissionCallback opens the picker,
        // and errors in the permission stream go to the app component's RxErrorHandler.
        PermissionUtil.externalStorage(GalleryPermissionCallback(activity),
            RxPermissions(activity),
            appComponent.rxErrorHandler())
    }

}
