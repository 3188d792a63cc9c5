/*
 * Confirms a finished payment by showing a label picked by the "type" extra and the amount from
 * "rechargeMoney". It offers two ways out: the home screen, which also closes this page, or the
 * order list, whose button is shown only for book purchases. Back also goes to the home screen and
 * closes this page instead of returning to the previous screen.
 */
package com.pelnevo.farmer.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.user.MyOrderActivity;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView content_1;
    private TextView content_2;
    private TextView toOrderTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnevo_farmer_ac_order_pay_success);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        initView();
        initData();
    }

    private void initView() {

        ImageView backIv = findViewById(R.id.backIv);
        TextView nameTv = findViewById(R.id.nameTv);
        ImageView searchIv = findViewById(R.id.searchIv);
        TextView toHomeTv = findViewById(R.id.toHomeTv);

        nameTv.setText("支付成功");
        backIv.setVisibility(View.GONE);
        searchIv.setVisibility(View.GONE);
        content_1 = findViewById(R.id.content_1);
        content_2 = findViewById(R.id.content_2);

        toOrderTv = findViewById(R.id.toOrderTv);

        toHomeTv.setOnClickListener(this);
        toOrderTv.setOnClickListener(this);
    }

    private void initData() {
        String type = getIntent().getStringExtra("type");
        String rechargeMoney = getIntent().getStringExtra("rechargeMoney");

        // The amount is shown as received, prefixed with the yuan sign.
        content_2.setText(String.format("¥ %s", rechargeMoney));
        // Types 0 and 5 reveal the order-list button; types 1 and 2 share one label; any other
        // type keeps the layout's default text.
        switch (type) {
            case "0":
                toOrderTv.setVisibility(View.VISIBLE);
                content_1.setText("购买图书");
                break;
            case "1":
                content_1.setText("系列包月");
                break;
            case "2":
                content_1.setText("系列包月");
                break;
            case "3":
                content_1.setText("虚拟币充值");
                break;
            case "4":
                content_1.setText("全平台包月");
                break;
            case "5":
                toOrderTv.setVisibility(View.VISIBLE);
                content_1.setText("购买图书");
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toHomeTv:
                startActivity(new Intent(this, HomeActivity.class));
                this.finish();
                break;
            case R.id.toOrderTv:
                // Opening the order list leaves this page on the stack, unlike going home.
                Intent intent = new Intent(this, MyOrderActivity.class);
                intent.putExtra("entry", "支付");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
        this.finish();
    }
}
