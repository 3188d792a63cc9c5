/*
 * Shows one book topic: the topic name and banner image come from the launching Intent, and the
 * topic's books are fetched page by page into a list shown by the inner adapter. onCreate wires
 * the views and the pull-to-refresh and load-more callbacks, and all of them call specialWeb. Its
 * response callback merges results into realList, which the adapter holds by reference, so changes
 * appear only after notifyDataSetChanged. pageNo is the offset for the next load-more request and
 * moves forward with each non-empty response. When realList ends up empty, a placeholder layout is
 * shown in place of the RecyclerView.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.bookCity.SpecialListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专题展示
 */
public class SpecialActivity extends BaseActivity {

    private SmartRefreshLayout refresh;
    private RecyclerView recycler;
    /**
     * Shared with MyAdapter by reference; specialWeb clears and refills this same instance rather
     * than replacing it, so the adapter always reads the current data.
     */
    private List<BookBean> realList = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Offset for the next load-more request, counted in items rather than pages: it equals the
     * number of items loaded from the start of the list.
     */
    private int pageNo = 0;
    private RelativeLayout replaceRl;
    /**
     * Read once in onCreate and sent with every list request.
     */
    private String specialId;//专题id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        refresh = (SmartRefreshLayout) findViewById(R.id.refreshView);
        recycler = (RecyclerView) findViewById(R.id.recyclerView);
        replaceRl = (RelativeLayout) findViewById(R.id.replaceRl);
        TextView nameTv = (TextView) findViewById(R.id.nameTv);

        ImageView searchIv = (ImageView) findViewById(R.id.searchIv);
        ImageView backIv = (ImageView) findViewById(R.id.backIv);
        ImageView imageView = (ImageView) findViewById(R.id.image);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchIv.setVisibility(View.GONE);

        // These three extras are set by whichever screen starts this one; none of them is checked
        // before use.
        specialId = getIntent().getStringExtra("special");//专题id
        String specialName = getIntent().getStringExtra("specialName");//专题名称
        String specialIcon = getIntent().getStringExtra("specialIcon");//专题图片

        nameTv.setText(specialName);

        //按屏幕宽度设置专题图片的高度
        WindowManager wm = this.getWindowManager();
        int width =  wm.getDefaultDisplay().getWidth();
        // Banner height is the screen width divided by 2.6, truncated: a 1080-pixel-wide screen
        // gives 1080 / 2.6 = 415.38, so 415 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width / 2.6));
        imageView.setLayoutParams(params);
        //自定义请求选项
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.guanggao)//图片加载出来前，显示的图片
                .error(R.mipmap.guanggao);//图片加载失败后，显示的图片
        Glide.with(this).load(specialIcon).apply(requestOptions).into(imageView);

        adapter = new MyAdapter(realList);
        // Tablets get a two-column grid; phones get a single column.
        if (Utils.isPad(this)) {
            recycler.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recycler.setLayoutManager(new LinearLayoutManager(this));
        }

        recycler.setAdapter(adapter);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always restarts at offset 0, which makes the response replace the whole
                // list.
                specialWeb(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more continues from the stored offset; with 20 items already loaded it
                // sends page=20.
                specialWeb(pageNo);

            }

        });
        // First load, the same as a refresh.
        specialWeb(0);
    }
    /**
     * 获取图书专题列表信息
     */
    public void specialWeb(final int page) {
        //请求参数
        HashMap<String, Object> map = new HashMap<>();
        // Builds the request with a fixed page size of 10 and the given item offset; the result
        // arrives asynchronously in onNext, while onError only closes the refresh and load
        // indicators.
        map.put("special", specialId);
        map.put("series", "");//图书系列ID
        map.put("classify", "");//图书分类
        map.put("length", "10");//获取数量
        // The server parameter named page carries the item offset, sent as a string.
        map.put("page", page + "");//起始位置
        map.put("sort", "0");
        map.put("bookFormat", "");//图书格式
        SpecialListApi specialListApi = new SpecialListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("\u83b7\u53d6\u56fe\u4e66\u4e13\u9898\u5217\u8868\u4fe1\u606f", json);
                List<BookBean> list = new Gson().fromJson(json, new TypeToken<List<BookBean>>() {
                }.getType());
                // Three cases: non-empty data is appended, or replaces the list when page is 0;
                // empty data at page 0 clears the list; empty data at a later offset leaves both
                // list and offset unchanged, so the next load-more repeats the same offset.
                if (list != null && list.size() > 0) {
                    if (page == 0) {
                        realList.clear();
                        realList.addAll(list);
                    } else {
                        realList.addAll(list);
                    }
                    // Example: page 10 returning 7 items sets pageNo to 17. Basing this on page
                    // rather than the old pageNo keeps the offset right after a refresh.
                    pageNo = page + list.size();
                    adapter.notifyDataSetChanged();
                } else if (page == 0) {
                    realList.clear();
                    pageNo = 0;
                    adapter.notifyDataSetChanged();
                }
                //发现列表为空，则替换掉RecyclerView
                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }

                // Both indicators are closed on every response, because the same callback serves
                // both refresh and load-more.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // false marks the refresh or load as failed; the list and pageNo keep their
                // previous values.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }

        }, this, map,null);
        HttpManager.getInstance().doHttpDeal(specialListApi);
    }

    /**
     * Displays the shared book list; each row shows cover, name, author, introduction, price and
     * rating, and tapping the cover opens the book's detail screen.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<BookBean> books;

        public MyAdapter(List<BookBean> books) {
            this.books = books;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches the view itself.
            return new MyAdapter.MyViewHolder(LayoutInflater.from(SpecialActivity.this).inflate(R.layout.item_book, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            GlideUtils.loadBookPic(SpecialActivity.this, books.get(position).getIconUrl(), holder.bookIcon);

            // The listener reads the book at the captured position when clicked, passing its id as
            // the bookid extra.
            holder.bookIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SpecialActivity.this, DetailBookActivity.class);
                    intent.putExtra("bookid",books.get(position).getBookId());
                    startActivity(intent);
                }
            });

            holder.bookName.setText(books.get(position).getBookName());
            holder.bookAuthor.setText(books.get(position).getAuthor());
            holder.bookIntroduce.setText("\u7b80\u4ecb:" + books.get(position).getContentValidity());
            holder.bookPrice.setText(TwoPoint.double2Point(Double.valueOf(books.get(position).getPrice())));
            holder.bookStar.setRating(Float.parseFloat(books.get(position).getScore() + ""));
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, although the activity always passes realList.
            return books == null ? 0 : books.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView bookIcon;
            private TextView bookName;
            private TextView bookAuthor;
            private TextView bookIntroduce;
            private RatingBar bookStar;
            private TextView bookPrice;

            public MyViewHolder(View view) {
                super(view);
                bookIcon = (ImageView) itemView.findViewById(R.id.imageView);
                bookName = (TextView) itemView.findViewById(R.id.bookName);
                bookAuthor = (TextView) itemView.findViewById(R.id.bookAuthor);
                bookIntroduce = (TextView) itemView.findViewById(R.id.bookIntroduce);
                bookStar = (RatingBar) itemView.findViewById(R.id.bookStar);
                bookPrice = (TextView) itemView.findViewById(R.id.bookPrice);
            }
        }
    }
}
