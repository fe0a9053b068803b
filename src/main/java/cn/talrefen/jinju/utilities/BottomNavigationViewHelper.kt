/*
 * Resizes the icons of a BottomNavigationView by reaching into its view tree.
 */
package cn.talrefen.jinju.utilities

import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.material.bottomnavigation.BottomNavigationView

object BottomNavigationViewHelper {

    /**
     * Sets the size in pixels of every item's icon.
     */
    fun setImageSize(view: BottomNavigationView, width: Int, height: Int) {
        // Takes the first child to be the menu view, with one child per item, each holding an
        // ImageView with the Material id icon.
        val menuView = view.getChildAt(0) as ViewGroup
        for (i in 0 until menuView.childCount) {
            val icon = menuView.getChildAt(i).findViewById<ImageView>(com.google.android.material.R.id.icon)
            // Reassigning the params makes the view request a new layout; changing width and
            // height in place alone would not.
            icon.layoutParams = icon.layoutParams.also {
                it.width = width
                it.height = height
            }
        }
    }
}
