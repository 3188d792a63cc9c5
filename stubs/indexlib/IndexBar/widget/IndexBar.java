/*
 * Stand-in for the SuspensionIndexBar library's IndexBar (indexlib), which no registry serves
 * under these packages: a column of index letters beside a list. setmSourceDatas sorts the list
 * in place by its items' index letters ("#" last); touching a letter shows it in the pressed-text
 * view and scrolls the list to the first item under it.
 */
package indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * description：the index letters of a list
 */
public class IndexBar extends View {
    private static final String ALL_INDEX = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mIndexDatas = new ArrayList<>();
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private boolean isNeedRealIndex;
    private TextView mPressedShowTextView;
    private LinearLayoutManager mLayoutManager;
    private int mPressedIndex = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        setIndexDatas();
    }

    /** Shows the touched letter while a finger is on the bar. */
    public IndexBar setmPressedShowTextView(TextView textView) {
        mPressedShowTextView = textView;
        return this;
    }

    /** true: only the letters the list has; false: A to Z and "#". */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        setIndexDatas();
        return this;
    }

    /** The list's layout manager, scrolled to a touched letter. */
    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    /** Sorts the list in place by index letter, and takes its letters. */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        mSourceDatas = sourceDatas;
        if (sourceDatas != null) {
            Collections.sort(sourceDatas, new Comparator<BaseIndexPinyinBean>() {
                @Override
                public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                    return ALL_INDEX.indexOf(a.getBaseIndexTag()) - ALL_INDEX.indexOf(b.getBaseIndexTag());
                }
            });
        }
        setIndexDatas();
        return this;
    }

    private void setIndexDatas() {
        mIndexDatas = new ArrayList<>();
        if (isNeedRealIndex) {
            if (mSourceDatas != null) {
                for (BaseIndexPinyinBean bean : mSourceDatas) {
                    if (!mIndexDatas.contains(bean.getBaseIndexTag())) {
                        mIndexDatas.add(bean.getBaseIndexTag());
                    }
                }
            }
        } else {
            for (int i = 0; i < ALL_INDEX.length(); i++) {
                mIndexDatas.add(String.valueOf(ALL_INDEX.charAt(i)));
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private float getItemHeight() {
        return mIndexDatas.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float baseline = (itemHeight - metrics.bottom - metrics.top) / 2;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mIndexDatas.size(); i++) {
            canvas.drawText(mIndexDatas.get(i), x, getPaddingTop() + itemHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = getItemHeight();
                if (itemHeight <= 0) {
                    return true;
                }
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                index = Math.max(0, Math.min(index, mIndexDatas.size() - 1));
                if (index != mPressedIndex) {
                    mPressedIndex = index;
                    onIndexPressed(mIndexDatas.get(index));
                }
                setBackgroundColor(0x33000000);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                mPressedIndex = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(GONE);
                }
                return true;
        }
    }

    private void onIndexPressed(String index) {
        if (mPressedShowTextView != null) {
            mPressedShowTextView.setVisibility(VISIBLE);
            mPressedShowTextView.setText(index);
        }
        if (mLayoutManager != null && mSourceDatas != null) {
            for (int i = 0; i < mSourceDatas.size(); i++) {
                if (index.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                    mLayoutManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
    }
}
