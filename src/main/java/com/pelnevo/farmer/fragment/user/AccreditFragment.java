/*
 * Shows a paged list of BookBean records fetched through GrantReadApi in a RecyclerView wrapped by
 * a SmartRefreshLayout. onCreateView builds the adapter over realList, and the fragment keeps that
 * list for its whole life. accreditList either replaces realList or appends to it, then switches
 * between the list and the placeholder layout. Pull-to-refresh and onResume reload page 0, and
 * load-more asks for pageNo + 1. pageNo only changes when a page comes back with at least one
 * item. Tapping a row opens AccreditResultActivity with that row's batch id, content and date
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

public class AccreditFragment extends Fragment {

    private SmartRefreshLayout refresh;
    /**
     * The last page number that returned at least one item; it starts at 0 and load-more requests
     * the page after it.
     */
    private int pageNo = 0;
    /**
     * The same list instance is handed to the adapter and never reassigned, so changing its
     * contents and then calling notifyDataSetChanged is how the screen gets updated.
     */
    private List<BookBean> realList;
    private MyAdapter adapter;
    private RecyclerView recycler;
    private RelativeLayout replaceRl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.refreshListView);
        replaceRl = (RelativeLayout) view.findViewById(R.id.replaceRl);

        realList = new ArrayList<>();
        // The adapter keeps a reference to realList, so realList must be created first.
        adapter = new MyAdapter(getActivity(), realList);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);
        initListener();
        return view;
    }

    private void initListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refreshing asks for page 0, which replaces realList instead of appending to it.
                accreditList(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, after pages 0 and 1 have loaded, pageNo is 1 and this requests page
                // 2.
                int plus = pageNo + 1;
                accreditList(plus);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first page reloads each time the fragment resumes, including on return from
        // AccreditResultActivity, so any extra pages loaded earlier are dropped.
        accreditList( 0);
    }

    /**
     * Sends a request for one page of ten items. getActivity() is cast to RxAppCompatActivity, so
     * the host activity must be of that type. The result arrives in onNext or onError below.
     */
    public void accreditList( final int page) {
        HashMap map = new HashMap<>();
        map.put("length", "10");
        // page + "" turns the int into the string value the parameter map carries.
        map.put("page", page + "");
        map.put("type", "0");
        map.put("grantBatchId", "");
        map.put("userType", "0");
        GrantReadApi api = new GrantReadApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("授权阅读", json);
                Gson gson = new Gson();
                // Parses the body as a JSON array of BookBean. A JSON null body yields a null
                // list, which the checks below treat as no data.
                List<BookBean> bookBeans = gson.fromJson(json, new TypeToken<List<BookBean>>() {
                }.getType());
                // An empty page 0 clears realList. Otherwise a null or empty page leaves realList
                // and pageNo as they were, so the next load-more asks for the same page again.
                if (page == 0 && bookBeans != null && bookBeans.isEmpty()) {
                    realList.clear();
                    pageNo = 0;
                    adapter.notifyDataSetChanged();
                }
                if (bookBeans!=null) {
                    if (bookBeans.size() > 0) {
                        // Page 0 replaces the rows and any later page appends to them; pages 0 and
                        // 1 of ten items each give twenty rows.
                        if (page == 0) {
                            realList.clear();
                            realList.addAll(bookBeans);
                        } else {
                            realList.addAll(bookBeans);
                        }
                        pageNo = page;
                        adapter.notifyDataSetChanged();
                    }
                }
                // Visibility depends on the whole list rather than on this page, so an empty
                // load-more keeps the rows already shown.
                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // Both finish calls run whichever gesture started the request, so whichever
                // indicator is running stops.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // Passing false marks the refresh or load as failed. realList and pageNo are left
                // unchanged, so a retry asks for the same page.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        }, ((RxAppCompatActivity) getActivity()), map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * An inner class, so its click handler can call the fragment's startActivity directly.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<BookBean> list;
        private Context context;

        public MyAdapter(Context context, List<BookBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_recommend_accredit, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The book count is padded with a space on each side.
            holder.num.setText(" " + list.get(position).getBookNum() + " ");
            holder.time.setText(list.get(position).getCreateTime());
            // substring(0, 10) keeps the first ten characters of each time and throws if either
            // string is shorter. If either time is null, the cycle text is cleared.
            if (list.get(position).getStartTime() != null && list.get(position).getEndTime() != null) {
                holder.cycle.setText(list.get(position).getStartTime().substring(0, 10) + "---" + list.get(position).getEndTime().substring(0, 10));
            } else {
                holder.cycle.setText("");
            }

            holder.des.setText(list.get(position).getContent());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看授权阅读结果
                    Intent intent = new Intent(context, AccreditResultActivity.class);
                    // The id is turned into a string under the key "grantbatchId". The receiving
                    // activity must read that exact key.
                    intent.putExtra("grantbatchId", list.get(position).getGrantbatchId() + "");
                    intent.putExtra("content", list.get(position).getContent());
                    // start and end carry the same ten-character dates as the cycle text, or an
                    // empty string when the time is null.
                    intent.putExtra("start", list.get(position).getStartTime() == null ? "" :  list.get(position).getStartTime().substring(0, 10));
                    intent.putExtra("end", list.get(position).getEndTime() == null ? "" :  list.get(position).getEndTime().substring(0, 10));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return list == null ? 0 : list.size();
        }

        /**
         * Looks up the four text views once for each inflated row, so binding only sets their
         * text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView cycle;
            private TextView des;
            private TextView num;
            private TextView time;


            public ViewHolder(View itemView) {
                super(itemView);
                num = (TextView) itemView.findViewById(R.id.recommendNum);
                time = (TextView) itemView.findViewById(R.id.timeTv);
                cycle = (TextView) itemView.findViewById(R.id.cycleTv);
                des = (TextView) itemView.findViewById(R.id.des);
            }
        }
    }
}
