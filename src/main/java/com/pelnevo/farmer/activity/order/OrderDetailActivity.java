/*
 * Checkout screen for one or more books: it sums their prices from the Intent, then runs three
 * requests in a chain, each started from the previous one's onNext, loading balance and points,
 * then the points exchange settings, then the user's discount vouchers. Only after the third step
 * are the voucher and points tabs built and the mask layout hidden. The points tab's result comes
 * back as an EventBus OrderEvent that updates the shown price and the button label. The pay button
 * either creates an order paid from the balance and then queries its status, or passes all order
 * data to OrderPayActivity.
 */
package com.pelnevo.farmer.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.MyOrderActivity;
import com.pelnevo.farmer.adapter.WxPagerAdapter;
import com.pelnevo.farmer.api.order.CoinrateApi;
import com.pelnevo.farmer.api.order.CreateOrderApi;
import com.pelnevo.farmer.api.order.QueryOrderStatusApi;
import com.pelnevo.farmer.api.user.MyCardListApi;
import com.pelnevo.farmer.api.user.UserInfoApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.CardBean;
import com.pelnevo.farmer.bean.PayBookOrderBean;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.event.OrderEvent;
import com.pelnevo.farmer.fragment.order.CouponFragment;
import com.pelnevo.farmer.fragment.order.IntegralFragment;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 虚拟币账户, 书籍的购买和充值会在该界面, 对应的Api是创建订单Api.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView mPriceTv;
    private TextView mXnbTv;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView mPayTv;
    private LinearLayout mMaskLayout;

    //全局变量
    private double price;
    /**
     * Account balance from the first request, compared with the price to pick the button label.
     */
    private double xnb;
    /**
     * Book ids joined by commas, for example ids 12 and 34 give "12,34".
     */
    private String bookStr;
    private List<PayBookOrderBean> payBookOrderBeanList;
    private List<CardBean> cardBeanList;
    private CouponFragment couponFragment;
    private IntegralFragment integralFragment;
    /**
     * score is the user's points from step one; integralpercent and integralrate come from step
     * two and are all handed to IntegralFragment.
     */
    private int score, integralpercent, integralrate;
    /**
     * Points the user chose to spend; set only by OrderEvent, so it stays 0 if no such event
     * arrives.
     */
    private int useJifen;
    /**
     * When present, orders are sent with type 5 and this id; otherwise with type 0.
     */
    public String qrcodeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //被系统重建时直接关闭页面
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.pelnevo_farmer_ac_order_detail);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        initView();
        initData();
        // Registered after the views exist, since the handler writes to mPriceTv and mPayTv;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(OrderEvent orderEvent){

        // Only events whose action equals this fixed string are handled; all others are ignored.
        if (orderEvent.getAction() != null && "\u79ef\u5206\u6263\u9664\u540e".equals(orderEvent.getAction())){
            double afterJifenPrice = orderEvent.getAfterJifenPrice();
            useJifen = orderEvent.getUserJifen();
            mPriceTv.setText(TwoPoint.double2Point(Double.valueOf(afterJifenPrice)));
            // Same test as in getUserInformation but against the reduced price: with balance 20, a
            // price of 18.5 after points gives the first label, and balance 10 gives the second.
            if (xnb - afterJifenPrice >= 0) {
                mPayTv.setText("\u652f\u4ed8");
            } else {
                mPayTv.setText("\u5145\u503c\u5e76\u652f\u4ed8");
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        mPriceTv = (TextView) findViewById(R.id.tv_price);
        mXnbTv = (TextView) findViewById(R.id.tv_xnb);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPayTv = (TextView) findViewById(R.id.tv_pay);
        mMaskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPayTv.setOnClickListener(this);
    }

    private void initData() {
        // Unchecked cast of the serialized extra; the list must contain PayBookOrderBean items.
        payBookOrderBeanList = (List<PayBookOrderBean>) getIntent().getSerializableExtra("books");
        qrcodeId = getIntent().getStringExtra("qrcodeId");

        // Without books the screen closes and none of the three requests is started.
        if (payBookOrderBeanList == null || payBookOrderBeanList.size() == 0) {
            ToastUtils.show("Can Not Find WeChatOrderBean!");
            finish();
        } else {
            bookStr = "";
            price = 0;
            // Example: prices 12.5 and 7.5 give price 20.0; ids A and B build ",A,B", and
            // substring(1) then drops the leading comma.
            for (PayBookOrderBean payBookOrderBean : payBookOrderBeanList) {
                price = price + payBookOrderBean.getPrice();
                bookStr = bookStr + "," + payBookOrderBean.getBookId();
            }
            bookStr = bookStr.substring(1);
            mPriceTv.setText((TwoPoint.double2Point(Double.valueOf(price))));

            //获取账户信息
            getUserInformation();
        }
    }

    /**
     * 第一步获取账户信息
     * 返回虚拟币余额,积分数
     */
    public void getUserInformation() {
        UserInfoApi userInfoApi = new UserInfoApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("\u83b7\u53d6\u8d26\u6237\u4fe1\u606f", json);
                // The response is a JSON array; only its first element is read as the user record.
                JsonArray jsonArray = new Gson().fromJson(json, JsonArray.class);
                UserBean userBean = new Gson().fromJson(jsonArray.get(0), UserBean.class);
                xnb = userBean.getVirtualCurrency();                        //虚拟币
                score = userBean.getScore();                                //积分数
                mXnbTv.setText(TwoPoint.double2Point(Double.valueOf(xnb)));
                // The label text doubles as state: onClick compares it to choose between direct
                // payment and recharge.
                if (xnb - price >= 0) {
                    mPayTv.setText("\u652f\u4ed8");
                } else {
                    mPayTv.setText("\u5145\u503c\u5e76\u652f\u4ed8");
                }
                // Step two starts only after step one succeeds, so xnb and score are set before
                // the fragments receive them.
                getCoinrate();
            }
        }, this, null);
        userInfoApi.setShowProgress(true);
        userInfoApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(userInfoApi);
    }

    /**
     * 第二步 获取虚拟币的兑换比例
     */
    public void getCoinrate() {
        CoinrateApi coinrateApi = new CoinrateApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("\u865a\u62df\u5e01\u5151\u6362\u6bd4\u4f8b", json);
                JsonArray jsonArray = new Gson().fromJson(json, JsonArray.class);
                // Both settings are read as ints from the first object of the array.
                JsonObject item = jsonArray.get(0).getAsJsonObject();
                integralrate = item.get("integralrate").getAsInt();//获取积分兑换虚拟币比例
                integralpercent = item.get("integralpercent").getAsInt();//获取使用积分百分比
                // Step three starts only after the exchange settings are stored.
                getCard();
            }
        }, this, null);
        coinrateApi.setShowProgress(true);
        coinrateApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(coinrateApi);
    }

    /**
     * 第三步获取满减券
     */
    public void getCard() {
        MyCardListApi myCardListApi = new MyCardListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("\u7528\u6237\u6240\u6709\u6ee1\u51cf\u5238\u63a5\u53e3", json);
                // Kept in a field because onClick later reads the selected flag on these same
                // objects, which are also handed to CouponFragment.
                cardBeanList = new Gson().fromJson(json, new TypeToken<List<CardBean>>() {
                }.getType());
                bindVpToTab(cardBeanList);
                // The mask is removed only here, at the end of the three-step chain.
                mMaskLayout.setVisibility(View.GONE);
            }
        }, this, null);
        myCardListApi.setShowProgress(true);
        myCardListApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(myCardListApi);
    }


    /**
     * 关联TabLayout与ViewPager的方法
     */
    private void bindVpToTab(List<CardBean> cardBeanList) {
        // Fragment order must match the order of the two titles set on the pager adapter below.
        List<Fragment> fragmentList = new ArrayList<>();
        couponFragment = new CouponFragment();
        integralFragment = new IntegralFragment();
        fragmentList.add(couponFragment);
        fragmentList.add(integralFragment);
        couponFragment.setCardBeanList(cardBeanList);
        couponFragment.setPayBookOrderBeanList(payBookOrderBeanList);
        integralFragment.setTotalPrice(price);
        integralFragment.setTotalJifen(score);
        integralFragment.setMaxRatio(integralpercent);
        integralFragment.setJifenRatio(integralrate);
        WxPagerAdapter myPagerAdapter=new WxPagerAdapter(getSupportFragmentManager());
        myPagerAdapter.setList(fragmentList);
        myPagerAdapter.setTitles(new String[]{"\u6ee1\u51cf\u5238","\u79ef\u5206\u62b5\u6263"});
        mViewPager.setAdapter(myPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                String cardStr = "";
                //拼接用户选中的满减券id
                if (cardBeanList != null && cardBeanList.size() > 0) {
                    for (CardBean coupon : cardBeanList) {
                        if (coupon.getSelected()) {
                            cardStr = cardStr + "," + coupon.getSeqid();
                        }
                    }
                    // Example: selected ids 5 and 9 build ",5,9", trimmed to "5,9".
                    if (cardStr.startsWith(",")) {
                        cardStr = cardStr.substring(1);
                    }
                }
                // 余额足够，直接支付
                if (mPayTv.getText().equals("\u652f\u4ed8")) {
                    String phone = UserUtils.getInstance().getUser().getPhone();
                    // Without a phone number only a message is shown and no order is created.
                    if (TextUtils.isEmpty(phone)) {//判断是否绑定手机号
                        ToastUtils.show("\u60a8\u8fd8\u672a\u7ed1\u5b9a\u624b\u673a\u53f7\uff0c\u8bf7\u5728\u5b89\u5168\u4e2d\u5fc3\u7ed1\u5b9a\u540e\u518d\u7ee7\u7eed\u64cd\u4f5c");
                    } else {
                        //创建订单接口
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("domorfore", "0");
                        // totalmoney is the undiscounted sum, while finalTotalMoney below is the
                        // text in mPriceTv, which OrderEvent may have lowered.
                        params.put("totalmoney", String.valueOf(price));                //总价
                        params.put("score", String.valueOf(useJifen));                        //用积分数
                        params.put("rechargeMoney", "0");                   //充值金额
                        params.put("payType", "0");                         //支付方式
                        params.put("fullMinusCost", cardStr);               //选中的满减券
                        params.put("finalTotalMoney", mPriceTv.getText().toString());//实际价格
                        params.put("id", "0");
                        // A non-empty qrcodeId switches the order type to 5 and is sent along;
                        // otherwise type 0 is used.
                        if (!TextUtils.isEmpty(qrcodeId)){
                            params.put("qrcodeId", qrcodeId);
                            params.put("type", "5");                      //订单类型
                        }else{
                            params.put("type", "0");                      //订单类型
                        }
                        params.put("serialId", "");
                        params.put("readDay", "");
                        params.put("name", "");
                        params.put("couponId", "");                         //优惠券id
                        params.put("booksId", bookStr);                     //多本书用逗号分隔
                        CreateOrderApi createOrderApi1 = new CreateOrderApi(new HttpOnNextListener<String>() {
                            @Override
                            public void onNext(String json) {
                                 LogUtils.printHttpLog("\u521b\u5efa\u8ba2\u5355", json);
                                 // The order id is read from the response object and immediately
                                 // used to query that order's status.
                                 String orderId = new Gson().fromJson(json, JsonObject.class).get("orderId").getAsString();
                                 getOrderPayStatus(orderId);
                            }
                        }, this, params);
                        createOrderApi1.setShowProgress(true);
                        createOrderApi1.setCancel(false);
                        HttpManager.getInstance().doHttpDeal(createOrderApi1);
                    }
                } else {
                    // 充值并支付
                    Intent intent = new Intent(this, OrderPayActivity.class);
                    if (!TextUtils.isEmpty(qrcodeId)) {
                        intent.putExtra("qrcodeId", qrcodeId);
                        intent.putExtra("type", "5");
                    }else{
                        intent.putExtra("type", "0");
                    }
                    intent.putExtra("pageName", "\u5145\u503c\u865a\u62df\u5e01");
                    intent.putExtra("book", bookStr);
                    intent.putExtra("totalmoney", String.valueOf(price));
                    intent.putExtra("finalTotalMoney", mPriceTv.getText().toString());
                    intent.putExtra("card", cardStr);
                    intent.putExtra("score", String.valueOf(useJifen));
                    intent.putExtra("balance", TwoPoint.double2Point(Double.valueOf(xnb))); //虚拟币余额
                    // Amount still owed is the shown price minus the balance, for example 30.00
                    // shown and 12.5 in balance gives 17.5, then passed through
                    // TwoPoint.double2Point.
                    intent.putExtra("price",TwoPoint.double2Point(Double.valueOf(Double.parseDouble(mPriceTv.getText().toString()) - xnb)));
                    startActivity(intent);
                }
                break;
            default:
                break;

        }
    }

    /**
     * 根据orderId查看订单支付状态
     */
    public void getOrderPayStatus(String orderId) {
        // The status is checked a single time, right after the order is created.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        QueryOrderStatusApi mPayStatusApi = new QueryOrderStatusApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("\u67e5\u770b\u8ba2\u5355\u72b6\u6001", json);
                JsonArray jsonArray = new Gson().fromJson(json, JsonArray.class);
                String mOrderStatus = jsonArray.get(0).getAsJsonObject().get("orderStatus").getAsString();
                // Status codes 0, 1 and 3 each have a branch; any other value shows a generic
                // message.
                switch (mOrderStatus) {
                    case "0":
                        //订单失败
                        ToastUtils.show("\u652f\u4ed8\u5931\u8d25");
                        break;
                    case "1":
                        //订单成功
                        ToastUtils.show("\u652f\u4ed8\u6210\u529f");
                        // Only status 1 opens the order list, passing the entry extra.
                        Intent intent = new Intent(OrderDetailActivity.this, MyOrderActivity.class);
                        intent.putExtra("entry", "\u652f\u4ed8");
                        startActivity(intent);
                        break;
                    case "3":
                        //订单等待付款
                        ToastUtils.show("\u652f\u4ed8\u4e2d");
                        break;
                    default:
                        ToastUtils.show("\u672a\u77e5\u9519\u8bef");
                        break;
                }
            }
        }, this, params);
        mPayStatusApi.setShowProgress(true);
        mPayStatusApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(mPayStatusApi);
    }
}
