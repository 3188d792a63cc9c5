/*
 * Lets the user pick a price option for a series and passes the chosen amount to OrderPayActivity.
 * onCreate reads the title and series id from the Intent, and then getRechargeList fetches the
 * options, preselects the first one and shows them in a three-column grid. Item taps overwrite
 * amount. The commit button will not proceed until amount is set, which happens only after a
 * non-empty option list arrives.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.order.OrderPayActivity;
import com.pelnevo.farmer.adapter.order.OrderPayRecyclerAdapter;
import com.pelnevo.farmer.api.order.QueryPriceListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.PayBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;

import java.util.HashMap;
import java.util.List;

//系列图书租借和购买页

public class SeriesRentPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Text of the button tapped on the series page. It is used as the title when non-empty and is
     * forwarded to OrderPayActivity.
     */
    private String pageName;
    private String serialId;
    /**
     * The chosen option's amount: the first option until another is tapped.
     */
    private String amount;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seriesrentpay);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        Intent intent=getIntent();
        pageName=intent.getStringExtra("pageName");
        serialId=intent.getStringExtra("serialId");
        initView();

        // Sent right after initView. Until its reply arrives, amount is null and commit only shows
        // a toast.
        getRechargeList();
    }

    private void initView(){
        ImageView backIv = findViewById(R.id.backIv);
        TextView nameTv = findViewById(R.id.nameTv);
        ImageView searchIv = findViewById(R.id.searchIv);
        TextView btn_orderpay_commit=findViewById(R.id.btn_orderpay_commit);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(pageName))
            nameTv.setText(pageName);
        searchIv.setVisibility(View.GONE);
        btn_orderpay_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_orderpay_commit:
                // Covers a failed, pending or empty price list, in each of which amount was never
                // assigned.
                if (TextUtils.isEmpty(amount)) {
                    ToastUtils.show("没有支付金额");
                    return;
                }
                // A series order: OrderPayActivity takes its amounts like a book order's.
                Intent intent = new Intent(this, OrderPayActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("pageName", pageName);
                intent.putExtra("serialId", serialId);
                // The one chosen amount fills all three price extras.
                intent.putExtra("totalmoney", amount);
                intent.putExtra("finalTotalMoney", amount);
                intent.putExtra("price", amount);
                startActivity(intent);
                break;
        }

    }


    //获取充值列表
    public void getRechargeList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("serialId", serialId);
        map.put("price", "0");
        map.put("type", "1");
        QueryPriceListApi priceListApi = new QueryPriceListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("系列价格列表", result);
                // The reply is parsed as a JSON array, and only the "alipay" array of its first
                // object is read as the options.
                JsonObject obj = new Gson().fromJson(result, JsonArray.class).get(0).getAsJsonObject();
                List<PayBean> list = new Gson().fromJson(obj.get("alipay"), new TypeToken<List<PayBean>>() {
                }.getType());
                // An empty or missing option list leaves the grid without an adapter and amount
                // null.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Selecting the first option and taking its domestic price as amount keeps the
                // grid's highlight and the amount in step before any tap.
                list.get(0).setSelected(true);
                amount = TwoPoint.double2Point(list.get(0).getDomesticPrice());
                OrderPayRecyclerAdapter adapter = new OrderPayRecyclerAdapter(SeriesRentPayActivity.this, list, "1");
                adapter.setOnItemClickListner(new OrderPayRecyclerAdapter.OnItemClickListner() {
                    @Override
                    public void onItemClick(int id, double price) {
                        // Each tap replaces amount with the tapped option's price. The id is not
                        // used here.
                        amount = TwoPoint.double2Point(price);
                    }
                });
                RecyclerView recycler = findViewById(R.id.rv_orderpay_payment);
                // The adapter is built on each reply, so a repeated call would replace the grid's
                // contents.
                recycler.setLayoutManager(new GridLayoutManager(SeriesRentPayActivity.this, 3));
                recycler.setAdapter(adapter);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(priceListApi);
    }
}
