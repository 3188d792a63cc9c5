/*
 * Receives WeChat's callback after a login request and runs the login as a chain of asynchronous
 * steps. The auth code is traded for an access token and openid, those fetch the user's profile
 * with a unionid, and the unionid is sent to the app server. Each step starts the next only from
 * its success callback; a failure on the WeChat side shows a toast and closes. A known account is
 * stored through UserUtils and announced on EventBus, and an unknown one goes to
 * WechatPhoneActivity with the profile.
 */
package com.pelnevo.farmer.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevo.farmer.activity.safe.WechatPhoneActivity;
import com.pelnevo.farmer.api.WeChatService;
import com.pelnevo.farmer.api.safe.LoginWeChatApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.bean.WeChatBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.event.WeChatLoginSuccessEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.WeChatUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * description：微信回调（微信 OpenSDK 要求的 包名.wxapi.WXEntryActivity）：授权登录的 code 换取
 * access_token 和用户信息，再以 unionid 登录；未绑定账号的微信用户去绑定手机号或邮箱
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Retrofit client for WeChat's web API. It is built in onCreate before the intent is handled,
     * because the callbacks below use it.
     */
    private WeChatService weChatService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Handler main = new Handler(Looper.getMainLooper());
        weChatService = new Retrofit.Builder()
                .baseUrl(Constant.WECHAT_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(@NonNull Runnable command) {
                        main.post(command);
                    }
                })
                .build().create(WeChatService.class);
        // handleIntent passes the intent to onReq or onResp. A false return means the intent was
        // not a WeChat message, so the activity closes.
        if (!WeChatUtils.getApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest callback, not the one that first launched
        // the activity.
        setIntent(intent);
        WeChatUtils.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    /**
     * Only a granted auth request goes on; a cancel, a denial or another answer just closes.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The activity stays open while the chain runs. Each callback below either ends in
            // finish() or hands off to the next step.
            getAccessToken(((SendAuth.Resp) baseResp).code);
        } else {
            finish();
        }
    }

    /**
     * 用 code 换取 access_token 和 openid
     */
    private void getAccessToken(String code) {
        // "authorization_code" is the OAuth2 grant type for trading a code. Gson parses the reply
        // into WeChatBean.
        weChatService.getThirdLoginOpenId(WeChatUtils.APP_ID, WeChatUtils.APP_SECRET, code, "authorization_code")
                .enqueue(new Callback<WeChatBean>() {
                    @Override
                    public void onResponse(@NonNull Call<WeChatBean> call, @NonNull Response<WeChatBean> response) {
                        WeChatBean bean = response.body();
                        // A successful HTTP response can still carry an error body. If it has no
                        // access_token, the step fails.
                        if (bean == null || TextUtils.isEmpty(bean.getAccess_token())) {
                            fail();
                        } else {
                            getWeChatInfo(bean.getAccess_token(), bean.getOpenid());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<WeChatBean> call, @NonNull Throwable t) {
                        fail();
                    }
                });
    }

    /**
     * 微信用户信息：unionid、昵称、头像、性别
     */
    private void getWeChatInfo(String accessToken, String openId) {
        weChatService.getWeChatInfo(accessToken, openId).enqueue(new Callback<WeChatBean>() {
            @Override
            public void onResponse(@NonNull Call<WeChatBean> call, @NonNull Response<WeChatBean> response) {
                WeChatBean bean = response.body();
                // Only the unionid is sent to the app server, so a profile without one cannot
                // continue.
                if (bean == null || TextUtils.isEmpty(bean.getUnionid())) {
                    fail();
                } else {
                    loginWeChat(bean);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WeChatBean> call, @NonNull Throwable t) {
                fail();
            }
        });
    }

    /**
     * A unionid bound to an account logs in as the login screens do. One the server refuses has the
     * WeChat user bind a phone or e-mail first (WechatPhoneActivity registers and logs in).
     */
    private void loginWeChat(final WeChatBean info) {
        // The request body: the unionid, the city currently held in Constant.GPS_CITY, and fixed
        // device, system and version strings.
        HashMap<String, Object> map = new HashMap<>();
        map.put("unionid", info.getUnionid());
        map.put("city", Constant.GPS_CITY);
        map.put("device", "android");
        map.put("system", "0");
        map.put("version", "1.0.2.1");
        LoginWeChatApi api = new LoginWeChatApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("微信登录", result);
                // The result is a JSON array whose first element holds the token and the user,
                // e.g. [{"token":"t","user":{...}}].
                JsonObject jo = new Gson().fromJson(result, JsonArray.class).get(0).getAsJsonObject();
                UserBean user = new Gson().fromJson(jo.get("user"), UserBean.class);
                // The token and the user are saved before the events are posted, so subscribers
                // that react to them already see the new login.
                SPUtils.putString(WXEntryActivity.this, "sp_token", jo.get("token").getAsString());
                UserUtils.getInstance().setUser(user);
                // UserRefreshEvent carries the stored user. WeChatLoginSuccessEvent carries
                // nothing and only signals that the WeChat login finished.
                EventBus.getDefault().post(new UserRefreshEvent(user));
                EventBus.getDefault().post(new WeChatLoginSuccessEvent());
                finish();
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof IOException || e instanceof HttpException) {
                    // The request failed (HttpManager shows why); only the server's refusal means unbound.
                    finish();
                    return;
                }
                // The profile travels as extras (unionid, nickname, avatar URL and sex), and this
                // activity closes once the next one is started.
                Intent intent = new Intent(WXEntryActivity.this, WechatPhoneActivity.class);
                intent.putExtra("unionid", info.getUnionid());
                intent.putExtra("nickname", info.getNickname());
                intent.putExtra("headimgurl", info.getHeadimgurl());
                intent.putExtra("sex", info.getSex());
                startActivity(intent);
                finish();
            }
        }, this, map);
        // HttpManager runs the request and reports the result back to the listener above.
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Shared end for the WeChat-side steps. The toast uses the application context, so it still
     * shows after finish().
     */
    private void fail() {
        ToastUtils.show("微信登录失败");
        finish();
    }
}
