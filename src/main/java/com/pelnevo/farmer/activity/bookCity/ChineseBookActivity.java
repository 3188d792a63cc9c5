/*
 * Shows a filterable, sortable, paged book list whose filter rows come from a category tree
 * fetched from the server, and in two intent modes lets the user pick books to hand on to another
 * screen. initData reads the intent's "type" to fix the mode, getClassify loads the tree, and
 * initMenu selects the starting first-level tab, builds its rows and loads the first books. Every
 * later filter, sort, search, refresh or load-more change goes through checkBooks. checkBooks
 * builds its request from shared fields (the menuLv ids, grand, bookFormat, sort, searchName,
 * pageNo), and its callback fills realList, which the list adapter displays. Selected books live
 * in selectbookList, which the bottom dialog's adapter shares; addBookId, deleteBookId and the
 * dialog's delete and clear actions keep the counters and the next button in step with it.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.MessageChooseActivity;
import com.pelnevo.farmer.activity.user.RecommendPersonActivity;
import com.pelnevo.farmer.adapter.bookCity.ListBookAdapter;
import com.pelnevo.farmer.api.bookCity.AllBookKindsApi;
import com.pelnevo.farmer.api.bookCity.SpecialListApi;
import com.pelnevo.farmer.api.user.CheckOwnIdsApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.MenuBean;
import com.pelnevo.farmer.fragment.bookCity.BookCityFragment;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The sort headers, search open and close, the selection bar and the dialog's buttons are
 * dispatched by view id in this class's onClick; every other view gets an anonymous listener in
 * initListener.
 */
public class ChineseBookActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv, search, closeIv, choseBookImage;
    private RecyclerView recyclerView, dialogRecyclerView;
    private TextView pageName, allTv_1, allTv_2, allTv_3, allTv_4, allTv_5, allTv_6, chineseTv, cultureTv, interactTv, countsTv, priceTv, welcomeTv, normalTv, dialogChoseBookNumTv,
            choseBookNextBtn, noIPTv, haveIPTv, pdfTv, epubTv, dbzTv, choseBookNumTv;
    private ImageView timeUp, timeDown, priceUp, priceDown, welcomeUp, welcomeDown, upIv;

    /**
     * Holds the intent's "type" value. It decides the title, whether selection is enabled, which
     * tab starts selected, how closing the search behaves, and which log label and api argument
     * checkBooks uses.
     */
    private String pageType;
    /**
     * Category tree from getClassify. It stays null until the first successful load, and
     * pull-to-refresh checks this to decide whether to refetch the tree or only the books.
     */
    private MenuBean menuBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be bound before initListener attaches to them. initData runs last because it
        // may finish the activity on a bad intent, and otherwise it starts the first network load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_book);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        initView();
        initListener();
        initData();
    }


    /**
     * Binds the views, including those held in fields declared at the end of the class; the back
     * arrow only finishes the activity.
     */
    private void initView() {
        backIv = findViewById(R.id.backIv);
        pageName = findViewById(R.id.nameTv);
        search = findViewById(R.id.searchIv);
        searchTitleRl = findViewById(R.id.searchTitleRl);
        searchEt = findViewById(R.id.searchEt);
        closeIv = findViewById(R.id.closeIv);
        mSearchMaskLayout = findViewById(R.id.searchMaskView);

        refreshView = findViewById(R.id.refreshListView);
        topRl = findViewById(R.id.topRl);

        allTv_1 = findViewById(R.id.allTv1);
        allTv_2 = findViewById(R.id.allTv2);
        allTv_3 = findViewById(R.id.allTv3);
        allTv_4 = findViewById(R.id.allTv4);
        allTv_5 = findViewById(R.id.allTv5);
        allTv_6 = findViewById(R.id.allTv6);
        chineseTv = findViewById(R.id.chineseTv);
        cultureTv = findViewById(R.id.cultureTv);
        interactTv = findViewById(R.id.interactTv);

        noIPTv = findViewById(R.id.tv_no_ip);
        haveIPTv = findViewById(R.id.tv_have_ip);
        pdfTv = findViewById(R.id.tv_pdf);
        epubTv = findViewById(R.id.tv_epub);
        dbzTv = findViewById(R.id.tv_dbz);

        rl_2 = findViewById(R.id.rl_2);
        rl_6 = findViewById(R.id.rl_6);
        rl_4 = findViewById(R.id.rl_4);
        ll_2 = findViewById(R.id.ll_2);
        ll_3 = findViewById(R.id.ll_3);
        ll_6 = findViewById(R.id.ll_6);

        recyclerView = findViewById(R.id.recyclerView);
        replaceRl = findViewById(R.id.replaceRl);

        choseBookLayout = findViewById(R.id.rl);
        choseBookImage = findViewById(R.id.chooseIv);
        choseBookNumTv = findViewById(R.id.chooseTv);
        choseBookNextBtn = findViewById(R.id.commendTv);
        countsTv = findViewById(R.id.sales);
        priceTv = findViewById(R.id.price);
        welcomeTv = findViewById(R.id.welcome);

        timeUp = findViewById(R.id.time_up);
        timeDown = findViewById(R.id.time_down);
        priceUp = findViewById(R.id.price_up);
        priceDown = findViewById(R.id.price_down);
        welcomeUp = findViewById(R.id.welcome_up);
        welcomeDown = findViewById(R.id.welcome_down);
        normalTv = findViewById(R.id.normal);
        upIv = findViewById(R.id.upIv);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each filter control updates the shared filter fields, resets pageNo to 0 and calls
     * checkBooks, so the next response replaces the list instead of being appended to it.
     */
    private void initListener() {
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A null menuBean means the category request has not succeeded yet, so no filter
                // rows exist; the tree is fetched first, and initMenu then loads the books.
                if (menuBean == null) {
                    getClassify();
                } else {
                    pageNo = 0;
                    checkBooks();
                }
            }
        });

        refreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Loads from the current pageNo offset, so the response is appended to the list,
                // and hides the back-to-top button while it runs.
                upIv.setVisibility(View.GONE);
                checkBooks();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down shows the button that smooth-scrolls to position 0, and any event
                // with dy of 0 or less hides it. The click listener is attached again on every
                // downward scroll event.
                if (dy > 0) {
                    upIv.setVisibility(View.VISIBLE);
                    upIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    });
                } else {
                    upIv.setVisibility(View.GONE);
                }
            }
        });

        chineseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the first tab resets the haveIPTv/noIPTv and format options to
                // their unfiltered values and rebuilds the second and sixth rows, whose builders
                // clear menuLv2Id and menuLv6Id. The third row is built from getEsb() index 2.
                chineseTv.setSelected(true);
                cultureTv.setSelected(false);
                interactTv.setSelected(false);
                haveIPTv.setSelected(false);
                noIPTv.setSelected(false);
                pdfTv.setSelected(false);
                epubTv.setSelected(false);
                dbzTv.setSelected(false);
                pageName.setText(menus[0]);
                menuLv1Id = "425";
                grand = "0";
                bookFormat = "";
                rl_2.setVisibility(View.VISIBLE);
                rl_6.setVisibility(View.VISIBLE);
                createLv2MenuLayout();
                createLv6MenuLayout();
                createLv3MenuLayout(menuBean.getEsb().get(2).getClassArray());
                pageNo = 0;
                checkBooks();
            }
        });

        cultureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other two tabs have no second or sixth row, so those rows are hidden and
                // their ids nulled; checkBooks then leaves them out of the classify string. The
                // third row is built from getCub() index 1.
                cultureTv.setSelected(true);
                chineseTv.setSelected(false);
                interactTv.setSelected(false);
                haveIPTv.setSelected(false);
                noIPTv.setSelected(false);
                pdfTv.setSelected(false);
                epubTv.setSelected(false);
                dbzTv.setSelected(false);
                pageName.setText(menus[1]);
                menuLv1Id = "446";
                grand = "0";
                bookFormat = "";
                rl_2.setVisibility(View.GONE);
                rl_6.setVisibility(View.GONE);
                menuLv2Id = null;
                menuLv6Id = null;
                createLv3MenuLayout(menuBean.getCub().get(1).getClassArray());
                pageNo = 0;
                checkBooks();
            }
        });

        interactTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the culture tab, with menuLv1Id "447" and the third row from
                // getInb() index 1.
                interactTv.setSelected(true);
                chineseTv.setSelected(false);
                cultureTv.setSelected(false);
                haveIPTv.setSelected(false);
                noIPTv.setSelected(false);
                pdfTv.setSelected(false);
                epubTv.setSelected(false);
                dbzTv.setSelected(false);
                pageName.setText(menus[2]);
                menuLv1Id = "447";
                grand = "0";
                bookFormat = "";
                rl_2.setVisibility(View.GONE);
                rl_6.setVisibility(View.GONE);
                menuLv2Id = null;
                menuLv6Id = null;
                createLv3MenuLayout(menuBean.getInb().get(1).getClassArray());
                pageNo = 0;
                checkBooks();
            }
        });

        haveIPTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two options exclude each other. grand is sent as the "grant" parameter: "2"
                // here, "1" for noIPTv, and "0" when allTv_4 clears it or a tab is switched.
                haveIPTv.setSelected(true);
                noIPTv.setSelected(false);
                grand = "2";
                pageNo = 0;
                checkBooks();
            }
        });

        noIPTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noIPTv.setSelected(true);
                haveIPTv.setSelected(false);
                grand = "1";
                pageNo = 0;
                checkBooks();
            }
        });

        pdfTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three format options share bookFormat with "1", "2" or "3"; the empty string
                // means no format filter.
                pdfTv.setSelected(true);
                epubTv.setSelected(false);
                dbzTv.setSelected(false);
                bookFormat = "1";
                pageNo = 0;
                checkBooks();
            }
        });

        epubTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                epubTv.setSelected(true);
                pdfTv.setSelected(false);
                dbzTv.setSelected(false);
                bookFormat = "2";
                pageNo = 0;
                checkBooks();
            }
        });

        dbzTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbzTv.setSelected(true);
                pdfTv.setSelected(false);
                epubTv.setSelected(false);
                bookFormat = "3";
                pageNo = 0;
                checkBooks();
            }
        });

        allTv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats exactly the reset and reload done by tapping the first tab.
                chineseTv.setSelected(true);
                cultureTv.setSelected(false);
                interactTv.setSelected(false);
                haveIPTv.setSelected(false);
                noIPTv.setSelected(false);
                pdfTv.setSelected(false);
                epubTv.setSelected(false);
                dbzTv.setSelected(false);
                pageName.setText(menus[0]);
                menuLv1Id = "425";
                grand = "0";
                bookFormat = "";
                rl_2.setVisibility(View.VISIBLE);
                rl_6.setVisibility(View.VISIBLE);
                createLv2MenuLayout();
                createLv6MenuLayout();
                createLv3MenuLayout(menuBean.getEsb().get(2).getClassArray());
                pageNo = 0;
                checkBooks();
            }
        });

        allTv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the second-level filter and greys every entry in that row. The
                // chosen tab and the third and sixth rows keep their choices.
                menuLv2Id = null;
                for (TextView textView : lv2MenuList) {
                    textView.setTextColor(Color.parseColor("#7a7e83"));
                }
                pageNo = 0;
                checkBooks();
            }
        });

        allTv_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as allTv_2, for the sixth row.
                menuLv6Id = null;
                for (TextView textView : lv6MenuList) {
                    textView.setTextColor(Color.parseColor("#7a7e83"));
                }
                pageNo = 0;
                checkBooks();
            }
        });

        allTv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as allTv_2, for the third row, which also drops any series
                // preselected from the intent.
                menuLv3Id = null;
                for (TextView textView : lv3MenuList) {
                    textView.setTextColor(Color.parseColor("#7a7e83"));
                }
                pageNo = 0;
                checkBooks();
            }
        });

        allTv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the haveIPTv/noIPTv choice back to grand "0" without touching the
                // category rows.
                haveIPTv.setSelected(false);
                noIPTv.setSelected(false);
                grand = "0";
                pageNo = 0;
                checkBooks();
            }
        });

        allTv_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the format choice back to the empty bookFormat.
                pdfTv.setSelected(false);
                epubTv.setSelected(false);
                dbzTv.setSelected(false);
                bookFormat = "";
                pageNo = 0;
                checkBooks();
            }
        });

        // These views are handled by view id in onClick below.
        countsTv.setOnClickListener(this);
        priceTv.setOnClickListener(this);
        welcomeTv.setOnClickListener(this);
        normalTv.setOnClickListener(this);
        search.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        choseBookLayout.setOnClickListener(this);
        choseBookNextBtn.setOnClickListener(this);

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. An empty term, or one longer
                // than 20 characters, shows a toast and returns false, leaving the action
                // unconsumed. A valid term becomes searchName, which checkBooks sends as "name",
                // and the list restarts at offset 0.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String name = searchEt.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show("请输入搜索内容");
                        return false;
                    } else if (name.length() > 20) {
                        ToastUtils.show("搜索字符长度为20");
                        return false;
                    } else {
                        mSearchMaskLayout.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        searchName = name;
                        pageNo = 0;
                        checkBooks();
                        return true;
                    }
                }
                return false;
            }
        });

        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field brings the mask back. Tapping the mask hides it and the
                // keyboard without changing searchName or reloading.
                mSearchMaskLayout.setVisibility(View.VISIBLE);
            }
        });

        mSearchMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchMaskLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Picks the mode from the intent, sets up the list and the selection state, then requests the
     * category tree. Each early return after finish() skips that request.
     */
    private void initData() {
        // The tab names default to the menus array and are replaced only when the fragment's
        // static menuList has at least three entries, because indexes 0 to 2 are read.
        if (BookCityFragment.menuList != null && BookCityFragment.menuList.size() >= 3) {
            menus[0] = BookCityFragment.menuList.get(0).getName();
            menus[1] = BookCityFragment.menuList.get(1).getName();
            menus[2] = BookCityFragment.menuList.get(2).getName();
            chineseTv.setText(menus[0]);
            cultureTv.setText(menus[1]);
            interactTv.setText(menus[2]);
        }
        // realList is the same list object handed to ListBookAdapter, so checkBooks changes it in
        // place and only calls notifyDataSetChanged. Assigning a new list to the field later would
        // no longer reach the adapter.
        selectbookList = new ArrayList<>();
        realList = new ArrayList<>();

        adapter = new ListBookAdapter(this, realList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // parentId and serialId are read in every mode but checked only for "series".
        pageType = getIntent().getStringExtra("type");
        parentId = getIntent().getStringExtra("parentId");
        entrySerialId = getIntent().getStringExtra("serialId");
        if ("chinese".equals(pageType)) {
            pageName.setText(menus[0]);
        } else if ("culture".equals(pageType)) {
            pageName.setText(menus[1]);
        } else if ("interact".equals(pageType)) {
            pageName.setText(menus[2]);
        } else if ("more".equals(pageType)) {
            pageName.setText(menus[0]);
        } else if ("series".equals(pageType)) {
            // A series entry needs both the parent tab id, which picks the title here and the tab
            // in initMenu, and the series id, which createLv3MenuLayout preselects in the third
            // row.
            if (parentId == null || entrySerialId == null) {
                ToastUtils.show("Can Not Find SerialID!");
                finish();
                return;
            }
            if ("425".equals(parentId)) {
                pageName.setText(menus[0]);
            } else if ("446".equals(parentId)) {
                pageName.setText(menus[1]);
            } else if ("447".equals(parentId)) {
                pageName.setText(menus[2]);
            }
        } else if ("bookcity".equals(pageType)) {
            // "bookcity" opens straight into a search for the passed text, with the search bar
            // already showing. In this mode closeMaskLayout finishes the activity instead of
            // clearing the search.
            String content = getIntent().getStringExtra("content");
            if (content == null) {
                ToastUtils.show("Can Not Find SearchName!");
                finish();
                return;
            }
            searchName = content;
            searchTitleRl.setVisibility(View.VISIBLE);
            searchEt.setText(searchName);
        } else if ("recommend".equals(pageType)) {
            // Both selection modes show the selection bar, put the list adapter into its editable
            // state and build the dialog. They differ only in their labels and in what the commend
            // buttons do in onClick.
            pageName.setText("推荐阅读");
            choseBookLayout.setVisibility(View.VISIBLE);
            choseBookImage.setVisibility(View.VISIBLE);
            choseBookNextBtn.setText("推荐");
            adapter.setEditEnable(true);
            initDialog();
        } else if ("accredit".equals(pageType)) {
            pageName.setText("授权阅读");
            choseBookLayout.setVisibility(View.VISIBLE);
            choseBookImage.setVisibility(View.VISIBLE);
            choseBookNextBtn.setText("授权");
            adapter.setEditEnable(true);
            initDialog();
        } else {
            ToastUtils.show("Can Not Find PageType!");
            finish();
            return;
        }

        getClassify();
    }

    /**
     * Created only by initDialog, so it exists only in the "recommend" and "accredit" modes.
     */
    private AlertDialog dialog;

    /**
     * Inflates the selected-books sheet once. Its adapter is attached later in showDialog, and its
     * commend and clear buttons are routed to this activity's onClick.
     */
    private void initDialog() {
        @SuppressLint("InflateParams")
        View view = View.inflate(this, R.layout.dialog_choose_book, null);
        dialogRecyclerView = view.findViewById(R.id.recyclerView);
        dialogChoseBookNumTv = view.findViewById(R.id.dialogChooseTv);
        TextView textView = view.findViewById(R.id.commendTvDialog);
        if ("recommend".equals(pageType)) {
            textView.setText("推荐");
        } else {
            textView.setText("授权");
        }
        LinearLayout clear = view.findViewById(R.id.clear);
        TextView title = view.findViewById(R.id.dialog_tv_title);
        title.setText("选中图书");
        dialogRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        textView.setOnClickListener(this);
        clear.setOnClickListener(this);
        dialog = new AlertDialog.Builder(this).setView(view).create();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIv:
                closeMaskLayout();
                break;
            case R.id.searchIv:
                showMaskLayout();
                break;
            // The bar button and the dialog button act the same. "recommend" passes the selected
            // book ids straight on, while every other mode reaching here ("accredit") first checks
            // the own ids with the server.
            case R.id.commendTv:
            case R.id.commendTvDialog:
                if ("recommend".equals(pageType)) {
                    List<String> chooseBookList = new ArrayList<>();
                    for (int i = 0; i < selectbookList.size(); i++) {
                        chooseBookList.add(selectbookList.get(i).getBookId());
                    }
                    Intent intent = new Intent(this, RecommendPersonActivity.class);
                    intent.putStringArrayListExtra("chooseBookList", (ArrayList<String>) chooseBookList);
                    startActivity(intent);
                } else {
                    List<String> chooseBookList = new ArrayList<>();
                    // Joins the own ids with commas. For example, ids 7 and 9 give "7,9," and the
                    // trailing comma is cut to leave "7,9"; with no selection the string stays
                    // empty.
                    StringBuilder ownIds = new StringBuilder();
                    for (int i = 0; i < selectbookList.size(); i++) {
                        ownIds.append(selectbookList.get(i).getOwnId());
                        ownIds.append(",");
                        chooseBookList.add(selectbookList.get(i).getBookId());
                    }
                    String str = ownIds.toString();
                    if (str.endsWith(",")) {
                        str = str.substring(0, str.length() - 1);
                    }
                    checkOwnids(str, chooseBookList);
                }
                break;
            case R.id.rl:
                // The dialog opens only when at least one book is selected.
                if (selectbookList.size() > 0) {
                    showDialog();
                }
                break;
            case R.id.clear:
                // chooseAdapter is non-null here, because the clear button lives in the dialog and
                // the dialog is shown only after showDialog creates the adapter. Clearing both the
                // list adapter's choices and selectbookList keeps the two in step.
                adapter.cancelAllChoose();
                selectbookList.clear();
                choseBookNextBtn.setEnabled(false);
                choseBookNumTv.setText("共 " + selectbookList.size() + " 本书");
                dialogChoseBookNumTv.setText("共 " + selectbookList.size() + " 本书");
                chooseAdapter.notifyDataSetChanged();
                dialog.dismiss();
                break;

            case R.id.sales:
                // Each sort header toggles between two codes. The first tap (type 0) shows the
                // down arrow and sends "1", and the next tap shows the up arrow and sends "2". The
                // other headers' toggles are reset to 0, so coming back to one of them always
                // starts from its down-arrow code.
                pageNo = 0;
                countsTv.setSelected(true);
                priceTv.setSelected(false);
                welcomeTv.setSelected(false);
                if (saleType == 0) {
                    timeUp.setSelected(false);
                    timeDown.setSelected(true);
                    saleType = 1;
                    sort = "1";
                } else {
                    timeUp.setSelected(true);
                    timeDown.setSelected(false);
                    saleType = 0;
                    sort = "2";
                }
                // checkBooks copies sort into its request map at once, so the arrow and toggle
                // resets after it do not affect this request.
                checkBooks();
                welcomeUp.setSelected(false);
                welcomeDown.setSelected(false);
                priceUp.setSelected(false);
                priceDown.setSelected(false);
                priceType = 0;
                welcomeType = 0;
                break;
            case R.id.price:
                // Same toggle as the sales header, with codes "3" and then "4".
                pageNo = 0;
                priceTv.setSelected(true);
                countsTv.setSelected(false);
                welcomeTv.setSelected(false);
                if (priceType == 0) {
                    priceUp.setSelected(false);
                    priceDown.setSelected(true);
                    priceType = 1;
                    sort = "3";
                } else {
                    priceUp.setSelected(true);
                    priceDown.setSelected(false);
                    priceType = 0;
                    sort = "4";
                }
                checkBooks();
                welcomeUp.setSelected(false);
                welcomeDown.setSelected(false);
                timeUp.setSelected(false);
                timeDown.setSelected(false);
                saleType = 0;
                welcomeType = 0;
                break;
            case R.id.welcome:
                // Same toggle, with codes "5" and then "6".
                pageNo = 0;
                welcomeTv.setSelected(true);
                countsTv.setSelected(false);
                priceTv.setSelected(false);
                if (welcomeType == 0) {
                    welcomeUp.setSelected(false);
                    welcomeDown.setSelected(true);
                    welcomeType = 1;
                    sort = "5";
                } else {
                    welcomeUp.setSelected(true);
                    welcomeDown.setSelected(false);
                    welcomeType = 0;
                    sort = "6";
                }
                checkBooks();
                timeUp.setSelected(false);
                timeDown.setSelected(false);
                priceUp.setSelected(false);
                priceDown.setSelected(false);
                saleType = 0;
                priceType = 0;
                break;
            case R.id.normal:
                // Clears every sort header and toggle and sends code "0".
                pageNo = 0;
                sort = "0";
                countsTv.setSelected(false);
                priceTv.setSelected(false);
                welcomeTv.setSelected(false);
                saleType = 0;
                priceType = 0;
                welcomeType = 0;
                timeUp.setSelected(false);
                timeDown.setSelected(false);
                welcomeUp.setSelected(false);
                welcomeDown.setSelected(false);
                priceUp.setSelected(false);
                priceDown.setSelected(false);
                checkBooks();
                break;
            default:
                break;
        }
    }

    /**
     * The response is a JSON array, and only its first element is parsed as the category tree.
     * When that element parses to null, initMenu is skipped and menuBean stays null, so
     * pull-to-refresh asks for the tree again.
     */
    public void getClassify() {
        AllBookKindsApi allBookKindsApi = new AllBookKindsApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("所有图书分类", result);
                JsonArray removeArray = new Gson().fromJson(result, JsonArray.class);
                menuBean = new Gson().fromJson(removeArray.get(0), MenuBean.class);
                if (menuBean != null) initMenu(menuBean);
            }
        }, this, null);
        HttpManager.getInstance().doHttpDeal(allBookKindsApi);
    }

    /**
     * Selects the starting first-level tab from pageType, builds that tab's rows, shows the filter
     * bar and loads from offset 0. "more", "bookcity", "recommend" and "accredit" all start on the
     * first tab like "chinese", and "accredit" also hides rl_4.
     */
    private void initMenu(MenuBean menuBean) {
        if ("chinese".equals(pageType)) {
            menuLv1Id = "425";
            chineseTv.setSelected(true);
            rl_2.setVisibility(View.VISIBLE);
            rl_6.setVisibility(View.VISIBLE);
            createLv2MenuLayout();
            createLv6MenuLayout();
            createLv3MenuLayout(menuBean.getEsb().get(2).getClassArray());
        } else if ("culture".equals(pageType)) {
            menuLv1Id = "446";
            cultureTv.setSelected(true);
            createLv3MenuLayout(menuBean.getCub().get(1).getClassArray());
        } else if ("interact".equals(pageType)) {
            menuLv1Id = "447";
            interactTv.setSelected(true);
            createLv3MenuLayout(menuBean.getInb().get(1).getClassArray());
        } else if ("more".equals(pageType)) {
            menuLv1Id = "425";
            chineseTv.setSelected(true);
            rl_2.setVisibility(View.VISIBLE);
            rl_6.setVisibility(View.VISIBLE);
            createLv2MenuLayout();
            createLv6MenuLayout();
            createLv3MenuLayout(menuBean.getEsb().get(2).getClassArray());
        } else if ("series".equals(pageType)) {
            // createLv3MenuLayout clears this value again and sets menuLv3Id only if entrySerialId
            // matches an entry of the row it builds. parentId chooses which row that is.
            menuLv3Id = entrySerialId;
            if ("425".equals(parentId)) {
                menuLv1Id = "425";
                chineseTv.setSelected(true);
                rl_2.setVisibility(View.VISIBLE);
                rl_6.setVisibility(View.VISIBLE);
                createLv2MenuLayout();
                createLv6MenuLayout();
                createLv3MenuLayout(menuBean.getEsb().get(2).getClassArray());
            } else if ("446".equals(parentId)) {
                menuLv1Id = "446";
                cultureTv.setSelected(true);
                createLv3MenuLayout(menuBean.getCub().get(1).getClassArray());
            } else if ("447".equals(parentId)) {
                menuLv1Id = "447";
                interactTv.setSelected(true);
                createLv3MenuLayout(menuBean.getInb().get(1).getClassArray());
            }
        } else if ("bookcity".equals(pageType)) {
            menuLv1Id = "425";
            chineseTv.setSelected(true);
            rl_2.setVisibility(View.VISIBLE);
            rl_6.setVisibility(View.VISIBLE);
            createLv2MenuLayout();
            createLv6MenuLayout();
            createLv3MenuLayout(menuBean.getEsb().get(2).getClassArray());
        } else if ("recommend".equals(pageType)) {
            menuLv1Id = "425";
            chineseTv.setSelected(true);
            rl_2.setVisibility(View.VISIBLE);
            rl_6.setVisibility(View.VISIBLE);
            createLv2MenuLayout();
            createLv6MenuLayout();
            createLv3MenuLayout(menuBean.getEsb().get(2).getClassArray());
        } else if ("accredit".equals(pageType)) {
            menuLv1Id = "425";
            chineseTv.setSelected(true);
            rl_2.setVisibility(View.VISIBLE);
            rl_6.setVisibility(View.VISIBLE);
            rl_4.setVisibility(View.GONE);
            createLv2MenuLayout();
            createLv6MenuLayout();
            createLv3MenuLayout(menuBean.getEsb().get(2).getClassArray());
        }
        topRl.setVisibility(View.VISIBLE);
        pageNo = 0;
        checkBooks();
    }


    /**
     * Rebuilds the second row from getEsb() index 1, with one TextView per entry sharing the same
     * margin and text size. It resets menuLv2Id so a rebuilt row starts unfiltered, and it
     * replaces lv2MenuList so the handlers address only the current views.
     */
    private void createLv2MenuLayout() {
        menuLv2Id = null;
        ll_2.removeAllViews();
        LinearLayout.LayoutParams params;
        lv2MenuList = new ArrayList<>();
        final int len = menuBean.getEsb().get(1).getClassArray().size();
        for (int i = 0; i < len; i++) {
            TextView textView = new TextView(this);
            lv2MenuList.add(textView);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins((int) getResources().getDimension(R.dimen.x8), 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x11));

            textView.setLayoutParams(params);
            textView.setText(menuBean.getEsb().get(1).getClassArray().get(i).getName());

            // Each entry keeps its index. A tap greys the whole row, highlights this entry and
            // stores its id for checkBooks.
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuLv2Id = menuBean.getEsb().get(1).getClassArray().get(finalI).getId();
                    for (int j = 0; j < len; j++)
                        lv2MenuList.get(j).setTextColor(Color.parseColor("#7a7e83"));
                    lv2MenuList.get(finalI).setTextColor(getResources().getColor(R.color.homeyes));
                    pageNo = 0;
                    checkBooks();
                }
            });

            ll_2.addView(textView);
        }
    }

    /**
     * Works like createLv2MenuLayout for the sixth row, built from getEsb() index 3 into ll_6.
     */
    private void createLv6MenuLayout() {
        menuLv6Id = null;
        ll_6.removeAllViews();
        LinearLayout.LayoutParams params;
        lv6MenuList = new ArrayList<>();
        final int len = menuBean.getEsb().get(3).getClassArray().size();
        for (int i = 0; i < len; i++) {
            TextView textView = new TextView(this);
            lv6MenuList.add(textView);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins((int) getResources().getDimension(R.dimen.x8), 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x11));

            textView.setLayoutParams(params);
            textView.setText(menuBean.getEsb().get(3).getClassArray().get(i).getName());

            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuLv6Id = menuBean.getEsb().get(3).getClassArray().get(finalI).getId();
                    for (int j = 0; j < len; j++) lv6MenuList.get(j).setTextColor(Color.parseColor("#7a7e83"));
                    lv6MenuList.get(finalI).setTextColor(getResources().getColor(R.color.homeyes));
                    pageNo = 0;
                    checkBooks();
                }
            });

            ll_6.addView(textView);
        }
    }

    /**
     * Builds the third row from the given list, and clears menuLv3Id unless the entry series is in it.
     */
    private void createLv3MenuLayout(final List<MenuBean.ClassArrayBeanX> menuList) {
        // menuList is getEsb() index 2, getCub() index 1 or getInb() index 1, depending on the
        // selected tab.
        menuLv3Id = null;
        ll_3.removeAllViews();
        LinearLayout.LayoutParams params;
        lv3MenuList = new ArrayList<>();
        final int len = menuList.size();
        for (int i = 0; i < len; i++) {
            TextView textView = new TextView(this);
            lv3MenuList.add(textView);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins((int) getResources().getDimension(R.dimen.x8), 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x11));
            textView.setLayoutParams(params);
            textView.setText(menuList.get(i).getName());

            // The entry series from the intent is highlighted and queried once. entrySerialId is
            // cleared on the first match, so later rebuilds such as a tab switch do not select it again.
            if (entrySerialId != null && entrySerialId.equals(menuList.get(i).getId())) {
                textView.setTextColor(getResources().getColor(R.color.homeyes));
                menuLv3Id = entrySerialId;
                entrySerialId = null;
            }

            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap replaces any preselected entry series with the tapped entry's id.
                    menuLv3Id = menuList.get(finalI).getId();
                    for (int j = 0; j < len; j++) lv3MenuList.get(j).setTextColor(Color.parseColor("#7a7e83"));
                    lv3MenuList.get(finalI).setTextColor(getResources().getColor(R.color.homeyes));
                    pageNo = 0;
                    checkBooks();
                }
            });

            ll_3.addView(textView);
        }
    }

    /**
     * Collects every filter into one request for 10 books starting at offset pageNo. For example,
     * the first tab "425" with a second-level id A and a third-level id B gives classify
     * "425,A,B", while the culture tab with no row choice gives just "446". The string goes under
     * "classify" when the first tab is selected and under "series" otherwise, and the other key is
     * sent empty.
     */
    public void checkBooks() {
        HashMap params = new HashMap<>();
        String classify = menuLv1Id;
        if (menuLv2Id != null) {
            classify += "," + menuLv2Id;
        }
        if (menuLv3Id != null) {
            classify += "," + menuLv3Id;
        }
        if (menuLv6Id != null) {
            classify += "," + menuLv6Id;
        }

        params.put("special", "");
        if (chineseTv.isSelected()) {
            params.put("classify", classify);
            params.put("series", "");
        } else {
            params.put("classify", "");
            params.put("series", classify);
        }
        params.put("length", "10");
        // The callback advances pageNo by the number of books received, so "page" runs 0, then 10,
        // then 20 after two full loads of 10.
        params.put("page", "" + pageNo);
        params.put("sort", sort);
        // A null searchName is sent as an empty name.
        params.put("name", searchName == null ? "" : searchName);
        params.put("languagetype", "0");
        params.put("grant", grand);
        params.put("bookFormat", bookFormat);

        SpecialListApi specialListApi = new SpecialListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                if ("accredit".equals(pageType))
                    LogUtils.printHttpLog("授权书籍分页查询", result);
                else
                    LogUtils.printHttpLog("书籍分页查询", result);
                List<BookBean> list = new Gson().fromJson(result, new TypeToken<List<BookBean>>() {
                }.getType());
                // A non-empty reply replaces the list at offset 0 and is appended otherwise. An
                // empty reply at offset 0 clears the list, while at a later offset it leaves the
                // list and pageNo as they are.
                if (list != null && list.size() > 0) {
                    if (pageNo == 0) {
                        realList.clear();
                        realList.addAll(list);
                    } else {
                        realList.addAll(list);
                    }
                    pageNo += list.size();
                    adapter.notifyDataSetChanged();
                } else if (pageNo == 0) {
                    realList.clear();
                    adapter.notifyDataSetChanged();
                }

                // The replaceRl placeholder is shown instead of the list whenever no books are
                // held.
                if (realList.size() > 0) {
                    replaceRl.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // Both finish calls run after every successful reply, whichever gesture started
                // the load.
                refreshView.finishRefresh();
                refreshView.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the refresh and load-more states end as failed. realList and pageNo
                // are unchanged, so the next load-more asks for the same offset again.
                refreshView.finishRefresh(false);
                refreshView.finishLoadMore(false);
            }
        }, this, params, pageType);
        specialListApi.setShowProgress(true);
        HttpManager.getInstance().doHttpDeal(specialListApi);
    }


    /**
     * Sends the comma-joined own ids for a check before granting. Only a non-empty reply goes on:
     * the first object's startTime and endTime are passed with the book ids to the next screen in
     * "accredit" mode, and an empty array leaves the user here with no message.
     */
    private void checkOwnids(String ownIds, final List<String> chooseBookList) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ownIds", ownIds);
        CheckOwnIdsApi checkOwnIdsApi = new CheckOwnIdsApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("点击授权前授权校验", result);
                JsonArray jsonArray = new Gson().fromJson(result, JsonArray.class);
                if (jsonArray.size() > 0) {
                    JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
                    String startTime = jsonObject.get("startTime").getAsString();
                    String endTime = jsonObject.get("endTime").getAsString();
                    Intent intent = new Intent(ChineseBookActivity.this, MessageChooseActivity.class);
                    intent.putExtra("type", "accredit");
                    intent.putExtra("start", startTime);
                    intent.putExtra("end", endTime);
                    intent.putStringArrayListExtra("chooseBookList", (ArrayList<String>) chooseBookList);
                    startActivity(intent);
                }
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(checkOwnIdsApi);
    }

    /**
     * A new MyChooseAdapter is made on each opening, over the same selectbookList object, so
     * deletions in the sheet change the activity's selection directly.
     */
    private void showDialog() {
        chooseAdapter = new MyChooseAdapter(this, selectbookList); //适配器
        dialogRecyclerView.setAdapter(chooseAdapter);
        // The dialog is shown first and then restyled as a transparent, full-width sheet anchored
        // at the bottom.
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.popwin_anim_style);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        // The height is 40% of the display when three or more books are selected, for example 800
        // px on a 2000 px display; fewer books wrap their content.
        int height = (int) (display.getHeight() * 0.4);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (selectbookList.size() >= 3) {
            lp.height = height;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        lp.width = width;
        lp.gravity = Gravity.BOTTOM; //设置对话框底部显示
        window.setAttributes(lp); //设置生效
    }

    private MyChooseAdapter chooseAdapter;

    /**
     * Lists the selected books by name, each with a delete icon, over the list it is given;
     * showDialog passes selectbookList itself.
     */
    public class MyChooseAdapter extends RecyclerView.Adapter<MyChooseAdapter.MyViewHolder> {

        private Context context;

        private List<BookBean> choseList;

        public MyChooseAdapter(Context context, List<BookBean> list) {
            this.context = context;
            this.choseList = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_teacher, parent, false));
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            holder.teacherName.setText(choseList.get(position).getBookName());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list adapter's choice for this book is cancelled first, while the book
                    // can still be read at this position.
                    adapter.cancelChoose(choseList.get(position).getBookId());
                    choseList.remove(position);
                    notifyItemRemoved(position);
                    // After a removal the rows below move up by one, and rebinding them refreshes
                    // their stored positions. For example, deleting position 1 of 4 leaves 3 books
                    // and rebinds positions 1 and 2. When the last row is deleted, position equals
                    // the new size and no rows follow it.
                    if (position != choseList.size()) {
                        notifyItemRangeChanged(position, getItemCount() - position);
                    }
                    choseBookNumTv.setText("共 " + choseList.size() + " 本书");
                    dialogChoseBookNumTv.setText("共 " + choseList.size() + " 本书");
                    // Removing the final book disables the next button and closes the sheet.
                    // Dropping below three books shrinks the sheet back to wrap its content, the
                    // same rule showDialog applies.
                    if (choseList.size() == 0) {
                        choseBookNextBtn.setEnabled(false);
                        dialog.dismiss();
                    } else if (choseList.size() < 3) {    //少于3本书时dialog高度为wrap_content
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);   //设置生效
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return choseList != null ? choseList.size() : 0;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView teacherName;
            private ImageView delete;

            public MyViewHolder(View view) {
                super(view);
                delete = view.findViewById(R.id.delete);
                teacherName = view.findViewById(R.id.teacherName);
            }
        }
    }

    /**
     * Shows the search bar and the mask, focuses the field and raises the keyboard on it.
     */
    private void showMaskLayout() {
        searchTitleRl.setVisibility(View.VISIBLE);
        mSearchMaskLayout.setVisibility(View.VISIBLE);
        searchEt.requestFocus();   // 搜索框获取焦点
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEt, 0);   // 打开软键盘
    }

    /**
     * In "bookcity" mode closing the search finishes the activity. In every other mode the bar,
     * mask and keyboard are hidden, and the list reloads from offset 0 only if a search term was
     * active, which is dropped.
     */
    private void closeMaskLayout() {
        if ("bookcity".equals(pageType)) {
            finish();
        } else {
            searchTitleRl.setVisibility(View.GONE);
            mSearchMaskLayout.setVisibility(View.GONE);
            searchEt.clearFocus();   // 隐藏软键盘, 拿到InputMethodManager。
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (searchName != null) {
                searchName = null;
                pageNo = 0;
                checkBooks();
            }
        }
    }

    /**
     * Removes the first selected book with the same bookId, if one exists, then updates both
     * counters. The next button is enabled only while something stays selected, and a null
     * argument is ignored.
     */
    public void deleteBookId(BookBean bookBean) {
        if (bookBean == null) return;
        for (int i = 0; i < selectbookList.size(); i++) {
            if (selectbookList.get(i).getBookId().equals(bookBean.getBookId())) {
                selectbookList.remove(selectbookList.get(i));
                break;
            }
        }
        choseBookNumTv.setText("共 " + selectbookList.size() + " 本书");
        dialogChoseBookNumTv.setText("共 " + selectbookList.size() + " 本书");
        if (selectbookList.size() == 0) {
            choseBookNextBtn.setEnabled(false);
        } else {
            choseBookNextBtn.setEnabled(true);
        }
    }

    /**
     * Adds the book unless one with the same bookId is already selected, so repeated calls never
     * duplicate it. The counters and the next button then follow the same rule as in deleteBookId.
     */
    public void addBookId(BookBean bookBean) {
        if (bookBean == null) return;
        boolean isExisted = false;
        for (int i = 0; i < selectbookList.size(); i++) {
            if (selectbookList.get(i).getBookId().equals(bookBean.getBookId())) {
                isExisted = true;
                break;
            }
        }
        if (!isExisted) selectbookList.add(bookBean);
        choseBookNumTv.setText("共 " + selectbookList.size() + " 本书");
        dialogChoseBookNumTv.setText("共 " + selectbookList.size() + " 本书");
        if (selectbookList.size() == 0) {
            choseBookNextBtn.setEnabled(false);
        } else {
            choseBookNextBtn.setEnabled(true);
        }
    }

    private RefreshLayout refreshView;
    private ListBookAdapter adapter;
    private List<BookBean> realList;
    private List<BookBean> selectbookList;
    /**
     * Default names for the three first-level tabs, in tab order; initData may replace them from
     * the fragment's menu list.
     */
    private String[] menus = {"职业教育", "种植农业", "养殖农业"};
    private RelativeLayout replaceRl, choseBookLayout, topRl, searchTitleRl, rl_2, rl_6, rl_4;
    private LinearLayout ll_2, ll_3, ll_6, mSearchMaskLayout;
    /**
     * grand "0" and the empty bookFormat are the unfiltered values restored by the tab switches
     * and by allTv_4 and allTv_5; a null searchName means no search.
     */
    private String searchName, grand = "0", bookFormat = "";
    private EditText searchEt;
    /**
     * pageNo is the offset sent as "page". The three type flags are the sort headers' toggles,
     * where 0 means the next tap picks the down-arrow code.
     */
    private int pageNo = 0, saleType = 0, priceType = 0, welcomeType = 0;
    /**
     * Both come from the intent, and entrySerialId is set to null once a third row matches it.
     */
    private String parentId, entrySerialId;
    /**
     * The sort code sent with each request, from "0" to "6" as set in onClick.
     */
    private String sort = "0";
    /**
     * Each list is rebuilt with its row, and the row's "all" and entry handlers grey its views
     * through it.
     */
    private List<TextView> lv2MenuList, lv3MenuList, lv6MenuList;
    /**
     * A null id leaves that level out of the classify string; menuLv1Id is set by whichever
     * first-level tab is active.
     */
    private String menuLv1Id, menuLv2Id, menuLv6Id;
    private String menuLv3Id;
}
