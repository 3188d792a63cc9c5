/*
 * Shows the current user's friend list from the server and reloads it on every resume and on
 * pull-to-refresh. Each successful load builds a new MyFriendAdapter over the parsed list and
 * rebuilds friendIdList with the same ids in the same order. deleteFirend relies on that
 * index-for-index match to find and remove a row by id once the unfollow reply arrives. The add
 * button hands friendIdList to AddFriendActivity, and a null or empty reply shows replaceRl
 * instead of the recycler.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.AddFriendActivity;
import com.pelnevo.farmer.activity.user.DetailFriendActivity;
import com.pelnevo.farmer.api.user.DeleteFriendApi;
import com.pelnevo.farmer.api.user.FriendListApi;
import com.pelnevo.farmer.bean.FriendBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFriendFragment extends Fragment {
    private SmartRefreshLayout refresh;
    private RecyclerView recycler;
    private RelativeLayout add;
    private RelativeLayout replaceRl;

    private MyFriendAdapter adapter;
    /**
     * Ids of the friends in the last loaded list, in the same order as the adapter's list, so an
     * index in one names the same row in the other; cleared and refilled by each load reply.
     */
    private ArrayList<Integer> friendIdList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_friend, container, false);
        // Created before any click or load can touch it; a recreated view starts again with an
        // empty list.
        friendIdList = new ArrayList<>();

        refresh = view.findViewById(R.id.refreshView);
        recycler = view.findViewById(R.id.recyclerView);
        add = view.findViewById(R.id.addRl);
        replaceRl = view.findViewById(R.id.replaceRl);

        // Must run after the lookups above, since it attaches listeners to add and refresh.
        initListener();
        return view;
    }

    private void initListener() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Sends the ids filled in by the last load as a serializable ArrayList of Integer;
                // the list is empty before the first load succeeds.
                intent.putExtra("friendId", friendIdList);
                intent.setClass(getActivity(), AddFriendActivity.class);
                startActivity(intent);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                myFriendWeb();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment comes back to the front, so changes made on other screens
        // are fetched from the server again.
        myFriendWeb();
    }

    /**
     * Requests the list with an empty userName; on reply it swaps in a new adapter or shows the
     * placeholder, and in both cases closes the refresh indicator.
     */
    public void myFriendWeb() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", "");
        HttpOnNextListener onNextListener = new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                // Gson returns null for an empty body, so the check below treats a null result and
                // an empty list the same way.
                List<FriendBean> list = new Gson().fromJson(o, new TypeToken<List<FriendBean>>() {
                }.getType());
                if (list != null && list.size() != 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    // A fresh adapter and layout manager are set on every load; deleteFirend
                    // always reaches the current one through the adapter field.
                    adapter = new MyFriendAdapter(getActivity(), list);
                    recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recycler.setAdapter(adapter);

                    //把所有的好友id放到集合里，点击添加好友时传给添加好友页面
                    friendIdList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        friendIdList.add(list.get(i).getUserId());
                    }

                } else {
                    // Also cleared on an empty result, so the add screen is not sent ids of
                    // friends that are gone.
                    friendIdList.clear();
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                refresh.finishRefresh();
            }

            @Override
            public void onError(Throwable e) {
                // Only the indicator is closed as failed; the adapter, the rows and friendIdList
                // keep what the previous load left.
                refresh.finishRefresh(false);
            }
        };
        FriendListApi api = new FriendListApi(onNextListener, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Unfollows a friend and, once the server replies, removes that friend's row from both the
     * adapter list and friendIdList.
     */
    public void deleteFirend(final int position, final int id, final List<FriendBean> list) {
        HashMap<String, Object> map = new HashMap<>();
        // The id is sent as a string under "friendId".
        map.put("friendId", id + "");
        HttpOnNextListener onNextListener = new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("取消关注", o);
                // The row is looked up by id when the reply arrives, so it matches the current row
                // even after earlier removals or a reload.
                final int current = friendIdList.indexOf(id);
                // A negative index means the current list no longer holds this id, for example
                // after a reload that dropped it, so nothing is removed.
                if (current < 0) {
                    return;
                }
                friendIdList.remove(current);
                // getList returns the adapter's own list, so removing at the same index from both
                // lists keeps them aligned.
                adapter.getList().remove(current);
                adapter.notifyItemRemoved(current);
                // Rows after the removed one move up by one, and their click listeners captured
                // their old positions, so they are rebound. Example: with 4 rows and index 1
                // removed, 3 rows remain, 1 != 3, so rows 1 to 2 (count 3 - 1 = 2) are rebound.
                // Removing the last row makes current equal the new size, and nothing follows it.
                if (current != adapter.getList().size()) {
                    adapter.notifyItemRangeChanged(current, adapter.getItemCount() - current);
                }
                // When the last friend is gone, a reload lets the server reply decide between the
                // placeholder and any friends still listed.
                if (adapter.getItemCount() == 0) {
                    myFriendWeb();
                }
            }
        };
        DeleteFriendApi api = new DeleteFriendApi(onNextListener, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * 好友列表的Adapter
     */
    public class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.MyViewHolder> {
        private Context context;
        /**
         * The same list instance the fragment passed in; deleteFirend removes entries from it
         * directly.
         */
        private List<FriendBean> list;

        private MyFriendAdapter(Context context, List<FriendBean> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Returns the live list, not a copy, so removals by callers show up once the adapter is
         * notified.
         */
        public List<FriendBean> getList() {
            return list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_friend, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // A null name shows the fixed text "匿名"; an empty string is shown as it is.
            holder.nameTv.setText(list.get(position).getName() == null ? "匿名" : list.get(position).getName());
            //头像
            GlideUtils.loadHeadPic(context,list.get(position).getIconUrl(),holder.icon);

            //展示更多的那块布局
            if (!Utils.isPad(context)) {
                holder.moreRl.setVisibility(View.GONE);
            } else {
                // Birthday and country are only set in this branch; on other devices moreRl is
                // hidden, so old text left in a recycled holder is never seen.
                holder.moreRl.setVisibility(View.VISIBLE);
                holder.birthdat_f.setText(list.get(position).getBirthday());
                holder.country_f.setText(list.get(position).getCountryName());
            }

            //兴趣
            if (TextUtils.isEmpty(list.get(position).getInterest())) {
                // A null or empty interest falls back to the R.string.share text.
                holder.hobby_f.setText(R.string.share);
            } else {
                holder.hobby_f.setText(list.get(position).getInterest());
            }

            //性别
            if ( list.get(position).getSex()!=null &&list.get(position).getSex().equals("1")) {
                // Only a sex value of "1" shows the women icon; null or any other value shows the
                // men icon.
                Glide.with(context).load(R.mipmap.friend_women).into(holder.sexIv);
            } else {
                Glide.with(context).load(R.mipmap.friend_man).into(holder.sexIv);
            }

            // The id is read through the position captured at bind time, which stays correct
            // because deleteFirend rebinds the shifted rows; the position argument itself is not
            // used to pick the row.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //取消关注
                    deleteFirend(holder.getAdapterPosition(), list.get(position).getUserId(), list);
                }
            });
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // userId is sent as a string, together with the name and icon URL; context is
                    // the activity passed to the adapter.
                    Intent intent = new Intent();
                    intent.setClass(context, DetailFriendActivity.class);
                    intent.putExtra("userId", list.get(position).getUserId()+"");
                    intent.putExtra("friendName",list.get(position).getName());
                    intent.putExtra("friendIcon",list.get(position).getIconUrl());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, although myFriendWeb only builds the adapter when
            // the list is non-empty.
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView nameTv;
            private final LinearLayout ll;
            private final ImageView stateIv;
            private final TextView stateTv;
            private final RelativeLayout moreRl;
            private final TextView hobby_f;
            private final TextView birthdat_f;
            private final TextView country_f;
            private final ImageView sexIv;

            public MyViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                nameTv = itemView.findViewById(R.id.name_f);
                ll = itemView.findViewById(R.id.ll);
                stateIv = itemView.findViewById(R.id.stateIv);
                stateTv = itemView.findViewById(R.id.stateTv);
                moreRl = itemView.findViewById(R.id.moreRl);
                hobby_f = itemView.findViewById(R.id.hobby_f);
                birthdat_f = itemView.findViewById(R.id.birthdat_f);
                country_f = itemView.findViewById(R.id.country_f);
                sexIv = itemView.findViewById(R.id.sex);
            }
        }
    }
}
