package com.pelnevo.farmer.activity.bookCity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.order.OrderPayActivity;
import com.pelnevo.farmer.api.order.QueryPriceListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.HashMap;

//系列图书租借和购买页

public class SeriesRentPayActivity extends BaseActivity implements View.OnClickListener {
    private String pageName;
    private String serialId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seriesrentpay);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        // The extras are read before initView, because initView uses pageName for the title.
        Intent intent=getIntent();
        pageName=intent.getStringExtra("pageName");
        serialId=intent.getStringExtra("serialId");
        initView();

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
        // With no pageName, the title keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(pageName))
            nameTv.setText(pageName);
        searchIv.setVisibility(View.GONE);
        btn_orderpay_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_orderpay_commit:
                Intent intent = new Intent(this, OrderPayActivity.class);
                intent.putExtra("type", "4");
                intent.putExtra("pageName", pageName);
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
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(priceListApi);
    }
}
