/*
 * Shows a paged list of shared reading recommendations fetched from the server, with
 * pull-to-refresh and load-more. recommendList is the single entry point: onResume and a refresh
 * request page 0, load-more requests pageNo + 1, and the reply is parsed from JSON into BookBean
 * items that are merged into realList. realList is the same list object the adapter reads, so the
 * callback changes it in place and then notifies the adapter. pageNo records the last page that
 * actually returned rows, and a placeholder layout replaces the list whenever realList is empty.
 */
package com.pelnevo.farmer.fragment.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.RecommendResultActivity;
import com.pelnevo.farmer.api.user.ShareReadApi;
import com.pelnevo.farmer.bean.BookBean;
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

public class RecommendFragment extends Fragment {

    /**
     * Placeholder shown instead of the list whenever realList has no rows.
     */
    private RelativeLayout replaceRl;
    private SmartRefreshLayout refresh;
    private RecyclerView recycler;
    private MyAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; only recommendList's callback changes it.
     */
    private List<BookBean> realList;
    /**
     * Last page that returned rows; starts at 0 and is set back to 0 when a refresh comes back
     * empty.
     */
    private int pageNo = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        recycler = view.findViewById(R.id.recyclerView);
        replaceRl = view.findViewById(R.id.replaceRl);
        refresh = view.findViewById(R.id.refreshListView);
        // The list is created before the adapter so both hold the same instance; assigning a new
        // list to realList later would leave the adapter showing the old one.
        realList = new ArrayList<>();
        adapter = new MyAdapter(getActivity(), realList);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);
        // Listeners are wired after the adapter is attached, so a refresh callback always finds an
        // adapter to notify.
        initListener();
        return view;
    }

    private void initListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                recommendList(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the last non-empty one. Example: pageNo is 2, so page 3
                // is requested; if page 3 comes back empty, pageNo stays 2 and the next load-more
                // asks for page 3 again.
                int page = pageNo + 1;
                recommendList(page);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads from page 0, replacing whatever pages were loaded
        // before.
        recommendList(0);
    }

    /**
     * The host activity must be an RxAppCompatActivity, as getActivity() is cast to it and the
     * cast throws otherwise. Results arrive asynchronously through the listener, not as a return
     * value.
     */
    public void recommendList(final int page) {
        HashMap<String, Object> map = new HashMap<>();
        // Page size is fixed at 10, and every value is sent as a string.
        map.put("length", "10");
        map.put("page", "" + page);
        map.put("shareBatchId", "");
        map.put("type", "0");
        map.put("userType", "0");
        ShareReadApi shareReadApi = new ShareReadApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String bookBeanList) {

                LogUtils.printHttpLog("分享阅读", bookBeanList);

                Gson gson = new Gson();
                List<BookBean> list = gson.fromJson(bookBeanList, new TypeToken<List<BookBean>>() {
                }.getType());
                // An empty page 0 clears realList. Otherwise a null or empty reply leaves realList
                // and pageNo as they were. The visibility toggle and finish calls below still run,
                // so the spinner stops.
                if (list != null && list.size() > 0) {
                    // Page 0 replaces the whole list; later pages append after what is already
                    // shown.
                    if (page == 0) {
                        realList.clear();
                        realList.addAll(list);
                    } else {
                        realList.addAll(list);
                    }
                    // pageNo only advances once a page has actually produced rows.
                    pageNo = page;
                    adapter.notifyDataSetChanged();
                } else if (page == 0 && list != null) {
                    realList.clear();
                    pageNo = 0;
                    adapter.notifyDataSetChanged();
                }

                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // Both finish calls run whether a refresh or a load-more started the request, so
                // whichever indicator is active gets stopped.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the indicators stop in a failed state, while realList, pageNo and the
                // list's visibility are left as they were.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(shareReadApi);
    }

    /**
     * Reads the fragment's realList directly and binds one row per BookBean.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder1> {

        private Context context;
        private List<BookBean> list;

        public MyAdapter(Context context, List<BookBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder1 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_detail_recommend, parent, false);
            MyViewHolder1 holder = new MyViewHolder1(view);
            return holder;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder1 holder, final int position) {
            holder.time.setText(list.get(position).getCreateTime());
            // The content text is padded with one space on each side.
            holder.content.setText(" " + list.get(position).getContent() + " ");
            holder.num.setText("" + list.get(position).getBookNum());
            // The click handler captures the position from bind time and opens the detail screen
            // with that row's share batch id and content.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RecommendResultActivity.class);
                    // Concatenating with an empty string stores the id as a String extra.
                    intent.putExtra("shareBatchId", "" + list.get(position).getShareBatchId());
                    intent.putExtra("content", list.get(position).getContent());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is treated as having no rows.
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder1 extends RecyclerView.ViewHolder {

            private TextView num, time;
            private TextView content;

            public MyViewHolder1(View itemView) {
                super(itemView);
                num = itemView.findViewById(R.id.recommendNum);
                time = itemView.findViewById(R.id.timeTv);
                content = itemView.findViewById(R.id.des);
            }
        }
    }
}
