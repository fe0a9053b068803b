/*
 * Wraps a file as a named multipart form field for OkHttp uploads.
 */
package cn.talrefen.jinju.utilities

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object MultipartUtils {

    fun buildMultipartPart(file: File, key: String): MultipartBody.Part {
        // Content type is fixed to image/jpeg, whatever the file holds.
        val requestFile: RequestBody = RequestBody.create(MediaType.get("image/jpeg"), file)
        return MultipartBody.Part.createFormData(key, file.name, requestFile)
    }

}
