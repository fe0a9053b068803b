// Stand-in for the BaseQuickAdapter of the BaseRecyclerViewAdapterHelper library: one row layout,
// a header row, a load-more footer row at the list end and item / item-child click listeners.
package com.chad.library.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int TYPE_DATA = 0;
    private static final int TYPE_HEADER = 0x10000111;
    private static final int TYPE_FOOTER = 0x10000222;

    private static final int LOAD_IDLE = 0;
    private static final int LOAD_LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_END = 3;

    private final int layoutResId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> data = new ArrayList<>();
    private LinearLayout headerLayout;
    private RecyclerView recyclerView;
    private Class<?> holderClass;

    private boolean loadMoreEnabled;
    private int loadMoreStatus = LOAD_IDLE;
    private RequestLoadMoreListener requestLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void addData(T item) {
        addData(data.size(), Collections.singletonList(item));
    }

    public void addData(Collection<? extends T> items) {
        addData(data.size(), items);
    }

    public void addData(int position, Collection<? extends T> items) {
        int footerBefore = getLoadMoreViewCount();
        data.addAll(position, items);
        notifyItemRangeInserted(getHeaderLayoutCount() + position, items.size());
        notifyFooterChange(footerBefore);
    }

    /** Null gives an empty list; load-more is on again and its end state is cleared. */
    public void setNewData(@Nullable List<T> newData) {
        // This stub keeps a copy of the given list, so later changes to the caller's list do not
        // reach the adapter; the library keeps the passed list itself as its data.
        data = newData == null ? new ArrayList<>() : new ArrayList<>(newData);
        loadMoreEnabled |= requestLoadMoreListener != null;
        loadMoreStatus = LOAD_IDLE;
        notifyDataSetChanged();
    }

    public void replaceData(Collection<? extends T> items) {
        // Going through setNewData also clears a load-more end or failure state and turns
        // load-more on when a listener is set; the library's replaceData only swaps the rows and
        // leaves load-more as it is.
        setNewData(new ArrayList<>(items));
    }

    /** All header views share one vertical LinearLayout shown as the first row. */
    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        if (headerLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int footerBefore = getLoadMoreViewCount();
        // Unlike the library, where setting this listener also turns load-more on, this stub only
        // stores it; the footer appears after setEnableLoadMore(true) or the next setNewData.
        requestLoadMoreListener = listener;
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        notifyFooterChange(footerBefore);
    }

    public void setEnableLoadMore(boolean enable) {
        int footerBefore = getLoadMoreViewCount();
        loadMoreEnabled = enable;
        notifyFooterChange(footerBefore);
    }

    /** Back to idle: the next bind of the footer asks for the next page. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LOAD_IDLE);
    }

    /** Shows the end text; no further page is asked for until the data is set anew. */
    public void loadMoreEnd() {
        setLoadMoreStatus(LOAD_END);
    }

    /** Shows the failure text; a tap on the footer retries. */
    public void loadMoreFail() {
        setLoadMoreStatus(LOAD_FAIL);
    }

    /** After the next layout, turns load-more off when the rows do not fill the bound RecyclerView. */
    public void disableLoadMoreIfNotFullPage() {
        if (recyclerView == null) {
            return;
        }
        final RecyclerView view = recyclerView;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!view.canScrollVertically(1) && !view.canScrollVertically(-1)) {
                    setEnableLoadMore(false);
                }
            }
        });
    }

    private int getLoadMoreViewCount() {
        return loadMoreEnabled && requestLoadMoreListener != null && !data.isEmpty() ? 1 : 0;
    }

    private void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        if (getLoadMoreViewCount() > 0) {
            notifyItemChanged(getHeaderLayoutCount() + data.size());
        }
    }

    private void notifyFooterChange(int footerBefore) {
        int footer = getLoadMoreViewCount();
        int position = getHeaderLayoutCount() + data.size();
        if (footer > footerBefore) {
            notifyItemInserted(position);
        } else if (footer < footerBefore) {
            notifyItemRemoved(position);
        }
    }

    private void bindFooter(TextView footer) {
        if (loadMoreStatus == LOAD_IDLE) {
            loadMoreStatus = LOAD_LOADING;
            // Posted so the listener never runs inside a RecyclerView layout pass.
            handler.post(() -> {
                if (loadMoreStatus != LOAD_LOADING) {
                    return;
                }
                if (getLoadMoreViewCount() == 0) {
                    loadMoreStatus = LOAD_IDLE;
                } else {
                    requestLoadMoreListener.onLoadMoreRequested();
                }
            });
        }
        footer.setText(loadMoreStatus == LOAD_END ? "没有更多了" : loadMoreStatus == LOAD_FAIL ? "加载失败，点击重试" : "加载中…");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return TYPE_HEADER;
        }
        return position - getHeaderLayoutCount() < data.size() ? TYPE_DATA : TYPE_FOOTER;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            if (headerLayout.getParent() != null) {
                ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            }
            return createHolder(headerLayout);
        }
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(view -> {
                if (loadMoreStatus == LOAD_FAIL) {
                    setLoadMoreStatus(LOAD_IDLE);
                }
            });
            return createHolder(footer);
        }
        K holder = createHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            if (onItemClickListener != null && position >= 0 && position < data.size()) {
                onItemClickListener.onItemClick(this, view, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.adapter = this;
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_FOOTER) {
            bindFooter((TextView) holder.itemView);
        } else if (viewType == TYPE_DATA) {
            convert(holder, data.get(position - getHeaderLayoutCount()));
        }
    }

    /** Builds the holder class named as K by the subclass, through its (View) constructor. */
    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        if (holderClass == null) {
            holderClass = BaseViewHolder.class;
            for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
                Type superType = type.getGenericSuperclass();
                if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == BaseQuickAdapter.class) {
                    Type holderType = ((ParameterizedType) superType).getActualTypeArguments()[1];
                    if (holderType instanceof ParameterizedType) {
                        holderType = ((ParameterizedType) holderType).getRawType();
                    }
                    if (holderType instanceof Class) {
                        holderClass = (Class<?>) holderType;
                    }
                    break;
                }
            }
        }
        try {
            // Only a (View) constructor is looked up, so a non-static inner holder class falls
            // through to a plain BaseViewHolder; the library builds such a class by passing the
            // adapter as its outer instance.
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (K) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            return (K) new BaseViewHolder(view);
        }
    }
}
