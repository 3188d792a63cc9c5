/*
 * Lists users with avatar, name, interest and sex icon, adding birthday and country on tablets,
 * plus a follow toggle. `friendIdList` holds the ids already followed, and each bind compares it
 * with the row's user id to draw the add or cancel state. A tap on the row reads the label to
 * choose `addFriendWeb` or `deleteFirend`. These send the request through `HttpManager` and, on
 * success, update `friendIdList` and redraw the holder if it still shows that user. The requests
 * cast `context` to `RxAppCompatActivity`, so the adapter must be built with such an activity.
 */
package com.pelnevo.farmer.adapter.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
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
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.DetailFriendActivity;
import com.pelnevo.farmer.api.user.AddFriendApi;
import com.pelnevo.farmer.api.user.DeleteFriendApi;
import com.pelnevo.farmer.bean.FriendBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.Utils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendAdapter extends RecyclerView.Adapter<AddFriendAdapter.MyViewHolder> {
    private List<FriendBean> list;

    /**
     * Shared with the caller and changed in place on each successful add or delete. It must not be
     * null by the time a response arrives.
     */
    private ArrayList<Integer> friendIdList;
    private Context context;

    public AddFriendAdapter(Context context, List<FriendBean> list, ArrayList<Integer> friendIdList) {
        this.context = context;
        this.list = list;
        this.friendIdList = friendIdList;
    }

    /**
     * Replaces the rows but keeps `friendIdList`, so the follow states are rebuilt from it on the
     * next bind.
     */
    public void setFriendList(List<FriendBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_friend, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.name.setText(list.get(position).getName());
        GlideUtils.loadHeadPic(context, list.get(position).getIconUrl(), holder.icon);

        // An empty or null interest falls back to the `share` string.
        if (TextUtils.isEmpty(list.get(position).getInterest()))
            holder.hobby_f.setText(R.string.share);
        else
            holder.hobby_f.setText(list.get(position).getInterest());

        // Only the value "1" picks the women icon; null or any other value shows the man icon.
        if (list.get(position).getSex() != null && list.get(position).getSex().equals("1")) {
            Glide.with(context).load(R.mipmap.friend_women).into(holder.sexIv);
        } else {
            Glide.with(context).load(R.mipmap.friend_man).into(holder.sexIv);
        }

        if (!Utils.isPad(context)) {
            holder.moreRl.setVisibility(View.GONE);
        } else {
            holder.moreRl.setVisibility(View.VISIBLE);
            holder.birthdat_f.setText(list.get(position).getBirthday());
            holder.country_f.setText(list.get(position).getCountryName());
        }

        // The add state is reset first because holders are recycled. Without it, a row that
        // earlier showed a followed user would keep the cancel look.
        holder.stateIv.setImageResource(R.mipmap.yellow_add);
        holder.stateTv.setText(R.string.add);
        holder.stateTv.setTextColor(Color.parseColor("#FFBA30"));
        //判断是否是已经添加的好友
        if (friendIdList != null && friendIdList.size() > 0) {
            for (int i = 0; i < friendIdList.size(); i++) {
                // The loop does not stop at a match, but a repeated id only applies the same state
                // again.
                if (friendIdList.get(i) == list.get(position).getUserId()) {
                    holder.stateIv.setImageResource(R.mipmap.add_finish);
                    holder.stateTv.setText(R.string.cancel_friend);
                    holder.stateTv.setTextColor(Color.parseColor("#757575"));
                }
            }
        }

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the visible label, so these literals must match
                // `R.string.add` and `R.string.cancel_friend` in each language, or the tap does
                // nothing. The label only changes when the response arrives, so just one branch
                // runs per tap.
                if (holder.stateTv.getText().toString().equals("加好友") ||
                        holder.stateTv.getText().toString().equals("Follow")) {
                    addFriendWeb(list.get(position).getUserId(), holder);
                }

                if (holder.stateTv.getText().toString().equals("取消关注")||
                        holder.stateTv.getText().toString().equals("Unsubscribe")) {
                    deleteFirend(list.get(position).getUserId(), holder);
                }
            }
        });
        // The user id is passed as a String extra, built by concatenation.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, DetailFriendActivity.class);
                intent.putExtra("userId", list.get(position).getUserId() + "");
                intent.putExtra("friendName", list.get(position).getName());
                intent.putExtra("friendIcon", list.get(position).getIconUrl());
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll;
        TextView name;
        ImageView stateIv;  //加好友和完成
        TextView stateTv;

        ImageView icon;
        RelativeLayout moreRl;
        TextView birthdat_f;
        TextView country_f;
        TextView hobby_f;
        ImageView sexIv;

        public MyViewHolder(View view) {
            super(view);
            ll = view.findViewById(R.id.ll);
            name = view.findViewById(R.id.name_f);
            stateIv = view.findViewById(R.id.stateIv);
            stateTv = view.findViewById(R.id.stateTv);
            icon = view.findViewById(R.id.icon);
            moreRl = view.findViewById(R.id.moreRl);
            birthdat_f = view.findViewById(R.id.birthdat_f);
            country_f = view.findViewById(R.id.country_f);
            hobby_f = view.findViewById(R.id.hobby_f);
            sexIv = view.findViewById(R.id.sex);
        }
    }

    /**
     * 添加好友
     *
     * @param friendId
     * @param holder
     */
    private void addFriendWeb(final int friendId, final MyViewHolder holder) {
        HashMap<String, Object> map = new HashMap<>();
        // The id is sent to the server as a string.
        map.put("friendId", friendId + "");
        AddFriendApi api = new AddFriendApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String data) {
                LogUtils.printHttpLog("加好友", data);
                // The contains check keeps the list free of duplicates when the same add succeeds
                // twice.
                if (!friendIdList.contains(friendId))
                    friendIdList.add(friendId);
                // By the time the response arrives, the holder may have been recycled for another
                // row. The list is still updated, so a later bind shows the right state.
                if (!showsUser(holder, friendId))
                    return;

                holder.stateIv.setImageResource(R.mipmap.add_finish);
                holder.stateTv.setText(R.string.cancel_friend);
                holder.stateTv.setTextColor(Color.parseColor("#757575"));
            }
        }, ((RxAppCompatActivity) context), map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * 删除好友
     *
     * @param friendId
     * @param holder
     */
    private void deleteFirend(final int friendId, final MyViewHolder holder) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("friendId", friendId + "");
        DeleteFriendApi api = new DeleteFriendApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String data) {
                LogUtils.printHttpLog("取消关注", data);
                // Boxing the id makes this remove by value; the `int` overload would remove by
                // index instead.
                friendIdList.remove(Integer.valueOf(friendId));
                if (!showsUser(holder, friendId))
                    return;

                holder.stateIv.setImageResource(R.mipmap.yellow_add);
                holder.stateTv.setText(R.string.add);
                holder.stateTv.setTextColor(Color.parseColor("#FFBA30"));
            }
        }, ((RxAppCompatActivity) context), map);
        HttpManager.getInstance().doHttpDeal(api);

    }

    /**
     * True only if the holder is still bound to a valid position whose user is `friendId`. For
     * example, a holder that showed user 42 at position 3 and is rebound to user 7 at position 10
     * returns false, so the response leaves that row alone.
     */
    private boolean showsUser(MyViewHolder holder, int friendId) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && list != null && pos < list.size()
                && list.get(pos).getUserId() == friendId;
    }
}
