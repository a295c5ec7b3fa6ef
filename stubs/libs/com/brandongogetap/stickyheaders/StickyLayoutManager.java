// Stand-in for com.brandongogetap.stickyheaders.StickyLayoutManager (sticky-headers library; no registry serves it).
// A vertical LinearLayoutManager that keeps the header of the top section drawn at the top of the list
// (pushed up by the next header), like the library. Headers are the handler's items that implement StickyHeader.
// The header is drawn from a view holder of its own, over the list, and is not part of the view tree.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

/**
 * Each draw pass finds the nearest header at or above the first visible row and draws nothing
 * while that header's own row still sits at or below the top padding. The header's view holder is
 * rebound and re-measured only when the header position or the list width changes. It is pushed up
 * by however far the next header overlaps it. Since the header is only painted, taps on the stuck
 * header reach the row beneath it. The library instead adds the header view to the list's parent,
 * where it takes touches.
 */
public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    private final HeaderDecoration decoration = new HeaderDecoration();
    private boolean elevateHeaders;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context, VERTICAL, false);
        this.headerHandler = headerHandler;
    }

    /** Draws a shadow under the header while it is stuck at the top. */
    public void elevateHeaders(boolean elevateHeaders) {
        this.elevateHeaders = elevateHeaders;
        decoration.invalidate();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        decoration.attach(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        decoration.detach(view);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        decoration.forget();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        decoration.forget();
    }

    private boolean isHeader(List<?> data, int position) {
        return position >= 0 && position < data.size() && data.get(position) instanceof StickyHeader;
    }

    /** The position of the header of the section holding the given position, or NO_POSITION. */
    private int headerPositionFor(List<?> data, int position) {
        for (int i = Math.min(position, data.size() - 1); i >= 0; i--) {
            if (isHeader(data, i)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        private final Paint shadowPaint = new Paint();
        private RecyclerView recyclerView;
        private RecyclerView.ViewHolder holder;
        private int boundPosition = RecyclerView.NO_POSITION;

        void attach(RecyclerView view) {
            recyclerView = view;
            view.addItemDecoration(this);
        }

        void detach(RecyclerView view) {
            view.removeItemDecoration(this);
            recyclerView = null;
            holder = null;
            boundPosition = RecyclerView.NO_POSITION;
        }

        void forget() {
            boundPosition = RecyclerView.NO_POSITION;
        }

        void invalidate() {
            if (recyclerView != null) {
                recyclerView.invalidate();
            }
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            List<?> data = headerHandler.getAdapterData();
            int first = findFirstVisibleItemPosition();
            if (data == null || first == RecyclerView.NO_POSITION) {
                return;
            }
            int headerPosition = headerPositionFor(data, first);
            if (headerPosition == RecyclerView.NO_POSITION) {
                return;
            }
            int top = parent.getPaddingTop();
            View own = findViewByPosition(headerPosition);
            if (own != null && getDecoratedTop(own) >= top) {
                return; // the header is in its place in the list
            }
            View header = bindHeader(parent, headerPosition);
            if (header == null) {
                return;
            }
            // the next header pushes the stuck one up
            int offset = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int position = getPosition(child);
                if (position > headerPosition && isHeader(data, position)) {
                    offset = Math.min(0, getDecoratedTop(child) - top - header.getHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top + offset);
            header.draw(canvas);
            if (elevateHeaders) {
                int shadow = Math.round(4 * parent.getResources().getDisplayMetrics().density);
                shadowPaint.setShader(new LinearGradient(0, header.getHeight(), 0, header.getHeight() + shadow,
                        0x40000000, 0x00000000, Shader.TileMode.CLAMP));
                canvas.drawRect(0, header.getHeight(), header.getWidth(), header.getHeight() + shadow, shadowPaint);
            }
            canvas.restore();
        }

        @SuppressWarnings("unchecked")
        private View bindHeader(RecyclerView parent, int position) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter == null || position >= adapter.getItemCount()) {
                return null;
            }
            int type = adapter.getItemViewType(position);
            if (holder == null || holder.getItemViewType() != type) {
                holder = adapter.createViewHolder(parent, type);
                boundPosition = RecyclerView.NO_POSITION;
            }
            View view = holder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (boundPosition != position || view.getWidth() != width) {
                adapter.bindViewHolder(holder, position);
                boundPosition = position;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int heightSpec = params != null && params.height > 0
                        ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            return view;
        }
    }
}
