/*
 * Shows the settings screen and routes its taps: most rows open other screens, the cache row
 * clears cached data after a confirmation dialog, and the bottom button logs out. onCreate
 * inflates the layout, then initView binds every widget, initListener wires the rows to this
 * activity's onClick, and initData fills them. That order is required because each step uses
 * fields the one before it set. The login-only rows, the cache size and the friend-visibility
 * switch are shown and filled only when UserUtils returns a user. Switch changes and logout each
 * send a request through HttpManager, and the user held by UserUtils is updated or cleared only in
 * the success callback.
 */
package com.pelnevo.farmer.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.setting.AboutActivity;
import com.pelnevo.farmer.activity.setting.ClearUserOrdinaryActivity;
import com.pelnevo.farmer.activity.setting.ClearUserOrgActivity;
import com.pelnevo.farmer.activity.setting.FeedBackActivity;
import com.pelnevo.farmer.activity.setting.LanguageActivity;
import com.pelnevo.farmer.activity.setting.MyClothesActivity;
import com.pelnevo.farmer.activity.setting.PrivacyActivity;
import com.pelnevo.farmer.api.setting.LogoutApi;
import com.pelnevo.farmer.api.setting.UpdateCanViewApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.DataCleanManager;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;

import java.util.HashMap;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * cacheTv shows the formatted cache size; initData makes the other four visible only for a
     * logged-in user.
     */
    private TextView cacheTv, allowTv, feedBackTv, clearCacheTv, clearUserLine;
    /**
     * Rows whose ids are matched in onClick; allowRl holds the visibility switch and gets no click
     * listener of its own.
     */
    private RelativeLayout clearCacheRl, feedBackRl, updataRl, languageRl, clothesRl,
            aboutRl, privacyRl, allowRl, clearUserRl;
    private Button btn;
    private Switch allowSc;
    private int allow;
    private ImageView backIv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        // initView must run first, because initListener and initData dereference the fields it
        // assigns and would throw NullPointerException on null views.
        initView();
        initListener();
        initData();

    }

    /**
     * Looks up each widget once. Each cast must match the view type in the layout, or a
     * ClassCastException is thrown when the screen opens.
     */
    private void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        clearCacheRl = (RelativeLayout) findViewById(R.id.clearCache);
        feedBackRl = (RelativeLayout) findViewById(R.id.feedBack);
        updataRl = (RelativeLayout) findViewById(R.id.updata);
        languageRl = (RelativeLayout) findViewById(R.id.language);
        clothesRl = (RelativeLayout) findViewById(R.id.clothes);
        allowSc = (Switch) findViewById(R.id.allowSc);
        aboutRl = (RelativeLayout) findViewById(R.id.about);
        privacyRl = (RelativeLayout) findViewById(R.id.rl_privacy);
        cacheTv = (TextView) findViewById(R.id.cache);
        btn = (Button) findViewById(R.id.btn);
        allowRl = (RelativeLayout) findViewById(R.id.allow);
        allowTv = (TextView) findViewById(R.id.allowTv);
        feedBackTv = (TextView) findViewById(R.id.feedBackTv);
        clearCacheTv = (TextView) findViewById(R.id.clearCacheTv);
        clearUserRl = (RelativeLayout) findViewById(R.id.rl_clearUser);
        // Compiles without a cast because findViewById is generic here and infers TextView from
        // the field type.
        clearUserLine = findViewById(R.id.tv_clearUser_line);
    }

    /**
     * Registers this activity as the one click handler, and onClick tells the rows apart by view
     * id. A new row needs both a line here and a case there, or its taps never arrive.
     */
    private void initListener() {
        backIv.setOnClickListener(this);
        clearCacheRl.setOnClickListener(this);
        clearUserRl.setOnClickListener(this);
        feedBackRl.setOnClickListener(this);
        updataRl.setOnClickListener(this);
        languageRl.setOnClickListener(this);
        clothesRl.setOnClickListener(this);
        aboutRl.setOnClickListener(this);
        privacyRl.setOnClickListener(this);
        btn.setOnClickListener(this);

    }

    /**
     * For a guest nothing below runs. The login-only rows keep their layout visibility, and the
     * switch gets no listener, so toggling it sends nothing.
     */
    public void initData() {
        if (UserUtils.getInstance().getUser() != null) {
            allowRl.setVisibility(View.VISIBLE);
            allowTv.setVisibility(View.VISIBLE);
            feedBackRl.setVisibility(View.VISIBLE);
            feedBackTv.setVisibility(View.VISIBLE);
            clearCacheRl.setVisibility(View.VISIBLE);
            clearCacheTv.setVisibility(View.VISIBLE);
            clearUserRl.setVisibility(View.VISIBLE);
            clearUserLine.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
            // The size is read inside try, so any exception only prints a stack trace and leaves
            // cacheTv with its layout text rather than crashing the screen.
            try {
                String totalCacheSize = DataCleanManager.getFormatSize(DataCleanManager.getTotalCacheSizeLong(this));
                cacheTv.setText(totalCacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A canview of 0 turns the switch off; any other value turns it on, not just 1.
            if (UserUtils.getInstance().getUser().getCanview() == 0) {
                allowSc.setChecked(false);
            } else {
                allowSc.setChecked(true);
            }
            // The listener is attached after setChecked, so setting the initial state does not
            // fire a request. Attaching it earlier would call allowRead on every screen open.
            allowSc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Maps the switch state to canview: on sends 1 and off sends 0.
                    if (isChecked) {
                        allowRead(1);
                    } else {
                        allowRead(0);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(final View v) {
        // Dispatches on view id; ids with no case here fall through and do nothing.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.feedBack:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.language:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.clearCache:
                // Cache is cleared only from the positive button; the negative button just
                // dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.gentle_hint);
                builder.setMessage("是否确定清除缓存");
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After clearing, the size is recomputed with getTotalCacheSize instead of
                        // the Long-and-format pair used in initData. If that call throws, setText
                        // gets null and the text view shows empty text.
                        DataCleanManager.clearAllCache(SettingActivity.this);
                        String totalCacheSize = null;
                        try {
                            totalCacheSize = DataCleanManager.getTotalCacheSize(SettingActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cacheTv.setText(totalCacheSize);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                break;
            case R.id.clothes:
                startActivity(new Intent(this, MyClothesActivity.class));
                break;
            case R.id.btn:
                logout();
                break;
            case R.id.rl_clearUser:
                // A userType of 1 goes to ClearUserOrdinaryActivity and needs a bound phone first;
                // every other type goes to ClearUserOrgActivity with no phone check.
                if (UserUtils.getInstance().getUser().getUserType() == 1) {
                    //注销前判断是否绑定手机号
                    if (TextUtils.isEmpty(UserUtils.getInstance().getUser().getPhone())) {
                        ToastUtils.show("请到安全中心绑定手机号后再进行注销操作");
                        // Returning here shows only the toast and opens no screen.
                        return;
                    }
                    startActivity(new Intent(SettingActivity.this, ClearUserOrdinaryActivity.class));
                } else {
                    startActivity(new Intent(SettingActivity.this, ClearUserOrgActivity.class));
                }
                break;
            case R.id.rl_privacy:
                startActivity(new Intent(SettingActivity.this, PrivacyActivity.class));
                break;
        }
    }


    /**
     * 更新是否允许好友查看信息
     */
    public void allowRead(final int canView) {
        // canView is sent as a string; for example, 1 becomes "1".
        HashMap<String, Object> map = new HashMap<>();
        map.put("canview", String.valueOf(canView));
        UpdateCanViewApi api = new UpdateCanViewApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("允许好友查看信息", result);
                // Only a successful response writes canView back to the stored user. If the
                // request fails, the switch is not reverted here, so it can differ from the stored
                // value until initData runs again.
                UserBean user = UserUtils.getInstance().getUser();
                user.setCanview(canView);
                UserUtils.getInstance().setUser(user);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Sends the city held in Constant.GPS_CITY as loginadd with the logout request.
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginadd", Constant.GPS_CITY);
        LogoutApi api = new LogoutApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                // The local logout in getOut runs only after the server responds with success. If
                // the request fails, the user stays logged in on this device.
                LogUtils.printHttpLog("记录登陆时长接口", result);
                getOut();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Clears the stored user, then starts HomeActivity as the root of a new task. CLEAR_TASK
     * combined with NEW_TASK removes this and every other activity in the task, so Back cannot
     * return to logged-in screens.
     */
    public void getOut() {
        UserUtils.getInstance().clearUser();
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);

    }

}
