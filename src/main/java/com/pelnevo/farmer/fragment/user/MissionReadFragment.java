/*
 * Shows a paged list of reading tasks from the server, where pull-to-refresh reloads page 0 and
 * load-more asks for the page after the last one that returned data. onCreateView hands realList
 * to the adapter, and the request callback changes that same list in place before notifying the
 * adapter. The callback also switches between the list and a placeholder layout and ends the
 * refresh or load-more animation. Tapping a row opens RecommendResultActivity for that task.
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
import com.pelnevo.farmer.bean.TaskBean;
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

public class MissionReadFragment extends Fragment{

    private RecyclerView recycler;
    private MyAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is only ever cleared and refilled, never
     * reassigned; a new list here would leave the adapter drawing the old one.
     */
    private List<TaskBean> realList;
    private SmartRefreshLayout refresh;
    private RelativeLayout replaceRl;
    /**
     * Last page that came back non-empty. For example, after pages 0 and 1 have loaded it is 1, so
     * load-more asks for 2; if page 2 is empty it stays 1, and the next load-more asks for 2
     * again.
     */
    private int pageNo = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);

        refresh = view.findViewById(R.id.refreshListView);
        recycler = view.findViewById(R.id.recyclerView);
        replaceRl = view.findViewById(R.id.replaceRl);

        realList = new ArrayList<>();
        adapter = new MyAdapter(getActivity(), realList);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);

        initListener();
        // The first load asks for page 0 directly, without starting the refresh animation.
        recommendList(0);
        return view;
    }

    private void initListener(){
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh( RefreshLayout refreshLayout) {
                recommendList(0);
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The next page comes from pageNo rather than from the list size, so a page that
                // returned fewer than 10 items doesn't shift the numbering.
                int pageNow = pageNo + 1;
                recommendList(pageNow);
            }
        });
    }

    /**
     * 阅读任务列表
     * @param page
     */
    public void recommendList(final int page) {
        // Every value is sent as a string; "length" is the page size, and "page" counts from 0, as
        // the first request shows.
        HashMap map = new HashMap<>();
        map.put("length", 10 + "");
        map.put("page", page + "");
        map.put("type", 0 + "");
        map.put("shareBatchId", "");
        map.put("userType", "1");

        // getActivity() is cast to RxAppCompatActivity when the request is built, so the host
        // activity must be one.
        ShareReadApi api = new ShareReadApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("阅读任务列表",s);
                List<TaskBean> taskBeans = new Gson().fromJson(s, new TypeToken<List<TaskBean>>() {
                }.getType());
                // An empty page 0 clears the list. Otherwise a null or empty reply leaves it
                // untouched.
                if (taskBeans != null && taskBeans.size() >0){
                    if (page == 0) {                              //刷新
                        realList.clear();
                        realList.addAll(taskBeans);
                    }else {                                       //加载更多
                        realList.addAll(taskBeans);
                    }

                    // pageNo is recorded only after data arrives, so a failed or empty load-more
                    // can be retried with the same page number.
                    pageNo = page;
                    adapter.notifyDataSetChanged();
                } else if (page == 0 && taskBeans != null) {
                    realList.clear();
                    pageNo = 0;
                    adapter.notifyDataSetChanged();
                }

                // The placeholder layout shows whenever the list ends up empty, including when a
                // page-0 reply empties it.
                if (realList.size() >0){
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                }else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // Both animations are ended because this one callback serves the first load,
                // refresh and load-more alike.
                refresh.finishRefresh();
                refresh.finishLoadMore();

            }

            @Override
            public void onError(Throwable e) {
                // On error the list and pageNo stay as they were; passing false ends the
                // animations marked as failed.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }

        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder1> {

        private Context context;
        private List<TaskBean> list;

        public MyAdapter(Context context, List<TaskBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder1 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder1(LayoutInflater.from(context).inflate(R.layout.item_detail_recommend, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder1 holder, @SuppressLint("RecyclerView") final int position) {

            holder.time.setText(list.get(position).getCreateTime());
            holder.content.setText(list.get(position).getContent());
            holder.num.setText(" " + list.get(position).getBookNum() + " ");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(context,RecommendResultActivity.class);
                    // Adding "" passes the batch id as a String extra, whatever type the getter
                    // returns.
                    intent.putExtra("shareBatchId",list.get(position).getShareBatchId()+"");
                    intent.putExtra("content",list.get(position).getContent());
                    intent.putExtra("look", "look");
                    context.startActivity(intent);

                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return list == null ? 0:list.size();
        }

        public class MyViewHolder1 extends RecyclerView.ViewHolder {

            private TextView num, time, content;

            public MyViewHolder1(View itemView) {
                super(itemView);

                num = itemView.findViewById(R.id.recommendNum);
                time = itemView.findViewById(R.id.timeTv);
                content = itemView.findViewById(R.id.des);
            }
        }
    }
}
