/*
 * Checks what launch shows: the two bottom bar items with 句子 selected, and the three pager tabs
 * opened on 分类. It also checks the two permissions asked for, in order, and a first page of ten
 * sentences on the category page.
 */
package cn.talrefen.jinju

import android.Manifest
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.talrefen.jinju.ui.sentence.SentenceListAdapter
import cn.talrefen.jinju.ui.sentence.SentenceListFragment
import cn.talrefen.jinju.ui.sentence.SentenceTypeFragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun launchOpensMainScreenOnCategories() {
        val main = launch()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(listOf("句子", "我的"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        assertEquals(R.id.sentence, nav.selectedItemId)
        val list = main.supportFragmentManager.fragments.filterIsInstance<SentenceListFragment>().single()
        val pager = list.view!!.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(listOf("推荐", "分类", "关注"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        // Index 1 is the 分类 tab, so the app opens on categories rather than on the first tab.
        assertEquals(1, pager.currentItem)
        // lastRequestedPermission holds only the latest request, so both permissions must go out
        // in a single call.
        val permissions = shadowOf(main).lastRequestedPermission.requestedPermissions.toList()
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), permissions)

        val types = list.childFragmentManager.fragments.filterIsInstance<SentenceTypeFragment>().single()
        val recycler = types.view!!.findViewById<RecyclerView>(R.id.recycler)
        // itemCount must exceed the data size, because row 0 holds the category grid; the first
        // sentence is therefore at row 1.
        waitUntil("sentences") { recycler.adapter!!.itemCount > 10 }
        val adapter = recycler.adapter as SentenceListAdapter
        assertEquals(10, adapter.data.size)
        println("rows: " + adapter.data.map { it.title })
        assertTrue(row(recycler, 1).findViewById<TextView>(R.id.title).text.isNotEmpty())
    }
}
