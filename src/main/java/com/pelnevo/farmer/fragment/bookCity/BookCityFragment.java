/*
 * A book store home screen: one request loads the page content and fills a banner carousel, book
 * lists, up to three series, two topic images, education news and a ranking grid. onCreateView
 * binds the views, then calls initBanner, initListener and initData in that order; initData starts
 * the first load and registers for city events, and onDestroyView unregisters. The loaded lists
 * (adList, seriesList, thematicList, menuList) are kept in fields so that later taps can read the
 * seqid, name or parent id of the entry behind the tapped view. Taps open other screens with
 * intent extras. Scanning a QR code goes out through startActivityForResult and comes back in
 * onActivityResult, which reads a book id from the scanned text.
 */
package com.pelnevo.farmer.fragment.bookCity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.WebViewActivity;
import com.pelnevo.farmer.activity.bookCity.ChineseBookActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.EducationMoreListActivity;
import com.pelnevo.farmer.activity.bookCity.ShoppingCarActivity;
import com.pelnevo.farmer.activity.bookCity.SpecialActivity;
import com.pelnevo.farmer.adapter.bookCity.BookRankAdapter;
import com.pelnevo.farmer.adapter.bookCity.BookRecommendAdapter;
import com.pelnevo.farmer.adapter.bookCity.EducationAdapter;
import com.pelnevo.farmer.adapter.bookCity.SeriesAdapter;
import com.pelnevo.farmer.api.bookCity.BookCityInfoApi;
import com.pelnevo.farmer.api.bookCity.LookShoppingCartApi;
import com.pelnevo.farmer.bean.AdvertisementBean;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.EducationBean;
import com.pelnevo.farmer.bean.MenuBean;
import com.pelnevo.farmer.bean.SeriesBean;
import com.pelnevo.farmer.bean.ThematicBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.customview.StatusBarHeightView;
import com.pelnevo.farmer.event.GPSEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.PermissionUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click, touch, scroll and refresh listener, so a single onClick handles
 * every tappable view and tells them apart by view id.
 */
public class BookCityFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, NestedScrollView.OnScrollChangeListener, OnRefreshListener {

    private SmartRefreshLayout mSmartView;
    private NestedScrollView mScrollView;
    private StatusBarHeightView mTopBar;

    private TextView mSearchHintTv;                     //搜索提示文字
    private EditText mSearchEt;                         //编辑搜索内容
    private LinearLayout mSearchMaskLayout;             //搜索布局

    //四宫格相关控件
    private LinearLayout mTab1Layout;
    private LinearLayout mTab2Layout;
    private LinearLayout mTab3Layout;
    private LinearLayout mTab4Layout;
    private TextView mTab1Tv;
    private TextView mTab2Tv;
    private TextView mTab3Tv;

    private Banner mBanner;                             //广告banner
    /**
     * Request code used both when the scanner is started and when its result is checked in
     * onActivityResult, so the two values always match.
     */
    public static final int REQUEST_CODE_SCAN = 996;
    /**
     * Stays null until the first successful load. The banner click handler reads this list by the
     * tapped position to get the page title and URL.
     */
    private List<AdvertisementBean> adList;                //广告列表数据

    private RecyclerView recommendRecycler;                 //推荐列表
    private RecyclerView newBookRecycler;                   //新书上架列表
    private ImageView series_1_icon;                        //丛书icon 1
    private ImageView series_2_icon;                        //丛书icon 2
    private ImageView series_3_icon;                        //丛书icon 3
    private RecyclerView seriesRecycler_1;                  //丛书列表 1
    private RecyclerView seriesRecycler_2;                  //丛书列表 2
    private RecyclerView seriesRecycler_3;                  //丛书列表 3

    private RelativeLayout series_2_Layouyt;                //丛书布局 2
    private RelativeLayout series_3_Layouyt;                //丛书布局 3

    /**
     * Public static, so it is shared by every instance and can be read from other classes. Each
     * successful load replaces it, and it becomes null if the response lacks the "SeriesClassif"
     * key.
     */
    public static List<MenuBean.ClassArrayBeanX> menuList;         //菜单数据
    private LinearLayout menuLayout;                        //menu布局

    /**
     * At most the first three entries are shown, and the series click handlers read indexes 0 to 2
     * only after checking the list size.
     */
    private List<SeriesBean> seriesList;                    //丛书列表数据

    private ImageView specialOne;                           //专题 1
    private ImageView specialTwo;                           //专题 2

    /**
     * Only entries 0 and 1 are used, one for each of the two topic images.
     */
    private List<ThematicBean> thematicList;                //专题数据列表

    private RecyclerView eduRecycler;                       //教育动态列表
    private TextView eduMoreBtn;                            //教育动态更多按钮

    private RecyclerView rankRecycler;                      //榜单推荐列表

    private ImageView saoYiSaoIv;                           //扫一扫图标
    private ImageView imgShoppingCar;                       //购物车图标
    /**
     * Shows the number of entries returned by the cart request. It is hidden when the cart is
     * empty or no user is logged in.
     */
    private TextView cart_num;                           //购物车数量

    private boolean isTinting;

    private TextView addressTv;                          //定位地址
    private TextView detailAddress;                      //详细地址

    /**
     * Built once per view in onCreateView and shown below addressTv whenever the address text is
     * tapped.
     */
    private PopupWindow popupWindow;                        //弹窗

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                LogUtils.printDebugLog("扫描结果:" + content);

                if (!TextUtils.isEmpty(content)) {
                    // The contains check ensures that indexOf never returns -1 below, so the
                    // substring start is always just past the marker.
                    if (content.contains("seqid=")) {
                        int index = content.indexOf("seqid=");

                        // Any exception from cutting the text or starting the activity is only
                        // printed, so a bad code never crashes the screen.
                        try {
                            String seqId = content.substring(index + 6);
                            if (!TextUtils.isEmpty(seqId)) {
                                LogUtils.printDebugLog("seqId=" + seqId);

                                Intent intent = new Intent(getActivity(), DetailBookActivity.class);
                                intent.putExtra("qrcodeId", seqId);
                                getActivity().startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_book_city, container, false);

        mSmartView = (SmartRefreshLayout) view.findViewById(R.id.smartView);
        mScrollView = (NestedScrollView) view.findViewById(R.id.scrollView);

        mTopBar = (StatusBarHeightView) view.findViewById(R.id.topbar);
        mSearchHintTv = (TextView) view.findViewById(R.id.tv_search);
        mSearchEt = (EditText) view.findViewById(R.id.et_search);
        mSearchMaskLayout = (LinearLayout) view.findViewById(R.id.searchMaskView);

        mTab1Layout = (LinearLayout) view.findViewById(R.id.ll_tab_1);
        mTab2Layout = (LinearLayout) view.findViewById(R.id.ll_tab_2);
        mTab3Layout = (LinearLayout) view.findViewById(R.id.ll_tab_3);
        mTab4Layout = (LinearLayout) view.findViewById(R.id.ll_tab_4);
        mTab1Tv = (TextView) view.findViewById(R.id.tv_tab_1);
        mTab2Tv = (TextView) view.findViewById(R.id.tv_tab_2);
        mTab3Tv = (TextView) view.findViewById(R.id.tv_tab_3);

        // The popup content is inflated with no parent, because the PopupWindow becomes its
        // container.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_address, null);
        detailAddress = (TextView) contentView.findViewById(R.id.detailAddress);

        // The last argument makes the popup focusable. Together with outside-touchable and a
        // non-null background drawable, this lets a touch outside the popup dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        addressTv = (TextView) view.findViewById(R.id.addressTv);

        mBanner = (Banner) view.findViewById(R.id.banner);
        recommendRecycler = (RecyclerView) view.findViewById(R.id.rv_recommend);
        newBookRecycler = (RecyclerView) view.findViewById(R.id.rv_upper_shelf);

        series_1_icon = (ImageView) view.findViewById(R.id.series1);
        series_2_icon = (ImageView) view.findViewById(R.id.series2);
        series_3_icon = (ImageView) view.findViewById(R.id.series3);

        seriesRecycler_1 = (RecyclerView) view.findViewById(R.id.seriesRecycler_1);
        seriesRecycler_2 = (RecyclerView) view.findViewById(R.id.seriesRecycler_2);
        seriesRecycler_3 = (RecyclerView) view.findViewById(R.id.seriesRecycler_3);
        series_2_Layouyt = (RelativeLayout) view.findViewById(R.id.rl_special_area_2);
        series_3_Layouyt = (RelativeLayout) view.findViewById(R.id.rl_special_area_3);

        specialOne = (ImageView) view.findViewById(R.id.special_1);
        specialTwo = (ImageView) view.findViewById(R.id.special_2);

        eduRecycler = (RecyclerView) view.findViewById(R.id.rv_education);
        eduMoreBtn = (TextView) view.findViewById(R.id.tv_education_trends_more);

        rankRecycler = (RecyclerView) view.findViewById(R.id.rv_rank);

        saoYiSaoIv = (ImageView) view.findViewById(R.id.saoyisao);
        imgShoppingCar = (ImageView) view.findViewById(R.id.cart);
        cart_num = (TextView) view.findViewById(R.id.cart_num);

        menuLayout = (LinearLayout) view.findViewById(R.id.ll_menu);

        // initBanner must run before any data arrives, so the image loader and click listener
        // already exist when getContentWeb calls setImages and start. initData runs last because
        // it starts the request and registers for events, and both need every view bound.
        initBanner();
        initListener();
        initData();

        return view;
    }

    /**
     * 初始化广告banner
     */
    private void initBanner() {
        // The style and indicator gravity are passed as raw library constants.
        mBanner.setBannerStyle(1);
        mBanner.setIndicatorGravity(6);
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The path object is an AdvertisementBean, not a URL string, because getContentWeb
                // passes adList itself to setImages. The cast depends on that. Loading through the
                // fragment ties the image request to its lifecycle.
                Glide.with(BookCityFragment.this).load(((AdvertisementBean) path)
                        .getImghref()).into(imageView);
            }
        });
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The tapped position is used directly as an index into adList, so banner order
                // must match list order.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", adList.get(position).getAdtitle());
                intent.putExtra("url", adList.get(position).getAdurl());

                startActivity(intent);
            }
        });
    }

    /**
     * 初始化监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        // Only the keyboard's search action is handled. An empty query, or one longer than 20
        // characters (21 fails, 20 passes), shows a toast and returns false, which leaves the mask
        // open. A valid query opens the result screen with type "bookcity", then closes the mask
        // and returns true to consume the action.
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = mSearchEt.getText().toString();
                    if (TextUtils.isEmpty(query)) {
                        ToastUtils.show("请输入搜索内容");
                        return false;
                    } else if (query.length() > 20) {
                        ToastUtils.show("搜索字符长度为20");
                        return false;
                    }
                    Intent intent = new Intent(getActivity(), ChineseBookActivity.class);
                    intent.putExtra("type", "bookcity");
                    intent.putExtra("content", query);
                    startActivity(intent);

                    closeMaskLayout();
                    return true;
                }
                return false;
            }
        });
        // A pull-to-refresh reruns the same full page load as the first display.
        mSmartView.setOnRefreshListener(this);
        mScrollView.setOnScrollChangeListener(this);

        mTab1Layout.setOnClickListener(this);                           //中文馆
        mTab2Layout.setOnClickListener(this);                           //中华文化馆
        mTab3Layout.setOnClickListener(this);                           //互动读吧
        mTab4Layout.setOnClickListener(this);                           //更多

        mSearchHintTv.setOnClickListener(this);
        // The mask uses a touch listener instead of a click listener, so the first touch anywhere
        // on it closes the search. See onTouch.
        mSearchMaskLayout.setOnTouchListener(this);

        saoYiSaoIv.setOnClickListener(this);
        imgShoppingCar.setOnClickListener(this);

        addressTv.setOnClickListener(this);

        series_1_icon.setOnClickListener(this);
        series_2_icon.setOnClickListener(this);
        series_3_icon.setOnClickListener(this);

        specialOne.setOnClickListener(this);
        specialTwo.setOnClickListener(this);

        eduMoreBtn.setOnClickListener(this);
    }

    /**
     * Both address labels start from the city already stored in Constant.GPS_CITY, and onCityEvent
     * updates them later. Registration happens here and is paired with the unregister in
     * onDestroyView. This method must therefore run only once per view, because EventBus rejects a
     * second registration of the same subscriber.
     */
    public void initData() {
        addressTv.setText(Constant.GPS_CITY);
        detailAddress.setText(Constant.GPS_CITY);

        getContentWeb();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBanner != null) {
            mBanner.startAutoPlay();
        }
    }

    @Override
    public void onResume() {
        // The cart badge is requested again on every resume, so returning from the cart or login
        // screens updates the count. With no user logged in, the badge is simply hidden and no
        // request is made.
        super.onResume();
        if (UserUtils.getInstance().getUser() != null) {
            myCart();
        } else {
            cart_num.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here, before the views go away, keeps onCityEvent from writing to the text
        // views of a destroyed layout.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where the text views can be changed.
     * An event with a null city is ignored, so the labels keep their previous value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityEvent(GPSEvent event) {
        if (event.getCity() != null) {
            addressTv.setText(event.getCity());
            detailAddress.setText(event.getCity());
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        getContentWeb();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_tab_1) {             //中文馆
            Intent intent = new Intent(getActivity(), ChineseBookActivity.class);
            intent.putExtra("type", "chinese");
            startActivity(intent);
        } else if (view.getId() == R.id.ll_tab_2) {       //中华文化
            Intent intent = new Intent(getActivity(), ChineseBookActivity.class);
            intent.putExtra("type", "culture");
            startActivity(intent);
        } else if (view.getId() == R.id.ll_tab_3) {       //互动读吧
            Intent intent = new Intent(getActivity(), ChineseBookActivity.class);
            intent.putExtra("type", "interact");
            startActivity(intent);
        } else if (view.getId() == R.id.ll_tab_4) {       //更多
            Intent intent = new Intent(getActivity(), ChineseBookActivity.class);
            intent.putExtra("type", "more");
            startActivity(intent);
        } else if (view.getId() == R.id.tv_search) {
            showMaskLayout();
        } else if (view.getId() == R.id.addressTv) {                                 //查看所在地
            // The popup is shown just below the address text, shifted 25 pixels to the right.
            popupWindow.showAsDropDown(addressTv, 25, 0);
        } else if (view.getId() == R.id.tv_education_trends_more) {         //教育动态的更多按钮
            Intent intent = new Intent(getActivity(), EducationMoreListActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.special_1) {                       //专题
            // Checking for null and a positive size covers taps made before the first load
            // finishes and loads that returned no topics.
            if (thematicList != null && thematicList.size() > 0) {
                Intent intent = new Intent(getActivity(), SpecialActivity.class);
                intent.putExtra("special", thematicList.get(0).getSeqid());
                intent.putExtra("specialName", thematicList.get(0).getThematicName());
                intent.putExtra("specialIcon", thematicList.get(0).getTempletimg());
                startActivity(intent);
            }
        } else if (view.getId() == R.id.special_2) {
            if (thematicList != null && thematicList.size() > 1) {
                Intent intent = new Intent(getActivity(), SpecialActivity.class);
                intent.putExtra("special", thematicList.get(1).getSeqid());
                intent.putExtra("specialName", thematicList.get(1).getThematicName());
                intent.putExtra("specialIcon", thematicList.get(1).getTempletimg());
                startActivity(intent);
            }
        } else if (view.getId() == R.id.series1) {               //丛书 1
            if (seriesList != null && seriesList.size() > 0) {
                Intent intent = new Intent(getActivity(), ChineseBookActivity.class);
                // The first series is passed with its parent id, its own serial id and type
                // "series", which lets the list screen open the books of that series.
                intent.putExtra("parentId", seriesList.get(0).getParent().getId());
                intent.putExtra("serialId", seriesList.get(0).getSerialId());
                intent.putExtra("type", "series");
                startActivity(intent);
            }
        } else if (view.getId() == R.id.series2) {
            if (seriesList != null && seriesList.size() > 1) {
                Intent intent = new Intent(getActivity(), ChineseBookActivity.class);
                intent.putExtra("parentId", seriesList.get(1).getParent().getId());
                intent.putExtra("serialId", seriesList.get(1).getSerialId());
                intent.putExtra("type", "series");
                startActivity(intent);
            }
        } else if (view.getId() == R.id.series3) {
            if (seriesList != null && seriesList.size() > 2) {
                Intent intent = new Intent(getActivity(), ChineseBookActivity.class);
                intent.putExtra("parentId", seriesList.get(2).getParent().getId());
                intent.putExtra("serialId", seriesList.get(2).getSerialId());
                intent.putExtra("type", "series");
                startActivity(intent);
            }
        } else if (view.getId() == R.id.cart) {                      //购物车
            if (UserUtils.getInstance().getUser() == null) {
                ToastUtils.show(R.string.go_to_land);
            } else {
                Intent intent = new Intent(getActivity(), ShoppingCarActivity.class);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.saoyisao) {
            // The permission request is built as a chain and starts only when request() is called
            // at the end. Its result arrives later through the callback.
            PermissionUtils.permission("android.permission-group.CAMERA", "android.permission-group.STORAGE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            // Whenever a rationale is due, the permissions are simply requested
                            // again, without first showing an explanation.
                            shouldRequest.again(true);
                        }
                    })
                    .callback(new PermissionUtils.SimpleCallback() {

                        @Override
                        public void onGranted() {
                            //打开扫码界面
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);

                            ZxingConfig zxingConfig = new ZxingConfig();
                            // The scanner's bottom layout is hidden through its config object,
                            // which is passed as an intent extra.
                            zxingConfig.setShowbottomLayout(false);

                            intent.putExtra("zxingConfig", zxingConfig);
                            // The fragment's own startActivityForResult is used so the result
                            // comes back to this fragment's onActivityResult with
                            // REQUEST_CODE_SCAN.
                            startActivityForResult(intent, REQUEST_CODE_SCAN);
                        }

                        @Override
                        public void onDenied() {
                            // The toast says that permission was denied, so the scan feature
                            // cannot work.
                            ToastUtils.show("权限被拒绝，该功能无法正常使用");
                        }
                    })
                    .request();
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the search mask has this listener. Returning true consumes the touch so it never
        // reaches the content underneath.
        if (view.getId() == R.id.searchMaskView) {

            closeMaskLayout();
            return true;
        }

        return false;
    }

    /**
     * The request has no parameters. The response must be a JSON array with at least one element,
     * and only element 0 is read. Each section is parsed from its own key; a missing key yields a
     * null list instead of an error. The whole UI is then rebuilt, so a refresh replaces every
     * adapter.
     */
    public void getContentWeb() {
        HashMap<String, Object> params = new HashMap<>();

        BookCityInfoApi api = new BookCityInfoApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("书城首页信息", result);

                // A new Gson is created for each parse. Only the object at index 0 of the array
                // carries the page data.
                JsonArray jsonArray = new Gson().fromJson(result, JsonArray.class);
                JsonObject infoDataObj = jsonArray.get(0).getAsJsonObject();

                adList = new Gson().fromJson(infoDataObj.get("Advertisement"), new TypeToken<List<AdvertisementBean>>() {
                }.getType());                        //获取广告列表

                List<BookBean> recommendList = new Gson().fromJson(infoDataObj.get("reco"), new TypeToken<List<BookBean>>() {
                }.getType());                                                                       //获取推荐书籍列表

                List<BookBean> newBookList = new Gson().fromJson(infoDataObj.get("newbook"), new TypeToken<List<BookBean>>() {
                }.getType());                                                                       //获取新书上架列表

                seriesList = new Gson().fromJson(infoDataObj.get("Series"), new TypeToken<List<SeriesBean>>() {
                }.getType());                                                                       //获取系列书籍数据

                thematicList = new Gson().fromJson(infoDataObj.get("thematic"), new TypeToken<List<ThematicBean>>() {
                }.getType());                                                                       //获取专题数据列表

                List<EducationBean> eduList = new Gson().fromJson(infoDataObj.get("education"), new TypeToken<List<EducationBean>>() {
                }.getType());                                                                       //获取教育动态数据

                List<BookBean> rankList = new Gson().fromJson(infoDataObj.get("Rank"), new TypeToken<List<BookBean>>() {
                }.getType());                                                                       //获取书籍排行榜数据

                menuList = new Gson().fromJson(infoDataObj.get("SeriesClassif"), new TypeToken<List<MenuBean.ClassArrayBeanX>>() {
                }.getType());                                                                       //菜单

                // Labels change only when there are at least three menu entries; with two or
                // fewer, all three tabs keep their layout text. The fourth tab's label is never
                // set from the data.
                if (menuList != null && menuList.size() >= 3) {
                    mTab1Tv.setText(menuList.get(0).getName());
                    mTab2Tv.setText(menuList.get(1).getName());
                    mTab3Tv.setText(menuList.get(2).getName());
                }

                // The menu row is made visible after a successful load.
                menuLayout.setVisibility(View.VISIBLE);

                mBanner.setImages(adList);                  //设置banner图片链接
                mBanner.start();

                BookRecommendAdapter recommendAdapter = new BookRecommendAdapter(getActivity(), recommendList);
                recommendRecycler.setAdapter(recommendAdapter);

                BookRecommendAdapter newBookAdapter = new BookRecommendAdapter(getActivity(), newBookList);
                newBookRecycler.setAdapter(newBookAdapter);

                // Icons are cleared and the series areas hidden before they are filled again, so a
                // refresh with fewer series leaves nothing stale behind. For example, going from
                // three series to one clears icons 2 and 3 and hides areas 2 and 3, and only the
                // first series list is shown again.
                series_1_icon.setImageDrawable(null);
                series_2_icon.setImageDrawable(null);
                series_3_icon.setImageDrawable(null);

                seriesRecycler_1.setVisibility(View.GONE);                      //隐藏丛书布局
                series_2_Layouyt.setVisibility(View.GONE);
                series_3_Layouyt.setVisibility(View.GONE);

                // For the first series only its list is shown or hidden here. Series 2 and 3
                // toggle their whole enclosing layout instead.
                if (seriesList != null && seriesList.size() > 0) {         //有一个就显示一个
                    Glide.with(BookCityFragment.this).load(seriesList.get(0).getSerialUrl())
                            .into(series_1_icon);

                    seriesRecycler_1.setVisibility(View.VISIBLE);
                    SeriesAdapter seriesAdapter = new SeriesAdapter(getActivity(), seriesList.get(0).getBooks());
                    seriesRecycler_1.setAdapter(seriesAdapter);
                }

                if (seriesList != null && seriesList.size() > 1) {
                    Glide.with(BookCityFragment.this).load(seriesList.get(1).getSerialUrl())
                            .into(series_2_icon);

                    SeriesAdapter seriesAdapter2 = new SeriesAdapter(getActivity(), seriesList.get(1).getBooks());
                    seriesRecycler_2.setAdapter(seriesAdapter2);
                    series_2_Layouyt.setVisibility(View.VISIBLE);
                }

                if (seriesList != null && seriesList.size() > 2) {
                    Glide.with(BookCityFragment.this).load(seriesList.get(2).getSerialUrl())
                            .into(series_3_icon);

                    SeriesAdapter seriesAdapter3 = new SeriesAdapter(getActivity(), seriesList.get(2).getBooks());
                    seriesRecycler_3.setAdapter(seriesAdapter3);
                    series_3_Layouyt.setVisibility(View.VISIBLE);
                }

                // The topic images are only cleared here, never hidden, so a missing topic leaves
                // an empty image that does nothing when tapped.
                specialOne.setImageDrawable(null);
                specialTwo.setImageDrawable(null);

                if (thematicList != null && thematicList.size() > 0) {
                    Glide.with(BookCityFragment.this).load(thematicList.get(0).getSpecialPic())
                            .into(specialOne);
                }

                if (thematicList != null && thematicList.size() > 1) {
                    Glide.with(BookCityFragment.this).load(thematicList.get(1).getSpecialPic())
                            .into(specialTwo);
                }

                EducationAdapter eduAdapter = new EducationAdapter(getActivity(), eduList);
                eduRecycler.setAdapter(eduAdapter);

                BookRankAdapter rankAdapter = new BookRankAdapter(getActivity(), rankList);
                // The ranking is shown as a grid of two columns. A new layout manager is set on
                // every load, together with the new adapter.
                rankRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                rankRecycler.setAdapter(rankAdapter);

                // Ends the pull-to-refresh animation as a success. The first load ends it as well,
                // even though no pull started it.
                mSmartView.finishRefresh();
            }

            @Override
            public void onError(Throwable e) {
                // Marks the refresh as failed. The previous content and list fields stay as they
                // were.
                mSmartView.finishRefresh(false);
            }
        }, (RxAppCompatActivity) getActivity(), params);

        // The request displays a progress indicator, on both the first load and later refreshes.
        api.setShowProgress(true);

        HttpManager.getInstance().doHttpDeal(api);
    }

    /***
     * 显示遮罩布局
     */
    private void showMaskLayout() {
        // Old text is cleared first, so each search starts empty. Focus is requested before
        // showSoftInput because the keyboard is shown for the focused field.
        mSearchEt.setText(null);
        mSearchMaskLayout.setVisibility(View.VISIBLE);
        mSearchEt.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEt, 0);
    }

    //关闭遮罩布局
    private void closeMaskLayout() {
        // Clearing focus and hiding the keyboard through the field's window token undoes what
        // showMaskLayout did. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
        // explicitly.
        mSearchMaskLayout.setVisibility(View.GONE);
        mSearchEt.clearFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 查看购物车
     */
    public void myCart() {

        // The badge shows the number of elements in the returned array; three cart entries show
        // "3", and an empty array hides the badge. No parameters are sent. No error handler is
        // given here, so a failed request leaves the badge unchanged.
        LookShoppingCartApi lookShoppingCartApi = new LookShoppingCartApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("查看购物车", result);

                JsonArray jsonArray = new Gson().fromJson(result, JsonArray.class);

                if (jsonArray.size() > 0) {
                    cart_num.setVisibility(View.VISIBLE);
                    cart_num.setText(jsonArray.size() + "");
                } else {
                    cart_num.setVisibility(View.GONE);
                }
            }


        }, (RxAppCompatActivity) getActivity(), null);
        HttpManager.getInstance().doHttpDeal(lookShoppingCartApi);
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
    }

}
