/*
 * Shows one book's detail page and drives reading, buying, cart, favourite and sharing actions for
 * it. On create, the activity reads a book id or a QR code id from the intent and fetches the
 * detail as a JSON array; it parses the first element into detailBookData, which initLayout pushes
 * into the header views and the three tab fragments. The read buttons look up a local download
 * record by user, book name and resource type, then either start the download, open the finished
 * file by its extension, or poll progress with a Timer whose task posts to mHandler and updates
 * mDialog. isTryRead, set by whichever read button was pressed last, decides whether reading
 * records are posted from update() and how the reader is opened. EventBus and
 * ReadPercentObservable registrations made in onCreate are undone in onDestroy, together with the
 * timer and handler.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.order.OrderDetailActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.adapter.bookCity.DetailBookPagerAdapter;
import com.pelnevo.farmer.api.bookCase.MakeBookCaseApi;
import com.pelnevo.farmer.api.bookCase.ReadBookRecordApi;
import com.pelnevo.farmer.api.bookCity.AddShoppingCarApi;
import com.pelnevo.farmer.api.bookCity.BookDeatilApi;
import com.pelnevo.farmer.api.bookCity.BookDeatilByQrCodeApi;
import com.pelnevo.farmer.api.bookCity.LookShoppingCartApi;
import com.pelnevo.farmer.api.user.DeleteCollectApi;
import com.pelnevo.farmer.api.user.ShareWithFriendsApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.DBZManager;
import com.pelnevo.farmer.bean.DetailBookData;
import com.pelnevo.farmer.bean.PayBookOrderBean;
import com.pelnevo.farmer.event.RefreshBookCaseEvent;
import com.pelnevo.farmer.event.ShoppingCarEvent;
import com.pelnevo.farmer.fragment.bookCity.DetailBookFragment;
import com.pelnevo.farmer.fragment.bookCity.EvaluateFragment;
import com.pelnevo.farmer.fragment.bookCity.ResourceFragment;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.BookDownManager;
import com.pelnevo.farmer.utils.DBZManagerUtil;
import com.pelnevo.farmer.utils.DataCleanManager;
import com.pelnevo.farmer.utils.EpubUtils;
import com.pelnevo.farmer.utils.FileUtils;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;
import com.pelnevo.farmer.utils.WeChatUtils;
import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.zlibrary.core.network.ReadPercentObservable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the bottom buttons, the top bar icons and the three share-dialog
 * rows, all dispatched in onClick by view id. It also observes ReadPercentObservable so that
 * reading progress reported by the reader can be posted to the server.
 */
public class DetailBookActivity extends BaseActivity implements View.OnClickListener, Observer {

    /**
     * Book id from the intent extra "bookid"; in QR mode, initLayout overwrites it with the
     * server's book id. Collect, cart and bookshelf requests send this value, and
     * onShoppingCarEvent matches against it.
     */
    public String bookid;
    /**
     * A non-empty value switches the page into QR mode: the detail is fetched by QR code, the cart
     * button is disabled, and the price and order may use eBookTPrice.
     */
    public String qrcodeId;
    private ImageView mShareBtn;
    private ImageView mShoppingCarListBtn;
    private ImageView mCollectBtn;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DetailBookFragment detailBookFragment;
    private ResourceFragment resourceFragment;
    private EvaluateFragment evaluateFragment;
    private RelativeLayout addShoppingCarBtn, buyAndReadBtn, tryReadBtn, xilieBtn;
    private ImageView cartIv, moneyIv;
    private TextView cartTv, moneyTv;
    private DetailBookData detailBookData;
    private ImageView mBookCoverIv;
    private TextView mBookNameTv, mBookAuthorTv, mBookPriceTv;
    private RatingBar mBookRatingBar;
    private RelativeLayout paperRl;
    private LinearLayout mMaskLayout;
    private Dialog shareDialog;
    /**
     * Set to true by the trial button and to false by the buy/read button before any other step.
     * It gates reading records in update(), adds the "-" prefix to epub book ids in openBook and
     * selects whether a dbz position is restored and saved.
     */
    private boolean isTryRead = true;
    /**
     * Timer tasks run on the Timer's own thread and post their work here so that the dialog and
     * the views are touched on the main thread. onDestroy clears and nulls it.
     */
    private Handler mHandler = new Handler();
    /**
     * At most one of the two polling tasks is meant to run at a time; each is cancelled and nulled
     * together with mTimer whenever polling stops.
     */
    private TimerTask mTryReadTask;
    private TimerTask mRealReadTask;
    private Timer mTimer;
    /**
     * Download progress dialog built in initData; the polling tasks show it, update it and dismiss
     * it.
     */
    private MaterialDialog mDialog;
    private TextView cart_num;
    /**
     * Id of the running download, copied from the download record by the polling tasks. The "stop
     * download" button pauses FileDownloader with it, so it is only set once a poll has seen the
     * DOWN state.
     */
    private Integer downloadId;
    /**
     * 130x130 scaled copy of the cover, made when Glide delivers the bitmap in initLayout and used
     * as the WeChat share thumbnail; it stays null until the cover has loaded.
     */
    private Bitmap mThumBitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results from the dbz player are handled. openBook starts that player for a result
        // only in formal reading, so this branch stores the returned page and scene for the next
        // open.
        if (requestCode == DBPlayerTest.REQUEST_CODE) { // 读取页面
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String contentRootPath = data.getStringExtra("content_root_path");
                    // Missing indexes default to 0, the same start position openBook uses when
                    // nothing has been saved.
                    int currentPageIndex = data.getIntExtra("current_page_index", 0);
                    int currentSceneIndex = data.getIntExtra("current_scene_index", 0);

                    // The saved position is keyed by user id plus content root path, the same key
                    // openBook queries. It is inserted the first time and updated afterwards, so
                    // each user and book keeps one row.
                    DBZManager manager = DBZManagerUtil.getInstance().queryDBZManagerBy(UserUtils.getInstance().getUser().getUserId(), contentRootPath);
                    if (manager == null) {
                        manager = new DBZManager(UserUtils.getInstance().getUser().getUserId(), contentRootPath, currentPageIndex, currentSceneIndex);
                        DBZManagerUtil.getInstance().save(manager);
                    } else {
                        manager.setCurrentPageIndex(currentPageIndex);
                        manager.setCurrentSceneIndex(currentSceneIndex);
                        DBZManagerUtil.getInstance().update(manager);
                    }
                }
            }
        }

        // super is called after the position has been stored, so results still reach the base
        // class and any fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: views must be bound before listeners are set, and both must exist before
        // initData attaches the pager and starts the detail request whose callback fills those
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_book);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        initView();
        initListener();
        initData();
        // Both registrations are removed in onDestroy; without that, events and reading updates
        // would keep reaching a finished activity.
        EventBus.getDefault().register(this);
        ReadPercentObservable.getInstance().addObserver(this);
    }

    /**
     * Binds every view field. Only the back arrow gets its own listener here, which simply
     * finishes the activity.
     */
    private void initView() {
        mShareBtn = findViewById(R.id.share);
        mShoppingCarListBtn = findViewById(R.id.shopping);
        cart_num = findViewById(R.id.cart_num);
        mCollectBtn = findViewById(R.id.collect);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        addShoppingCarBtn = findViewById(R.id.rbOne);
        buyAndReadBtn = findViewById(R.id.rbTwo);
        tryReadBtn = findViewById(R.id.rbThree);
        xilieBtn = findViewById(R.id.rbFour);
        cartIv = findViewById(R.id.cartIv);
        cartTv = findViewById(R.id.cartTv);
        moneyIv = findViewById(R.id.moneyIv);
        moneyTv = findViewById(R.id.moneyTv);
        mBookCoverIv = findViewById(R.id.imageView);
        mBookNameTv = findViewById(R.id.bookName);
        mBookAuthorTv = findViewById(R.id.bookAuthorTv);
        mBookRatingBar = findViewById(R.id.bookStar);
        mBookPriceTv = findViewById(R.id.bookPrice);
        paperRl = findViewById(R.id.rl);
        mMaskLayout = findViewById(R.id.ll_mask);
        ImageView backIv = findViewById(R.id.backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Routes the top and bottom buttons to onClick. The paper-book row instead opens its URL with
     * ACTION_VIEW, which lets the system pick a browser or another handler.
     */
    private void initListener() {
        mShareBtn.setOnClickListener(this);
        mShoppingCarListBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        addShoppingCarBtn.setOnClickListener(this);
        buyAndReadBtn.setOnClickListener(this);
        tryReadBtn.setOnClickListener(this);
        xilieBtn.setOnClickListener(this);
        paperRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the detail has loaded and a paper-book URL exists; initLayout
                // also hides the row when that URL is empty.
                if (detailBookData != null && !TextUtils.isEmpty(detailBookData.getPaperBookUrl())) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(detailBookData.getPaperBookUrl());
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads the intent extras first because the request choice at the end depends on qrcodeId. It
     * then builds the pager, the share dialog and the download dialog before the detail request
     * goes out.
     */
    private void initData() {
        qrcodeId = getIntent().getStringExtra("qrcodeId");
        bookid = getIntent().getStringExtra("bookid");
        bindVpToTab();
        initShareDialog();
        // The dialog is not cancelable, so only its two buttons close it. The positive button
        // pauses the download and stops polling. The negative button only stops polling, which
        // leaves the download running in the background while the dialog stops reappearing.
        mDialog = new MaterialDialog.Builder(this)
                .contentGravity(GravityEnum.CENTER)
                .cancelable(false)
                .positiveText("停止下载")
                .negativeText("后台下载")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Pauses by the id captured during polling; this button only becomes
                        // reachable after a poll has shown the dialog.
                        FileDownloader.getImpl().pause(downloadId);
                        if (mTryReadTask != null) {
                            mTryReadTask.cancel();
                            mTryReadTask = null;
                        }
                        if (mRealReadTask != null) {
                            mRealReadTask.cancel();
                            mRealReadTask = null;
                        }
                        if (mTimer != null) {
                            // purge drops the cancelled tasks from the timer queue, and cancel
                            // ends the timer thread. A new Timer is created the next time polling
                            // starts.
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mTryReadTask != null) {
                            mTryReadTask.cancel();
                            mTryReadTask = null;
                        }
                        if (mRealReadTask != null) {
                            mRealReadTask.cancel();
                            mRealReadTask = null;
                        }
                        if (mTimer != null) {
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                })
                .progress(false, 100, true)
                .build();
        // An empty or absent QR id means the page was opened with a plain book id.
        if (TextUtils.isEmpty(qrcodeId)) {
            detailBook();
        } else {
            detailBookByQrcodeId(qrcodeId);
        }
    }


    @Override
    protected void onResume() {
        // The cart badge is refreshed on every resume, for example after returning from the cart
        // or order screen, but only when a user is logged in, because the cart request needs one.
        super.onResume();
        if (UserUtils.getInstance().getUser() != null) {
            myCart();
        }
    }

    /**
     * Runs on the main thread because it changes views. When a cart-deletion event lists this
     * book, the book goes back to the "not in cart" state so that it can be added again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCarEvent(ShoppingCarEvent event) {
        // The action is matched against the literal string sent by the poster, so both sides must
        // use the same text.
        if (event.getAction() != null && "删除购物车".equals(event.getAction())) {
            if (event.getBookIds() != null && event.getBookIds().contains(bookid)) {
                if (detailBookData != null) {
                    detailBookData.setShoppingCartowendType(0);
                    cartIv.setImageResource(R.mipmap.big_color_car);
                    cartTv.setTextColor(getResources().getColor(R.color.homeyes));
                    addShoppingCarBtn.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops polling before the handler is cleared so that no task can post again after the
        // activity is gone.
        if (mTryReadTask != null) {
            mTryReadTask.cancel();
            mTryReadTask = null;
        }
        if (mRealReadTask != null) {
            mRealReadTask.cancel();
            mRealReadTask = null;
        }
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            // A null token removes every pending runnable, including progress updates already
            // posted but not yet run.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        EventBus.getDefault().unregister(this);
        ReadPercentObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Called when the reader reports a reading percentage. It first deletes the decrypted
     * temporary file named by EpubUtils.decPath, if there is one. Then, only for formal reading,
     * it posts the book id, the user id, the progress and the elapsed hours since
     * EpubUtils.timeSecondStart.
     */
    @Override
    public void update(Observable o, Object arg) {
        //删除缓存文件
        String decPath = EpubUtils.decPath;
        if (!TextUtils.isEmpty(decPath) && FileUtils.checkFileIsExists(decPath)) {
            File file = new File(decPath);
            file.delete();
        }
        //允许添加阅读记录且类型为正式阅读
        if (!isTryRead && o instanceof ReadPercentObservable) {
            // The observable delivers the percentage as a Float, so arg is unboxed here.
            float persent = (float) arg;
            long endTime = System.currentTimeMillis();
            // Elapsed milliseconds since the reader recorded its start time. For example,
            // 5,400,000 ms / 1000 / 60 / 60 = 1.5 hours, and that value is then passed through
            // Utils.doubleToPoint5.
            double time = endTime - EpubUtils.timeSecondStart;
            String bookId = detailBookData.getBookId();
            String userId = "" + UserUtils.getInstance().getUser().getUserId();
            HashMap<String, Object> map = new HashMap<>();
            map.put("bookId", bookId);
            map.put("userId", userId);
            map.put("progress", String.valueOf(persent));
            map.put("readTime", Utils.doubleToPoint5(time * 1.0 / 1000 / 60 / 60));
            // The response is ignored; the record is fire-and-forget.
            ReadBookRecordApi addReadRecordApiApi = new ReadBookRecordApi(new HttpOnNextListener<String>() {
                @Override
                public void onNext(String result) {
                }
            }, this, map);
            HttpManager.getInstance().doHttpDeal(addReadRecordApiApi);
        }
    }

    /**
     * Tabs are, in order, the book detail, the resources and the evaluations. Their titles come
     * from DetailBookPagerAdapter through setupWithViewPager.
     */
    private void bindVpToTab() {
        List<Fragment> list = new ArrayList<>();
        detailBookFragment = new DetailBookFragment();
        resourceFragment = new ResourceFragment();
        evaluateFragment = new EvaluateFragment();
        list.add(detailBookFragment);
        list.add(resourceFragment);
        list.add(evaluateFragment);
        DetailBookPagerAdapter pagerAdapter = new DetailBookPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setList(list);
        viewPager.setAdapter(pagerAdapter);
        // A limit of size - 1 (here 2) keeps every page alive while swiping, so the fragment
        // instances that initLayout feeds are not torn down when the user moves between tabs.
        viewPager.setOffscreenPageLimit(list.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Builds the share sheet once and reuses it. Its three share rows go to onClick through this,
     * and only cancel is handled locally.
     */
    private void initShareDialog() {
        shareDialog = new Dialog(this, R.style.MyDialogStyles_Dark);
        shareDialog.setCancelable(true);
        shareDialog.setContentView(R.layout.dialog_collect_share);
        shareDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.findViewById(R.id.ll_friend).setOnClickListener(this);
        shareDialog.findViewById(R.id.ll_weixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ll_pengyouquan).setOnClickListener(this);
        // The window may be null; when present, the sheet is pinned to the bottom at full width
        // with a slide animation style.
        Window dialogWindow = shareDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.popwin_anim_style);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Applied once the detail response has been parsed by either request. A null result leaves the
     * loading mask in place; otherwise the mask is hidden and the collect and share icons appear.
     */
    private void initLayout(final DetailBookData detailBookData) {
        if (detailBookData != null) {
            mMaskLayout.setVisibility(View.GONE);
            mCollectBtn.setVisibility(View.VISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);
            mBookNameTv.setText(detailBookData.getBookName());
            mBookAuthorTv.setText(detailBookData.getAuthor());
            mBookRatingBar.setRating((float) detailBookData.getScore());
            // The paper-book row is shown only when a URL exists, which matches the guard in its
            // click listener.
            if (TextUtils.isEmpty(detailBookData.getPaperBookUrl())) {
                paperRl.setVisibility(View.GONE);
            } else {
                paperRl.setVisibility(View.VISIBLE);
            }
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.no_book)
                    .error(R.mipmap.no_book);
             // Loads the cover as a Bitmap rather than straight into the view, so that the same
             // image can also be scaled to 130x130 for the WeChat thumbnail. The no_book image
             // covers loading and failure.
             Glide.with(this).asBitmap().load(detailBookData.getIconUrl()).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mThumBitmap = Bitmap.createScaledBitmap(resource, 130, 130, true);
                    mBookCoverIv.setImageBitmap(resource);
                }
            });
            // collectionType 0 means not collected. onClick sends the opposite value, and
            // setCollect flips the flag after the server replies.
            if (detailBookData.getCollectionType() == 0) {
                mCollectBtn.setImageResource(R.mipmap.uncollect_normal);
            } else {
                mCollectBtn.setImageResource(R.mipmap.uncollect);
            }
            // owendType 0 means not yet owned. The same flag decides whether the buy/read button
            // opens an order or starts reading.
            if (detailBookData.getOwendType() == 0) {
                moneyIv.setImageResource(R.mipmap.money_detail);
                moneyTv.setText("立即购买");
            } else {
                moneyIv.setImageResource(R.mipmap.read_now);
                moneyTv.setText("立即阅读");
            }
            // Normal mode: the cart button is enabled only when the book is neither owned nor
            // already in the cart. For example, owendType 0 with shoppingCartowendType 1 leaves it
            // disabled.
            if (TextUtils.isEmpty(qrcodeId)) {
                mBookPriceTv.setText(TwoPoint.double2Point(detailBookData.getPrice()));
                if (detailBookData.getOwendType() == 0) {
                    if (detailBookData.getShoppingCartowendType() == 0) {
                        cartIv.setImageResource(R.mipmap.big_color_car);
                        cartTv.setTextColor(getResources().getColor(R.color.homeyes));
                        addShoppingCarBtn.setEnabled(true);
                    } else {
                        cartIv.setImageResource(R.mipmap.buycar);
                        cartTv.setTextColor(getResources().getColor(R.color.textColorDisable));
                        addShoppingCarBtn.setEnabled(false);
                    }
                } else {
                    cartIv.setImageResource(R.mipmap.buycar);
                    cartTv.setTextColor(getResources().getColor(R.color.textColorDisable));
                    addShoppingCarBtn.setEnabled(false);
                }
            } else {
                // QR mode: when is_used is 0, the raw eBookTPrice string is shown as it stands;
                // otherwise the formatted normal price is used. The cart is always disabled here,
                // and onClick ignores the cart button in QR mode as well.
                if (detailBookData.getIs_used() == 0) {
                    mBookPriceTv.setText(detailBookData.geteBookTPrice());
                } else {
                    mBookPriceTv.setText(TwoPoint.double2Point(detailBookData.getPrice()));
                }
                cartIv.setImageResource(R.mipmap.buycar);
                cartTv.setTextColor(getResources().getColor(R.color.textColorDisable));
                addShoppingCarBtn.setEnabled(false);
                // Adopts the server's book id so that later collect and bookshelf requests, which
                // send the bookid field, refer to this book.
                bookid = detailBookData.getBookId();
            }
            // Pushes the same data into the three tab fragments created in bindVpToTab.
            if (detailBookFragment != null) {
                detailBookFragment.setDetailBookData(detailBookData);
            }
            if (resourceFragment != null) {
                resourceFragment.setBookId(detailBookData.getBookId());
                resourceFragment.setMp3Cover(detailBookData.getIconUrl());
            }
            if (evaluateFragment != null) {
                evaluateFragment.setRealListAndBookId(detailBookData.getScores(), detailBookData.getBookId());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Button ids from the page and from the share sheet all land here.
        switch (view.getId()) {
            case R.id.rbThree: //试读
                // Set before anything else so that openBook and later update() calls treat this
                // session as a trial.
                isTryRead = true;
                if (detailBookData != null) {
                    final String bookId = detailBookData.getBookId();
                    final String bookName = detailBookData.getBookName();
                    final String downloadUrl = detailBookData.getAcademicProbationUrl();
                    final String format = detailBookData.getEBookFormat();
                    // Trial reading works without login; the user id "0" then keys the download
                    // record.
                    String userId = UserUtils.getInstance().getUser() == null ? "0" : "" + UserUtils.getInstance().getUser().getUserId();
                    // The local download record is keyed by user, book name and resource type, so
                    // the trial copy and the formal copy are tracked separately.
                    BookDownModel model = BookDownManager.getBookDownDB(userId, bookName, "试读资源");
                    // A missing record or the START, STOP, PAUSE and ERROR states all hand off to
                    // BookDownManager.downLoad with the same arguments.
                    if (model == null || model.getState() == DownState.START) {
                        BookDownManager.downLoad(this, model, bookId, bookName, "试读资源", downloadUrl, format);
                    } else if (model.getState() == DownState.STOP || model.getState() == DownState.PAUSE) {
                        BookDownManager.downLoad(this, model, bookId, bookName, "试读资源", downloadUrl, format);
                    } else if (model.getState() == DownState.ERROR) {
                        BookDownManager.downLoad(this, model, bookId, bookName, "试读资源", downloadUrl, format);
                    } else if (model.getState() == DownState.FINISH) {
                        // Finished pdf and epub files are opened through their ".enc" copy; for
                        // example, "/x/a.epub" is opened as "/x/a.epub.enc". If that copy is gone,
                        // the record is marked ERROR and downloaded again.
                        if (model.getBookPath().endsWith(".pdf") || model.getBookPath().endsWith(".epub")) {
                            final String encBookPath = model.getBookPath() + ".enc";
                            if (FileUtils.checkFileIsExists(encBookPath)) {
                                openBook(encBookPath, model.getBookId(), model.getBookPath(), model.getBookType());
                            } else {
                                model.setState(DownState.ERROR);
                                BookDownManager.downLoad(this, model, bookId, bookName, "试读资源", downloadUrl, format);
                            }
                        } else if (model.getBookPath().endsWith(".dbz")) {
                            if (FileUtils.checkFileIsExists(model.getBookPath())) {
                                openBook(model.getBookPath(), model.getBookId(), model.getBookPath(), model.getBookType());
                            } else {
                                model.setState(DownState.ERROR);
                                BookDownManager.downLoad(this, model, bookId, bookName, "试读资源", downloadUrl, format);
                            }
                        }
                    } else if (model.getState() == DownState.DOWN) {
                        // Cancels any earlier timer so that only one poller updates the shared
                        // dialog.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        mTimer = new Timer();
                        mTryReadTask = new TryReadProgressTask();
                        mTimer.schedule(mTryReadTask, 100, 500);
                    }
                    // Whatever the download state, the trial book is recorded in the local trial
                    // list; duplicates are skipped inside addTryBookSelf.
                    addTryBookSelf(detailBookData.getBookId(), detailBookData.getBookName(), detailBookData.getIconUrl(), detailBookData.getEBookFormat(), detailBookData.getAcademicProbationUrl(), detailBookData.getLocationUrl(),
                            detailBookData.getScore(),
                            detailBookData.getAuthor(),
                            detailBookData.getPrice());
                }
                break;
            case R.id.rbTwo: //正式阅读或立即购买
                // Cleared even if the login check below fails, so a later update() treats reading
                // as formal.
                isTryRead = false;
                if (isUserLoging()) {
                    if (detailBookData != null) {
                        // Not owned: a single-item order is built and the order screen is opened.
                        // Owned: the same download/open flow as the trial runs, but with the
                        // formal URL and the "正式资源" record.
                        if (detailBookData.getOwendType() == 0) {
                            List<PayBookOrderBean> orderList = new ArrayList<>();
                            if (TextUtils.isEmpty(qrcodeId)) {
                                // getBookId must parse as an int here, since the order item
                                // carries a numeric id.
                                orderList.add(new PayBookOrderBean(detailBookData.getFullminusType(), detailBookData.getPrice(), Integer.parseInt(detailBookData.getBookId())));
                            } else {
                                if (detailBookData.getIs_used() == 0) {
                                    // QR mode with is_used 0 charges the eBookTPrice string parsed
                                    // as a Double; the other cases charge the normal price.
                                    orderList.add(new PayBookOrderBean(detailBookData.getFullminusType(), Double.valueOf(detailBookData.geteBookTPrice()), Integer.parseInt(detailBookData.getBookId())));
                                } else {
                                    orderList.add(new PayBookOrderBean(detailBookData.getFullminusType(), detailBookData.getPrice(), Integer.parseInt(detailBookData.getBookId())));
                                }
                            }
                            Intent intentOrder = new Intent(this, OrderDetailActivity.class);
                            intentOrder.putExtra("books", (Serializable) orderList);
                            // The QR id travels to the order only in the same case that chose
                            // eBookTPrice, so the order screen can tie that price to the code.
                            if (!TextUtils.isEmpty(qrcodeId)) {
                                if (detailBookData.getIs_used() == 0) {
                                    intentOrder.putExtra("qrcodeId", qrcodeId);
                                }
                            }
                            startActivity(intentOrder);
                        } else {
                            final String bookId = detailBookData.getBookId();
                            final String bookName = detailBookData.getBookName();
                            final String downloadUrl = detailBookData.getLocationUrl();
                            final String format = detailBookData.getEBookFormat();
                            String userId = UserUtils.getInstance().getUser() == null ? "0" : "" + UserUtils.getInstance().getUser().getUserId();
                            BookDownModel model = BookDownManager.getBookDownDB(userId, bookName, "正式资源");
                            if (model == null || model.getState() == DownState.START) {
                                BookDownManager.downLoad(this, model, bookId, bookName, "正式资源", downloadUrl, format);
                            } else if (model.getState() == DownState.STOP || model.getState() == DownState.PAUSE) {
                                BookDownManager.downLoad(this, model, bookId, bookName, "正式资源", downloadUrl, format);
                            } else if (model.getState() == DownState.ERROR) {
                                BookDownManager.downLoad(this, model, bookId, bookName, "正式资源", downloadUrl, format);
                            } else if (model.getState() == DownState.FINISH) {
                                if (model.getBookPath().endsWith(".pdf") || model.getBookPath().endsWith(".epub")) {
                                    final String encBookPath = model.getBookPath() + ".enc";
                                    if (FileUtils.checkFileIsExists(encBookPath)) {
                                        openBook(encBookPath, model.getBookId(), model.getBookPath(), model.getBookType());
                                    } else {
                                        model.setState(DownState.ERROR);
                                        BookDownManager.downLoad(this, model, bookId, bookName, "正式资源", downloadUrl, format);
                                    }
                                } else if (model.getBookPath().endsWith(".dbz")) {
                                    if (FileUtils.checkFileIsExists(model.getBookPath())) {
                                        openBook(model.getBookPath(), model.getBookId(), model.getBookPath(), model.getBookType());
                                    } else {
                                        model.setState(DownState.ERROR);
                                        BookDownManager.downLoad(this, model, bookId, bookName, "正式资源", downloadUrl, format);
                                    }
                                }
                            } else if (model.getState() == DownState.DOWN) {
                                // Same restart rule as the trial branch, but with the
                                // formal-resource poller.
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                mTimer = new Timer();
                                mRealReadTask = new RealReadProgressTask();
                                mTimer.schedule(mRealReadTask, 100, 500);
                            }
                            // Every owned-book read attempt also asks the server to put the book
                            // on the user's shelf.
                            addBookSelf();
                        }
                    }
                }
                break;
            case R.id.rbOne: //加入购物车
                // Adding to the cart only works in normal mode, for a logged-in user, while the
                // book is not yet in the cart.
                if (TextUtils.isEmpty(qrcodeId)) {
                    if (isUserLoging()) {
                        if (detailBookData != null) {
                            if (detailBookData.getShoppingCartowendType() == 0) {
                                addCart();
                            }
                        }
                    }
                }
                break;
            case R.id.rbFour: //系列
                if (detailBookData != null) {
                    // Opens the series screen for this book's series id.
                    Intent intent = new Intent(this, SeriesMonthActivity.class);
                    intent.putExtra("seriesId", detailBookData.getSerialId());
                    startActivity(intent);
                }
                break;
            case R.id.collect: //收藏
                if (isUserLoging()) {
                    if (detailBookData != null) {
                        // Sends "1" to collect when the book is not collected and "0" otherwise;
                        // the icon changes only after the request succeeds.
                        if (detailBookData.getCollectionType() == 0) {
                            setCollect("1");
                        } else {
                            setCollect("0");
                        }
                    }
                }
                break;
            case R.id.share: //分享
                shareDialog.show();
                break;
            case R.id.shopping: //查看购物车
                if (isUserLoging()) {
                    startActivity(new Intent(this, ShoppingCarActivity.class));
                }
                break;
            case R.id.ll_friend: //与好友分享
                // Closes the share sheet before opening the in-app share dialog, so the two are
                // not stacked.
                shareDialog.dismiss();
                showDialogg(detailBookData);
                break;
            case R.id.ll_pengyouquan: //分享微信朋友圈
                // Any exception while building or sending the WeChat request is printed, and the
                // sheet still closes.
                try {
                    shareToWeiXin("pengyouquan", detailBookData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareDialog.dismiss();
                break;
            case R.id.ll_weixin://分享微信好友
                try {
                    shareToWeiXin("weixin", detailBookData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareDialog.dismiss();
                break;
        }
    }

    /**
     * Besides returning the login state, it shows a toast and opens the login screen when no user
     * is present, so callers only need to stop on false.
     */
    private boolean isUserLoging() {
        if (UserUtils.getInstance().getUser() == null) {
            ToastUtils.show(R.string.go_to_land);
            startActivity(new Intent(this, UserLoadActivity.class));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 图书详情
     */
    public void detailBook() {
        // The detail endpoint answers with a JSON array; only its first element is parsed. The
        // callback stores the result in detailBookData before initLayout uses it, because the
        // click handlers read that field.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookid);
        BookDeatilApi homeBooksApi = new BookDeatilApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                JsonArray bookArray = new Gson().fromJson(result, JsonArray.class);
                JsonElement bookJson = bookArray.get(0);
                detailBookData = new Gson().fromJson(bookJson, DetailBookData.class);
                initLayout(detailBookData);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(homeBooksApi);
    }

    /**
     * 图书二维码详情
     */
    public void detailBookByQrcodeId(String qrcodeId) {
        // Same parsing as detailBook; only the request key differs, and initLayout then adopts the
        // book id from the response.
        HashMap<String, Object> map = new HashMap<>();
        map.put("qrcodeId", qrcodeId);
        BookDeatilByQrCodeApi homeBooksApi = new BookDeatilByQrCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                JsonArray bookArray = new Gson().fromJson(result, JsonArray.class);
                JsonElement bookJson = bookArray.get(0);
                detailBookData = new Gson().fromJson(bookJson, DetailBookData.class);
                initLayout(detailBookData);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(homeBooksApi);
    }

    /**
     * 收藏或取消收藏
     *
     * @param type "1" 收藏，"0" 取消收藏
     */
    public void setCollect(final String type) {
        // Uses the bookid field, which in QR mode holds the server id set by initLayout. The local
        // flag and icon change only in onNext, so a failed request leaves them as they were.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookid);
        map.put("type", type);
        DeleteCollectApi collectApi = new DeleteCollectApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                if ("1".equals(type)) {
                    ToastUtils.show("收藏成功");
                    mCollectBtn.setImageResource(R.mipmap.uncollect);
                    detailBookData.setCollectionType(1);
                } else {
                    ToastUtils.show("取消收藏");
                    mCollectBtn.setImageResource(R.mipmap.uncollect_normal);
                    detailBookData.setCollectionType(0);
                }
            }
        }, this, map);
        collectApi.setShowProgress(true);
        collectApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(collectApi);
    }

    /**
     * 加入购物车
     */
    public void addCart() {
        // The price is sent as the string form of the double; for example, 12.5 becomes "12.5". On
        // success, the book is marked as in the cart, the button is disabled and the badge is
        // refreshed.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookid);
        map.put("price", detailBookData.getPrice() + "");
        map.put("id", "");
        map.put("type", "1");
        AddShoppingCarApi addShoppingApi = new AddShoppingCarApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                detailBookData.setShoppingCartowendType(1);
                cartIv.setImageResource(R.mipmap.buycar);
                cartTv.setTextColor(getResources().getColor(R.color.textColorDisable));
                addShoppingCarBtn.setEnabled(false);
                myCart();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(addShoppingApi);
    }

    /**
     * 查看购物车
     */
    public void myCart() {
        // Sends no parameters. The badge shows the number of entries in the returned array, for
        // example "3" for three items, and is hidden when the array is empty.
        LookShoppingCartApi addShoppingApi = new LookShoppingCartApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                JsonArray array = new Gson().fromJson(result, JsonArray.class);
                if (array.size() > 0) {
                    cart_num.setVisibility(View.VISIBLE);
                    cart_num.setText(array.size() + "");
                } else {
                    cart_num.setVisibility(View.GONE);
                }
            }
        }, this, null);
        HttpManager.getInstance().doHttpDeal(addShoppingApi);
    }

    /**
     * 与好友分享
     */
    public void showDialogg(final DetailBookData data) {
        // Returns before the detail has loaded. The dialog is not cancelable, so only cancel, or a
        // successful send, closes it.
        if (null == data) {
            return;
        }
        final Dialog shareFriendDlg = new Dialog(this, R.style.MyDialogStyles_Dark);
        shareFriendDlg.setCancelable(false);
        shareFriendDlg.setContentView(R.layout.dialog_share_content);
        final EditText et_content = shareFriendDlg.findViewById(R.id.et_content);
        final ImageView coverIv = shareFriendDlg.findViewById(R.id.iv_corver);
        final TextView nameTv = shareFriendDlg.findViewById(R.id.tv_name);
        final TextView authorTv = shareFriendDlg.findViewById(R.id.tv_author);
        final TextView priceTv = shareFriendDlg.findViewById(R.id.tv_price);
        final RatingBar ratingBar = shareFriendDlg.findViewById(R.id.ratingBar);
        final TextView tv_limit = shareFriendDlg.findViewById(R.id.tv_limit);
        GlideUtils.loadBookPic(this, data.getIconUrl(), coverIv);
        nameTv.setText(data.getBookName());
        authorTv.setText(data.getAuthor());
        priceTv.setText(TwoPoint.double2Point(data.getPrice()));
        ratingBar.setRating((float) data.getScore());
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = et_content.getText().toString();
                tv_limit.setText(str.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        shareFriendDlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFriendDlg.dismiss();
            }
        });
        shareFriendDlg.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed, and blank text is rejected with a toast. The
                // dialog stays open until friendCircle's request succeeds.
                String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("内容不能为空");
                    return;
                }
                friendCircle(shareFriendDlg, data.getBookId(), content);
            }
        });
        Window window = shareFriendDlg.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        shareFriendDlg.show();

    }

    /**
     * 朋友圈分享
     *
     * @param dialog  分享成功后关闭的对话框
     * @param bookid  图书id
     * @param content 分享内容
     */
    public void friendCircle(final Dialog dialog, String bookid, String content) {
        // The user's text is sent as shareTitle. The dialog is dismissed only in onNext, so on
        // failure it stays open with the text intact.
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookid);
        map.put("shareTitle", content);
        ShareWithFriendsApi shareWithFriends = new ShareWithFriendsApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                ToastUtils.show("分享成功！");
                dialog.dismiss();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(shareWithFriends);
    }

    /**
     * 分享到微信
     *
     * @param type "weixin" 分享给好友，其他分享到朋友圈
     * @param data 图书数据
     */
    private void shareToWeiXin(String type, DetailBookData data) {
        // Returns silently without data or without a WeChat API instance, and with a toast when
        // there is no share URL or the client is not installed.
        if (data == null) {
            return;
        }

        if (TextUtils.isEmpty(data.getShareUrl())) {
            ToastUtils.show("没有分享链接");
            return;
        }

        if (WeChatUtils.getApi(this) == null) {
            return;
        }
        if (!WeChatUtils.getApi(this).isWXAppInstalled()) {
            ToastUtils.show("您还未安装微信客户端");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = data.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = data.getBookName();
        // The thumbnail comes from the scaled cover made in initLayout, so it depends on the cover
        // having loaded.
        msg.thumbData = WeChatUtils.bmpToByteArray(mThumBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // Only "weixin" sends to a chat; any other type value goes to the timeline.
        if (type.equals("weixin")) {//微信
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {//朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Appending the current millisecond time gives each request its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        WeChatUtils.getApi(this).sendReq(req);
    }

    /**
     * 添加到书架
     */
    public void addBookSelf() {
        // Adds the book to the server bookshelf with empty group fields and type "1"; the reply is
        // ignored.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookid);//图书id
        map.put("groupId", "");//分组id
        map.put("groupName", "");//分组名字
        map.put("type", "1");
        MakeBookCaseApi makeBookCaseApi = new MakeBookCaseApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {

            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(makeBookCaseApi);
    }

    /**
     * Keeps a local trial-book list as JSON in SharedPreferences under "sp_try", separate from the
     * server shelf. A book is appended only if its id is not already present, and only then is the
     * list saved and the bookcase told to refresh.
     */
    private void addTryBookSelf(String bookId, String bookName, String iconUrl, String format, String tryUrl, String formalUrl, double score, String author, double price) {
        BookBean bookBean = new BookBean();
        bookBean.setBookId(bookId);
        bookBean.setBookName(bookName);
        bookBean.setIconUrl(iconUrl);
        bookBean.seteBookFormat(format);
        bookBean.setAcademicProbationUrl(tryUrl);
        bookBean.setLocationUrl(formalUrl);
        bookBean.setScore(score);
        bookBean.setAuthor(author);
        bookBean.setPrice(price);

        String jsonString = SPUtils.getString(this, "sp_try");
        List<BookBean> bookList = null;
        // Unparseable stored JSON is printed and treated as an empty list, which the next append
        // then overwrites.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                bookList = new Gson().fromJson(jsonString, new TypeToken<List<BookBean>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (bookList == null) {
            bookList = new ArrayList<>();
        }
        boolean isAdd = false;
        // Duplicate check by book id; for example, a stored list holding id "7" and a new id "7"
        // leaves storage untouched and posts no event.
        for (BookBean bean : bookList) {
            if (bookBean.getBookId().equals(bean.getBookId())) {
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            bookList.add(bookBean);
            SPUtils.putString(this, "sp_try", new Gson().toJson(bookList));
            EventBus.getDefault().post(new RefreshBookCaseEvent());
        }
    }

    /**
     * 阅读书籍
     *
     * @param bookPath 要打开的文件路径
     */
    private void openBook(String bookPath, String bookId, String path, String type) {
        // bookPath is the file actually opened, possibly ending in ".enc", while path is the
        // downloaded file whose extension picks the reader; checking bookPath would miss a
        // "book.pdf.enc" file.
        if (path.endsWith(".pdf")) {
            Intent intent = new Intent(this, ReaderPdfViewActivity.class);
            intent.putExtra("pdfPath", bookPath);
            intent.putExtra("bookType", type);
            startActivity(intent);
        } else if (path.endsWith(".epub")) {
            // A logged-out user is passed as "0". Trial reading prefixes the book id with "-", so
            // "42" becomes "-42", which keeps trial state apart from the formal copy.
            EpubUtils.openBook(this, bookPath, UserUtils.getInstance().getUser() == null ? "0" : UserUtils.getInstance().getUser().getUserId() + "", isTryRead ? "-" + bookId : bookId, type);
        } else if (path.endsWith(".dbz")) {
            Intent intent = new Intent(this, DBPlayerTest.class);
            intent.putExtra("content_root_path", bookPath);
            // Trial dbz reading starts fresh and returns nothing. Formal reading restores the
            // saved page and scene (0 and 0 if none) and waits for a result so that
            // onActivityResult can store the new position.
            if (isTryRead) {
                startActivity(intent);
            } else {
                int currentPageIndex = 0;
                int currentSceneIndex = 0;
                DBZManager manager = DBZManagerUtil.getInstance().queryDBZManagerBy(UserUtils.getInstance().getUser().getUserId(), bookPath);
                if (manager != null) {
                    currentPageIndex = manager.getCurrentPageIndex();
                    currentSceneIndex = manager.getCurrentSceneIndex();
                }

                intent.putExtra("current_page_index", currentPageIndex);
                intent.putExtra("current_scene_index", currentSceneIndex);

                startActivityForResult(intent, DBPlayerTest.REQUEST_CODE); // 返回时在 onActivityResult 中保存阅读位置
            }
        }
    }

    /**
     * Runs on the Timer thread and hands each tick to the main thread. Every tick re-reads the
     * trial download record. While it is DOWN, the tick shows the dialog, sets the maximum to the
     * total bytes and the progress to the bytes done, and captures the download id for pausing.
     * Any other state dismisses the dialog and stops this task and the timer.
     */
    private class TryReadProgressTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String bookName = detailBookData.getBookName();
                    String userId = UserUtils.getInstance().getUser() == null ? "0" : UserUtils.getInstance().getUser().getUserId() + "";
                    BookDownModel model = BookDownManager.getBookDownDB(userId, bookName, "试读资源");
                    if (model.getState() == DownState.DOWN) {
                        if (mDialog != null && !mDialog.isShowing()) {
                            mDialog.show();
                        }
                        // Byte counts are cast to int for the dialog, so progress and maximum stay
                        // on the same scale.
                        long progress = model.getStartBytes();
                        long total = model.getTotalBytes();
                        downloadId = model.getDownloadId().intValue();
                        mDialog.setMaxProgress((int) total);
                        mDialog.setProgress((int) progress);
                        String bookType = model.getBookType();
                        String text = "";
                        // The label depends on the record's stored resource type; an unknown type
                        // yields no label.
                        if ("正式资源".equals(bookType)) {
                            text = "(原本)";
                        } else if ("试读资源".equals(bookType)) {
                            text = "(试读本)";
                        } else if ("配套资源".equals(bookType)) {
                            text = "(配套资源)";
                        }
                        // The total size is formatted by DataCleanManager.getFormatSize for
                        // display in the dialog message.
                        mDialog.setContent("您即将下载《" + bookName + "》" + text + ",文件大小" + DataCleanManager.getFormatSize(total));

                    } else {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // Self-stopping: once the download leaves DOWN, polling ends without any
                        // button press.
                        if (mTryReadTask != null) {
                            mTryReadTask.cancel();
                            mTryReadTask = null;
                        }
                        if (mTimer != null) {
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Same polling as TryReadProgressTask, but over the "正式资源" record, and it clears mRealReadTask
     * when the download leaves DOWN.
     */
    private class RealReadProgressTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String bookName = detailBookData.getBookName();
                    String userId = UserUtils.getInstance().getUser() == null ? "0" : UserUtils.getInstance().getUser().getUserId() + "";
                    // Keyed the same way as the formal branch in onClick, so it follows the
                    // download that branch started.
                    BookDownModel model = BookDownManager.getBookDownDB(userId, bookName, "正式资源");
                    if (model.getState() == DownState.DOWN) {
                        if (mDialog != null && !mDialog.isShowing()) {
                            mDialog.show();
                        }
                        long progress = model.getStartBytes();
                        long total = model.getTotalBytes();
                        downloadId = model.getDownloadId().intValue();
                        mDialog.setMaxProgress((int) total);
                        mDialog.setProgress((int) progress);
                        String bookType = model.getBookType();
                        String text = "";
                        if ("正式资源".equals(bookType)) {
                            text = "(原本)";
                        } else if ("试读资源".equals(bookType)) {
                            text = "(试读本)";
                        } else if ("配套资源".equals(bookType)) {
                            text = "(配套资源)";
                        }
                        mDialog.setContent("您即将下载《" + bookName + "》" + text + ",文件大小" + DataCleanManager.getFormatSize(total));
                    } else {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // Stops itself and the timer once the formal download is no longer
                        // running.
                        if (mRealReadTask != null) {
                            mRealReadTask.cancel();
                            mRealReadTask = null;
                        }
                        if (mTimer != null) {
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });
        }
    }
}
