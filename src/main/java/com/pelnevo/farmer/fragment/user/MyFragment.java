/*
 * Profile screen: it shows the stored user's name, avatar, currency, score, ranking and reading
 * stats, keeps a dot for unread system messages, and routes taps to other screens. Each time the
 * fragment resumes or is unhidden while a user is stored, it fetches the user again and checks the
 * messages. User state lives in the UserUtils singleton: getUserInformation writes the fresh user
 * there, and the login checks and the share check read it back. The EventBus registration made in
 * initListener is paired with the unregister in onDestroyView, and a UserRefreshEvent posted in
 * between redraws the layout.
 */
package com.pelnevo.farmer.fragment.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.safe.SafeCentreActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.activity.setting.HelpActivity;
import com.pelnevo.farmer.activity.user.IntegrationActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.activity.user.MyCollectionActivity;
import com.pelnevo.farmer.activity.user.MyFriendsActivity;
import com.pelnevo.farmer.activity.user.MyInformationActivity;
import com.pelnevo.farmer.activity.user.MyMissionActivity;
import com.pelnevo.farmer.activity.user.MyOrderActivity;
import com.pelnevo.farmer.activity.user.MyRechargeActivity;
import com.pelnevo.farmer.activity.user.SettingActivity;
import com.pelnevo.farmer.activity.user.SystemMessageActivity;
import com.pelnevo.farmer.activity.user.VirtualCoinActivity;
import com.pelnevo.farmer.api.user.MessageApi;
import com.pelnevo.farmer.api.user.ShaiYiShaiApi;
import com.pelnevo.farmer.api.user.UserInfoApi;
import com.pelnevo.farmer.base.BaseFragment;
import com.pelnevo.farmer.bean.MessageBean;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * red_point is the unread-message dot, toggled by getMessage.
     */
    private ImageView mSettingIv,mNoticeIv,red_point,mHeadIv,mShareIv;
    private TextView mNameTv,mInventTv,mCoinTv,mHourTv,mBookTv,mPercentTv,mWordTv,myClassLine,nullLayoutLine;
    /**
     * nullLayout is the filler row that takes the place of myClass for users who don't get the
     * class entry.
     */
    private RelativeLayout moneyRl,coinRl,order,collection,friend,mission,safe,help,recharge,myClass,nullLayout;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && UserUtils.getInstance().getUser() != null){
            getUserInformation();
            getMessage();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // Both the pad and the phone layout must contain every id looked up in initView, since the
        // views are used without null checks when listeners are attached.
        if(Utils.isPad(mActivity)){
            return R.layout.fragment_my_pad;
        }
        return R.layout.fragment_my_phone;
    }

    @Override
    public void initView(View inflateView) {
        mSettingIv = inflateView.findViewById(R.id.iv_setting);
        mNoticeIv = inflateView.findViewById(R.id.iv_notice);
        red_point = inflateView.findViewById(R.id.red_point);
        mHeadIv = inflateView.findViewById(R.id.iv_head);
        mNameTv = inflateView.findViewById(R.id.name);
        mInventTv = inflateView.findViewById(R.id.tv_invent);
        mCoinTv = inflateView.findViewById(R.id.tv_coin);
        mPercentTv = inflateView.findViewById(R.id.tv_percent);
        mShareIv = inflateView.findViewById(R.id.iv_share);
        mHourTv = inflateView.findViewById(R.id.tv_hour);
        mBookTv = inflateView.findViewById(R.id.tv_book);
        mWordTv = inflateView.findViewById(R.id.tv_word);

        moneyRl = inflateView.findViewById(R.id.moneyRl);
        coinRl = inflateView.findViewById(R.id.coinRl);

        order = inflateView.findViewById(R.id.rl_order);
        collection = inflateView.findViewById(R.id.rl_collection);
        friend = inflateView.findViewById(R.id.rl_friend);
        mission = inflateView.findViewById(R.id.rl_mission);
        safe = inflateView.findViewById(R.id.rl_safe);
        help = inflateView.findViewById(R.id.rl_help);
        recharge = inflateView.findViewById(R.id.rl_charge);
        myClass = inflateView.findViewById(R.id.rl_myClass);
        nullLayout = inflateView.findViewById(R.id.rl_null);
        myClassLine = inflateView.findViewById(R.id.classLine);
        nullLayoutLine = inflateView.findViewById(R.id.helpLine);
    }

    @Override
    protected void initListener(View inflateView) {
        mNoticeIv.setOnClickListener(this);
        mSettingIv.setOnClickListener(this);
        mHeadIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mNameTv.setOnClickListener(this);
        moneyRl.setOnClickListener(this);
        coinRl.setOnClickListener(this);

        order.setOnClickListener(this);
        collection.setOnClickListener(this);
        friend.setOnClickListener(this);
        mission.setOnClickListener(this);
        safe.setOnClickListener(this);
        help.setOnClickListener(this);
        recharge.setOnClickListener(this);
        myClass.setOnClickListener(this);

        // Registered once per view and unregistered in onDestroyView; EventBus throws if the same
        // subscriber is registered twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // Draws from the cached user first so the screen isn't blank while the request runs; a
        // null user leaves the views as inflated.
        initLayout(UserUtils.getInstance().getUser());
    }

    /**
     * Delivered on the main thread because initLayout writes to views; an event without a user
     * bean is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserRefreshEvent event) {
        // 处理结果
        if(event.getUserBean() != null)
            initLayout(event.getUserBean());
    }

    @Override
    public void onResume() {
        super.onResume();
        if(UserUtils.getInstance().getUser()!= null) {
            getUserInformation();
            getMessage();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so that no event reaches views that are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 填充信息
     * @param bean
     */
    public void initLayout(UserBean bean){
        if(bean != null){
            if(TextUtils.isEmpty(bean.getName())) {
                mNameTv.setText(R.string.anonymous);
            }else{
                mNameTv.setText(bean.getName());
            }
            mInventTv.setText(TwoPoint.double2Point(Double.valueOf(bean.getVirtualCurrency())));
            mCoinTv.setText(bean.getScore()+"");
            mPercentTv.setText(" " + bean.getRanking() + "% ");
            // Read time is rounded down to the nearest half. For example, 2.7 gives floor(5.4) =
            // 5, so 2.5; 0.3 gives 0.0, which the next check shows as "0". Whole values print with
            // ".0", as in "3.0".
            String text = Math.floor(bean.getReadTime() / 0.5) * 0.5 +"";
            if ("0.0".equals(text)) {
                text = "0";
            }
            mHourTv.setText(text);
            mBookTv.setText(bean.getReadThrough() + "");
            mWordTv.setText(bean.getWordCount() + " ");
            GlideUtils.loadHeadPic(getContext(), bean.getIconUrl(), mHeadIv);
            // Only user types 3 and 4 get the class row, and it replaces the filler row. Other
            // types get the filler row back and the class row hidden.
            if(bean.getUserType() == 3 || bean.getUserType() == 4){
                myClass.setVisibility(View.VISIBLE);
                myClassLine.setVisibility(View.VISIBLE);
                nullLayout.setVisibility(View.GONE);
                nullLayoutLine.setVisibility(View.GONE);
            }else{
                myClass.setVisibility(View.GONE);
                myClassLine.setVisibility(View.GONE);
                nullLayout.setVisibility(View.VISIBLE);
                nullLayoutLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取个人信息
     */
    public void getUserInformation() {
        UserInfoApi api = new UserInfoApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("个人信息", s);
                // The reply is expected to be a JSON array whose first element is the user, so an
                // empty array fails at get(0).
                JsonArray parse = new Gson().fromJson(s, JsonArray.class);
                UserBean bean = new Gson().fromJson(parse.get(0), UserBean.class);
                // The user is stored before the layout is drawn, so isLogined and the share check
                // use the fresh values, such as read time.
                UserUtils.getInstance().setUser(bean);
                initLayout(bean);
            }

        }, (RxAppCompatActivity) getActivity(), null);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * 获取系统消息
     */
    public void getMessage() {
        // The query runs from an empty start time up to the current moment, formatted as
        // yyyy-MM-dd-HH:mm:ss.
        String nowDate = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date(System.currentTimeMillis()));
        Map<String,Object> map = new HashMap<>();
        map.put("starttime","");
        map.put("endtime",nowDate);
        MessageApi api = new MessageApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("系统消息",s);
                boolean msg = false;
                List<MessageBean> listMsg = new Gson().fromJson(s, new TypeToken<List<MessageBean>>() {
                }.getType());
                // The dot shows only when at least one message has type "0"; a null or empty reply
                // hides it.
                if(listMsg == null || listMsg.size() == 0){
                    red_point.setVisibility(View.GONE);
                }else{
                    for(int i = 0; i < listMsg.size(); i++){
                        if(listMsg.get(i).getType().equals("0")){
                            msg = true;
                            break;
                        }
                    }
                    if(msg){
                        red_point.setVisibility(View.VISIBLE);
                    }else{
                        red_point.setVisibility(View.GONE);
                    }
                }
            }

        },(RxAppCompatActivity)getActivity(), map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    @Override
    public void onClick(View v) {
        // Only the settings and help entries open without a stored user; every other case goes
        // through isLogined first.
        switch (v.getId()){
            case R.id.coinRl:                      //积分
                if(isLogined()) {
                    startActivity(new Intent(mActivity, IntegrationActivity.class));
                }
                break;
            case R.id.iv_head:
                if(isLogined()) {
                    startActivity(new Intent(mActivity, MyInformationActivity.class));
                }
                break;
            case R.id.iv_notice:                   //系统消息
                if(isLogined()) {
                    startActivity(new Intent(mActivity, SystemMessageActivity.class));
                }
                break;
            case R.id.iv_setting:
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;
            case R.id.iv_share:
                if(isLogined()) {
                    // isLogined has just confirmed a stored user, so getUser() is non-null here;
                    // sharing is allowed only when read time is above zero, and otherwise a toast
                    // explains why.
                    if(UserUtils.getInstance().getUser().getReadTime() > 0){      //阅读时长大于0
                        shareWeb();
                    }else{
                        ToastUtils.show(R.string.share_person);
                    }
                }
                break;
            case R.id.moneyRl:                      //虚拟币
                if(isLogined()) {
                    startActivity(new Intent(mActivity, VirtualCoinActivity.class));
                }
                break;
            case R.id.name:
                if(isLogined()) {
                    startActivity(new Intent(mActivity, MyInformationActivity.class));
                }
                break;
            case R.id.rl_charge:                    //充值记录
                if(isLogined()) {
                    startActivity(new Intent(mActivity, MyRechargeActivity.class));
                }
                break;
            case R.id.rl_collection:
                if(isLogined()) {
                    startActivity(new Intent(mActivity, MyCollectionActivity.class));
                }
                break;
            case R.id.rl_friend:
                if(isLogined()) {
                    startActivity(new Intent(mActivity, MyFriendsActivity.class));
                }
                break;
            case R.id.rl_help:
                startActivity(new Intent(mActivity, HelpActivity.class));
                break;
            case R.id.rl_mission:
                if(isLogined()) {
                    startActivity(new Intent(mActivity, MyMissionActivity.class));
                }
                break;
            case R.id.rl_myClass:
                if(isLogined()) {
                    startActivity(new Intent(mActivity, MyClassActivity.class));
                }
                break;
            case R.id.rl_order:
                if(isLogined()) {
                    startActivity(new Intent(mActivity, MyOrderActivity.class));
                }
                break;
            case R.id.rl_safe:                       //安全中心
                if(isLogined()) {
                    startActivity(new Intent(mActivity, SafeCentreActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Besides answering, it opens the login screen when no user is stored, so callers just skip
     * their own action on false.
     */
    private boolean isLogined() {
        UserBean user = UserUtils.getInstance().getUser();
        if(user == null){
            startActivity(new Intent(mActivity, UserLoadActivity.class));
            return false;
        }
        return true;
    }

    /**
     * 晒一晒分享
     */
    public void shareWeb(){
        // The request carries no parameters, and success only logs and shows a toast; nothing on
        // screen changes.
        ShaiYiShaiApi api= new ShaiYiShaiApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("晒一晒",s);
                ToastUtils.show("分享成功");
            }

        },(RxAppCompatActivity) getActivity(),null);
        HttpManager.getInstance().doHttpDeal(api);

    }
}
