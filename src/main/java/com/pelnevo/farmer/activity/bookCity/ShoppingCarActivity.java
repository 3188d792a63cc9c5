/*
 * Shows the user's shopping cart and lets them select books to delete or buy. myCart loads the
 * cart as BookBean rows and hands them to ShoppingcarAdapter. A ShoppingCarEvent with action
 * "操作选项" makes this page recount the selections and sync the select-all box. Delete collects the
 * selected rows into three parallel lists, asks for confirmation, sends them comma-joined with
 * type "2", then reloads the cart and posts an event carrying the deleted book ids. Buy turns the
 * selected rows into PayBookOrderBean objects for OrderDetailActivity.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.order.OrderDetailActivity;
import com.pelnevo.farmer.adapter.bookCity.ShoppingcarAdapter;
import com.pelnevo.farmer.api.bookCity.AddShoppingCarApi;
import com.pelnevo.farmer.api.bookCity.LookShoppingCartApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.PayBookOrderBean;
import com.pelnevo.farmer.event.ShoppingCarEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc:我的购物车
 **/

public class ShoppingCarActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recycler;
    /**
     * Replaced on every cart reply. Each row's selected flag holds the selection, and the event
     * handler, delete and buy all read it.
     */
    private List<BookBean> bookList;
    private ShoppingcarAdapter adapter;
    private RelativeLayout replaceRl;   // 购物车空，显示替代布局
    private RelativeLayout bottomRl;    // 底部布局（购买、删除、全选）
    private CheckBox checkAll;      // 全选按钮

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnevo_farmer_ac_shoppingcar);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        ImageView backIv = findViewById(R.id.backIv);
        TextView nameTV = findViewById(R.id.nameTv);
        ImageView searchIv = findViewById(R.id.searchIv);
        TextView deleteTextView = findViewById(R.id.delete_shoppingcar);
        TextView buyTextView = findViewById(R.id.buy_shoppingcar);
        View checkTv = findViewById(R.id.checkTv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameTV.setText("购物车");
        searchIv.setVisibility(View.GONE);

        deleteTextView.setOnClickListener(this);
        buyTextView.setOnClickListener(this);
        checkTv.setOnClickListener(this);

        recycler = findViewById(R.id.recyclerView_shoppingcar);
        replaceRl = findViewById(R.id.replaceRl);
        bottomRl = findViewById(R.id.bottomRl);
        checkAll = findViewById(R.id.check);

        myCart();

        // Registered here and unregistered in onDestroy, so events reach the page for its whole
        // lifetime. The subscriber runs on the main thread because it changes checkAll.
        EventBus.getDefault().register(this);
    }

    /**
     * 监听点击具体图书checkBox事件
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCarEvent(ShoppingCarEvent event) {
        // Only the "操作选项" action triggers a recount. The "删除购物车" event this page posts after a
        // delete also reaches this subscriber but is ignored here. Nothing happens before the
        // first cart reply sets bookList.
        if (event.getAction() != null &&
                "操作选项".equals(event.getAction())
                && bookList != null) {
            int count = 0;

            // The box is set on every pass, so the last pass decides: it ends checked only when
            // the count equals the list size. Example: 3 books with 2 selected end unchecked, and
            // with all 3 selected they end checked. An empty list leaves the box as it was.
            for (int i = 0; i < bookList.size(); i++) {
                if (bookList.get(i).getSelected()) {
                    count++;
                }
                if (count == bookList.size()) {
                    checkAll.setChecked(true);
                } else {
                    checkAll.setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 我的购物车
     **/
    public void myCart() {
        LookShoppingCartApi api = new LookShoppingCartApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("我的购物车", result);
                Gson gson = new Gson();
                // Each reply replaces bookList and, when the list is non-empty, the adapter too,
                // so the page then works only on the reloaded rows.
                bookList = gson.fromJson(result, new TypeToken<List<BookBean>>() {
                }.getType());
                // A null or empty cart swaps the list and the bottom bar for the placeholder
                // layout.
                if (bookList == null || bookList.size() == 0) {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                    bottomRl.setVisibility(View.GONE);
                } else {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    bottomRl.setVisibility(View.VISIBLE);
                    adapter = new ShoppingcarAdapter(ShoppingCarActivity.this, bookList);
                    recycler.setAdapter(adapter);
                }
                // The select-all box is cleared after every load, empty or not.
                checkAll.setChecked(false);
            }
        }, ShoppingCarActivity.this, null);
        HttpManager.getInstance().doHttpDeal(api);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.delete_shoppingcar:
                //删除购物车
                getDeleteParam();
                if (bookIds.size() > 0) {
                    new MaterialDialog.Builder(ShoppingCarActivity.this)
                            .title("确定删除选中商品")
                            .negativeText("取消")
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Passes the lists that getDeleteParam built on this delete
                                    // tap.
                                    deleteCart(ids, bookIds, bookPrices);
                                }
                            }).show();
                } else {
                    ToastUtils.show("未勾选任何商品");
                }
                break;
            case R.id.buy_shoppingcar:
                //购买
                List<PayBookOrderBean> list = new ArrayList<PayBookOrderBean>();
                // Each selected row becomes a PayBookOrderBean holding getFullminusType(), the
                // price, and the book id parsed with Integer.parseInt.
                for (int i = 0; i < bookList.size(); i++) {
                    if (bookList.get(i).getSelected()) {
                        list.add(new PayBookOrderBean(bookList.get(i).getFullminusType(),
                                bookList.get(i).getPrice(), Integer.parseInt(bookList.get(i).getBookId())));
                    }
                }
                if (list.size() > 0) {
                    intent = new Intent(ShoppingCarActivity.this, OrderDetailActivity.class);
                    // The ArrayList goes into the Intent as a Serializable extra under "books".
                    intent.putExtra("books", (Serializable) list);
                    startActivity(intent);
                } else {
                    ToastUtils.show("未勾选任何商品");
                }
                break;
            case R.id.checkTv:
                // Toggles select-all: the opposite of the box's current state goes to
                // adapter.setQuanXuan, and the box is set to match.
                if (checkAll.isChecked()) {
                    adapter.setQuanXuan(false);
                    checkAll.setChecked(false);
                } else {
                    adapter.setQuanXuan(true);
                    checkAll.setChecked(true);
                }
                break;
        }

    }

    /**
     * Parallel lists, in which index i of each describes the same selected row. getDeleteParam
     * rebuilds them on every delete tap.
     */
    private List<String> ids, bookIds, bookPrices;

    /**
     * 获取删除购物车选项参数
     **/
    private void getDeleteParam() {
        ids = new ArrayList<>();
        bookIds = new ArrayList<>();
        bookPrices = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            if (bookList.get(i).getSelected()) {
                ids.add(bookList.get(i).getId());
                bookIds.add(bookList.get(i).getBookId());
                bookPrices.add(String.valueOf(bookList.get(i).getPrice()));
            }
        }
    }

    /**
     * 删除购物车
     */
    public void deleteCart(List<String> ids, List<String> bookIds, List<String> bookPrices) {
        //购物车删除
        StringBuilder idBuilder = new StringBuilder();
        // Each list is joined with commas and the trailing comma is dropped, so ids ["5", "9"]
        // give "5,9". An empty list gives an empty string, because then nothing ends with a comma.
        for (String idStr : ids) {
            idBuilder.append(idStr).append(",");
        }
        String idList = idBuilder.toString();
        idList = idList.endsWith(",") ? idList.substring(0, idList.length() - 1) : idList;

        StringBuilder bookIdBuilder = new StringBuilder();
        for (String bookId : bookIds) {
            bookIdBuilder.append(bookId).append(",");
        }
        String bookIdList = bookIdBuilder.toString();
        bookIdList = bookIdList.endsWith(",") ? bookIdList.substring(0, bookIdList.length() - 1) : bookIdList;

        StringBuilder bookPriceBuilder = new StringBuilder();
        for (String bookPrice : bookPrices) {
            bookPriceBuilder.append(bookPrice).append(",");
        }
        String bookPriceList = bookPriceBuilder.toString();
        bookPriceList = bookPriceList.endsWith(",") ? bookPriceList.substring(0, bookPriceList.length() - 1) : bookPriceList;
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("bookId", bookIdList); // 图书的多个id
        hashMap.put("price", bookPriceList); // 图书的多个价格
        hashMap.put("id", idList);  //购物车图书的多个id
        hashMap.put("type", "2");  //购物车删除传2
        AddShoppingCarApi updateShoppingCarApi = new AddShoppingCarApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                // After the server replies, the cart is reloaded, which also clears select-all,
                // and the deleted book ids are posted as a "删除购物车" event for other subscribers.
                LogUtils.printHttpLog("删除购物车", result);
                myCart();
                ShoppingCarEvent event = new ShoppingCarEvent("删除购物车");
                event.setBookIds(bookIds);
                EventBus.getDefault().post(event);
            }
        }, ShoppingCarActivity.this, hashMap);
        HttpManager.getInstance().doHttpDeal(updateShoppingCarApi);
    }
}
