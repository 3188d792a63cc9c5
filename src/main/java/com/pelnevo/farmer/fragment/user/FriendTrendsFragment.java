/*
 * Shows a paged friend-activity feed in a vertical list with pull-to-refresh and load-more. The
 * first view creation and both gestures all go through friendCirleWeb. It replaces the shared list
 * for page 0 and appends to it for later pages, then refreshes the single adapter built in
 * onCreateView. pageNo records the last page that returned data, and load-more asks for the page
 * after it.
 */
package com.pelnevo.farmer.fragment.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.user.FriendTrendsAdapter;
import com.pelnevo.farmer.api.user.FriendTrendsApi;
import com.pelnevo.farmer.bean.FriendBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendTrendsFragment extends Fragment {
    private SmartRefreshLayout refresh;
    private RecyclerView recycler;
    private RelativeLayout replaceRl;
    private FriendTrendsAdapter adapter;
    /**
     * Backing list shared with the adapter. It is changed in place, so the adapter sees the
     * changes after notifyDataSetChanged.
     */
    private List<FriendBean> list;
    /**
     * Last page that returned at least one item. It starts at 0 because the first load asks for
     * page 0.
     */
    private int pageNo = 0;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_trend,container,false);
        refresh=view.findViewById(R.id.refreshView);
        recycler=view.findViewById(R.id.recyclerView);
        replaceRl=view.findViewById(R.id.replaceRl);
        list=new ArrayList<>();
        adapter=new FriendTrendsAdapter(getActivity(),list);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);
        initListener();
        friendCirleWeb(0);
        return view;
    }



    private void initListener(){
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                friendCirleWeb(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Example: after pages 0 and 1 have loaded, pageNo is 1, so this asks for page 2.
                int page=pageNo+1;
                friendCirleWeb(page);
            }
        });
    }
    /**
     * Requests one page, sending length 10 and the page index. A null or empty response leaves
     * both list and pageNo unchanged, so the next load-more asks for the same page again.
     */
    public void friendCirleWeb(final int page){
        HashMap<String,Object> map=new HashMap<>();
        map.put("friendId","");
        map.put("length","10");
        map.put("page",""+page);
        HttpOnNextListener http=new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("好友动态（朋友圈）",o);
                List<FriendBean> data=new Gson().fromJson(o, new TypeToken<List<FriendBean>>(){}.getType());
                if (data != null) {
                    if (data.size() > 0) {
                        // Page 0 replaces the feed, so a refresh drops any older pages that were
                        // loaded.
                        if (page == 0) {
                            list.clear();
                            list.addAll(data);
                        } else {
                            list.addAll(data);
                        }
                        pageNo = page;
                        adapter.notifyDataSetChanged();
                    }
                }
                // Visibility follows the accumulated list, so an empty later page keeps the
                // earlier items on screen.
                if (list.size()>0){
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                }else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // Both spinners are stopped because this listener serves both refresh and
                // load-more.
                refresh.finishRefresh();
                refresh.finishLoadMore();

            }
            @Override
            public void onError(Throwable e) {
                // Passing false ends either gesture as failed. The list and pageNo stay as they
                // were.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        };
        FriendTrendsApi api=new FriendTrendsApi(http, (RxAppCompatActivity) getActivity(),map);
        HttpManager.getInstance().doHttpDeal(api);
    }

}
