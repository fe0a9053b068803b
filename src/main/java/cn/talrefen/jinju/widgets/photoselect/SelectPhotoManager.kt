package cn.talrefen.jinju.widgets.photoselect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore

import androidx.appcompat.app.AlertDialog

import java.io.File

/**
 * Offers the camera or the album, and turns the picked image into a file whose path goes to the
 * PhotoReadyHandler.
 */
class SelectPhotoManager {

    companion object {
        const val CAMERA = 1
        const val ALBUM = 2
    }

    private var handler: PhotoReadyHandler? = null
    private var context: Context? = null

    fun setPhotoReadyHandler(handler: PhotoReadyHandler) {
        this.handler = handler
    }

    fun start(activity: Activity) {
        context = activity
        AlertDialog.Builder(activity)
                .setItems(arrayOf("拍照", "从相册选择")) { _, which ->
                    if (which == 0) {
                        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA)
                    } else {
                        activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), ALBUM)
                    }
                }
                .show()
    }

    /**
     * The camera hands back a bitmap, the album a content Uri; either is saved to a file in the
     * cache folder.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val context = context ?: return
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != CAMERA && requestCode != ALBUM)) {
            return
        }
        val file = File(context.cacheDir, "photo_" + System.currentTimeMillis() + ".jpg")
        if (requestCode == CAMERA) {
            val bitmap = data.extras?.get("data") as? Bitmap ?: return
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } else {
            val input = data.data?.let { context.contentResolver.openInputStream(it) } ?: return
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
        }
        handler?.onPhotoReady(requestCode, file.path)
    }
}
