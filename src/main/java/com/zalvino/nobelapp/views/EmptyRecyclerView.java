/*
 * RecyclerView that switches between itself and a separate empty view. It watches the adapter for
 * changes and notifies an optional listener when the empty state flips. The empty view must be set
 * before the adapter, or before the next change, because setEmptyView alone does not update
 * visibility.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.financial.views.DividerItemDecoration;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    private ItemDecoration itemDecoration;
    private EmptyViewListener emptyViewListener;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registered on each adapter given to setAdapter and unregistered from the previous one. Only
     * full changes, inserts and removals trigger a check.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    /**
     * Treats a missing adapter as empty. It acts only when an empty view is set and its current
     * visibility differs from the wanted state, so the listener fires only on real flips. For
     * example, removing the last item shows the empty view, hides the list and reports true.
     */
    private void updateEmptyState() {
        Adapter adapter = getAdapter();
        final boolean emptyViewVisible = adapter == null || getAdapter().getItemCount() == 0;

        if (emptyView != null && isEmptyViewShown() != emptyViewVisible) {
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);

            if (emptyViewListener != null) {
                emptyViewListener.onEmptyStateChanged(emptyViewVisible);
            }
        }
    }

    private boolean isEmptyViewShown() {
        return emptyView != null && emptyView.getVisibility() == VISIBLE;
    }

    /**
     * Shows the empty view without hiding the list and without notifying the listener.
     */
    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);

        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setEmptyViewListener(EmptyViewListener emptyViewListener) {
        this.emptyViewListener = emptyViewListener;
    }

    /**
     * The decoration is created only on the first call, so later dimension, orientation and
     * drawable values are not used. Each call removes the existing decoration and adds it back
     * only when apply is true.
     */
    public void setSpacingDecoration(boolean apply, float dimension, int orientation, int drawableId) {
        if (itemDecoration != null) {
            removeItemDecoration(itemDecoration);
        } else {
            itemDecoration = new DividerItemDecoration(dimension, orientation, drawableId);
        }

        if (apply) {
            addItemDecoration(itemDecoration);
        }
    }

    public interface EmptyViewListener {
        void onEmptyStateChanged(boolean isEmpty);
    }
}
