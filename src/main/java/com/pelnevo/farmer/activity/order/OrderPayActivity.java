/*
 * Takes payment for a book purchase, series or platform subscription, or coin top-up, chosen by
 * the intent's "type" extra. Setup runs as a chain: initData reads the extras, getCoinrate loads
 * the coin exchange rate, and its success starts getRechargeList, which fills the amount grid and
 * preselects its first entry. The commit button creates a server order with the chosen amount and
 * pay channel. It then hands the returned order data to the Alipay SDK on a worker thread or to
 * the WeChat SDK. Both channels end in getOrderPayStatus, reached through mHandler for Alipay and
 * through a WeChatPayEvent for WeChat; it polls the order and opens PaySuccessActivity on success.
 */
package com.pelnevo.farmer.activity.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.order.OrderPayRecyclerAdapter;
import com.pelnevo.farmer.api.order.CoinrateApi;
import com.pelnevo.farmer.api.order.CreateOrderApi;
import com.pelnevo.farmer.api.order.QueryOrderStatusApi;
import com.pelnevo.farmer.api.order.QueryPriceListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.PayBean;
import com.pelnevo.farmer.bean.WeChatOrderBean;
import com.pelnevo.farmer.event.WeChatPayEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.WeChatUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    private OrderPayRecyclerAdapter adapter;
    /**
     * Amount shown in tv_pay_count and sent as rechargeMoney; it stays null until the price list
     * loads, so a commit before then is refused with a toast.
     */
    private String rechargeMoney;
    /**
     * Pay channel code sent to the server: "2", the default, selects Alipay and "3" selects
     * WeChat; the two channel rows switch it in onClick.
     */
    private String payType = "2";
    private List<PayBean> payBeanList;
    /**
     * Sent as the order's "id": the first price entry's id after loading, then whatever the grid's
     * click callback passes as its first argument.
     */
    private int id;
    private TextView mNameTv, mTvPayCount, mPercentTv;
    private LinearLayout mPriceLayout;
    private TextView mBalancePriceTv, mNeedPriceTv, mTotalPriceTv;
    private LinearLayout mMaskLayout;
    private RelativeLayout mRlOrderpayAlipay, mRlOrderpayWechat;
    /**
     * 虚拟币兑换比例
     */
    private double domesticRatio;
    /**
     * Order id from the latest create-order response; both pay callbacks read it later to poll
     * status, so a second order replaces it.
     */
    private String mOrderId;
    /**
     * 购买的活动二维码ID
     */
    public String qrcodeId;
    /**
     * 类型
     */
    private String type;
    /**
     * These amount and id fields are copied from the intent only for types 0, 1 and 5; for other
     * types they stay null and onClick sends "" or "0" in their place.
     */
    private String fullMinusCost;
    private String bookId;
    private String serialId;
    private String totalmoney;
    private String finalTotalMoney;
    private String score;
    private String price;
    private RecyclerView mRecycler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance recreated from saved state is finished rather than resumed.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.pelnevo_farmer_ac_order_pay);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        initView();
        initData();
        // Registered last so onWeChatPayEvent can receive results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initView() {

        ImageView backIv = findViewById(R.id.backIv);
        ImageView searchIv = findViewById(R.id.searchIv);
        TextView commitTv = findViewById(R.id.btn_orderpay_commit);
        commitTv.setOnClickListener(this);
        searchIv.setVisibility(View.GONE);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mNameTv = findViewById(R.id.nameTv);
        mPriceLayout = findViewById(R.id.ll_price);
        mBalancePriceTv = findViewById(R.id.tv_balancePrice);
        mNeedPriceTv = findViewById(R.id.tv_needPrice);
        mTotalPriceTv = findViewById(R.id.tv_totalPrice);

        mRlOrderpayAlipay = findViewById(R.id.rl_orderpay_alipay);
        mRlOrderpayWechat = findViewById(R.id.rl_orderpay_wechat);
        mRecycler = findViewById(R.id.rv_orderpay_payment);
        mTvPayCount = findViewById(R.id.tv_pay_count);
        mPercentTv = findViewById(R.id.percent);
        mMaskLayout = findViewById(R.id.ll_mask);
        mRlOrderpayWechat.setOnClickListener(this);
        mRlOrderpayAlipay.setOnClickListener(this);
    }

    private void initData() {

        String pageName = getIntent().getStringExtra("pageName");
        mNameTv.setText(pageName);
        type = getIntent().getStringExtra("type");
        // Types "3" and "4" need no extras; their amount comes from the selected price list entry.
        // Types "0", "1" (a series, with its serialId) and "5" take the order amounts from the
        // intent. Any other type, including null, closes the page before any request is made.
        if ("4".equals(type) || "3".equals(type)) {
        } else if ("0".equals(type) || "1".equals(type) || "5".equals(type)) {
            serialId = getIntent().getStringExtra("serialId");
            qrcodeId = getIntent().getStringExtra("qrcodeId");
            fullMinusCost = getIntent().getStringExtra("card");
            bookId = getIntent().getStringExtra("book");
            totalmoney = getIntent().getStringExtra("totalmoney");
            finalTotalMoney = getIntent().getStringExtra("finalTotalMoney");
            score = getIntent().getStringExtra("score");
            String balance = getIntent().getStringExtra("balance");
            price = getIntent().getStringExtra("price");
            // Only these types show the balance, needed and total price breakdown.
            mPriceLayout.setVisibility(View.VISIBLE);
            mTotalPriceTv.setText(finalTotalMoney);
            mBalancePriceTv.setText(balance);
            mNeedPriceTv.setText(price);
        } else {
            ToastUtils.show("参数错误!");
            finish();
            return;
        }

        // Starts the load chain; the price list is requested only after the rate arrives, because
        // it multiplies by domesticRatio.
        getCoinrate();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void getCoinrate() {
        CoinrateApi coinrateApi = new CoinrateApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("虚拟币兑换比例", result);
                Gson gson = new Gson();
                JsonArray array = gson.fromJson(result, JsonArray.class);
                JsonObject obj = array.get(0).getAsJsonObject();
                domesticRatio = obj.get("domesticrate").getAsDouble();
                // The label shows the inverse of the rate: a rate of 10 gives 0.1, which
                // TwoPoint.double2Point formats for display.
                double payRatio = 1.0 / domesticRatio;
                String ratio = TwoPoint.double2Point(payRatio);
                mPercentTv.setText(String.format(Locale.CHINA, "支付比例: ¥1 = %s 虚拟币", ratio));

                getRechargeList();
            }
        }, this, null);
        coinrateApi.setShowProgress(true);
        coinrateApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(coinrateApi);
    }

    /**
     * 获取充值金额列表
     * 三种参数
     */
    public void getRechargeList() {
        // serialId is always sent empty here; price falls back to "0" for types 3 and 4, which
        // carry no price extra.
        HashMap<String, Object> params = new HashMap<>();
        params.put("serialId", "");
        params.put("price", price == null ? "0" : price);
        params.put("type", type);
        QueryPriceListApi priceListApi = new QueryPriceListApi(new HttpOnNextListener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onNext(String result) {

                LogUtils.printHttpLog("充值金额列表", result);
                Gson gson = new Gson();
                JsonArray array = gson.fromJson(result, JsonArray.class);
                JsonObject obj = array.get(0).getAsJsonObject();
                // The selectable amounts are read from the "alipay" array of the first element,
                // whichever pay channel is picked later; a missing key leaves the list null, and
                // it is replaced by an empty list.
                payBeanList = gson.fromJson(obj.get("alipay"), new TypeToken<List<PayBean>>() {
                }.getType());
                if (payBeanList == null) {
                    payBeanList = new ArrayList<>();
                }
                // For types 0/1/5, an entry for the exact order price goes to index 0, so it becomes
                // the preselected one. Its second amount is price times the rate; for example,
                // "12.5" at rate 10 gives 125.0. A null or non-numeric price throws here.
                if ("0".equals(type) || "1".equals(type) || "5".equals(type)) {
                    double count1 = Double.parseDouble(price);
                    double count2 = Double.parseDouble(price) * domesticRatio;
                    PayBean payBean = new PayBean(0, 0.0, count1, count2);
                    payBeanList.add(0, payBean);
                }
                // For types 3 and 4 an empty server list stops here with a RuntimeException
                // instead of showing an empty grid.
                if (payBeanList.size() == 0) {
                    throw new RuntimeException("没有找到充值金额列表");
                }
                payBeanList.get(0).setSelected(true);
                id = payBeanList.get(0).getId();
                // rechargeMoney and the shown amount come from the first entry's domesticPrice,
                // the same entry that is marked selected.
                rechargeMoney = TwoPoint.double2Point(payBeanList.get(0).getDomesticPrice());
                mTvPayCount.setText(rechargeMoney);
                adapter = new OrderPayRecyclerAdapter(OrderPayActivity.this, payBeanList, type);
                mRecycler.setLayoutManager(new GridLayoutManager(OrderPayActivity.this, 3));
                mRecycler.addItemDecoration(new GridSpacingItemDecoration(3, 40, true));
                adapter.setOnItemClickListner(new OrderPayRecyclerAdapter.OnItemClickListner() {
                    @Override
                    public void onItemClick(int position, double payCount) {
                        // Stores the callback's first argument as the id sent with the order, and
                        // its amount as the new rechargeMoney.
                        id = position;
                        rechargeMoney = TwoPoint.double2Point(payCount);
                        mTvPayCount.setText(rechargeMoney);
                    }
                });
                mRecycler.setAdapter(adapter);
                // The mask stays over the page until the grid has its adapter.
                mMaskLayout.setVisibility(View.GONE);
            }
        }, this, params);
        priceListApi.setShowProgress(true);
        priceListApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(priceListApi);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_orderpay_commit:

                // Checks run in order: bound phone, loaded amount, then the app for the chosen
                // channel; any failure shows a toast and creates no order.
                if (TextUtils.isEmpty(UserUtils.getInstance().getUser().getPhone())) {
                    ToastUtils.show("您还未绑定手机号，请在安全中心绑定后再继续操作");
                    return;
                }

                if (TextUtils.isEmpty(rechargeMoney)) {
                    ToastUtils.show("没有支付金额");
                    return;
                }

                // Only "3" checks for WeChat; any other payType is treated as Alipay.
                if ("3".equals(payType)) {
                    if (!isWeixinAvilible(this)) {
                        ToastUtils.show("您的应用未安装微信");
                        return;
                    }
                } else {
                    if (!checkAliPayInstalled(this)) {
                        ToastUtils.show("您的应用未安装支付宝");
                        return;
                    }
                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("domorfore", "0");
                // For types 3 and 4 the order total is the selected grid amount; other types send
                // the intent's totalmoney.
                if ("3".equals(type) || "4".equals(type)) {
                    params.put("totalmoney", rechargeMoney);
                } else {
                    params.put("totalmoney", totalmoney == null ? "" : totalmoney);
                }
                params.put("score", score == null ? "0" : score);
                params.put("rechargeMoney", rechargeMoney);
                params.put("payType", payType);
                params.put("fullMinusCost", fullMinusCost == null ? "" : fullMinusCost);
                if ("0".equals(type) || "1".equals(type) || "5".equals(type)) {
                    params.put("finalTotalMoney", finalTotalMoney == null ? "" : finalTotalMoney);
                } else {
                    // Types 3 and 4 derive the final money by dividing the selected amount by the
                    // rate: "100" at rate 10 gives 10.0, formatted by TwoPoint.
                    params.put("finalTotalMoney", TwoPoint.double2Point((Double.parseDouble(rechargeMoney) / domesticRatio)));
                }
                params.put("id", String.valueOf(id));
                params.put("type", type);
                // Only type 5 sends qrcodeId.
                if (type.equals("5")) {
                    params.put("qrcodeId", qrcodeId);
                }
                params.put("serialId", serialId == null ? "" : serialId);
                // readDay, name and couponId are always sent empty from this page.
                params.put("readDay", "");
                params.put("name", "");
                params.put("couponId", "");
                params.put("booksId", bookId == null ? "" : bookId);
                CreateOrderApi createOrderApi = new CreateOrderApi(new HttpOnNextListener<String>() {

                    @Override
                    public void onNext(String result) {
                        LogUtils.printHttpLog("创建订单", result);

                        // Alipay responses carry orderStr as a string that is handed to PayTask,
                        // and WeChat responses carry it as an object mapped to WeChatOrderBean.
                        // Both branches store orderId first so the later status query can find the
                        // order.
                        if ("2".equals(payType)) {
                            Gson gson = new Gson();
                            JsonObject obj = gson.fromJson(result, JsonObject.class);
                            mOrderId = obj.get("orderId").getAsString();
                            String orderStr = obj.get("orderStr").getAsString();
                            goAlibabaPay(orderStr);
                        } else {
                            JsonObject obj = new Gson().fromJson(result, JsonObject.class);
                            mOrderId = obj.get("orderId").getAsString();
                            JsonElement orderStr = obj.get("orderStr");
                            WeChatOrderBean weChatOrderBean = new Gson().fromJson(orderStr, WeChatOrderBean.class);
                            goWeChatPay(weChatOrderBean);
                        }
                    }
                }, this, params);
                createOrderApi.setShowProgress(true);
                createOrderApi.setCancel(false);
                HttpManager.getInstance().doHttpDeal(createOrderApi);
                break;

            case R.id.rl_orderpay_alipay:
                mRlOrderpayWechat.setBackgroundResource(R.drawable.shape_pay_frame_unselect);
                mRlOrderpayAlipay.setBackgroundResource(R.drawable.shape_pay_frame_select);
                payType = "2";
                break;
            case R.id.rl_orderpay_wechat:
                mRlOrderpayWechat.setBackgroundResource(R.drawable.shape_pay_frame_select);
                mRlOrderpayAlipay.setBackgroundResource(R.drawable.shape_pay_frame_unselect);
                payType = "3";
                break;
        }
    }

    /**
     * Copies the server's prepay fields one by one into a PayReq, turning the timestamp into a
     * string. This only starts the WeChat app; the page learns the outcome when a WeChatPayEvent
     * arrives.
     */
    private void goWeChatPay(WeChatOrderBean weChatOrderBean) {
        PayReq request = new PayReq();
        request.appId = weChatOrderBean.getAppid();
        request.partnerId = weChatOrderBean.getPartnerid();
        request.prepayId = weChatOrderBean.getPrepayid();
        request.packageValue = weChatOrderBean.getPackageX();
        request.nonceStr = weChatOrderBean.getNoncestr();
        request.timeStamp = String.valueOf(weChatOrderBean.getTimestamp());
        request.sign = weChatOrderBean.getSign();
        Log.d("devx", "发起了微信支付");
        WeChatUtils.getApi(this).sendReq(request);
    }

    /**
     * Runs on the main thread; only a "SUCCESS" result triggers the status query, and other
     * results leave the page as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatPayEvent(WeChatPayEvent event) {
        if ("SUCCESS".equals(event.getResult())) {
            getOrderPayStatus(mOrderId);
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is posted to mHandler with what 1 to get back to the main thread, where the order status is
     * then asked from the server.
     */
    private void goAlibabaPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    getOrderPayStatus(mOrderId);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reads orderStatus from the first array element and maps "0" to failure, "1" to success and
     * "3" to pending; anything else is reported as an unknown error.
     */
    public void getOrderPayStatus(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        QueryOrderStatusApi queryOrderStatusApi = new QueryOrderStatusApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {

                LogUtils.printHttpLog("查看订单状态", result);

                Gson gson = new Gson();
                JsonArray array = gson.fromJson(result, JsonArray.class);
                JsonObject obj = array.get(0).getAsJsonObject();
                String orderStatus = obj.get("orderStatus").getAsString();
                LogUtils.printDebugLog("orderStatus=" + orderStatus);

                int status;

                switch (orderStatus) {
                    case "0":
                        status = 0;
                        break;
                    case "1":
                        status = 1;
                        break;
                    case "3":
                        status = 2;
                        break;
                    default:
                        status = -1;
                        break;
                }

                switch (status) {
                    case 0:
                        ToastUtils.show("支付失败");
                        break;
                    case 1:
                        // 支付成功
                        Intent intent = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("rechargeMoney", rechargeMoney);
                        OrderPayActivity.this.startActivity(intent);
                        break;
                    case 2:
                        ToastUtils.show("支付中");
                        // A pending order is queried again at once, with no delay, and this
                        // repeats for as long as the server keeps answering "3".
                        getOrderPayStatus(mOrderId);
                        break;
                    default:
                        ToastUtils.show("未知错误");
                        break;
                }
            }
        }, this, params);
        queryOrderStatusApi.setShowProgress(true);
        queryOrderStatusApi.setCancel(false);
        queryOrderStatusApi.setLifeCycleCode(1);
        HttpManager.getInstance().doHttpDeal(queryOrderStatusApi);
    }

    // 判断手机是否安装了支付宝
    public static boolean checkAliPayInstalled(Context context) {
        // Alipay counts as installed when some activity on the device resolves this alipays URI.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * 检查手机是否安装微信工具
     *
     * @param context 上下文
     * @return 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for WeChat's package name; returns false if the list is
        // null or no name matches.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ("com.tencent.mm".equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

}
