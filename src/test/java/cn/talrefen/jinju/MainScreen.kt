/*
 * Prints the main screen as text: the bottom bar items and the pager tabs, each with the selected
 * one in brackets. Once the category page has sentences, it also prints the category names from
 * its nested grid and one line per sentence with its source, comment and like counts. It asserts
 * nothing beyond waiting for rows.
 */
package cn.talrefen.jinju

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.talrefen.jinju.data.protocol.cms.SentenceTypeBean
import cn.talrefen.jinju.ui.sentence.SentenceListFragment
import cn.talrefen.jinju.ui.sentence.SentenceTypeFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Test

/**
 * The README's start command (`mvn -q test -Dtest=MainScreen`): starts the app at its launcher
 * activity under Robolectric, against the stand-in server, and prints what the main screen shows.
 */
class MainScreen : AppTest() {

    @Test
    fun show() {
        val main = launch()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        println("底部栏: " + (0 until nav.menu.size()).joinToString("  ") {
            // Brackets mark the item whose id is the selected one.
            nav.menu.getItem(it).let { item -> if (item.itemId == nav.selectedItemId) "[${item.title}]" else "${item.title}" }
        })
        // single() fails unless exactly one SentenceListFragment is attached.
        val pager = main.supportFragmentManager.fragments.filterIsInstance<SentenceListFragment>().single().view!!
                .findViewById<ViewPager>(R.id.viewpager)
        println("标签: " + (0 until pager.adapter!!.count).joinToString("  ") {
            pager.adapter!!.getPageTitle(it).let { title -> if (it == pager.currentItem) "[$title]" else "$title" }
        })
        val recycler = page(main, SentenceTypeFragment::class.java).findViewById<RecyclerView>(R.id.recycler)
        waitUntil("sentences") { adapter(recycler).data.isNotEmpty() }
        // Row 0 of the category page holds the nested grid of categories.
        val grid = row(recycler, 0).findViewById<RecyclerView>(R.id.recycler).adapter as BaseQuickAdapter<*, *>
        println("分类: " + grid.data.joinToString("  ") { (it as SentenceTypeBean).catName })
        adapter(recycler).data.forEach { println("· ${it.title} —— ${it.sourceName}  评论 ${it.commentCount}  赞 ${it.niceCount}") }
    }
}
