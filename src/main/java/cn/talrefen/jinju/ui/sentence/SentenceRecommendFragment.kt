/*
 * Shows a sentence list that pull-to-refresh extends at the top and the adapter's load-more
 * extends at the bottom. Both paths call getData, which picks a sortId from the current list as
 * the paging anchor and fetches through CmsModel. The list is then updated according to the
 * direction. The fragment registers with RxBus2 when its view is created and unregisters in
 * onDestroy. While registered, a successful post triggers a refresh and a comment-count event
 * patches a single item.
 */
package cn.talrefen.jinju.ui.sentence

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrefen.jinju.R
import cn.talrefen.jinju.data.protocol.cms.SentenceListBean
import cn.talrefen.jinju.model.CmsModel
import cn.talrefen.jinju.model.CmsModel.Companion.MORE_TYPE_DOWN
import cn.talrefen.jinju.model.CmsModel.Companion.MORE_TYPE_UP
import cn.talrefen.jinju.ui.base.BaseFragment
import cn.talrefen.jinju.utilities.Contexts
import cn.talrefen.jinju.utilities.EventPostSuccess
import cn.talrefen.jinju.utilities.EventUpdateSentenceCommentCount
import cn.talrefen.jinju.widgets.RecycleViewDivider

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sylerex.jrxbus2.RxBus2
import com.sylerex.jrxbus2.Subscribe

import rx.Subscriber

class SentenceRecommendFragment : BaseFragment() {

    private lateinit var recycler: RecyclerView
    private lateinit var refresh: SmartRefreshLayout

    /**
     * Created with the fragment rather than with its view, so loaded items outlive a recreated
     * view.
     */
    private var adapter: SentenceListAdapter = SentenceListAdapter()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        RxBus2.getInstance().register(this)

        recycler = view.findViewById(R.id.recycler)
        refresh = view.findViewById(R.id.refresh)

        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.addItemDecoration(RecycleViewDivider(Color.parseColor("#edeeef"), Contexts.dip(requireContext(), 5), LinearLayoutManager.VERTICAL))
        recycler.adapter = adapter
        adapter.bindToRecyclerView(recycler)


        // The refresh layout's own footer is switched off because paging at the bottom is handled
        // by BaseQuickAdapter.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData(MORE_TYPE_DOWN)
            }
        })

        adapter.setEnableLoadMore(true)
        // Passing the RecyclerView lets the adapter detect when scrolling reaches the end and fire
        // this listener.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getData(MORE_TYPE_UP)
            }
        }, recycler)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load runs through the refresh listener with an empty list, so getData sends a
        // null sortId.
        refresh.autoRefresh()
    }

    private fun getData(moreType: String) {
        // Refresh (MORE_TYPE_DOWN) sends the first item's sortId and load-more (MORE_TYPE_UP) sends
        // the last. An empty list sends null.
        var tempSortId: String? = null
        if (adapter.data.isNotEmpty()) {
            when (moreType) {
                MORE_TYPE_DOWN -> {
                    tempSortId = adapter.data.first().sortId
                }
                MORE_TYPE_UP -> {
                    tempSortId = adapter.data.last().sortId
                }
            }
        }

        // the first three parameters keep their defaults
        setSubscription(CmsModel.getInstance().findArticleList(
                moreBaseId = tempSortId,
                moreType = moreType, subscriber = object : Subscriber<List<SentenceListBean>>() {


            // A failed refresh is closed as unsuccessful, while a failed load-more leaves the
            // adapter's failure footer in place.
            override fun onError(e: Throwable) {
                when (moreType) {
                    MORE_TYPE_DOWN -> refresh.finishRefresh(false)
                    MORE_TYPE_UP -> adapter.loadMoreFail()
                }
            }

            override fun onCompleted() {

            }

            override fun onNext(t: List<SentenceListBean>) {
                when (moreType) {
                    MORE_TYPE_DOWN -> {
                        refresh.finishRefresh()
                        // Refresh results are inserted at position 0. If a first load returns few
                        // enough items to fit on screen, load-more is then switched off.
                        adapter.addData(0, t)
                        adapter.disableLoadMoreIfNotFullPage()
                    }
                    MORE_TYPE_UP -> {
                        // An empty page ends paging with loadMoreEnd, and any non-empty page
                        // re-arms it. Both outcomes then append whatever was returned.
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
     * A successful post refreshes the list so that the new item is fetched in front of the current
     * first one.
     */
    @Subscribe
    fun onRxBusEvent(event: EventPostSuccess) {
        refresh.autoRefresh()
    }
    @Subscribe
    fun onRxBusEvent(event: EventUpdateSentenceCommentCount){
        // Passes the article id and the new count to the adapter instead of reloading the whole
        // list.
        adapter.updateCommentCount(event.articleId,event.count)
    }
}
