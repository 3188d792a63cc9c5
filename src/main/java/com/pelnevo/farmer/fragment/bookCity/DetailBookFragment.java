/*
 * Shows a book's ISBN, press, publication time, a collapsible introduction, a collapsible HTML
 * catalog in a MyWebView and a clickable list of recommended books. Data arrives through
 * setDetailBookData and is applied by initLayout either at once, if the views exist, or later in
 * onActivityCreated. After layout, two checks decide whether to add a toggle: the introduction's
 * line count gates contentCut, and the web view's reported height gates listCut. Each toggle keeps
 * its expanded or collapsed state only in its label text, which its click handler reads to choose
 * the next state.
 */
package com.pelnevo.farmer.fragment.bookCity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.DetailBookData;
import com.pelnevo.farmer.customview.MyWebView;
import com.pelnevo.farmer.utils.DpUtils;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.Utils;

import java.util.List;

public class DetailBookFragment extends Fragment implements MyWebView.MyWebViewHeightListener {

    private TextView isbnTv;
    private TextView press;
    private TextView timeTv;
    private TextView introduce;

    private ImageView mImageSpread;
    private ImageView mImageShrinkUp;
    private RelativeLayout mShowMore;

    private TextView moreTv;

    private MyWebView catalogWebView;

    private RelativeLayout mShowMoreList;

    private TextView moreListTv;
    private ImageView mImageSpreadList;
    private ImageView mImageShrinkUpList;

    private RecyclerView recycler;

    private DetailBookData detailBookData;

    /**
     * True only between onCreateView and onDestroyView; setDetailBookData reads it to decide
     * whether the views can be filled now or the data must wait for onActivityCreated.
     */
    private boolean isInitView = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.fm_book_detial, container, false);
        isbnTv = view.findViewById(R.id.isbnTv);
        press = view.findViewById(R.id.pressTv_1);
        timeTv = view.findViewById(R.id.timeTv_1);

        introduce = view.findViewById(R.id.introduce);
        mShowMore = view.findViewById(R.id.show_more);
        moreTv = view.findViewById(R.id.more);
        mImageSpread = view.findViewById(R.id.spread);
        mImageShrinkUp = view.findViewById(R.id.shrink_up);

        catalogWebView = view.findViewById(R.id.webView);
        // The height this view reports after loading the catalog is what drives the catalog cut in
        // onMyWebViewHeightListener.
        catalogWebView.setOnMyWebViewHeightListener(this);

        mShowMoreList = view.findViewById(R.id.show_more_list);
        moreListTv = view.findViewById(R.id.more_list);
        mImageSpreadList = view.findViewById(R.id.spread_list);
        mImageShrinkUpList = view.findViewById(R.id.shrink_up_list);

        recycler = view.findViewById(R.id.recyclerView);

        isInitView = true;

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // Covers data that was handed in before the views existed, when setDetailBookData could
        // only store it.
        if (detailBookData != null) {
            initLayout(detailBookData);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared first so a setDetailBookData arriving after this point only stores the data
        // instead of touching views that are being torn down.
        isInitView = false;
        catalogWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        catalogWebView.clearHistory();
        ((ViewGroup) catalogWebView.getParent()).removeView(catalogWebView);
        catalogWebView.destroy();
        catalogWebView = null;
        super.onDestroyView();
    }

    public void setDetailBookData(DetailBookData detailBookData) {
        this.detailBookData = detailBookData;
        if (isInitView) {
            initLayout(detailBookData);
        }
    }

    private void initLayout(DetailBookData data) {
        isbnTv.setText(data.getIsbn());
        press.setText(data.getPress());
        timeTv.setText(Utils.formatTime(data.getPublicationTime()));

        introduce.setText(data.getContentValidity());
        // The line count is only valid after the text has been laid out, so the check runs in a
        // posted task; the toggle is added only when exactly three lines are reported.
        introduce.post(new Runnable() {
            @Override
            public void run() {
                if (introduce.getLineCount() == 3) {
                    contentCut();
                }
            }
        });

        // Utils.getNewContent builds the HTML from the catalog and a heading string; once it
        // loads, the height callback may clip the view.
        catalogWebView.loadDataWithBaseURL(null, Utils.getNewContent(data.getCatalog(), "目录"), "text/html", "utf-8", null);

        // A new adapter is created on each call, so a second call replaces the recommended list
        // rather than adding to it.
        RecommendAdapter adapter = new RecommendAdapter(data.getRecommend());
        recycler.setAdapter(adapter);
    }

    /**
     * Binds the recommended books to rows; the list is held by reference and a null list yields
     * zero rows.
     */
    private class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.MyViewHolder> {

        private List<BookBean> recommend;

        public RecommendAdapter(List<BookBean> recommend) {
            this.recommend = recommend;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_serires_book, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // Each row shows the cover through GlideUtils, the name, and the price parsed with
            // Double.valueOf then formatted by TwoPoint.double2Point.
            GlideUtils.loadBookPic(getActivity(), recommend.get(position).getIconUrl(), holder.recomend_book_icon);
            holder.recomend_book_name.setText(recommend.get(position).getBookName());
            holder.recomend_book_price.setText(TwoPoint.double2Point(Double.valueOf(recommend.get(position).getPrice())));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailBookActivity.class);
                    // The position is the one captured at bind time, so the opened
                    // DetailBookActivity receives that row's book id under the key "bookid".
                    intent.putExtra("bookid", recommend.get(position).getBookId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (recommend == null) {
                return 0;
            } else {
                return recommend.size();
            }
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView recomend_book_icon;
            private TextView recomend_book_name;
            private TextView recomend_book_price;

            private MyViewHolder(View view) {
                super(view);
                recomend_book_icon = view.findViewById(R.id.series_book);
                recomend_book_name = view.findViewById(R.id.series_book_name);
                recomend_book_price = view.findViewById(R.id.series_book_price);
            }
        }
    }

    /*
    内容显示的截取
     */
    public void contentCut() {
        // The label text is the only record of the state: if it holds the expand word the click
        // lifts the line limit, otherwise it restores three lines, and each branch swaps the arrow
        // icons and writes the opposite word.
        mShowMore.setVisibility(View.VISIBLE);
        mShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("展开".equals(moreTv.getText().toString())) {
                    introduce.setMaxLines(Integer.MAX_VALUE);
                    introduce.requestLayout();
                    mImageShrinkUp.setVisibility(View.VISIBLE);
                    mImageSpread.setVisibility(View.GONE);
                    moreTv.setText("收起");
                } else {
                    introduce.setMaxLines(3);
                    introduce.requestLayout();
                    mImageShrinkUp.setVisibility(View.GONE);
                    mImageSpread.setVisibility(View.VISIBLE);
                    moreTv.setText("展开");
                }
            }
        });
    }

    @Override
    public void onMyWebViewHeightListener(int height) {
        LogUtils.printDebugLog("webVIew 的高度 = "+height);

        // The threshold is DpUtils.dip2px for 60; if that returns 120 and the page reports a
        // height of 150, listCut clips the catalog to 120 pixels, while a height of 100 leaves it
        // uncut with no toggle.
        if (height >= DpUtils.dip2px(getActivity(), 60)) {
            listCut(DpUtils.dip2px(getActivity(), 60));
        }
    }

    /*
    目录显示的截取
     */
    public void listCut(final int h) {
        mShowMoreList.setVisibility(View.VISIBLE);
        // The catalog is first clipped to the fixed height h, so it starts collapsed.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        // A new LayoutParams carries no margins, so the same side and top margins from dimension
        // resources are set again each time the params are replaced.
        layoutParam.setMargins((int) getResources().getDimension(R.dimen.x27), (int) getResources().getDimension(R.dimen.y3), (int) getResources().getDimension(R.dimen.x27), 0);
        catalogWebView.setLayoutParams(layoutParam);
        mShowMoreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("展开".equals(moreListTv.getText().toString())) {
                    // Expanding swaps in WRAP_CONTENT height so the full catalog shows; collapsing
                    // goes back to the same height h captured when listCut was called.
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParam.setMargins((int) getResources().getDimension(R.dimen.x27), (int) getResources().getDimension(R.dimen.y3), (int) getResources().getDimension(R.dimen.x27), 0);
                    catalogWebView.setLayoutParams(layoutParam);
                    mImageShrinkUpList.setVisibility(View.VISIBLE);
                    mImageSpreadList.setVisibility(View.GONE);
                    moreListTv.setText("收起");
                } else {
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                    layoutParam.setMargins((int) getResources().getDimension(R.dimen.x27), (int) getResources().getDimension(R.dimen.y3), (int) getResources().getDimension(R.dimen.x27), 0);
                    catalogWebView.setLayoutParams(layoutParam);
                    mImageShrinkUpList.setVisibility(View.GONE);
                    mImageSpreadList.setVisibility(View.VISIBLE);
                    moreListTv.setText("展开");
                }
            }
        });
    }
}
