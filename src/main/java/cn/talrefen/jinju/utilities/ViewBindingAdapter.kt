/*
 * Data binding adapter loading an avatar URL into an ImageView via Glide, circle-cropped, with an
 * optional placeholder.
 */
package cn.talrefen.jinju.utilities

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.databinding.BindingAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

object ViewBindingAdapter {

    @JvmStatic
    @BindingAdapter(value = [ "avatarUrl","placeHolder" ],requireAll = false)
    fun bindAvatarUrl2ImageView(imageView: ImageView, url: String?,placeHolder:Drawable?) {
        // A null URL returns early, so the view keeps its current image and the placeholder is not
        // set.
        if (url == null) return
        Glide.with(imageView)
            .load(url)
            .apply(RequestOptions().placeholder(placeHolder).transform(CircleCrop()))
            .into(imageView)
    }

}
