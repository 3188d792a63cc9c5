/*
 * Shows a paged list of orders for the one status given to newInstance. Pull-to-refresh and every
 * resume load page 0, and load-more asks for the page after the last one applied. Each reply keeps
 * only orders that have at least one book and a status other than "5", then replaces realList on
 * page 0 or appends to it on later pages. A single MyOrderAdapter shows realList. While its view
 * exists, the fragment also observes ReadPercentObservable and, when not hidden, posts reading
 * progress and elapsed hours for the current book.
 */
package com.pelnevo.farmer.fragment.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.user.MyOrderAdapter;
import com.pelnevo.farmer.api.bookCase.ReadBookRecordApi;
import com.pelnevo.farmer.api.user.OrderListApi;
import com.pelnevo.farmer.bean.OrderBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.EpubUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.geometerplus.zlibrary.core.network.ReadPercentObservable;

public class OrderFragment extends Fragment implements Observer {
    private SmartRefreshLayout refresh;
    private RecyclerView recycler;
    private RelativeLayout replaceRl;

    private List<OrderBean> realList;
    private MyOrderAdapter adapter;

    private String orderStatus;
    /**
     * The last page whose reply was applied; an empty or failed later page leaves it unchanged, so
     * the next load-more asks for that same page again.
     */
    private int pageNo = 0;

    /**
     * The status is stored under "order_state"; onCreate throws without it, so the fragment has to
     * be created with that argument.
     */
    public static OrderFragment newInstance(String type) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString("order_state", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderStatus = getArguments().getString("order_state");
        } else {
            orderStatus = null;
        }
        // Failing here keeps a fragment without a status from ever sending a request with a null
        // orderStatus.
        if (null == orderStatus) {
            throw new IllegalArgumentException("Can Not Find OrderState");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        refresh = view.findViewById(R.id.refreshView);
        recycler = view.findViewById(R.id.recyclerView);
        replaceRl = view.findViewById(R.id.replaceRl);

        // Created once per view and given to the adapter; later loads change this list in place
        // instead of replacing it.
        realList = new ArrayList<>();
        adapter = new MyOrderAdapter(getActivity(), realList);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);

        initListener();
        // Registered per view and removed in onDestroyView, so update only runs while a view
        // exists.
        ReadPercentObservable.getInstance().addObserver(this);
        return view;
    }

    private void initListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                order(0);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: once pages 0 and 1 have been applied, pageNo is 1 and load-more asks
                // for page 2.
                int no = pageNo + 1;
                order(no);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        order(0);
    }

    public void order(final int page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderStatus", orderStatus);
        map.put("orderType", "0");
        // Pages hold 10 orders and are counted from 0.
        map.put("length", "10");
        map.put("page", page + "");
        HttpOnNextListener onNextListener = new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                List<OrderBean> list = new Gson().fromJson(o, new TypeToken<List<OrderBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    List<OrderBean> tempList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Because of this filter a page can add fewer than 10 rows, or none, while
                        // pageNo still moves forward to it.
                        if (list.get(i).getBooks() != null && list.get(i).getBooks().size() > 0 && !list.get(i).getOrderStatus().equals("5")) {
                            tempList.add(list.get(i));
                        }
                    }

                    if (page == 0) {
                        realList.clear();
                        realList.addAll(tempList);
                    } else {
                        realList.addAll(tempList);
                    }
                    pageNo = page;

                    adapter.notifyDataSetChanged();
                } else if (page == 0) {
                    realList.clear();
                    pageNo = page;

                }

                // Visibility depends on realList after merging, so an empty later page keeps the
                // rows already shown.
                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // Both indicators are closed whichever gesture started the request.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        };
        OrderListApi api = new OrderListApi(onNextListener, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.onDestory();
        }
        ReadPercentObservable.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ReadPercentObservable && !isHidden()) {      // 只由正在显示的标签页上报一次
            // arg must be a Float; any other type makes this cast throw.
            float percent = (Float) arg;
            // The difference is in milliseconds, and the three divisions turn it into hours:
            // 5,400,000 becomes 5400 seconds, then 90 minutes, then 1.5.
            long timeUseS = System.currentTimeMillis() - EpubUtils.timeSecondStart;
            double temp = timeUseS * 1;
            temp = temp / 1000;
            temp = temp / 60;
            temp = temp / 60;

            String userId = UserUtils.getInstance().getUser().getUserId() + "";
            HashMap<String, Object> map = new HashMap<>();
            map.put("bookId", EpubUtils.readBookId);
            map.put("userId", userId);
            map.put("progress", String.valueOf(percent));
            map.put("readTime", Utils.doubleToPoint5(temp));

            // The reply body is not used.
            HttpOnNextListener onNextListener = new HttpOnNextListener<String>() {
                @Override
                public void onNext(String o) {
                }
            };
            ReadBookRecordApi api = new ReadBookRecordApi(onNextListener, (RxAppCompatActivity) getActivity(), map);
            HttpManager.getInstance().doHttpDeal(api);
        }
    }
}
