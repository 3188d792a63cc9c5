/*
 * Shows a friend's profile and reading statistics, using the user id, name and icon passed in the
 * intent. onCreate fills the header from those extras and then calls friendDetailWeb. The response
 * callback either masks the statistics or fills in the totals and a grid of read books.
 * ReadAdapter renders that book list and opens the book detail screen when a cover is tapped. Both
 * the grid's column count and the item layout depend on Utils.isPad, so the two stay matched.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.api.user.FriendDetailApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 查看朋友信息
 */
public class DetailFriendActivity extends BaseActivity{
    private String friendId;
    private TextView totalHour, readThrough, totalWord;
    private RecyclerView recycler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_friend);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        friendId = getIntent().getStringExtra("userId");
        String friendName = getIntent().getStringExtra("friendName");
        String friendIcon = getIntent().getStringExtra("friendIcon");
        TextView title = findViewById(R.id.nameTv);
        ImageView friendIconIv = findViewById(R.id.iconIv);
        TextView friendNameTv = findViewById(R.id.name_2);
        ImageView backIv = findViewById(R.id.backIv);
        recycler = findViewById(R.id.recyclerView);
        totalHour = findViewById(R.id.day);
        readThrough = findViewById(R.id.all);
        totalWord = findViewById(R.id.wordCount);

        title.setText(R.string.friend_information);
        // A missing or empty name shows "匿名" instead.
        if (TextUtils.isEmpty(friendName)) {
            friendNameTv.setText("匿名");
        } else {
            friendNameTv.setText(friendName);
        }
        GlideUtils.loadHeadPic(this, friendIcon, friendIconIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last, after all views are bound, because its callback writes to totalHour,
        // readThrough, totalWord and recycler.
        friendDetailWeb();
    }

    public void friendDetailWeb() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("friendId", friendId);
        FriendDetailApi api = new FriendDetailApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String data) {
                LogUtils.printHttpLog("好友详情", data);
                // The response is a JSON array whose first element holds canview, readHistory and
                // readBook.
                JsonArray jsonArray = new Gson().fromJson(data, JsonArray.class);
                JsonObject object = jsonArray.get(0).getAsJsonObject();
                int canview = object.get("canview").getAsInt();
                //canview 为0时隐藏阅读数据
                if (canview == 0) {
                    // When canview is 0 the three totals show placeholder stars and the book grid
                    // is hidden. Nothing else is read from the object in that case.
                    totalHour.setText("✱✱");
                    readThrough.setText("✱✱");
                    totalWord.setText("✱✱");
                    recycler.setVisibility(View.GONE);
                } else {
                    JsonArray readHistory = object.get("readHistory").getAsJsonArray();
                    // Only the first history entry is used. With an empty array the totals keep
                    // whatever text the layout gives them.
                    if (readHistory.size() > 0){
                        JsonObject history = readHistory.get(0).getAsJsonObject();
                        int wordCount = 0;
                        int readthrough = 0;
                        double readTime = 0;
                        // Each field is parsed in its own try block, so a missing or non-numeric
                        // value leaves that one total at 0 while the others still load.
                        try {
                            wordCount = history.get("wordCount").getAsInt();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            readthrough = history.get("readThrough").getAsInt();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            readTime = history.get("readTime").getAsDouble();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // Rounds the reading time down to the nearest half. For 2.7, floor(5.4) is
                        // 5, and 5 × 0.5 gives 2.5. For 3.2 the result is 3.0, which is shown as
                        // "3.0".
                        double square = Math.floor(readTime/0.5);
                        String read = square*0.5 + "";
                        // Only an exact zero is shortened: 0.3 rounds to "0.0", which becomes "0".
                        if ("0.0".equals(read)) {
                            read = "0";
                        }
                        totalHour.setText(read);
                        readThrough.setText(readthrough + "");
                        totalWord.setText(wordCount +"");
                    }
                    JsonElement readBook = object.get("readBook");
                    Type type = new TypeToken<List<BookBean>>(){}.getType();
                    // readBook is converted into BookBean objects, and each response gets a new
                    // adapter for them.
                    List<BookBean> read = new Gson().fromJson(readBook, type);
                    ReadAdapter readAdapter = new ReadAdapter(read);
                    // The grid uses six columns on a pad and four otherwise. onCreateViewHolder
                    // picks the matching item layout with the same test.
                    if (Utils.isPad(DetailFriendActivity.this)) {
                        recycler.setLayoutManager(new GridLayoutManager(DetailFriendActivity.this, 6));
                    } else {
                        recycler.setLayoutManager(new GridLayoutManager(DetailFriendActivity.this, 4));
                    }
                    recycler.setAdapter(readAdapter);
                }
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Binds the friend's read books. The adapter keeps the list it is given, and a null list
     * counts as zero items.
     */
    public class ReadAdapter extends RecyclerView.Adapter<ReadAdapter.ViewHolder> {
        private List<BookBean> read;

        private ReadAdapter(List<BookBean> list) {
            this.read = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view;
            if (Utils.isPad(DetailFriendActivity.this)) {
                view = LayoutInflater.from(DetailFriendActivity.this).inflate(R.layout.item_pad_series_book, viewGroup, false);
            } else {
                view = LayoutInflater.from(DetailFriendActivity.this).inflate(R.layout.item_series_book, viewGroup, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
            // A null entry leaves its cover, name and click listener unset. The price tag is
            // hidden for every row, null or not.
            if (read.get(i) != null) {
                String url = read.get(i).getIconUrl();
                GlideUtils.loadBookPic(DetailFriendActivity.this, url, viewHolder.bookIcon);
                viewHolder.bookIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(DetailFriendActivity.this, DetailBookActivity.class);
                        // The book id is passed as a string under the key "bookid".
                        intent.putExtra("bookid",read.get(i).getBookId()+"");
                        startActivity(intent);
                    }
                });
                viewHolder.bookName.setText(read.get(i).getBookName());
            }
            viewHolder.price_tag.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return read == null ? 0 : read.size();
        }

        /**
         * Holds the views of one cover tile, found by id in whichever item layout was inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView bookIcon;
            private final TextView bookName;
            private final TextView bookPrice;
            private final ImageView price_tag;


            public ViewHolder(View itemView) {
                super(itemView);
                bookIcon = itemView.findViewById(R.id.series_book);
                bookName = itemView.findViewById(R.id.series_book_name);
                bookPrice = itemView.findViewById(R.id.series_book_price);
                price_tag = itemView.findViewById(R.id.price_tag);
            }
        }
    }
}
