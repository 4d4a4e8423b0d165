/*
 * Acts on the result of a storage permission request. On grant it opens a gallery picker for one
 * image, compressed and saved as PNG, whose result returns to the activity under request code 1.
 * On denial it shows a short toast.
 */
package io.orange.exchange.utils

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ToastUtils
import com.jess.arms.utils.PermissionUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/** 权限回调 */
class GalleryPermissionCallback(private val activity: FragmentActivity) : PermissionUtil.RequestPermission {
    override fun onRequestPermissionSuccess() {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(PictureGlideEngine)
            .compress(true)
            .imageFormat(".png")
            .maxSelectNum(1)
            .selectionMode(PictureConfig.SINGLE)
            .forResult(1)
    }

    override fun onRequestPermissionFailure(permissions: List<String?>?) {
        ToastUtils.showShort("获取权限失败，请授予权限后重试")
    }

    /**
     * A permanent denial shows nothing at all.
     */
    override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String?>?) {}
}
