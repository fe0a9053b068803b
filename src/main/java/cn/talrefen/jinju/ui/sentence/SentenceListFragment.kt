/*
 * Builds a three-page tab screen whose pages are child fragments, with a MagicIndicator title
 * strip kept in step with the ViewPager. onCreateView only inflates the layout and captures the
 * two views. initTab, run from onActivityCreated once those views exist, fills the private
 * PagerAdapter with the fragments and titles in matching order. It then attaches a CommonNavigator
 * that reads the titles from that adapter, and selects the middle page before binding the strip to
 * the pager.
 */
package cn.talrefen.jinju.ui.sentence

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.talrefen.jinju.R
import cn.talrefen.jinju.ui.base.BaseFragment
import cn.talrefen.jinju.utilities.Contexts
import cn.talrefen.jinju.widgets.GradualLinePagerIndicator

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Hosts three tabs, each backed by a fragment, with a MagicIndicator title strip kept in step with
 * the ViewPager.
 */
class SentenceListFragment : BaseFragment() {

    /**
     * Assigned in initTab before the navigator adapter is attached, because getTitleView and
     * getCount on that adapter read its titles.
     */
    private lateinit var pagerAdapter: PagerAdapter
    private lateinit var magicIndicator: MagicIndicator
    private lateinit var viewpager: ViewPager


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sentence_list, container, false)

        // Top padding equal to the status bar height puts the tab strip below the status bar.
        view.setPadding(0, Contexts.getStatusBarHeight(requireContext()), 0, 0)

        magicIndicator = view.findViewById(R.id.magic_indicator)
        viewpager = view.findViewById(R.id.viewpager)


        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initTab()
    }

    /**
     * The fragments list and the titles list must stay the same length and in the same order. The
     * pager counts pages from fragments, while the strip counts tabs from titles and getPageTitle
     * indexes into titles.
     */
    private fun initTab() {

        pagerAdapter = PagerAdapter(childFragmentManager)
        pagerAdapter.fragments.add(SentenceRecommendFragment())
        pagerAdapter.fragments.add(SentenceTypeFragment())
        pagerAdapter.fragments.add(SentenceFollowFragment())
        pagerAdapter.titles.add("推荐")
        pagerAdapter.titles.add("分类")
        pagerAdapter.titles.add("关注")

        val myNavigatorAdapter = object : CommonNavigatorAdapter() {
            // Builds one title per index. SimplePagerTitleView switches between the normal and
            // selected colours as its page is deselected or selected.
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {

                val simplePagerTitleView = SimplePagerTitleView(requireContext())
                simplePagerTitleView.normalColor = Color.parseColor("#aaaaaa")
                simplePagerTitleView.selectedColor = Color.parseColor("#222222")
                simplePagerTitleView.text = pagerAdapter.titles[index]
                simplePagerTitleView.textSize = 18f

                // Each listener captures its own index, so tapping the second title sets the pager
                // to item 1.
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        viewpager.currentItem = index
                    }
                })

                return simplePagerTitleView
            }

            override fun getCount(): Int {
                return pagerAdapter.titles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = GradualLinePagerIndicator(context)

                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // The line's two ends move with different interpolators, so it stretches and then
                // contracts as the pager is swiped between tabs.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#f7d74a"))
                indicator.roundRadius = 2.0f
                return indicator
            }
        }

        // With three pages, a limit of 3 keeps every fragment alive once it is created.
        viewpager.offscreenPageLimit = 3
        val commonNavigator = CommonNavigator(requireContext())
        commonNavigator.adapter = myNavigatorAdapter

        commonNavigator.adjustMode = true
        magicIndicator.setNavigator(commonNavigator)

        viewpager.adapter = pagerAdapter
        // The pager is moved to item 1 before ViewPagerHelper.bind registers its page listener, so
        // that selection never reaches the strip through the pager. Calling onPageSelected(1)
        // directly highlights the middle title to match.
        commonNavigator.onPageSelected(1)
        viewpager.currentItem = 1
        ViewPagerHelper.bind(magicIndicator, viewpager)

    }


    /**
     * Serves pages from a prebuilt list. FragmentPagerAdapter calls getItem only when the child
     * FragmentManager holds no fragment for that position, so after a restore the restored
     * fragments are shown instead of these new instances.
     */
    private class PagerAdapter : FragmentPagerAdapter {


        constructor(fm: FragmentManager) : super(fm)

        val fragments = mutableListOf<Fragment>()

        val titles = mutableListOf<String>()

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

}
