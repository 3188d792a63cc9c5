/*
 * Shows the user's coin balance and a paged list of virtual-coin records fetched ten at a time.
 * Pull-to-refresh reloads page 0, and load-more asks for the page after the last one that returned
 * rows. In its callback, virtualWeb merges the results into realList, which the adapter reads
 * directly, then switches between the list and the empty view and ends both refresh animations.
 * The recharge button opens the payment screen with type "3".
 */
package com.pelnevo.farmer.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.order.OrderPayActivity;
import com.pelnevo.farmer.api.user.QueryVirtualRecordApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.VirtualBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualCoinActivity extends BaseActivity {

    private RecyclerView recycler;
    private ImageView backIv;
    private Button rechargeBtn;
    private RelativeLayout replaceRl;
    private SmartRefreshLayout refresh;

    private MyAdapter adapter;
    /**
     * Backing list handed to the adapter once and then changed in place, so the adapter always
     * sees the current rows.
     */
    private List<VirtualBean> realList;
    /**
     * Last page that returned at least one record; it starts at 0.
     */
    private int pageNo = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        backIv = findViewById(R.id.backIv);
        refresh = findViewById(R.id.refreshView);
        recycler = findViewById(R.id.recyclerView);
        rechargeBtn = findViewById(R.id.recharge);
        replaceRl = findViewById(R.id.replaceRl);
        TextView balanceTv = findViewById(R.id.balanceTv);

        ImageView searchIv = findViewById(R.id.searchIv);
        TextView nameTv = findViewById(R.id.nameTv);
        searchIv.setVisibility(View.GONE);
        nameTv.setText(R.string.virtual_coins);
        // The balance comes from the stored user rather than the records request, so refreshing
        // the list here does not change it.
        balanceTv.setText(TwoPoint.double2Point(Double.valueOf(UserUtils.getInstance().getUser().getVirtualCurrency())));

        realList = new ArrayList<>();
        adapter = new MyAdapter(realList);
        recycler.setLayoutManager(new LinearLayoutManager(VirtualCoinActivity.this));
        recycler.setAdapter(adapter);

        initListener();
        virtualWeb(0);
    }

    private void initListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                virtualWeb(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                // Load-more always asks for pageNo + 1, and pageNo only advances when a page has
                // rows. For example, after pages 0 and 1 load and page 2 comes back empty, pageNo
                // stays 1 and the next load-more asks for page 2 again.
                int page = pageNo + 1;
                virtualWeb(page);
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VirtualCoinActivity.this, OrderPayActivity.class);
                intent.putExtra("pageName", "充值虚拟币");
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        });
    }

    public void virtualWeb(int page) {
        Map<String, Object> map = new HashMap<>();
        // Paging values are sent as strings, with a fixed page size of "10".
        map.put("page", ""+page);
        map.put("length", "10");
        QueryVirtualRecordApi mQueryVirtualRecordApi = new QueryVirtualRecordApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("虚拟币消费记录", s);
                // The response body is parsed with Gson as a JSON array of VirtualBean.
                List<VirtualBean> virtualList = new Gson().fromJson(s, new TypeToken<List<VirtualBean>>() {}.getType());
                if (virtualList != null && virtualList.size() > 0) {
                    // Page 0 replaces the rows and later pages append them. A null or empty
                    // response changes nothing, so a refresh that returns nothing keeps the old
                    // rows on screen.
                    if (page == 0) {
                        realList.clear();
                        realList.addAll(virtualList);
                    } else{
                        realList.addAll(virtualList);
                    }
                    pageNo = page;
                    adapter.notifyDataSetChanged();
                }
                // The empty view is chosen from the accumulated rows, not from this response
                // alone.
                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // Both finishes are called because the same callback serves refresh and load-more,
                // whichever one started the request.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }
            @Override
            public void onError(Throwable e) {
                // Passing false tells SmartRefreshLayout that the operation failed.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(mQueryVirtualRecordApi);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        private List<VirtualBean> list;

        public void setList(List<VirtualBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public MyAdapter(List<VirtualBean> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(VirtualCoinActivity.this).inflate(R.layout.item_virtual, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Type 1 shows the recharge label, 0 the money label and 2 the present label; any
            // other type sets no label text.
            if (list.get(position).getType() == 1) {
                holder.text.setText(R.string.recharge);
            } else if (list.get(position).getType() == 0) {
                holder.text.setText(R.string.money);
            } else if (list.get(position).getType() == 2) {
                holder.text.setText(R.string.present);
            }
            // The money value is converted with Double.valueOf and then formatted by TwoPoint.
            holder.virtual.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getMoney())));
            holder.data.setText(list.get(position).getTime());
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView virtual,data,text;
            public MyViewHolder(View itemView) {
                super(itemView);
                virtual = itemView.findViewById(R.id.virtual);
                data = itemView.findViewById(R.id.data_9);
                text = itemView.findViewById(R.id.text_9);
            }
        }
    }

}
