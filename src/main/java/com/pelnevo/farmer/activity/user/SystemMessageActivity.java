/*
 * Shows the user's message list and lets them mark messages read. getMessage asks for messages up
 * to the current time, parses the JSON reply into the shared list field and either installs a new
 * SystemMessageAdapter or shows the placeholder. The adapter reads that same field, picks one of
 * three row layouts from each message's messageType, and shows a red dot while the entry's type is
 * "0". Tapping a row with a visible dot calls setRead. Its response sets the entry to "1", rebinds
 * that row and, for messageType 0 or 3, opens SpecialActivity with the message's theme id, title
 * and icon. Both the adapter and setRead rely on list and adapter having been set by a successful
 * getMessage response.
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.SpecialActivity;
import com.pelnevo.farmer.api.user.MessageApi;
import com.pelnevo.farmer.api.user.MessageReadApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.MessageBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//消息中心
public class SystemMessageActivity extends BaseActivity {
    /**
     * Made visible only when a response parses to at least one message, and hidden again when a
     * response is null or empty.
     */
    private RecyclerView recycler;
    private RelativeLayout replaceRl;//空列表占位图

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        ImageView backIv = findViewById(R.id.backIv);//返回
        recycler = findViewById(R.id.recyclerView);//列表
        replaceRl = findViewById(R.id.ReplaceRl);//空占位图

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list is loaded once, at creation. After that, setRead changes single entries in
        // place instead of fetching again.
        getMessage();
    }

    /**
     * Null until the first response arrives. Each getMessage response replaces it. The adapter,
     * its click handlers and setRead all index into this same list.
     */
    private List<MessageBean> list;
    /**
     * A new adapter is created for each non-empty response. setRead calls notifyItemChanged on
     * whichever one is current.
     */
    private SystemMessageAdapter adapter;

    //获取消息列表
    public void getMessage() {
        // The end of the requested range is the moment of the call, formatted with this pattern,
        // so the reply covers messages up to now.
        String endTime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date(System.currentTimeMillis()));
        HashMap<String, Object> map = new HashMap<>();
        map.put("starttime", "");
        map.put("endtime", endTime);
        MessageApi messageApi = new MessageApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String data) {
                LogUtils.printHttpLog("系统消息", data);
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<MessageBean>, so
                // Gson builds MessageBean elements instead of generic maps.
                Type type = new TypeToken<List<MessageBean>>() {
                }.getType();
                list = gson.fromJson(data, type);
                // A null or empty parse result goes to the placeholder branch, and the previous
                // adapter, if any, stays attached but hidden.
                if (list != null && list.size() != 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    // The adapter takes no arguments because it reads the outer list field
                    // directly, which was just assigned above.
                    adapter = new SystemMessageAdapter();
                    recycler.setLayoutManager(new LinearLayoutManager(SystemMessageActivity.this));
                    recycler.setAdapter(adapter);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
            }
        }, this, map);
        // The request goes through the shared HttpManager instance, and onNext runs later with the
        // body as a string.
        HttpManager.getInstance().doHttpDeal(messageApi);
    }

    //消息设为已读的方法
    public void setRead(String reportId, String messageType, int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("messageId", reportId);
        map.put("messageType", messageType);
        MessageReadApi messageReadApi = new MessageReadApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String data) {
                LogUtils.printHttpLog("系统消息已读", data);
                // Setting type to "1" makes the rebind hide the red dot. Because the click
                // handlers test that dot, further taps on this row no longer call setRead.
                list.get(position).setType("1");
                adapter.notifyItemChanged(position);
                // Only activity-style messages (types 0 and 3) navigate after being marked read.
                // Other types are just marked read and stay on this screen.
                if (list.get(position).getMessageType() == 0 || list.get(position).getMessageType() == 3) {
                    Intent intent = new Intent(SystemMessageActivity.this, SpecialActivity.class);
                    intent.putExtra("special", list.get(position).getThemeid());
                    intent.putExtra("specialName", list.get(position).getTitle());
                    intent.putExtra("specialIcon", list.get(position).getIconUrl());
                    startActivity(intent);
                }
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(messageReadApi);
    }

    /**
     * Holds no data of its own. Every callback reads the activity's list field, so it must only be
     * used after that field is set.
     */
    public class SystemMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These ids are returned by getItemViewType and read back by onCreateViewHolder. A
         * messageType outside 0–3 yields the superclass value instead.
         */
        private final int SYSTEM_TYPE = 1;
        private final int ACTIVITY_TYPE = 2;
        private final int MESSAGE_TYPE = 3;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // getItemViewType and onCreateViewHolder fix the holder class for each position, so
            // this instanceof chain picks the matching binding.
            if (holder instanceof SystemViewHolder) {
                ((SystemViewHolder) holder).systemContent.setText(list.get(position).getMessage());
                ((SystemViewHolder) holder).systemTime.setText(list.get(position).getEmailCreatedTime());
                // A type of "0" marks an unread entry, and it is the only value that shows the red
                // dot.
                if (list.get(position).getType().equals("0")) {
                    ((SystemViewHolder) holder).redPoint.setVisibility(View.VISIBLE);
                } else {
                    ((SystemViewHolder) holder).redPoint.setVisibility(View.GONE);
                }
                ((SystemViewHolder) holder).rl_system.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dot's visibility serves as the unread flag, so only unread rows send
                        // a read request.
                        if (((SystemViewHolder) holder).redPoint.getVisibility() == View.VISIBLE) {
                            setRead(list.get(position).getMessagesId() + "", list.get(position).getMessageType() + "", position);
                        }
                    }
                });
            } else if (holder instanceof ActivityViewHolder) {
                ((ActivityViewHolder) holder).activityTitle.setText(list.get(position).getTitle());
                ((ActivityViewHolder) holder).activityContent.setText(list.get(position).getMessage());
                ((ActivityViewHolder) holder).activityTime.setText(list.get(position).getEmailCreatedTime());
                // If the icon URL fails to load, the guanggao mipmap is loaded into the same view
                // instead.
                Glide.with(SystemMessageActivity.this).load(list.get(position).getIconUrl())
                        .error(Glide.with(SystemMessageActivity.this).load(R.mipmap.guanggao)).into(((ActivityViewHolder) holder).activityIv);
                if (list.get(position).getType().equals("0")) {
                    ((ActivityViewHolder) holder).redPoint.setVisibility(View.VISIBLE);
                } else {
                    ((ActivityViewHolder) holder).redPoint.setVisibility(View.GONE);
                }
                ((ActivityViewHolder) holder).rl_activity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (((ActivityViewHolder) holder).redPoint.getVisibility() == View.VISIBLE) {
                            // An unread activity row reaches SpecialActivity only after the server
                            // confirms the read, because setRead opens it for types 0 and 3.
                            setRead(list.get(position).getMessagesId() + "", list.get(position).getMessageType() + "", position);
                        } else {
                            // An already-read row opens SpecialActivity directly, but only when it
                            // has a theme id.
                            if (list.get(position).getThemeid() != null) {
                                Intent intent = new Intent(SystemMessageActivity.this, SpecialActivity.class);
                                intent.putExtra("special", list.get(position).getThemeid());
                                intent.putExtra("specialName", list.get(position).getTitle());
                                intent.putExtra("specialIcon", list.get(position).getIconUrl());
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else if (holder instanceof MessageViewHolder) {
                ((MessageViewHolder) holder).messageTitle.setText(list.get(position).getName());
                ((MessageViewHolder) holder).messageContent.setText(list.get(position).getMessage());
                ((MessageViewHolder) holder).messageTime.setText(list.get(position).getEmailCreatedTime());
                if (list.get(position).getType().equals("0")) {
                    ((MessageViewHolder) holder).redPoint.setVisibility(View.VISIBLE);
                } else {
                    ((MessageViewHolder) holder).redPoint.setVisibility(View.GONE);
                }
                GlideUtils.loadHeadPic(SystemMessageActivity.this, list.get(position).getIconUrl(), ((MessageViewHolder) holder).systemIv);
                ((MessageViewHolder) holder).rl_system.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (((MessageViewHolder) holder).redPoint.getVisibility() == View.VISIBLE) {
                            setRead(list.get(position).getMessagesId() + "", list.get(position).getMessageType() + "", position);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // System rows and the fallback branch both inflate item_system_system. Only activity
            // rows use item_system_activity.
            if (viewType == SYSTEM_TYPE) {
                View v = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.item_system_system, parent, false);
                return new SystemViewHolder(v);
            } else if (viewType == ACTIVITY_TYPE) {
                View v = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.item_system_activity, parent, false);
                return new ActivityViewHolder(v);
            } else {
                // This branch covers MESSAGE_TYPE and any unrecognised view type, so such entries
                // bind as MessageViewHolder.
                View v = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.item_system_system, parent, false);
                return new MessageViewHolder(v);
            }
        }

        @Override
        public int getItemCount() {
            if (list == null) {
                // Before the first response sets list, the adapter reports no rows.
                return 0;
            }
            return list.size();
        }

        //判断item类型是系统、活动
        @Override
        public int getItemViewType(int position) {
            // Example: messageType 3 gives ACTIVITY_TYPE (2), 1 gives SYSTEM_TYPE (1), 2 gives
            // MESSAGE_TYPE (3), and 5 gives the superclass default, which onCreateViewHolder sends
            // to its else branch.
            if (list.get(position).getMessageType() == 0 || list.get(position).getMessageType() == 3) {
                return ACTIVITY_TYPE;//活动
            } else if (list.get(position).getMessageType() == 1) {
                return SYSTEM_TYPE;//系统
            } else if (list.get(position).getMessageType() == 2) {
                return MESSAGE_TYPE;//联系人
            } else {
                return super.getItemViewType(position);
            }
        }

        //定义三种ViewHolder
        public class SystemViewHolder extends RecyclerView.ViewHolder {
            private TextView systemTitle, systemTime, systemContent;//系统公告，时间和内容
            private ImageView redPoint;
            private RelativeLayout rl_system;

            public SystemViewHolder(View itemView) {
                super(itemView);
                systemTitle = itemView.findViewById(R.id.title);
                systemTime = itemView.findViewById(R.id.time);
                systemContent = itemView.findViewById(R.id.content);
                redPoint = itemView.findViewById(R.id.readPoint);
                rl_system = itemView.findViewById(R.id.rl_system);
            }
        }

        public class ActivityViewHolder extends RecyclerView.ViewHolder {
            private TextView activityTitle, activityTime, activityContent;//活动，时间，内容
            private ImageView systemIv;//系统，图片
            private ImageView activityIv;//图片
            private ImageView redPoint;
            private RelativeLayout rl_activity;

            public ActivityViewHolder(View itemView) {
                super(itemView);
                systemIv = itemView.findViewById(R.id.systemIv);
                activityTitle = itemView.findViewById(R.id.title);
                activityTime = itemView.findViewById(R.id.time);
                activityContent = itemView.findViewById(R.id.content);
                activityIv = itemView.findViewById(R.id.activity);
                redPoint = itemView.findViewById(R.id.readPoint);
                rl_activity = itemView.findViewById(R.id.rl_activity);
            }
        }

        /**
         * Built from the same layout as SystemViewHolder, and it also looks up systemIv, into
         * which onBindViewHolder loads the entry's icon.
         */
        public class MessageViewHolder extends RecyclerView.ViewHolder {
            private TextView messageTitle, messageTime, messageContent;//系统、联系人，时间，内容
            private ImageView systemIv;//系统logo
            private ImageView redPoint;
            private RelativeLayout rl_system;

            public MessageViewHolder(View itemView) {
                super(itemView);
                systemIv = itemView.findViewById(R.id.systemIv);
                messageTitle = itemView.findViewById(R.id.title);
                messageTime = itemView.findViewById(R.id.time);
                messageContent = itemView.findViewById(R.id.content);
                redPoint = itemView.findViewById(R.id.readPoint);
                rl_system = itemView.findViewById(R.id.rl_system);
            }
        }
    }
}
