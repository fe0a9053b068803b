/*
 * Shows a list of sentences topped by a grid of category tabs, and picking a tab reloads the list
 * for that category. onCreateView wires pull-to-refresh and the adapter's load-more to getData.
 * onActivityCreated fetches the categories, puts a catch-all tab in front of them and loads the
 * first page. getData takes a sortId cursor from the current first or last item, then replaces,
 * prepends or appends what comes back. localSelectCatId is shared by tab drawing, tab clicks and
 * the request.
 */
package cn.talrefen.jinju.ui.sentence

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrefen.jinju.R
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.data.protocol.cms.SentenceTypeBean
import cn.talrefen.jinju.model.CmsModel
import cn.talrefen.jinju.model.CmsModel.Companion.MORE_TYPE_DOWN
import cn.talrefen.jinju.model.CmsModel.Companion.MORE_TYPE_UP
import cn.talrefen.jinju.ui.base.BaseFragment
import cn.talrefen.jinju.utilities.EventUpdateSentenceCommentCount
import cn.talrefen.jinju.utilities.dip
import cn.talrefen.jinju.utilities.showLongToast
import cn.talrefen.jinju.widgets.RecycleViewDivider

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sylerex.jrxbus2.RxBus2
import com.sylerex.jrxbus2.Subscribe

import rx.Subscriber

class SentenceTypeFragment : BaseFragment() {

    private lateinit var recycler: RecyclerView
    private lateinit var refresh: SmartRefreshLayout
    private lateinit var typeRecycler: RecyclerView

    private var adapter = SentenceListAdapter()
    /**
     * Draws each category tab from localSelectCatId: only the matching tab shows its select line
     * and the theme colour. Changing the selection therefore needs a full notifyDataSetChanged to
     * redraw the old and new tabs.
     */
    private var typeAdapter = object : BaseQuickAdapter<SentenceTypeBean, BaseViewHolder>(R.layout.item_sentence_type) {
        override fun convert(helper: BaseViewHolder, item: SentenceTypeBean) {
            helper.setText(R.id.type_name, item.catName)
            helper.setVisible(R.id.select_line, localSelectCatId == item.catId)
            if (localSelectCatId == item.catId) {
                helper.setTextColor(R.id.type_name, ContextCompat.getColor(requireContext(), R.color.ColorTheme))
            } else {
                helper.setTextColor(R.id.type_name, ContextCompat.getColor(requireContext(), R.color.colorAccent))
            }
        }
    }

    /**
     * -1 matches the catch-all tab added in onActivityCreated, and getData turns it into the fixed
     * id "2001".
     */
    private var localSelectCatId = -1L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list, container, false)

        RxBus2.getInstance().register(this)

        recycler = view.findViewById(R.id.recycler)
        refresh = view.findViewById(R.id.refresh)

        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.addItemDecoration(RecycleViewDivider(Color.parseColor("#edeeef"), requireContext().dip(5), LinearLayoutManager.VERTICAL))
        recycler.adapter = adapter
        adapter.bindToRecyclerView(recycler)

        // The layout's own load-more is off because paging at the end goes through the adapter's
        // load-more listener below.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener {
            getData(MORE_TYPE_DOWN, false)
        }

        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            getData(MORE_TYPE_UP, false)
        }, recycler)

        // The tab grid lives in the list's header view, so it scrolls with the sentences; it shows
        // seven tabs per row.
        val typeAdapterHeaderView = LayoutInflater.from(requireContext()).inflate(R.layout.header_sentence_type, null, false)
        typeRecycler = typeAdapterHeaderView.findViewById(R.id.recycler)
        typeRecycler.layoutManager = GridLayoutManager(requireContext(), 7)
        typeRecycler.adapter = typeAdapter
        // isChangeCat true makes getData send no cursor and replace the list. For example, going
        // from the catch-all tab to catId 5 drops the old rows rather than mixing them with
        // category 5.
        typeAdapter.setOnItemClickListener { _, _, position ->
            val item = typeAdapter.getItem(position)!!
            localSelectCatId = item.catId
            typeAdapter.notifyDataSetChanged()
            getData(MORE_TYPE_DOWN, true)
        }
        adapter.addHeaderView(typeAdapterHeaderView)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Categories load once, after the activity exists; an error only shows a toast, so the
        // tabs stay empty.
        setSubscription(CmsModel.getInstance()
                .findArticleChild(object : Subscriber<List<SentenceTypeBean>>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        requireContext().showLongToast(e?.message)
                    }

                    override fun onNext(t: List<SentenceTypeBean>) {
                        // The catch-all entry is added first, so it is always tab position 0 and
                        // is selected at start.
                        typeAdapter.addData(SentenceTypeBean(-1, "全部"))
                        typeAdapter.addData(t)
                        getData(MORE_TYPE_DOWN, true)
                    }
                }))
    }

    // MORE_TYPE_DOWN refreshes newer items at the top, MORE_TYPE_UP loads older items at the end
    private fun getData(moreType: String, isChangeCat: Boolean) {
        // An empty list means no cursor in either direction. A category change also sends none,
        // because the first sortId would belong to the old category. Load-more always uses the
        // last item's sortId.
        var nextSortId: String? = null
        if (adapter.data.isNotEmpty()) {
            when (moreType) {
                MORE_TYPE_DOWN -> {
                    if (!isChangeCat) {
                        nextSortId = adapter.data.first().sortId
                    }
                }
                MORE_TYPE_UP -> nextSortId = adapter.data.last().sortId
            }
        }

        var targetCatId = if (localSelectCatId == -1L) {
            "2001"
        } else {
            localSelectCatId.toString()
        }
        setSubscription(CmsModel.getInstance()
                .findArticleList(targetCatId, null, null, nextSortId, moreType, object : Subscriber<List<SentenceListBean>>() {
                    override fun onCompleted() {
                    }

                    // A failed refresh closes the pull-down as failed, and a failed page marks
                    // load-more as failed; the list is left unchanged.
                    override fun onError(e: Throwable) {
                        when (moreType) {
                            MORE_TYPE_DOWN -> {
                                refresh.finishRefresh(false)
                            }
                            MORE_TYPE_UP -> {
                                adapter.loadMoreFail()
                            }
                        }
                    }

                    override fun onNext(t: List<SentenceListBean>) {
                        when (moreType) {
                            MORE_TYPE_DOWN -> {
                                refresh.finishRefresh()
                                // After a tab change the whole list is swapped. A plain refresh
                                // puts the newer items at index 0, above the existing rows.
                                if (isChangeCat) {
                                    adapter.replaceData(t)
                                } else {
                                    adapter.addData(0, t)
                                }
                                // Turns off load-more when the items on screen do not fill a page,
                                // so a short first result does not trigger a page fetch right
                                // away.
                                adapter.disableLoadMoreIfNotFullPage()
                            }
                            MORE_TYPE_UP -> {
                                // An empty page ends paging for good, and a non-empty one lets the
                                // next scroll to the end fetch again.
                                if (t.isNotEmpty()) {
                                    adapter.loadMoreComplete()
                                } else {
                                    adapter.loadMoreEnd()
                                }
                                adapter.addData(t)
                            }
                        }
                    }
                }))
    }

    /**
     * Receives comment-count events posted on RxBus2 while registered, from onCreateView until
     * onDestroy, and updates the matching sentence by article id.
     */
    @Subscribe
    fun onRxBusEvent(updateSentenceCommentCount: EventUpdateSentenceCommentCount) {
        adapter.updateCommentCount(updateSentenceCommentCount.articleId, updateSentenceCommentCount.count)
    }
}
