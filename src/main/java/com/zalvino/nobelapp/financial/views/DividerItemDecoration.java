/*
 * Spaces and optionally draws horizontal dividers between RecyclerView rows: every row but the
 * adapter's last gets bottom space of the given size, and when a colour resource is given a line
 * of that thickness is drawn in the gap. The unit is fixed at construction to dp or px.
 */
package com.zalvino.nobelapp.financial.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.util.AppUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Paint paint;
	private float dividerSize;
	private int unitType;
	private int offset;
	private int colorRes;

	public DividerItemDecoration(float dividerSize, int unitType, int resColor) {
		if (unitType != TypedValue.COMPLEX_UNIT_DIP && unitType != TypedValue.COMPLEX_UNIT_PX) {
			throw new IllegalArgumentException("must be COMPLEX_UNIT_DIP or COMPLEX_UNIT_PX");
		}

		this.dividerSize = dividerSize;
		this.unitType = unitType;
		this.colorRes = resColor;

		// A colour of -1 means no paint is made and nothing is drawn, though the spacing is still
		// applied.
		if (this.colorRes != -1) {
			Resources resources = NobelAppApplication.getInstance().getResources();
			int dividerColor = resources.getColor(resColor);
			paint = new Paint();
			paint.setColor(dividerColor);

			float strokeWidth = TypedValue.applyDimension(unitType, dividerSize,
					resources.getDisplayMetrics());

			paint.setStrokeWidth(strokeWidth);
			// Half the stroke width, so a line drawn at bottom plus offset fills from the row's
			// bottom edge down by its full width; 1 dp at density 2 gives a 2 px stroke at
			// bottom+1, spanning bottom to bottom+2.
			offset = (int) (strokeWidth / 2);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Comparing with the adapter's last position leaves no space under the final row.
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
			if (unitType == TypedValue.COMPLEX_UNIT_PX) {
				outRect.bottom = (int) dividerSize;
			} else {
				outRect.bottom = AppUtils.spToPx(dividerSize);
			}
		}
	}

	@Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (this.colorRes != -1) {
            final int childCount = parent.getChildCount();
            // Stopping at childCount - 1 leaves the last attached child without a line.
            for (int i = 0; i < childCount - 1; i++) {
				final View child = parent.getChildAt(i);
				int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
				if (position < state.getItemCount()) {
					c.drawLine(child.getLeft(), child.getBottom() + offset, child.getRight(), child.getBottom() + offset, paint);
				}
            }
        }
    }
}
