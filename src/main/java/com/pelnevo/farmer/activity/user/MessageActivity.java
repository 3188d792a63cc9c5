/*
 * Lists in-app messages page by page and opens a detail screen for any message the user taps. The
 * adapter shares realList with the activity. getMessage fetches a page of 20, parses it with Gson,
 * replaces or appends to realList, and records the page in pageNo. onResume requests page 0, so
 * both the first load and every return to the screen start from a fresh list; pull-to-refresh
 * reloads page 0 and load-more asks for pageNo + 1. A message icon opens MessageChooseActivity,
 * and an empty-state view replaces the list when no messages are held.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.pelnevo.farmer.api.user.InnerMessageListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.MessageBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private SmartRefreshLayout refresh;
    private RecyclerView recycler;
    private RelativeLayout replaceRl;
    private ImageView message;
    private ImageView backIv;
    /**
     * Index of the last page that returned messages; load-more requests the page after it.
     */
    private int pageNo = 0;
    /**
     * Same list object the adapter reads, so it is cleared and filled in place and never
     * reassigned.
     */
    private List<MessageBean> realList;
    private MyAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        initView();
        // No request is sent here because onResume runs right after onCreate and loads page 0.
        initData();
    }

    private void initView() {
        refresh = (SmartRefreshLayout) findViewById(R.id.refreshView);
        recycler = (RecyclerView) findViewById(R.id.recyclerView);
        replaceRl = (RelativeLayout) findViewById(R.id.replaceRl);
        message = (ImageView) findViewById(R.id.messageIv);
        backIv = (ImageView) findViewById(R.id.backIv);
        realList = new ArrayList<>();
        adapter = new MyAdapter(realList);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    private void initData() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The intent carries no extras, so MessageChooseActivity reads its type, times and book
        // ids as null and falls back to its default title.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, MessageChooseActivity.class);
                startActivity(intent);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getMessage(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                int target = pageNo + 1;
                // Example: with pages 0 and 1 loaded, pageNo is 1 and this requests page 2.
                getMessage(target);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading page 0 here performs the first load. It also drops any appended pages each
        // time the screen comes back into view.
        getMessage(0);
    }

    /**
     * Sends page and length as strings. The page argument is final so the callback can tell a
     * reload (0) from an append.
     */
    public void getMessage(final int page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("length", "20");
        InnerMessageListApi api = new InnerMessageListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("站内信列表", s);
                Gson gson = new Gson();
                List<MessageBean> messageList = gson.fromJson(s, new TypeToken<List<MessageBean>>() {
                }.getType());
                // A null or empty later page leaves the list and pageNo unchanged, so the next
                // load-more repeats the same page number. A null or empty page 0 empties the list.
                if (messageList != null && messageList.size() > 0) {
                    if (page == 0) {
                        realList.clear();
                        realList.addAll(messageList);
                    } else {
                        realList.addAll(messageList);
                    }
                    pageNo = page;
                    adapter.notifyDataSetChanged();
                } else if (page == 0) {
                    realList.clear();
                    pageNo = 0;
                    adapter.notifyDataSetChanged();
                }
                // Visibility is decided by the whole list, so the empty-state view appears only
                // when no messages are held at all.
                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // Both finishers run whichever gesture started the request.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the list and pageNo are left as they were, and the active indicator
                // reports failure.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<MessageBean> list;

        public MyAdapter(List<MessageBean> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getApplication()).inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            holder.content.setText(list.get(position).getMessage());
            holder.time.setText(list.get(position).getCreatedTime());
            // The listener is set again on each bind and reads the item at the bound position when
            // tapped. It passes the message text as "des" and the student list as "student";
            // MessageResultActivity reads both back under those keys and casts "student" to an
            // ArrayList.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MessageActivity.this, MessageResultActivity.class);
                    intent.putExtra("des",list.get(position).getMessage());
                    intent.putExtra("student", (Serializable) list.get(position).getStudent());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView content;
            private TextView time;

            public MyViewHolder(View itemView) {
                super(itemView);
                content = itemView.findViewById(R.id.name);
                time = itemView.findViewById(R.id.time);
            }
        }
    }
}
