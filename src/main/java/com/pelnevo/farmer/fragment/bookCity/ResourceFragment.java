/*
 * Shows a book's resource list ten rows at a time, filtered by the book id and one of four sort
 * codes chosen through two toggle headers. Both header clicks and the pull-up load-more gesture
 * funnel into getRemoteData. It sends sort, bookId, length and page, merges the JSON reply into
 * realList and hands that list to the adapter. realList, pageNo and filterState outlive the view,
 * because the adapter is made in onCreate and released in onDestroy, so onActivityCreated decides
 * whether to reuse the cache. isInitView records whether the views exist, and late replies only
 * touch them while it is true.
 */
package com.pelnevo.farmer.fragment.bookCity;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.bookCity.DetailResouceAdapter;
import com.pelnevo.farmer.api.bookCity.ResourcesListApi;
import com.pelnevo.farmer.bean.ResourceBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书详情页的配套资源
 * 包含 新书和热门 两种排序种类的筛选
 */
public class ResourceFragment extends Fragment implements OnLoadMoreListener {

    private RecyclerView mRecycler;
    private DetailResouceAdapter adapter;
    private SmartRefreshLayout mSmartView;
    private RelativeLayout replaceRl;
    /**
     * Rows from every page fetched so far, in arrival order; the adapter is given this same list
     * object after each successful load.
     */
    private List<ResourceBean> realList = new ArrayList<>();
    /**
     * Holds the index of the last page that actually returned rows, not the last page requested;
     * it only moves in onNext when data arrives, so an empty page leaves it unchanged.
     */
    private int pageNo = 0;//资源列表 滑动翻页的计数  默认从0开始，每次加载10条
    /**
     * Sent unchanged as the sort parameter; every change made by the headers also resets pageNo to
     * 0 before reloading.
     */
    private int filterState = 0;//排序的种类  默认是0，0、1为热门排序，2、3为最新排序
    private LinearLayout filter_Left;
    private LinearLayout filter_right;
    private ImageView icon_left;
    private ImageView icon_right;
    private TextView tv_left;
    private TextView tv_right;
    /**
     * Set at the end of onCreateView and cleared in onDestroyView; the network callbacks check it
     * so they never touch views of a destroyed layout.
     */
    private boolean isInitView = false;//控件是否初始化完毕

    /**
     * Null until setBookId is called; while null, getRemoteData sends nothing and just ends the
     * load-more animation as failed.
     */
    private String mBookId;
    private String mp3Cover;//音频封面

    /**
     * If the view already exists, load page 0 of the new book at once. Otherwise
     * onActivityCreated makes the first request once the views are ready.
     */
    public void setBookId(String bookId) {
        this.mBookId = bookId;
        if (isInitView) {
            pageNo = 0;
            getRemoteData(pageNo);
        }
    }

    /**
     * 音频播放时需要的图片地址
     */
    public void setMp3Cover(String mp3Cover) {
        this.mp3Cover = mp3Cover;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance rather than per view, so it keeps its list across view
        // re-creation until onDestroy releases it.
        adapter = new DetailResouceAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_book_resource, container, false);
        mSmartView = view.findViewById(R.id.smartView);
        mRecycler = view.findViewById(R.id.recyclerView);
        replaceRl = view.findViewById(R.id.replaceRl);
        filter_Left = view.findViewById(R.id.ll_left);
        filter_right = view.findViewById(R.id.ll_right);
        icon_left = view.findViewById(R.id.icon_left);
        icon_right = view.findViewById(R.id.icon_right);
        tv_left = view.findViewById(R.id.tv_name);
        tv_right = view.findViewById(R.id.tv_type);
        mRecycler.setAdapter(adapter);
        initListener();
        // Set last so that setBookId only triggers a fetch once every view that getRemoteData and
        // its callback use has been found.
        isInitView = true;
        return view;
    }

    private void initListener() {
        mSmartView.setOnLoadMoreListener(this);
        filter_Left.setOnClickListener(new View.OnClickListener() {
            // Trace: from state 3 a click gives 0 and moves the highlight to the left header; from
            // 0 it gives 1, and from 1 back to 0, only flipping the left arrow icon.
            @Override
            public void onClick(View view) {
                //点击热门排序
                if (filterState == 2 || filterState == 3) {
                    //如果是最新排序则恢复初始状态
                    filterState = 0;
                    pageNo = 0;
                    icon_left.setImageResource(R.mipmap.upshow);
                    tv_left.setTextColor(getResources().getColor(R.color.homeyes));
                    icon_right.setImageResource(R.mipmap.uphide);
                    tv_right.setTextColor(getResources().getColor(R.color.homenot));
                } else {
                    //如果是热门排序则切换方向
                    if (filterState == 0) {
                        filterState = 1;
                        pageNo = 0;
                        icon_left.setImageResource(R.mipmap.backshow);
                    } else {
                        filterState = 0;
                        pageNo = 0;
                        icon_left.setImageResource(R.mipmap.upshow);
                    }
                }
                // Every branch above set pageNo to 0, so this always requests the first page of
                // the new sort, which replaces realList on success.
                getRemoteData(pageNo);
            }

        });
        // Mirror of the left header: state 0 or 1 jumps to 2 and moves the highlight right, then 2
        // and 3 alternate with only the right arrow changing.
        filter_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //最新图书
                if (filterState == 0 || filterState == 1) {
                    //现在是热门排序状态  点击变成最新图书排序
                    filterState = 2;
                    pageNo = 0;
                    icon_left.setImageResource(R.mipmap.uphide);
                    tv_left.setTextColor(getResources().getColor(R.color.homenot));
                    icon_right.setImageResource(R.mipmap.upshow);
                    tv_right.setTextColor(getResources().getColor(R.color.homeyes));
                } else {
                    if (filterState == 2) {
                        //切换最新排序的方向
                        filterState = 3;
                        pageNo = 0;
                        icon_right.setImageResource(R.mipmap.backshow);
                    } else {
                        filterState = 2;
                        pageNo = 0;
                        icon_right.setImageResource(R.mipmap.upshow);
                    }
                }
                getRemoteData(pageNo);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sort and paging go back to their defaults each time the view is rebuilt.
        // Cached rows that came from later pages or another sort are dropped.
        if (pageNo != 0 || filterState != 0) {
            realList.clear();
        }
        pageNo = 0;
        filterState = 0;
        // After the reset, an empty cache shows the placeholder and fetches page 0; a cache that
        // survived, meaning it held only page 0 of sort 0, is shown again without a request.
        if (realList == null || realList.size() == 0) {

            replaceRl.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            getRemoteData(pageNo);
        } else {

            replaceRl.setVisibility(View.GONE);
            mRecycler.setVisibility(View.VISIBLE);
            adapter.setRealList(realList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views go away so replies arriving later skip their view updates.
        isInitView = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        adapter.onDestory();
        super.onDestroy();
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //上拉加载更多
        if(realList!=null && realList.size()!=0){
            // Example: after pages 0 to 2 (30 rows) pageNo is 2, so page 3 is requested; if it
            // comes back empty, pageNo stays 2 and the next pull asks for page 3 again.
            getRemoteData(pageNo+1);
        }else{
         // No rows yet, so start again from the first page.
         getRemoteData(0);
        }
    }

    private void getRemoteData(final int index) {
        if(mBookId ==null){
            // Ends a pending load-more as failed so the footer does not keep spinning.
            mSmartView.finishLoadMore(false);
          return;
        }
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("sort", "" + filterState);
        dataMap.put("bookId", mBookId);
        dataMap.put("length", "10");
        dataMap.put("page", "" + index);//滑动页数，每页10条
        // index 0 replaces realList and any higher index appends to it. The cast below requires
        // the host activity to be an RxAppCompatActivity, or it throws ClassCastException.
        ResourcesListApi api = new ResourcesListApi(
                new HttpOnNextListener<String>() {
                    @Override
                    public void onNext(String s) {
                        LogUtils.printHttpLog("配套资源列表",s);
                        // The reply body is parsed as a JSON array of ResourceBean.
                        List<ResourceBean> listData = new Gson().fromJson(s, new TypeToken<List<ResourceBean>>() {
                        }.getType());
                        // A null or empty page changes neither realList nor pageNo, so a page-0
                        // reload that returns nothing keeps showing the previous rows.
                        if (listData != null && listData.size() > 0) {
                            if (index == 0) {
                                realList.clear();
                                realList.addAll(listData);
                            } else {
                                realList.addAll(listData);
                            }
                            pageNo = index;
                            adapter.setRealList(realList);
                            // The cover is re-sent on every successful reply, so a setMp3Cover
                            // call takes effect at the next load that returns rows.
                            adapter.setMp3Corver(mp3Cover);
                            adapter.notifyDataSetChanged();
                        }

                        // The reply may land after onDestroyView; realList is already updated by
                        // now, but the views are only touched while the layout exists.
                        if(isInitView) {
                            if (realList.size() > 0) {
                                replaceRl.setVisibility(View.GONE);
                                mRecycler.setVisibility(View.VISIBLE);
                            } else {
                                replaceRl.setVisibility(View.VISIBLE);
                                mRecycler.setVisibility(View.GONE);
                            }
                            mSmartView.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(isInitView) {
                            // Only marks the load-more as failed; pageNo and realList stay as they
                            // were, so the same page is retried on the next pull.
                            mSmartView.finishLoadMore(false);
                        }
                    }
                }, (RxAppCompatActivity) getActivity(), dataMap);
        HttpManager.getInstance().doHttpDeal(api);
    }
}
