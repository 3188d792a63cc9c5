/*
 * Shows the authorisations already granted as a paged list, with pull to refresh and load more.
 * Each accreditList call requests one page of ten rows: page 0 replaces the rows and later pages
 * append to them. pageNo records the last page that returned rows, and load more asks for the page
 * after it. Tapping a row opens AccreditResultActivity with that grant's id, content and date
 * range.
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
import com.pelnevo.farmer.activity.user.AccreditResultActivity;
import com.pelnevo.farmer.api.user.GrantReadApi;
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

/*
 * 已授权
 */
public class MissionAccreitFragment  extends Fragment {
    private SmartRefreshLayout refresh;
    private RecyclerView recycler;
    private MyAdapter adapter;
    private RelativeLayout replaceRl;
    /**
     * Changed in place, never replaced, so the adapter built in onCreateView keeps seeing the
     * current rows.
     */
    private List<TaskBean> realList;
    /**
     * Last page that returned rows, starting at 0.
     */
    private int pageNo = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        refresh = view.findViewById(R.id.refreshListView);
        recycler = view.findViewById(R.id.recyclerView);
        replaceRl= view.findViewById(R.id.replaceRl);
        realList=new ArrayList<>();
        adapter = new MyAdapter(getActivity(), realList);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);
        initListener();
        // First load asks for page 0, the same request a pull to refresh makes.
        accreditList(0);
        return view;
    }

    private void initListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                accreditList(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the last loaded one, e.g. pageNo 2 requests page 3.
                int i = pageNo + 1;
                accreditList(i);
            }
        });
    }

    /**
     * Sends fixed filter values with ten rows per page. page is sent as a string, e.g. "3".
     */
    public void accreditList(final int page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("length", "10");
        map.put("page", page + "");
        map.put("type", "0");
        map.put("grantBatchId", "");
        map.put("userType", "1");
        GrantReadApi recommendApi = new GrantReadApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("已获授权列表", json);
                List<TaskBean> recommendList = new Gson().fromJson(json, new TypeToken<List<TaskBean>>() {
                }.getType());
                // An empty page 0 clears realList. Otherwise an empty or null reply leaves realList
                // and pageNo unchanged, so the next load-more asks for the same page again.
                if (recommendList != null && recommendList.size() > 0) {
                    // Page 0 replaces the rows so a refresh drops old data; any other page appends
                    // to them.
                    if (page == 0) {
                        realList.clear();
                        realList.addAll(recommendList);
                    } else {
                        realList.addAll(recommendList);
                    }
                    pageNo = page;
                    adapter.notifyDataSetChanged();
                } else if (page == 0 && recommendList != null) {
                    realList.clear();
                    pageNo = 0;
                    adapter.notifyDataSetChanged();
                }
                // Visibility is decided by the accumulated rows, not by this reply, so an empty
                // later page keeps the list on screen.
                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // Both are finished because the reply may answer either a refresh or a load more.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }
            @Override
            public void onError(Throwable e) {
                // On failure the rows and pageNo stay as they were, and both indicators end marked
                // as unsuccessful.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(recommendApi);

    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context context;
        private List<TaskBean> list;

        public MyAdapter(Context context, List<TaskBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_recommend_accredit, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.num.setText(" " + list.get(position).getBookNum() + " ");
            holder.time.setText(list.get(position).getCreateTime());
            holder.des.setText(list.get(position).getContent());
            // The date range is shown only when both times are non-null. Each one is cut to its
            // first ten characters, so each must be at least ten long.
            if(list.get(position).getStartTime()!=null&&list.get(position).getEndTime()!=null){
                holder.cycle.setText(list.get(position).getStartTime().substring(0, 10) + "---" + list.get(position).getEndTime().substring(0, 10));
            }else{
                holder.cycle.setText("");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //授权结果
                    Intent intent = new Intent(context, AccreditResultActivity.class);
                    // The id is passed as a String under the key "grantbatchId".
                    intent.putExtra("grantbatchId", list.get(position).getGrantbatchId() + "");
                    intent.putExtra("content",list.get(position).getContent());
                    // A missing start or end time is sent as an empty string instead of null.
                    intent.putExtra("start",list.get(position).getStartTime()==null?"":list.get(position).getStartTime().substring(0, 10));
                    intent.putExtra("end",list.get(position).getEndTime()==null?"":list.get(position).getEndTime().substring(0, 10));
                    intent.putExtra("look","look");
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView time, cycle, des, num;

            public ViewHolder(View itemView) {
                super(itemView);
                num = itemView.findViewById(R.id.recommendNum);
                time = itemView.findViewById(R.id.timeTv);
                cycle = itemView.findViewById(R.id.cycleTv);
                des = itemView.findViewById(R.id.des);
            }
        }
    }
}
