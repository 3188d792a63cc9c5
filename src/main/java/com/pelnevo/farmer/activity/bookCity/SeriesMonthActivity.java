/*
 * Shows the books of one series in a pull-to-refresh, load-more list and opens the rent or buy
 * page for that series. onCreate binds the views, installs the listeners, and then initData reads
 * the series id from the launching Intent and loads the first batch. Refresh reloads from offset
 * 0, and load-more continues from pageNo. getBooks parses the JSON reply into BookBean objects and
 * updates realList. The adapter holds that same list object, so notifyDataSetChanged is enough to
 * redraw. Tapping a row opens DetailBookActivity with that book's id.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 包月系列详情页
 */


public class SeriesMonthActivity extends BaseActivity {

    /**
     * Read from the "seriesId" extra in initData. getBooks sends it as the series filter, and the
     * rent/pay page gets it as "serialId". The rent/pay listener reads it at click time, so
     * setting it after initListener has run is fine.
     */
    private String seriesId;
    private SmartRefreshLayout refresh;
    private RecyclerView recycler;
    private MyAdapter adapter;
    /**
     * Created once in initData and handed to the adapter by reference. getBooks only clears it and
     * appends to it, never replaces it, so the adapter keeps seeing the current rows.
     */
    private List<BookBean> realList;
    /**
     * Item offset after the rows received, as "page" of this query counts. Load-more requests it.
     */
    private int pageNo = 0;
    private TextView rentBtn, payBtn; //租借和购买按钮

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_month);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        // The views must be found before initListener attaches to them, and initData needs
        // recycler for the adapter, hence this order.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ImageView backIv = findViewById(R.id.backIv);
        TextView nameTV = findViewById(R.id.nameTv);
        ImageView searchIv = findViewById(R.id.searchIv);
        nameTV.setText("系列");
        searchIv.setVisibility(View.GONE);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh = findViewById(R.id.refreshView);
        recycler = findViewById(R.id.recyclerView);
        rentBtn=findViewById(R.id.rent);  //租借按钮
        payBtn=findViewById(R.id.pay);  //购买按钮
    }

    private void initListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at offset 0, which makes getBooks replace the list
                // instead of appending to it.
                getBooks(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageNo is the item offset after the rows received. It moves only when getBooks
                // gets rows or an empty page 0, so a failed or empty load-more asks for the same rows again.
                getBooks(pageNo);
            }
        });
        // Shared by both buttons. The tapped button's text becomes the next page's "pageName", so
        // in this call rent and buy differ only by that label.
        View.OnClickListener rentPay = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesMonthActivity.this, SeriesRentPayActivity.class);
                intent.putExtra("pageName", ((TextView) v).getText().toString());
                intent.putExtra("serialId", seriesId);
                startActivity(intent);
            }
        };
        rentBtn.setOnClickListener(rentPay);
        payBtn.setOnClickListener(rentPay);
    }

    public void initData() {
        seriesId = getIntent().getStringExtra("seriesId");
        // With no series id there is nothing to query, so the page closes before the list and
        // adapter are built.
        if (TextUtils.isEmpty(seriesId)) {
            ToastUtils.show("Can Not Find SeriesId!");
            finish();
        } else {
            realList = new ArrayList<>();
            adapter = new MyAdapter(SeriesMonthActivity.this, realList);
            recycler.setAdapter(adapter);
            getBooks(0);
        }
    }

    /**
     * 加载数据
     **/
    public void getBooks(final int page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("special", "");
        map.put("series", seriesId);
        map.put("classify", "");
        // Ten books per request. The item offset comes from the caller, and 0 starts a fresh list.
        map.put("length", "10");
        map.put("page", page + "");
        map.put("sort", "0");
        SpecialListApi api = new SpecialListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("获取图书系列列表信息", result);
                Gson gson = new Gson();
                // The reply is read as a bare JSON array of books. The TypeToken supplies the
                // List<BookBean> element type, which a plain class literal cannot carry.
                List<BookBean> list = gson.fromJson(result, new TypeToken<List<BookBean>>() {
                }.getType());
                // A null or empty result on a later page leaves the shown list unchanged; on
                // pull-to-refresh (page 0) it empties the list.
                if (null != list && list.size() > 0) {
                    // Page 0 replaces the contents, so a refresh drops rows added by earlier
                    // load-mores, while later pages append.
                    if (page == 0) {
                        realList.clear();
                        realList.addAll(list);
                    } else {
                        realList.addAll(list);
                    }
                    // Example: page 0 returns 10 rows, so pageNo becomes 10. The next load-more
                    // sends page=10 and, on getting 4 rows, sets pageNo to 14.
                    pageNo = page + list.size();
                    adapter.notifyDataSetChanged();
                } else if (page == 0) {
                    realList.clear();
                    pageNo = 0;
                    adapter.notifyDataSetChanged();
                }
                // Both finish calls run after every successful reply, because either a refresh or
                // a load-more could have started this request.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // Passing false marks the refresh or load-more as failed. realList and pageNo are
                // left untouched, so the rows already shown stay.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        }, SeriesMonthActivity.this, map, null);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Binds rows of the list it was given to item_book views and reads that list at each bind, so
     * the activity's changes appear after notifyDataSetChanged.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private Context context;
        private List<BookBean> list;

        public MyAdapter(Context context, List<BookBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_book, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(v);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            GlideUtils.loadBookPic(context, list.get(position).getIconUrl(), holder.bookIcon);
            holder.bookName.setText(list.get(position).getBookName());
            holder.bookAuthor.setText(list.get(position).getAuthor());
            holder.bookIntroduce.setText(list.get(position).getContentValidity());
            // The score is turned into text and parsed as a float for the RatingBar. The price
            // goes through Double.valueOf and then TwoPoint.double2Point before it is shown.
            holder.bookStar.setRating(Float.parseFloat("" + list.get(position).getScore()));
            holder.bookPrice.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getPrice())));
            // The listener keeps the position it was bound with. Each rebind installs a new
            // listener, so a recycled view opens the book it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailBookActivity.class);
                    intent.putExtra("bookid", list.get(position).getBookId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return null == list ? 0 : list.size();
        }

        /**
         * Looks each row's views up once when the holder is created, so binding does not search
         * the view tree again.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView bookIcon;
            TextView bookName, bookAuthor, bookIntroduce, bookPrice;
            RatingBar bookStar;

            private MyViewHolder(View itemView) {
                super(itemView);
                bookIcon = itemView.findViewById(R.id.imageView);
                bookName = itemView.findViewById(R.id.bookName);
                bookAuthor = itemView.findViewById(R.id.bookAuthor);
                bookIntroduce = itemView.findViewById(R.id.bookIntroduce);
                bookStar = itemView.findViewById(R.id.bookStar);
                bookPrice = itemView.findViewById(R.id.bookPrice);
            }
        }
    }

}
