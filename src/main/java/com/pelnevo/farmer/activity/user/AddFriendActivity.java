/*
 * Lists recommended friends page by page and lets the user search by name, both through one
 * RecyclerView and one AddFriendAdapter. The adapter starts on defList, which recommendWeb fills;
 * a search swaps in the server's result list and turns off pull-to-refresh and load-more, and the
 * search-close button swaps defList back and turns them on again. pageNo records the last page
 * that returned rows, so load-more asks for the page after it. A placeholder image replaces the
 * list whenever the list on show is empty.
 */
package com.pelnevo.farmer.activity.user;

import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.user.AddFriendAdapter;
import com.pelnevo.farmer.api.user.FriendDefListApi;
import com.pelnevo.farmer.api.user.FriendListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.FriendBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加好友页面
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv, searchClose,replaceIv;
    private RecyclerView recycler;
    private SmartRefreshLayout refresh;
    private AddFriendAdapter adapter;
    private EditText searchRt;
    /**
     * defList accumulates the recommended pages and is the list the adapter is built with;
     * searchList is replaced by each search response.
     */
    private List<FriendBean> defList, searchList;
    private RelativeLayout replaceRl;
    /**
     * The last recommended page that returned rows; it is reset to 0 when page 0 comes back empty.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        TextView tv =findViewById(R.id.nameTv);
        tv.setText("添加好友");
        backIv = findViewById(R.id.backIv);
        refresh = findViewById(R.id.refreshView);
        recycler = findViewById(R.id.recyclerView);
        replaceRl=findViewById(R.id.replaceRl);
        replaceIv=findViewById(R.id.no_class);
        searchRt = findViewById(R.id.searchEt);
        searchClose = findViewById(R.id.searchClose);
        // Unchecked cast of the serializable extra; it is null if absent and is passed to the
        // adapter as it is.
        ArrayList friendId = (ArrayList) getIntent().getSerializableExtra("friendId");
        defList = new ArrayList<>();
        searchList = new ArrayList<>();
        // recommendWeb clears and appends to this same defList object instead of assigning a new
        // list, then calls notifyDataSetChanged.
        adapter = new AddFriendAdapter(this, defList, friendId);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        initListener();
        recommendWeb(0);

    }

    private void initListener() {
        //返回
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下拉刷新
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                recommendWeb(0);
            }
        });
        //上拉加载
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Because pageNo advances only when a page has rows, an empty page is requested
                // again: with pageNo 2 this asks for 3, and if page 3 is empty the next load-more
                // asks for 3 again.
                int page = pageNo+1;
                recommendWeb(page);
            }
        });
        //搜索
        searchRt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is visible only while the search field has focus.
                if (hasFocus) {
                    searchClose.setVisibility(View.VISIBLE);
                } else {
                    searchClose.setVisibility(View.GONE);
                }
            }
        });
        searchRt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and returning true consumes
                // it; an empty field still sends an empty userName.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFriendWeb(searchRt.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchClose.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Re-enables both gestures, clears the text and focus (which also hides this button
        // through the focus listener), hides the keyboard, then shows defList again with the
        // placeholder if it is empty.
        if (view.getId() == R.id.searchClose) {
            refresh.setEnableLoadMore(true);
            refresh.setEnableRefresh(true);
            searchRt.setText("");
            searchRt.clearFocus();
            hideSoftInput(searchRt.getWindowToken());
            adapter.setFriendList(defList);
            if (defList.size() > 0) {
                replaceRl.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
            } else {
                replaceRl.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                replaceIv.setImageResource(R.mipmap.zhanwei);
            }
        }
    }

    /**
     * 推荐好友列表
     */
    public void recommendWeb(final int page) {
        // Ten rows per page. Page 0 replaces the list and later pages append to it. An empty or
        // null later page changes nothing; an empty or null page 0 empties the list.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("length", "10");
        paramsMap.put("page", page+"");
        FriendDefListApi friendDefListApi = new FriendDefListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("默认好友列表", result);
                //输入参数值，声明返回类型
                List<FriendBean> beans = new Gson().fromJson(result, new TypeToken<List<FriendBean>>() {
                }.getType());
                if(beans!=null&&beans.size()>0) {
                    if (page == 0) {
                        defList.clear();
                        defList.addAll(beans);
                    }else
                        defList.addAll(beans);
                    // Only reached when the page had rows, so failed or empty later pages leave
                    // the paging position alone.
                    pageNo=page;
                    adapter.notifyDataSetChanged();
                } else if (page == 0) {
                    defList.clear();
                    pageNo=0;
                    adapter.notifyDataSetChanged();
                }
                // Runs for every successful response, including an empty later page, so the
                // visibility always matches defList.
                if (defList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                    replaceIv.setImageResource(R.mipmap.zhanwei);
                }
                // Both indicators are ended because the callback cannot tell whether
                // pull-to-refresh or load-more started this request.
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // Ends both indicators in the failed state; defList and pageNo stay as they were.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        }, this, paramsMap);
        friendDefListApi.setShowProgress(true);
        HttpManager.getInstance().doHttpDeal(friendDefListApi);
    }

    /**
     * 搜索好友
     */
    public void searchFriendWeb(String name) {
        // The search is not paged; the whole result is shown at once.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userName", name);
        FriendListApi friendListApi = new FriendListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("搜索好友", result);
                //输入参数值，声明返回类型
                searchList = new Gson().fromJson(result, new TypeToken<List<FriendBean>>() {
                }.getType());
                //结果集
                adapter.setFriendList(searchList);
                if (searchList != null && searchList.size() != 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                    replaceIv.setImageResource(R.mipmap.zhanwei);
                }
                // With both gestures off, neither can call recommendWeb and mix recommended pages
                // into the results; only the clear button turns them back on.
                refresh.setEnableLoadMore(false);
                refresh.setEnableRefresh(false);
            }
        }, this, paramsMap);
        friendListApi.setShowProgress(true);
        HttpManager.getInstance().doHttpDeal(friendListApi);
    }

    //隐藏键盘
    private void hideSoftInput(IBinder token) {
        // The token is null when the field is not attached to a window, and then nothing is done;
        // HIDE_NOT_ALWAYS leaves a keyboard open if the user opened it explicitly.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
