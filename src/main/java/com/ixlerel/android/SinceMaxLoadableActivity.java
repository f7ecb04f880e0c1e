/*
 * Base for list screens that page a remote list by id bounds. onCreate adds the list header, then
 * either restores the items kept across a configuration change or triggers refresh through
 * onNewIntent. Each batch of results goes through putsListInAdapter: the first batch creates the
 * adapter from the subclass's getSectionAdapter, and later batches are put in front or appended.
 * After each batch, sinceId and maxId are re-read from the front and back items. Scrolling then
 * calls the subclass's loadPrevious through an EndlessScrollListener.
 */
package com.ixlerel.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.contract.Refreshable;
import com.ixlerel.android.utils.EndlessScrollListener;
import com.ixlerel.android.utils.task.TaskStep;
import com.ixlerel.android.widget.adapter.IxlerelListAdapter;
import com.ixlerel.android.widget.adapter.SeparatedListAdapter;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.IxlerelModelWithId;

public abstract class SinceMaxLoadableActivity<T extends IxlerelModelWithId> extends LoadableListActivityWithView
        implements Refreshable {

    /**
     * Intent extra, defaulting to true, that decides whether the tap-to-refresh header row is
     * added.
     */
    public static final String NEED_HEADER = "need_header";

    protected View mLoadingPanel;

    /**
     * String ids of the adapter's first and last items, refreshed after every batch; both stay
     * null until a non-empty batch arrives.
     */
    protected String sinceId;
    protected String maxId;

    protected Ixlerel ixlerel;

    /**
     * False until the first putsListInAdapter call, which sets the adapter and the click and
     * scroll listeners, so they are installed only once.
     */
    protected boolean adapterInited;

    protected SeparatedListAdapter listAdapter;

    protected T selectedElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ixlerel = IxlerelD.get(this).getIxlerel();
        boolean needHeader = getIntent().getBooleanExtra(NEED_HEADER, true);
        initListViewAdapter(needHeader);

        // Only the items list returned by onRetainNonConfigurationInstance lands here, so a
        // rotation shows the old items again without calling refresh.
        if (getLastNonConfigurationInstance() != null) {
            @SuppressWarnings("unchecked")
            ModelList<T> lastModelList = (ModelList<T>) getLastNonConfigurationInstance();
            putsListInAdapter(lastModelList, true);
        } else
            onNewIntent(getIntent());
    }

    /**
     * Hands the current items to the next instance after a configuration change; returns null when
     * no adapter has been set yet, and then onCreate refreshes instead.
     */
    public Object onRetainNonConfigurationInstance() {
        final IxlerelListAdapter<T> adapter = getIxlerelListAdapter();
        if (adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    protected void onPause() {
        super.onPause();
    }

    abstract protected void loadPrevious(TaskStep taskStep);

    protected void initListViewAdapter(boolean needHeader) {
        ListView listView = getListView();
        View headerView = LayoutInflater.from(this).inflate(R.layout.refresh, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // The header is added here, before putsListInAdapter sets an adapter, because ListView on
        // older platforms rejects headers added afterwards. Passing false makes the row
        // unselectable, so only its own click listener, which calls refresh, reacts to taps.
        if (needHeader)
            listView.addHeaderView(headerView, null, false);
        listView.setOnCreateContextMenuListener(this);
    }

    abstract protected BaseAdapter getSectionAdapter(ModelList<T> result);

    protected void ensureTitle(boolean refreshing) {
        // Mind the flag: true shows the subclass title, false shows the loading string.
        setTitle(refreshing ? getDisplayTitle() : R.string.loading);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refresh();
    }

    abstract protected int getDisplayTitle();

    protected void putsListInAdapter(ModelList<T> result, boolean old) {
        ListView listView = getListView();
        if (!adapterInited) {
            setEmptyView(null);
            // The adapter built here must be, or wrap, an IxlerelListAdapter, because
            // getIxlerelListAdapter casts to that type right after.
            BaseAdapter sectionedAdapter = getSectionAdapter(result);
            listView.setAdapter(sectionedAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int clickPosition, long id) {
                    SinceMaxLoadableActivity.this.onItemClick(parent, clickPosition);
                }
            });
        } else {
            // Old batches go after the existing items and new ones in front. For example, items
            // [C,B] plus a new batch [D] become [D,C,B], and sinceId then comes from D.
            if (old)
                getIxlerelListAdapter().addAll(result);
            else
                getIxlerelListAdapter().unshiftAll(result);
        }

        IxlerelListAdapter<T> adapter = getIxlerelListAdapter();
        // first and last are never called on an empty adapter; an empty result on an empty list
        // leaves the previous ids as they were.
        if (!adapter.isEmpty()) {
            storeMaxId(adapter);
            storeSinceId(adapter);
        }

        // Set once the ids are stored: the list calls a new scroll listener at once, which may
        // already load more.
        if (!adapterInited) {
            adapterInited = true;
            listView.setOnScrollListener(new EndlessScrollListener(5) {
                @Override
                protected void runTask(TaskStep step) {
                    SinceMaxLoadableActivity.this.loadPrevious(step);
                }

            });
        }
    }

    @SuppressWarnings("unchecked")
    protected IxlerelListAdapter<T> getIxlerelListAdapter() {
        ListAdapter adapter = getListView().getAdapter();
        // the list adapter is wrapped when a header view was added
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return (IxlerelListAdapter<T>) adapter;
    }

    protected void showLoading() {
        // A ViewStub can be inflated only once, so the panel is inflated on first use and reused
        // afterwards.
        if (mLoadingPanel == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.loading_stub);
            mLoadingPanel = viewStub.inflate();
            ProgressBar progress = (ProgressBar) mLoadingPanel.findViewById(R.id.progress);
            progress.setIndeterminate(true);
        }

        showPanel(mLoadingPanel, true);
    }

    /**
     * Needs a prior showLoading, since mLoadingPanel is created only there.
     */
    protected void hideLoading() {
        hidePanel(mLoadingPanel, true);
    }

    /**
     * slideUp picks slide_in, otherwise slide_out_top; the view becomes visible straight away
     * while the animation runs.
     */
    protected void showPanel(View panel, boolean slideUp) {
        panel.startAnimation(AnimationUtils.loadAnimation(this,
                slideUp ? R.anim.slide_in : R.anim.slide_out_top));
        panel.setVisibility(View.VISIBLE);
    }

    protected void hidePanel(View panel, boolean slideDown) {
        panel.startAnimation(AnimationUtils.loadAnimation(this,
                slideDown ? R.anim.slide_out : R.anim.slide_in_top));
        panel.setVisibility(View.GONE);
    }

    /**
     * Reads the front item's id as text; for example, id 4021 becomes "4021".
     */
    protected void storeSinceId(IxlerelListAdapter<T> adapter) {
        sinceId = String.valueOf(adapter.first().getId());
    }

    protected void storeMaxId(IxlerelListAdapter<T> adapter) {
        maxId = String.valueOf(adapter.last().getId());
    }

    /**
     * Empty hook for subclasses. The position comes from the ListView as is, so when the header
     * row is present it counts that row too.
     */
    protected void onItemClick(AdapterView<?> parentView, int position) {

    }
}
