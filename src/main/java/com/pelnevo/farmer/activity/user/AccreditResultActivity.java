/*
 * Shows one reading-grant batch in detail: the period and note from the launching Intent, plus a
 * list of books and a list of people fetched in one server request keyed by the batch id. onCreate
 * reads the extras, initView binds the views and the back and cancel handlers, and initData fills
 * the static text, adjusts the layout in "look" mode and then calls accreditDetail. The first
 * element of the response array holds "books" and "users" arrays, which feed the two inner
 * adapters; BookAdapter also prints the activity's startTime and endTime on every row. Confirming
 * the cancel dialog sends a cancel request for the same batch id and finishes the activity in its
 * success callback.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pelnevo.farmer.api.user.CancelGrantReadApi;
import com.pelnevo.farmer.api.user.GrantReadApi;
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

/**
 * 书的授权详情
 */
public class AccreditResultActivity extends BaseActivity {
    private RecyclerView recyclerBook;
    private RecyclerView recyclerPerson;
    private TextView des;
    private TextView cancelTv;
    private TextView twoTime;
    private LinearLayout classLl;
    /**
     * Sent as "grantBatchId" in both the detail and the cancel request; it is null if the
     * launching Intent has no "grantbatchId" extra.
     */
    private String grantbatchId;
    private String content;
    /**
     * startTime and endTime are printed as "start---end" in the header and on each book row; a
     * missing extra is concatenated as the text "null".
     */
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accredit_result);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        grantbatchId = getIntent().getStringExtra("grantbatchId");
        content = getIntent().getStringExtra("content");
        startTime = getIntent().getStringExtra("start");
        endTime = getIntent().getStringExtra("end");
        // initView must run first, because initData writes to the views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        recyclerBook = findViewById(R.id.recyclerBook);
        recyclerPerson = findViewById(R.id.recyclerPerson);
        des = findViewById(R.id.des);
        cancelTv = findViewById(R.id.cancelAccredit);
        twoTime = findViewById(R.id.twoTime);
        classLl = findViewById(R.id.classLl);
        ImageView backIv = findViewById(R.id.backIv);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog's negative button only dismisses it; only the positive button sends the
        // cancel request.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AccreditResultActivity.this);
                builder.setTitle("提示!");
                builder.setMessage("确认取消授权？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAccredit();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    private void initData() {
        //授权时间
        twoTime.setText(startTime + "---" + endTime);
        //授权说明
        if (TextUtils.isEmpty(content)) {
            // A null or empty note hides the description view entirely rather than showing a blank
            // line.
            des.setVisibility(View.GONE);
        } else {
            des.setVisibility(View.VISIBLE);
            des.setText(content);
        }
        //查看详情只有返回按钮
        if (getIntent().getStringExtra("look") != null && getIntent().getStringExtra("look").equals("look")) {
            // Applies when the "look" extra equals "look": the class section and cancel button are
            // hidden, and the book list is given MATCH_PARENT in both directions with side margins
            // of 13, which LayoutParams treats as raw pixels.
            classLl.setVisibility(View.GONE);
            cancelTv.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams.leftMargin = 13;
            linearParams.rightMargin = 13;
            recyclerBook.setLayoutParams(linearParams);
        }
        // Runs after the static fields are set, so the header is filled before the network result
        // arrives.
        accreditDetail();
    }

    /**
     * 取消授权
     */
    public void cancelAccredit() {
        // Sends type "0" with the batch id; the response body is only logged, and finish closes
        // the screen once the success callback runs.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("type", "0");
        paramsMap.put("grantBatchId", grantbatchId);
        CancelGrantReadApi cancelGrantReadApi = new CancelGrantReadApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("取消授权", result);
                finish();
            }
        }, this, paramsMap);
        cancelGrantReadApi.setShowProgress(true);
        HttpManager.getInstance().doHttpDeal(cancelGrantReadApi);
    }

    /**
     * 授权阅读(授权详情)
     */
    public void accreditDetail() {
        // Sends length and page as "0" and type "1"; userType is "1" in "look" mode and "0"
        // otherwise, using the same extra test as initData.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("length", "0");
        paramsMap.put("page", "0");
        paramsMap.put("grantBatchId", grantbatchId);
        paramsMap.put("type", "1");
        if (getIntent().getStringExtra("look") != null && getIntent().getStringExtra("look").equals("look")) {
            paramsMap.put("userType", "1");
        } else {
            paramsMap.put("userType", "0");
        }
        GrantReadApi grantReadApi = new GrantReadApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("授权阅读详情", result);
                // The body is parsed as a JSON array and only its first element is read, so the
                // code expects a non-empty array.
                JsonArray jsonArray = new Gson().fromJson(result, JsonArray.class);
                JsonObject jsonObj = jsonArray.get(0).getAsJsonObject();
                JsonElement books = jsonObj.get("books");
                JsonElement users = jsonObj.get("users");
                // If "books" or "users" is absent, get returns null, Gson yields a null list, and
                // the adapter's getItemCount turns that into zero rows.
                List<BookBean> bookBeans = new Gson().fromJson(books, new TypeToken<List<BookBean>>() {
                }.getType());
                List<ClassBean> userBeans = new Gson().fromJson(users, new TypeToken<List<ClassBean>>() {
                }.getType());
                // New adapters and layout managers are built on every response rather than
                // updating existing ones.
                BookAdapter bookAdapter = new BookAdapter(AccreditResultActivity.this, bookBeans);
                recyclerBook.setLayoutManager(new LinearLayoutManager(AccreditResultActivity.this));
                recyclerBook.setAdapter(bookAdapter);
                PersonAdapter personAdapter = new PersonAdapter(AccreditResultActivity.this, userBeans);
                recyclerPerson.setLayoutManager(new LinearLayoutManager(AccreditResultActivity.this));
                recyclerPerson.setAdapter(personAdapter);
            }

        }, this, paramsMap);
        grantReadApi.setShowProgress(true);
        HttpManager.getInstance().doHttpDeal(grantReadApi);
    }


    /**
     * Binds each BookBean to an item_book_accredit row and opens DetailBookActivity when a row is
     * tapped.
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
        public BookAdapter.BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookAdapter.BookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_accredit, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BookViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.bookAuthor.setText(books.get(position).getAuthor());
            holder.bookName.setText(books.get(position).getBookName());
            holder.bookIntroduce.setText(books.get(position).getContentValidity());
            // Concatenating with "" yields a String, so the text overload of setText is used
            // whatever type getPrice returns.
            holder.bookPrice.setText(books.get(position).getPrice() + "");
            // The score is turned into text and parsed back as a float for the rating bar; for
            // example, a score of 4.5 becomes "4.5" and then 4.5f.
            Float star = Float.parseFloat(books.get(position).getScore() + "");
            holder.bookStar.setRating(star);
            // The period column shows the batch's start and end, not a per-book value, so every
            // row shows the same text.
            holder.bookCircle.setText(startTime + "---" + endTime);
            GlideUtils.loadBookPic(context, books.get(position).getIconUrl(), holder.bookIcon);
            // The listener reads books at the position passed to this bind and sends the book id
            // as a String under "bookid".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(AccreditResultActivity.this, DetailBookActivity.class);
                    intent.putExtra("bookid", books.get(position).getBookId() + "");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list from the parse step gives zero rows instead of an exception.
            return books == null ? 0 : books.size();
        }

        public class BookViewHolder extends RecyclerView.ViewHolder {
            private TextView bookName;
            private TextView bookAuthor;
            private TextView bookPrice;
            private TextView bookCircle;
            private TextView bookIntroduce;
            private ImageView bookIcon;
            private RatingBar bookStar;

            public BookViewHolder(View itemView) {
                super(itemView);
                bookName = itemView.findViewById(R.id.bookName);
                bookAuthor = itemView.findViewById(R.id.bookAuthor);
                bookIntroduce = itemView.findViewById(R.id.bookIntroduce);
                bookStar = itemView.findViewById(R.id.bookStar);
                bookPrice = itemView.findViewById(R.id.bookPrice);
                bookIcon = itemView.findViewById(R.id.imageView);
                bookCircle = itemView.findViewById(R.id.circleTv);
            }
        }
    }

    /**
     * Lists the people in the batch with a 1-based row number, class name and name.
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
        public PersonAdapter.PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PersonAdapter.PersonViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_recommend_person, parent, false));
        }

        @Override
        public void onBindViewHolder(PersonViewHolder holder, final int position) {
            // Position 0 shows "1"; building a String keeps setText from treating the number as a
            // resource id.
            holder.location.setText((position + 1) + "");
            holder.className.setText(users.get(position).getClassName());
            holder.studentName.setText(users.get(position).getName());
        }

        @Override
        public int getItemCount() {
            // As in BookAdapter, a null users list shows zero rows.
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
}
