/*
 * Stand-in for the SuspensionIndexBar library's SuspensionDecoration (indexlib), which no registry
 * serves under these packages: a title bar with the index letter above the first item of each
 * letter, and the current letter's bar held at the top of the list (pushed up by the next one).
 */
package indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * description：index letter titles over a RecyclerView whose items (after the header views) are the list's
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private static final int TITLE_COLOR = 0xFFEEEEEE;

    private List<? extends BaseIndexPinyinBean> mDatas;
    private int mHeaderViewCount;
    private final int mTitleHeight;
    private final int mPaddingLeft;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        mPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setmDatas(List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        return this;
    }

    /** How many header views come before the list's items in the adapter. */
    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
        return this;
    }

    /** The index letter of the list item at this adapter position, or null for a header or none. */
    private String getTag(int adapterPosition) {
        int position = adapterPosition - mHeaderViewCount;
        return mDatas == null || position < 0 || position >= mDatas.size() ? null : mDatas.get(position).getBaseIndexTag();
    }

    /** Whether the item at this adapter position is the first of its letter. */
    private boolean startsGroup(int adapterPosition) {
        String tag = getTag(adapterPosition);
        return tag != null && !tag.equals(getTag(adapterPosition - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (startsGroup(parent.getChildAdapterPosition(view))) {
            outRect.set(0, mTitleHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsGroup(position)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - lp.topMargin;
                drawTitle(c, parent, bottom - mTitleHeight, getTag(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String tag = getTag(position);
        if (tag == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next letter's title pushes this one up as it comes to the top.
        if (startsGroup(position + 1) && first.getBottom() < top + mTitleHeight) {
            top = first.getBottom() - mTitleHeight;
        }
        drawTitle(c, parent, top, tag);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        mPaint.setColor(TITLE_COLOR);
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, mPaint);
        mPaint.setColor(Color.DKGRAY);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        c.drawText(tag, parent.getPaddingLeft() + mPaddingLeft, top + (mTitleHeight - metrics.bottom - metrics.top) / 2, mPaint);
    }
}
