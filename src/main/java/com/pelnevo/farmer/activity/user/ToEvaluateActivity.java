/*
 * Shows the books of one order, passed in through the intent, and offers actions chosen by the
 * order status extra: "1" lets the user rate each book and submit the scores, "0" offers paying or
 * cancelling, "4" offers deleting, and any other status only shows the saved ratings. onCreate
 * fills scoreMap with one entry per book before the list binds. EvaluateAdapter edits those
 * entries as the stars change, and publishWeb reads them back by position to send them.
 * checkOrder, publishWeb and cancleOrDelete each build a parameter map and pass an API object to
 * HttpManager, and success of the last two closes the screen.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.order.OrderDetailActivity;
import com.pelnevo.farmer.api.user.AddScoreApi;
import com.pelnevo.farmer.api.user.CheckOrderApi;
import com.pelnevo.farmer.api.user.UpdateOrderApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.PayBookOrderBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToEvaluateActivity extends BaseActivity {

    /**
     * Books of the order, taken from the intent extra "list"; the same list feeds the adapter and
     * checkOrder.
     */
    private List<BookBean> list;
    private TextView publish;
    private String orderId;
    private String orderState;
    /**
     * One rating entry per list position, keyed 0..n-1 in list order; each value holds bookId,
     * orderDetailId, userId and score as strings.
     */
    private Map<Integer,Map<String, String>> scoreMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_evaluate);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        orderState = getIntent().getStringExtra("orderStatus");
        String data = getIntent().getStringExtra("data");
        orderId = getIntent().getStringExtra("orderNum");
        list = (List<BookBean>) getIntent().getSerializableExtra("list");
        ImageView backIv = findViewById(R.id.backIv);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView orderNum = findViewById(R.id.orderNum);
        TextView orderTime = findViewById(R.id.orderTime);
        publish = findViewById(R.id.publishTv);
        TextView cancelTv = findViewById(R.id.cancel);
        EvaluateAdapter adapter = new EvaluateAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // finish() only schedules the close, so the rest of onCreate still runs with a null order
        // number.
        if (orderId == null) {
            ToastUtils.show("Can Not Find OrderId");
            finish();
        }
        // Every book starts at score "5", so a submit without touching any stars sends full marks;
        // keys follow adapter positions, e.g. three books give keys 0, 1 and 2.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("bookId", list.get(i).getBookId());
                map.put("orderDetailId", ""+list.get(i).getOrderDetailId());
                map.put("userId", ""+UserUtils.getInstance().getUser().getUserId());
                map.put("score", "5");
                scoreMap.put(i, map);
            }
        }
        orderNum.setText(orderId);
        orderTime.setText(data);
        // Status picks the buttons: "1" shows publish with its layout text, "0" relabels publish
        // as pay and shows cancel, "4" shows only the delete button, and anything else hides both.
        if (orderState.equals("1")) {
            publish.setVisibility(View.VISIBLE);
        } else if (orderState.equals("0")){
            publish.setText(R.string.pay_now);
            cancelTv.setText(R.string.cancel_order);
            publish.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.VISIBLE);
        } else if (orderState.equals("4")){
            cancelTv.setText(R.string.delete_order);
            publish.setVisibility(View.GONE);
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            publish.setVisibility(View.GONE);
            cancelTv.setVisibility(View.GONE);
        }
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish action follows the same status: "1" submits the ratings, "0"
                // verifies the order before paying, and other statuses do nothing.
                if (orderState.equals("1")) {
                    publishWeb();
                } else if (orderState.equals("0")){
                    checkOrder();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches ask for confirmation first; confirming a cancel sends status "4"
                // and confirming a delete sends status "5" through cancleOrDelete.
                if (orderState.equals("0")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ToEvaluateActivity.this);
                    builder.setTitle(R.string.gentle_hint);
                    builder.setMessage("是否确定取消订单");
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancleOrDelete("4");
                        }
                    });
                    builder.create().show();
                } else if (orderState.equals("4")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ToEvaluateActivity.this);
                    builder.setTitle(R.string.gentle_hint);
                    builder.setMessage("是否确定删除订单");
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancleOrDelete("5");
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Binds one row per book; the rating bar is editable and writes into scoreMap only while the
     * order status is "1".
     */
    public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.MyViewHolder> {

        private Context context;
        private List<BookBean> list;

        public EvaluateAdapter(Context context, List<BookBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_to_evaluate, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.bookName.setText(list.get(position).getBookName());
            holder.bookAuthorTv.setText(list.get(position).getAuthor());
            holder.bookPrice.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getPrice())));
            GlideUtils.loadBookPic(context, list.get(position).getIconUrl(), holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cover opens the book detail screen, passing the book id under
                    // the "bookid" key.
                    Intent intent = new Intent(ToEvaluateActivity.this, DetailBookActivity.class);
                    intent.putExtra("bookid", list.get(position).getBookId());
                    context.startActivity(intent);
                }
            });
            if (orderState.equals("1")) {
                holder.bookStar.setIsIndicator(false);
                Map<String, String> map = scoreMap.get(position);
                String score = map.get("score");
                // The old listener is removed before setRating because a recycled holder still
                // carries the listener of its previous position; setRating would fire it and
                // overwrite that other position's score.
                holder.bookStar.setOnRatingBarChangeListener(null);
                holder.bookStar.setRating(Float.parseFloat(score));
                holder.bookStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The rating is stored as float text, e.g. 3.5 becomes "3.5"; map is the
                        // same object held in scoreMap, so the next line stores it again under the
                        // same key.
                        map.put("score", ""+rating);
                        scoreMap.put(position, map);
                    }
                });
            } else {
                // Any other status shows the score saved on the book, read-only.
                holder.bookStar.setIsIndicator(true);
                holder.bookStar.setRating(Float.parseFloat(""+list.get(position).getUserScore()));
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView bookName,bookAuthorTv,bookPrice;
            private ImageView imageView;
            private RatingBar bookStar;

            public MyViewHolder(View itemView) {
                super(itemView);
                bookStar = itemView.findViewById(R.id.star);
                bookName = itemView.findViewById(R.id.bookName);
                bookAuthorTv = itemView.findViewById(R.id.bookAuthorTv);
                bookPrice = itemView.findViewById(R.id.bookPrice);
                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }

    /**
     * Sends every score in one request. scoreMap is read in key order 0..size-1, which matches the
     * positions it was filled with, and the list is wrapped with orderId, userId and commentFinish
     * "1". The screen closes once onNext delivers the response.
     */
    public void publishWeb() {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < scoreMap.size(); i++) {
            list.add(scoreMap.get(i));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("commentFinish", "1");
        map.put("orderId", orderId);
        map.put("userId", ""+UserUtils.getInstance().getUser().getUserId());
        map.put("score", list);
        AddScoreApi addScoreApi = new AddScoreApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("添加评分", s);
                finish();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(addScoreApi);
    }

    /**
     * Asks the server to check the order. On success it turns each book into a PayBookOrderBean
     * (full-minus type, price, book id) and opens OrderDetailActivity with them under "books".
     * This screen stays open.
     */
    public void checkOrder() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        CheckOrderApi checkOrderApi = new CheckOrderApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("购买订单校验", s);
                List<PayBookOrderBean> list1 = new ArrayList<>();
                for (BookBean bean : list) {
                    // Integer.parseInt throws NumberFormatException if a book id is not numeric.
                    list1.add(new PayBookOrderBean(bean.getFullminusType(), bean.getPrice(), Integer.parseInt(bean.getBookId())));
                }
                Intent intent = new Intent(ToEvaluateActivity.this, OrderDetailActivity.class);
                intent.putExtra("books", (Serializable) list1);
                startActivity(intent);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(checkOrderApi);

    }

    /**
     * condition is the new order status sent to the server: "4" from cancel or "5" from delete.
     * The screen closes once onNext delivers the response.
     */
    public void cancleOrDelete(String condition) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("orderStatus", condition);
        UpdateOrderApi updateOrderApi = new UpdateOrderApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("修改订单", s);
                finish();
            }
        }, this, map);
        updateOrderApi.setShowProgress(true);
        updateOrderApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(updateOrderApi);
    }

}
