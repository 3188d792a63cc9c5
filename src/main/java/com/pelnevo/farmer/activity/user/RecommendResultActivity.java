/*
 * Shows the result of one recommendation batch: its message, the recommended books and the
 * students it went to. Intent extras supply the batch id, optional text and a "look" flag;
 * recommendDetail sends one request and, on reply, fills two RecyclerViews. The "look" flag hides
 * the class section, widens the book list, and switches the request's userType from "0" to "1".
 * Tapping a book opens DetailBookActivity for it.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.api.user.ShareReadApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.ClassBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.HashMap;
import java.util.List;

public class RecommendResultActivity extends BaseActivity {

    private TextView pageName;
    private ImageView iv;
    private RecyclerView recyclerBook;
    private RecyclerView recyclerPerson;
    private TextView des;
    private LinearLayout classLl;
    /**
     * Batch whose details are fetched; sent as shareBatchId in the request.
     */
    private String shareBatchId;
    /**
     * Optional message; a null or empty value hides the des view.
     */
    private String content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_result);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        shareBatchId = getIntent().getStringExtra("shareBatchId");
        content = getIntent().getStringExtra("content");
        initView();
        initData();
    }

    private void initView() {
        pageName = findViewById(R.id.nameTv);
        iv = findViewById(R.id.searchIv);
        recyclerBook = findViewById(R.id.recyclerBook);
        recyclerPerson = findViewById(R.id.recyclerPerson);
        des = findViewById(R.id.des);
        classLl = findViewById(R.id.classLl);

        ImageView back = findViewById(R.id.backIv);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        pageName.setText("推荐阅读");
        iv.setVisibility(View.GONE);
        if (TextUtils.isEmpty(content)) {
            des.setVisibility(View.GONE);
        } else {
            des.setVisibility(View.VISIBLE);
            des.setText(content);
        }
        // Same check as in recommendDetail; getStringExtra may return null, so that is tested
        // before equals.
        if (getIntent().getStringExtra("look") != null && getIntent().getStringExtra("look").equals("look")) {
            classLl.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.MATCH_PARENT);
            // These margins are raw pixels, because LayoutParams margins are set in pixels.
            param.leftMargin = 13;
            param.rightMargin = 13;
            // MATCH_PARENT in both directions lets the book list take the room of the hidden class
            // section.
            recyclerBook.setLayoutParams(param);
        }
        recommendDetail();
    }

    // 推荐阅读详情
    public void recommendDetail() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("length", "0");
        map.put("page", "0");
        map.put("shareBatchId", shareBatchId);
        map.put("type", "1");
        // The "look" flag selects userType "1"; without it the request sends "0".
        if (getIntent().getStringExtra("look") != null && getIntent().getStringExtra("look").equals("look")) {
            map.put("userType", "1");
        } else {
            map.put("userType", "0");
        }
        ShareReadApi api = new ShareReadApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String msg) {
                LogUtils.printHttpLog("推荐阅读详情", msg);

                // The reply is a JSON array and only its first object is read; its "books" and
                // "users" members are then parsed separately with Gson TypeTokens into typed
                // lists.
                JsonObject jsonObject = new Gson().fromJson(msg, JsonArray.class).get(0).getAsJsonObject();
                JsonElement books = jsonObject.get("books");
                JsonElement users = jsonObject.get("users");
                List<BookBean> bookBeanList = new Gson().fromJson(books, new TypeToken<List<BookBean>>() {
                }.getType());
                // Each entry under "users" becomes a ClassBean; PersonAdapter reads only its class
                // name and name.
                List<ClassBean> classList = new Gson().fromJson(users, new TypeToken<List<ClassBean>>() {
                }.getType());


                // Adapters and layout managers are created on each reply, replacing whatever the
                // lists showed before.
                BookAdapter bookAdapter = new BookAdapter(RecommendResultActivity.this, bookBeanList);
                recyclerBook.setLayoutManager(new LinearLayoutManager(RecommendResultActivity.this));
                recyclerBook.setAdapter(bookAdapter);

                PersonAdapter personAdapter = new PersonAdapter(RecommendResultActivity.this, classList);
                recyclerPerson.setLayoutManager(new LinearLayoutManager(RecommendResultActivity.this));
                recyclerPerson.setAdapter(personAdapter);
            }
        }, this, map);
        api.setShowProgress(true);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * One row per recipient: a running number, the class name and the student name.
     */
    public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {
        private Context context;
        private List<ClassBean> users;

        public PersonAdapter(Context context, List<ClassBean> users) {
            this.context = context;
            this.users = users;
        }

        @NonNull
        @Override
        public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_person, parent, false);

            return new PersonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
            // Evaluated left to right, so position is incremented as an int before becoming text:
            // position 0 shows "1", not "01".
            holder.location.setText(position + 1 + "");
            holder.className.setText(users.get(position).getClassName());
            holder.studentName.setText(users.get(position).getName());
        }


        @Override
        public int getItemCount() {
            // A null list, as Gson returns when "users" is absent from the reply, shows no rows.
            return users == null ? 0 : users.size();
        }

        public class PersonViewHolder extends RecyclerView.ViewHolder {
            private TextView location;
            private TextView className;
            private TextView studentName;

            public PersonViewHolder(View itemView) {
                super(itemView);
                location = itemView.findViewById(R.id.location);
                className = itemView.findViewById(R.id.className);
                studentName = itemView.findViewById(R.id.studentName);
            }
        }
    }

    /**
     * One row per recommended book, each opening that book's detail page when tapped.
     */
    public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
        private Context context;
        private List<BookBean> books;

        public BookAdapter(Context context, List<BookBean> books) {
            this.context = context;
            this.books = books;
        }

        @NonNull
        @Override
        public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_book, parent, false);

            return new BookViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BookViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Copy of the position that the click listener captures to pick its book.
            int pos = position;
            holder.bookAuthor.setText(books.get(position).getAuthor());
            holder.bookName.setText(books.get(position).getBookName());
            holder.bookIntroduce.setText(books.get(position).getContentValidity());
            holder.bookPrice.setText(books.get(position).getPrice() + "");
            // The score goes through its string form to reach a float for the rating bar; for
            // example a score of 4.5 becomes "4.5" and then 4.5f.
            holder.bookStar.setRating(Float.parseFloat(books.get(position).getScore() + ""));
            GlideUtils.loadBookPic(context, books.get(position).getIconUrl(), holder.bookIcon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The detail screen receives the book id as a string under "bookid".
                    intent.putExtra("bookid", books.get(pos).getBookId() + "");
                    intent.setClass(RecommendResultActivity.this, DetailBookActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list, as when "books" is absent from the reply, shows no rows.
            return books == null ? 0 : books.size();
        }

        public class BookViewHolder extends RecyclerView.ViewHolder {
            private TextView bookName;
            private TextView bookAuthor;
            private TextView bookIntroduce;
            private RatingBar bookStar;
            private TextView bookPrice;
            private ImageView bookIcon;

            public BookViewHolder(@NonNull View itemView) {
                super(itemView);
                bookName = itemView.findViewById(R.id.bookName);
                bookAuthor = itemView.findViewById(R.id.bookAuthor);
                bookIntroduce = itemView.findViewById(R.id.bookIntroduce);
                bookStar = itemView.findViewById(R.id.bookStar);
                bookPrice = itemView.findViewById(R.id.bookPrice);
                bookIcon = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
