/*
 * Shows the signed-in user's point balance and a paged list of point records fetched from the
 * server. onCreate fills the header, wires a RecyclerView to an adapter that holds the same list
 * object as realList, and requests page 0. Pull-to-refresh requests page 0 again, and load-more
 * requests pageNo + 1. Each response is parsed by Gson in integrationWeb, which either replaces
 * realList (page 0) or extends it, records the page in pageNo and notifies the adapter. The
 * empty-state view replaceRl and the RecyclerView are toggled so only one of them is visible.
 */
package com.pelnevo.farmer.activity.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.QueryIntegrationRecordApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.IntegrationBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.UserUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntegrationActivity extends BaseActivity {

    private ImageView backIv;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refresh;
    private RelativeLayout replaceRl;
    /**
     * Index of the last page that returned records. It starts at 0 and changes only after a
     * non-empty response, so load-more works out the next request from it.
     */
    private int pageNo = 0;
    /**
     * Backing list shared by reference with the adapter. It is changed in place and the adapter is
     * then notified, so reassigning it would leave the adapter showing the old list.
     */
    private List<IntegrationBean> realList;
    private MyAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        backIv = (ImageView) findViewById(R.id.backIv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refresh = (SmartRefreshLayout) findViewById(R.id.refreshView);
        replaceRl = (RelativeLayout) findViewById(R.id.replaceRl);

        TextView nameTv = (TextView) findViewById(R.id.nameTv);
        TextView balanceTv = (TextView) findViewById(R.id.balanceTv);
        ImageView searchIv = (ImageView) findViewById(R.id.searchIv);
        searchIv.setVisibility(View.GONE);
        nameTv.setText("积分");
        // 展示用户积分
        balanceTv.setText("" + UserUtils.getInstance().getUser().getScore());

        realList = new ArrayList<>();
        adapter = new MyAdapter(realList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        initListener();

        // Initial load of the first page; pages are numbered from 0.
        integrationWeb(0);
    }

    private void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 下拉刷新
                integrationWeb(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 上拉加载
                int target = pageNo + 1;
                // Example: with pages 0 and 1 loaded, pageNo is 1 and this asks for page 2. If
                // that reply is empty, pageNo stays 1, so the next pull asks for page 2 again.
                integrationWeb(target);
            }
        });
    }

    /**
     * Requests one page of 10 records, sending page and length as strings. The page argument is
     * final so the callback can tell a refresh (0) from an append.
     */
    public void integrationWeb(final int page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("length", "10");
        QueryIntegrationRecordApi api = new QueryIntegrationRecordApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("查询积分", s);
                Gson gson = new Gson();
                // The body is parsed as a JSON array of records; a null result is caught by the
                // check below.
                List<IntegrationBean> integrationList = gson.fromJson(s, new TypeToken<List<IntegrationBean>>() {
                }.getType());
                // A null or empty page leaves realList and pageNo untouched, so an empty reply to
                // page 0 keeps whatever was displayed before.
                if (integrationList != null && integrationList.size() > 0) {
                    if (page == 0) {
                        realList.clear();
                        realList.addAll(integrationList);
                    } else {
                        realList.addAll(integrationList);
                    }
                    pageNo = page;
                    adapter.notifyDataSetChanged();
                }
                // Visibility depends on the whole list rather than this response, so an empty
                // later page still shows the records already loaded.
                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // Both finishers are called whichever gesture started the request, which closes
                // whichever indicator is active.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // Passing false reports the refresh or load as failed; the list and pageNo stay as
                // they were.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<IntegrationBean> list;

        public MyAdapter(List<IntegrationBean> list) {
            this.list = list;
        }

        public void setList(List<IntegrationBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(IntegrationActivity.this).inflate(R.layout.item_intergration, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Type 0 marks a deduction and any other type an addition. For example, a record with
            // score 5 shows "-5" when its type is 0 and "+5" when its type is 1.
            if (list.get(position).getType() != 0) {
                holder.num.setText("+" + list.get(position).getScore());
            } else {
                holder.num.setText("-" + list.get(position).getScore());
            }
            holder.title.setText(list.get(position).getSoure());
            holder.data.setText(list.get(position).getTime());
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list == null?0:list.size();
        }


        private class MyViewHolder extends RecyclerView.ViewHolder{
            TextView title;
            TextView num;
            TextView data;

            public MyViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.textName);
                num = itemView.findViewById(R.id.num_1);
                data = itemView.findViewById(R.id.data_1);
            }
        }
    }
}
