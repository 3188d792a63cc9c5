/*
 * Lists the user's collected books fetched through CollectListApi in a RecyclerView. It re-fetches
 * on every resume, header tap and pull-to-refresh, always sending the current sort code. Three
 * header buttons each toggle between two sort codes and keep only one header label and one arrow
 * selected; the chosen code lives in sort. Each row opens the book detail on tap and offers
 * deletion through a popup on long press. Its share icon stores the row position and thumbnail in
 * shared fields before showing a bottom dialog, whose options read those fields to send a WeChat
 * web-page message or post text through ShareWithFriendsApi.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.api.user.CollectListApi;
import com.pelnevo.farmer.api.user.DeleteCollectApi;
import com.pelnevo.farmer.api.user.ShareWithFriendsApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.WeChatUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 我的收藏
 */

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener {
    private ImageView timeUp,priceUp,welcomeUp,timeDown,priceDown,welcomeDown;
    private TextView timeTv,priceTv,welcomeTv;
    //默认数据
    private int timeType=0,priceType=0,welcomeType=0;
    //默认刷新数据
    private String sort="0";
    /**
     * The three header buttons; taps on them all go to this activity's onClick, which tells them
     * apart by view id.
     */
    private RelativeLayout timeBtn,priceBtn,welcomeBtn;
    private RecyclerView recycler;
    private RelativeLayout replaceRl;
    /**
     * Rebuilt on every long press, so it only ever references the most recent delete popup.
     */
    private PopupWindow popupDelete;
    /**
     * Replaced by each successful list load; the adapter built at the same moment wraps this same
     * list object.
     */
    private List<BookBean> bookList;
    private MyCollectionAdapter adapter;
    private SmartRefreshLayout mSmartView;
    /**
     * Bottom share sheet built once in onCreate and reused for every row; its three options also
     * route to this activity's onClick.
     */
    private Dialog dialog;
    /**
     * Thumbnail copied from the tapped row when its share icon is pressed; shareToWeiXin converts
     * it into the message thumbnail.
     */
    private Bitmap mThumBitmap;
    /**
     * Row whose share icon was tapped last; stays -1 until the first tap, and the share options
     * index bookList with it.
     */
    private int curent_position=-1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The views must be looked up in initView before initData attaches listeners to them. No
        // request is sent here, because onResume always runs after onCreate and loads the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.homeyes));
        initView();
        initData();
        initDialog();
    }
    public void initView(){
        TextView nameTv=(TextView)findViewById(R.id.nameTv);
        ImageView backIv=(ImageView)findViewById(R.id.backIv);
        ImageView searchIv=(ImageView)findViewById(R.id.searchIv);
        nameTv.setText("我的收藏");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchIv.setVisibility(View.GONE);
        timeUp=(ImageView)findViewById(R.id.time_up);
        timeDown=(ImageView)findViewById(R.id.time_down);
        priceUp=(ImageView)findViewById(R.id.price_up);
        priceDown=(ImageView)findViewById(R.id.price_down);
        welcomeUp=(ImageView)findViewById(R.id.welcome_up);
        welcomeDown=(ImageView)findViewById(R.id.welcome_down);
        timeTv=(TextView)findViewById(R.id.time);
        priceTv=(TextView)findViewById(R.id.price);
        welcomeTv=(TextView)findViewById(R.id.welcome);
        timeBtn=(RelativeLayout)findViewById(R.id.rlTime);
        priceBtn=(RelativeLayout)findViewById(R.id.rlPrice);
        welcomeBtn=(RelativeLayout)findViewById(R.id.rlWelcome);
        recycler=(RecyclerView)findViewById(R.id.recyclerView);
        replaceRl=(RelativeLayout)findViewById(R.id.recommendReplaceRl);
        mSmartView = (SmartRefreshLayout)findViewById(R.id.refreshView);
    }
    /**
     * Puts the headers into their starting state: time is selected with its down arrow and
     * timeType is 1. Because timeType is 1, the first tap on the time header takes the else branch
     * in onClick and switches to sort "1".
     */
    public void initData(){
        timeBtn.setOnClickListener(this);
        priceBtn.setOnClickListener(this);
        welcomeBtn.setOnClickListener(this);

        mSmartView.setOnRefreshListener(this);
        timeTv.setSelected(true);
        priceTv.setSelected(false);
        welcomeTv.setSelected(false);

        timeType=1;
        priceType=0;
        welcomeType=0;
        timeUp.setSelected(false);
        timeDown.setSelected(true);
        welcomeUp.setSelected(false);
        welcomeDown.setSelected(false);
        priceUp.setSelected(false);
        priceDown.setSelected(false);
        sort="0";
    }

    /**
     * The sheet sits at the bottom at full width. The cancel option only dismisses it, while the
     * three share options are handled in onClick using curent_position.
     */
    private void initDialog() {
        dialog = new Dialog(this,R.style.MyDialogStyles_Dark);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_collect_share);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ll_friend).setOnClickListener(this);
        dialog.findViewById(R.id.ll_weixin).setOnClickListener(this);
        dialog.findViewById(R.id.ll_pengyouquan).setOnClickListener(this);

        Window window = dialog.getWindow();
        if (window != null) {
            //设置弹出框显示位置
            window.setGravity(Gravity.BOTTOM);
            //设置弹出框进入和退出的动画
            window.setWindowAnimations(R.style.popwin_anim_style);
            //设置dialog宽度和高度
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Reloads with whatever sort is current, so returning from the detail screen shows fresh data
     * in the same order. On first start this sends "0", set by initData.
     */
    @Override
    public void onResume() {
        super.onResume();
        collectionListWeb(sort);
    }

    /**
     * Handles both the sort headers and the share-sheet options. Each header case selects its own
     * label, flips its own type flag, clears the other two headers' arrows and flags, then
     * reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlTime:
                timeTv.setSelected(true);
                priceTv.setSelected(false);
                welcomeTv.setSelected(false);
                // A flag of 0 means the next tap selects the down arrow and sends the even code;
                // otherwise the up arrow and the odd code. Example: from the initial state a tap
                // gives up and "1", and a second tap gives down and "0".
                if (timeType==0){
                    timeUp.setSelected(false);
                    timeDown.setSelected(true);
                    timeType=1;
                    sort="0";
                }else {
                    timeUp.setSelected(true);
                    timeDown.setSelected(false);
                    timeType=0;
                    sort="1";
                }
                welcomeUp.setSelected(false);
                welcomeDown.setSelected(false);
                priceUp.setSelected(false);
                priceDown.setSelected(false);
                // The other flags are reset to 0, so switching to another header always starts it
                // with its down arrow and even code.
                priceType=0;
                welcomeType=0;
                collectionListWeb(sort);
                break;
            case R.id.rlPrice:
                priceTv.setSelected(true);
                timeTv.setSelected(false);
                welcomeTv.setSelected(false);
                // Price uses codes "2" (down arrow) and "3" (up arrow), with the same toggle as
                // the time header.
                if (priceType==0){
                    priceUp.setSelected(false);
                    priceDown.setSelected(true);
                    priceType=1;
                    sort="2";
                }else {
                    priceUp.setSelected(true);
                    priceDown.setSelected(false);
                    priceType=0;
                    sort="3";
                }
                welcomeUp.setSelected(false);
                welcomeDown.setSelected(false);
                timeUp.setSelected(false);
                timeDown.setSelected(false);
                timeType=0;
                welcomeType=0;
                collectionListWeb(sort);
                break;
            case R.id.rlWelcome:
                welcomeTv.setSelected(true);
                timeTv.setSelected(false);
                priceTv.setSelected(false);
                // Uses codes "4" (down arrow) and "5" (up arrow); selecting this header resets
                // time and price.
                if (welcomeType==0){
                    welcomeUp.setSelected(false);
                    welcomeDown.setSelected(true);
                    welcomeType=1;
                    sort="4";
                }else {
                    welcomeUp.setSelected(true);
                    welcomeDown.setSelected(false);
                    welcomeType=0;
                    sort="5";
                }
                timeUp.setSelected(false);
                timeDown.setSelected(false);
                priceUp.setSelected(false);
                priceDown.setSelected(false);
                timeType=0;
                priceType=0;
                collectionListWeb(sort);
                break;
            case R.id.ll_weixin:
                // Any exception thrown while building or sending the message is printed instead of
                // propagating, and the sheet is dismissed either way.
                try {
                    shareToWeiXin("weixin",curent_position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                break;
            case R.id.ll_pengyouquan:
                try {
                    shareToWeiXin("pengyouquan",curent_position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                break;
            // The sheet is closed before the separate compose dialog for the same row opens.
            case R.id.ll_friend:
                dialog.dismiss();
                showDialogg(curent_position);
                break;
            default:
                break;
        }
    }

    /**
     * Pull-to-refresh handler that sends the same request as collectionListWeb. It also calls
     * finishRefresh with true or false, which ends the refresh indicator on both success and
     * error.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        HashMap<String,Object> map=new HashMap<>();
        map.put("sort",sort);
        CollectListApi api=new CollectListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("查看收藏列表",result);
                Gson gson=new Gson();
                bookList = gson.fromJson(result, new TypeToken<List<BookBean>>(){}.getType());
                // A null or empty parse result shows the placeholder layout and hides the list.
                // Otherwise a new adapter is built over the new list and attached.
                if (bookList != null && bookList.size() != 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    adapter = new MyCollectionAdapter(MyCollectionActivity.this,bookList);
                    recycler.setAdapter(adapter);
                }else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                mSmartView.finishRefresh(true);
            }

            @Override
            public void onError(Throwable e) {
                mSmartView.finishRefresh(false);
            }
        },this,map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Loads the list with the given sort code and swaps in a new adapter. Unlike onRefresh, it has
     * no error callback and does not touch the refresh indicator.
     */
    public void collectionListWeb(String type){
        HashMap<String,Object> map=new HashMap<>();
        map.put("sort",type);
        CollectListApi api=new CollectListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("查看收藏列表",result);
                Gson gson=new Gson();
                bookList = gson.fromJson(result, new TypeToken<List<BookBean>>(){}.getType());
                if (bookList != null && bookList.size() != 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    adapter = new MyCollectionAdapter(MyCollectionActivity.this,bookList);
                    recycler.setAdapter(adapter);
                }else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
            }
        },this,map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Binds BookBean rows and wires each row's tap, long-press and share actions back into the
     * activity. Those actions rely on the bound position indexing both this list and the
     * activity's bookList.
     */
    public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.MyViewHolder>{
        private Context mContext;
        private List<BookBean> list;
        public List<BookBean> getList() {
            return list;
        }

        public MyCollectionAdapter(Context mContext, List<BookBean> list){
            this.mContext=mContext;
            this.list=list;
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_collection,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // A one-element array, because the anonymous Glide target can only write to an
            // effectively final local. It holds null until Glide delivers the bitmap.
            final Bitmap[] thumbBitmap = new Bitmap[1];
            RequestOptions requestOptions = new RequestOptions().
                    placeholder(R.mipmap.no_book).error(R.mipmap.no_book);
            Glide.with(mContext).asBitmap().load(MyCollectionActivity.this.bookList.get(position).getIconUrl()).apply(requestOptions).into(new BitmapImageViewTarget(holder.bookIcon) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Keeps a 130x130 scaled copy for sharing, then lets the parent class put the
                    // full bitmap into the ImageView.
                    thumbBitmap[0] = Bitmap.createScaledBitmap(resource, 130, 130, true);
                    super.onResourceReady(resource, transition);
                }
            });
            holder.bookName.setText(list.get(position).getBookName());
            holder.bookAuthor.setText(list.get(position).getAuthor());
            holder.humen.setText(list.get(position).getFavoriteNum()+"");
            // Shows only the first ten characters of the date string, so a shorter string would
            // throw here.
            holder.time.setText(list.get(position).getDate().substring(0,10));
            // The price arrives as a string and is parsed with Double.valueOf before formatting.
            holder.bookPrice.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getPrice())));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MyCollectionActivity.this, DetailBookActivity.class);
                    intent.putExtra("bookid",list.get(position).getBookId());
                    startActivity(intent);
                }
            });
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These two fields hand the row to the reused share sheet, which has no other
                    // way of knowing which row opened it.
                    curent_position=position;
                    mThumBitmap = thumbBitmap[0];
                    dialog.show();
                }
            });
            // Returning true consumes the long press, so the normal click listener that opens the
            // detail does not also fire. The popup is anchored below the favourite-count text.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDelete(position,holder.humen,list.get(position).getBookId());
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{
            private ImageView bookIcon;
            private TextView bookName,bookAuthor,humen,time,bookPrice;
            private ImageView share;

            public MyViewHolder(View itemView){
                super(itemView);
                bookIcon=(ImageView)itemView.findViewById(R.id.imageView);
                bookName=(TextView)itemView.findViewById(R.id.bookName);
                bookAuthor=(TextView)itemView.findViewById(R.id.bookAuthorTv);
                humen=(TextView)itemView.findViewById(R.id.humenTv);
                time=(TextView)itemView.findViewById(R.id.timeTv);
                bookPrice=(TextView)itemView.findViewById(R.id.bookPrice);
                share=(ImageView) itemView.findViewById(R.id.share);
            }
        }
    }

    /**
     * Each call inflates a new focusable drop-down popup under the given view. A tap on its text
     * deletes the book at the given position and closes the popup.
     */
    public void showDelete(final int position, View view, final String bookId){
        View detele=LayoutInflater.from(this).inflate(R.layout.dialog_delete,null);
        TextView deleteTv=(TextView)detele.findViewById(R.id.deleteTv);
        popupDelete=new PopupWindow(detele, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupDelete.setFocusable(true);// 设置PopupWindow可获得焦点
        popupDelete.setOutsideTouchable(true);// 设置PopupWindow外部可触摸
        // A background drawable is set so that the focusable, outside-touchable popup closes when
        // the user touches outside it.
        popupDelete.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //确定popupWindow出现的位置
        popupDelete.showAsDropDown(view);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCollectionWeb(position,bookId);
                popupDelete.dismiss();
            }
        });

    }
    /**
     * Sends the book id with type "0" to DeleteCollectApi. On success it removes the row locally
     * instead of refetching.
     */
    public void deleteCollectionWeb(final int position, final String bookId){
        HashMap<String,Object> map=new HashMap<>();
        map.put("bookId",bookId);
        map.put("type","0");
        DeleteCollectApi api=new DeleteCollectApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("删除收藏",result);
                // The row is taken out of the adapter's own list, the same object as bookList when
                // the adapter was built, so the share paths see the removal too.
                adapter.getList().remove(position);
                adapter.notifyItemRemoved(position);
                // The rows after the removed one are rebound so their listeners capture their new
                // positions. Example: with 5 rows, deleting row 1 leaves 4 and rebinds rows 1 to
                // 3; this is skipped when the last row was removed.
                if (position!=adapter.getList().size()) {
                    adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                }
                // When the list becomes empty, a reload lets collectionListWeb switch to the
                // placeholder layout.
                if (adapter.getItemCount()==0){
                    collectionListWeb(sort);
                }
            }
        }, this,map);
        // These flags are set on the api before it is handed to HttpManager.
        api.setShowProgress(true);
        api.setCancel(false);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Builds a new compose dialog each time, filled with the row's cover, name, author, price and
     * score. It cannot be cancelled, so only its cancel and send buttons close it.
     */
    public void showDialogg(final int position){
        final Dialog shareFriendDlg = new Dialog(this,R.style.MyDialogStyles_Dark);
        shareFriendDlg.setCancelable(false);
        shareFriendDlg.setContentView(R.layout.dialog_share_content);
        final EditText et_content = shareFriendDlg.findViewById(R.id.et_content);
        final ImageView coverIv = shareFriendDlg.findViewById(R.id.iv_corver);
        TextView nameTv = shareFriendDlg.findViewById(R.id.tv_name);
        TextView authorTv = shareFriendDlg.findViewById(R.id.tv_author);
        TextView priceText = shareFriendDlg.findViewById(R.id.tv_price);
        RatingBar ratingBar = shareFriendDlg.findViewById(R.id.ratingBar);
        final TextView tv_limit = shareFriendDlg.findViewById(R.id.tv_limit);
        GlideUtils.loadBookPic(this,bookList.get(position).getIconUrl(),coverIv);
        nameTv.setText(bookList.get(position).getBookName());
        authorTv.setText(bookList.get(position).getAuthor());
        priceText.setText(TwoPoint.double2Point(Double.valueOf(bookList.get(position).getPrice())));
        ratingBar.setRating(Float.parseFloat(bookList.get(position).getScore()+""));
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the untrimmed length over 200. For example, typing " hi "
                // shows 4/200.
                String trim = et_content.getText().toString();
                tv_limit.setText(trim.length()+"/200");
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
                // The text is trimmed before checking, so input made only of spaces counts as
                // empty and shows a toast instead of sending.
                String trim = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(trim)){
                    ToastUtils.show("内容不能为空");
                }else {
                    friendCircle(shareFriendDlg,position,trim);
                }
            }
        });
        Window window = shareFriendDlg.getWindow();
        if (window != null) {
            // 设置弹出框显示位置
            window.setGravity(Gravity.CENTER);
            //设置dialog宽度和高度
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        shareFriendDlg.show();
    }

    /**
     * Posts the book id and the trimmed text to ShareWithFriendsApi. The compose dialog is
     * dismissed only after a successful response, so on failure it stays open.
     */
    public void friendCircle(final Dialog dialog, final int position, final String shareTitle){
        Map<String,Object> map = new HashMap<>();
        map.put("bookId",bookList.get(position).getBookId());
        map.put("shareTitle", shareTitle);
        ShareWithFriendsApi api = new ShareWithFriendsApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("分享图书到朋友圈接口",result);
                ToastUtils.show("分享成功！");
                dialog.dismiss();
            }
        },this,map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Sends the row's share URL as a web-page message, with the book name as title and the stored
     * thumbnail as thumbData. Type "weixin" targets a chat session and any other value the
     * timeline.
     */
    private void shareToWeiXin(String type,int position) {
        // It returns without any message when no WeChat api object is available, and shows a toast
        // when the client is not installed.
        if (WeChatUtils.getApi(this) == null) return;
        if(!WeChatUtils.getApi(this).isWXAppInstalled()){
            ToastUtils.show("您还未安装微信客户端");
            return;
        }
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl =  bookList.get(position).getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = bookList.get(position).getBookName();
        msg.thumbData = WeChatUtils.bmpToByteArray(mThumBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        if (type.equals("weixin")){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        req.transaction = buildTransaction("webpage");

        WeChatUtils.getApi(this).sendReq(req);
    }

    /**
     * Builds a transaction id by appending the current milliseconds to the media name, for example
     * "webpage" followed by the time. A null name gives only the milliseconds.
     */
    private String buildTransaction(String media){
        return (media == null) ? String.valueOf(System.currentTimeMillis()) : media + System.currentTimeMillis();
    }

}
