/*
 * Drives the personal or organization account login screen, where the typed account and password
 * go to the login endpoint and a WeChat button hands off to the WeChat SDK. Text watchers on both
 * fields keep the login button enabled only while neither field is empty, and every click is
 * routed through one onClick. A successful password login stores the returned token and user,
 * posts a UserRefreshEvent and finishes the host activity. A WeChatLoginSuccessEvent received over
 * EventBus also finishes the activity. The fragment is registered with EventBus from onCreateView
 * until onDestroyView, so the subscriber only receives events while its view exists.
 */
package com.pelnevo.farmer.fragment.safe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.safe.PasswordPagesActivity;
import com.pelnevo.farmer.activity.safe.ProvisionActivity;
import com.pelnevo.farmer.api.safe.LoginApi;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.event.WeChatLoginSuccessEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;
import com.pelnevo.farmer.utils.WeChatUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonLoginFragment extends Fragment implements View.OnClickListener {
    private TextView regist;
    private TextView forget;
    private Button loadBtn;
    private EditText account;
    private EditText password;
    private ImageView weixin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_person, container, false);
        regist = view.findViewById(R.id.registTv);
        forget = view.findViewById(R.id.forgetTv);
        loadBtn = view.findViewById(R.id.loadBtn);
        account = view.findViewById(R.id.accountEt);
        password = view.findViewById(R.id.password);
        weixin = view.findViewById(R.id.weixin);
        // initData must run after all the findViewById calls, because it attaches listeners to
        // these fields and its watchers read both EditTexts.
        initData();
        // This registration is paired with the unregister in onDestroyView. EventBus throws if the
        // same subscriber is registered twice, so a recreated view depends on that pairing.
        EventBus.getDefault().register(this);
        return view;
    }

    public void initData() {
        regist.setOnClickListener(this);
        forget.setOnClickListener(this);
        loadBtn.setOnClickListener(this);
        weixin.setOnClickListener(this);
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher re-reads both fields rather than using s, so an edit to either
                // field re-evaluates the full pair.
                showLoginBtn(account.getText().toString(), password.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showLoginBtn(account.getText().toString(), password.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, so no WeChat event reaches this fragment
        // once its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread because finishing the activity is a UI call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatLoginSuccessEvent(WeChatLoginSuccessEvent event) {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loadBtn:
                loadNet(account.getText().toString(), password.getText().toString());
                break;
            case R.id.registTv:
                startActivity(new Intent(getActivity(), ProvisionActivity.class));
                break;
            case R.id.forgetTv:
                Intent intent = new Intent(getActivity(), PasswordPagesActivity.class);
                intent.putExtra("type", PasswordPagesActivity.PAGE_FORGET);
                startActivity(intent);
                break;
            case R.id.weixin:
                wxLogin();
                break;
        }
    }

    /**
     * Classifies the account as userType 1 when checkPhone accepts it, 2 when checkEmail does, and
     * 3 otherwise; a string passing neither check is sent as 3. A password rejected by
     * checkPassword shows a toast and returns before any request is made. Apart from user,
     * password and Constant.GPS_CITY, which is read at call time, every key holds a fixed value.
     */
    public void loadNet(String account, String password) {
        HashMap<String, Object> map = new HashMap<>();
        if (Utils.checkPhone(account)) {
            map.put("userType", "1");
        } else if (Utils.checkEmail(account)) {
            map.put("userType", "2");
        } else {
            map.put("userType", "3");
        }
        if (!Utils.checkPassword(password)) {
            ToastUtils.show(R.string.password_enter);
            return;
        }
        map.put("password", password);
        map.put("type", "2");
        map.put("user", account);
        map.put("accountType", "0");
        map.put("city", Constant.GPS_CITY);
        map.put("device", "android");
        map.put("system", "0");
        map.put("version", "1.0.2.1");
        // The host activity must be an RxAppCompatActivity, or this cast fails.
        LoginApi registApi = new LoginApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("个人或机构用户登录", result);
                // The response is read as a JSON array whose first element holds a token string
                // and a user object, so get(0) needs at least one element.
                JsonArray array = new Gson().fromJson(result, JsonArray.class);
                JsonObject mJsonObject = array.get(0).getAsJsonObject();
                String token = mJsonObject.get("token").getAsString();
                UserBean userBean = new Gson().fromJson(mJsonObject.get("user"), UserBean.class);
                // The token is persisted under sp_token and the user is set on the UserUtils
                // singleton before the refresh event is posted, so subscribers see the new user
                // already in place.
                SPUtils.putString(getActivity(), "sp_token", token);
                UserUtils.getInstance().setUser(userBean);
                EventBus.getDefault().post(new UserRefreshEvent(userBean));
                getActivity().finish();
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(registApi);
    }

    /**
     * Does nothing if WeChatUtils returns no API object. Otherwise it stops with a toast when the
     * WeChat app is not installed, and if the app is present it sends an authorization request for
     * the snsapi_userinfo scope.
     */
    public void wxLogin() {
        if (WeChatUtils.getApi(getActivity()) != null) {
            if (!WeChatUtils.getApi(getActivity()).isWXAppInstalled()) {
                ToastUtils.show("您还未安装微信客户端");
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "agricultural_wx_login";
            WeChatUtils.getApi(getActivity()).sendReq(req);
        }
    }

    /**
     * Enables the button only when both strings are non-empty. TextUtils.isEmpty treats null and
     * an empty string alike.
     */
    private void showLoginBtn(String inputCode, String password) {
        if (TextUtils.isEmpty(inputCode) || TextUtils.isEmpty(password)) {
            loadBtn.setEnabled(false);
        } else {
            loadBtn.setEnabled(true);
        }
    }
}
