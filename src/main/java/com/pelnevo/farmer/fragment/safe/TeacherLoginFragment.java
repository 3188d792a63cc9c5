/*
 * Signs a user in with a phone number or email address plus a password. Both text watchers call
 * showLoginBtn, so the login button is enabled only while both fields hold text. A click on it
 * calls loadNet, which checks the account's form, builds the request map and hands a LoginApi to
 * HttpManager. On success, the first element of the returned JSON array supplies a token and a
 * user; these are stored, posted as a UserRefreshEvent, and then the host activity is finished.
 * The register link opens ProvisionActivity instead.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.safe.ProvisionActivity;
import com.pelnevo.farmer.api.safe.LoginApi;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class TeacherLoginFragment extends Fragment implements View.OnClickListener {


    private EditText account, password;
    private Button loadBtn;
    private TextView registTv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_teacher, container, false);
        account = (EditText) view.findViewById(R.id.accountEt);
        password = (EditText) view.findViewById(R.id.password);
        loadBtn = (Button) view.findViewById(R.id.loadBtn);
        registTv = (TextView) view.findViewById(R.id.registTv);
        loadBtn.setOnClickListener(this);
        registTv.setOnClickListener(this);
        // Each watcher rereads both fields instead of using s, because the button state depends on
        // the pair: typing into the account while the password is empty leaves the button
        // disabled.
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示按钮状态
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
                // 显示按钮状态
                showLoginBtn(account.getText().toString(), password.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loadBtn:
                // The values are read at click time, so whatever text is present then is what gets
                // validated and sent.
                loadNet(account.getText().toString(), password.getText().toString());
                break;
            case R.id.registTv:
                startActivity(new Intent(getActivity(), ProvisionActivity.class));
                break;
        }
    }

    /**
     * Input made only of digits takes the phone branch and is sent with userType 1; anything else
     * must pass the email check and is sent with userType 2. A failed check only shows a toast and
     * returns before any request is built.
     */
    public void loadNet(String account, String password) { // 手机号或邮箱两种模式
        HashMap<String, Object> params = new HashMap<>();
        if (Utils.isNum(account)) {
            if (!Utils.checkPhone(account)) {
                ToastUtils.show(R.string.wronge_phone);
                return;
            }
            params.put("userType", "1");
        } else {
            if (!Utils.checkEmail(account)) {
                ToastUtils.show(R.string.wrong_email_format_re_enter_please);
                return;
            }
            params.put("userType", "2");
        }
        params.put("password", password);
        params.put("type", "2");
        params.put("user", account);
        params.put("accountType", "1");
        params.put("city", Constant.GPS_CITY);
        params.put("device", "android");
        params.put("system", "0");
        params.put("version", "1.0.2.1");

        // The last constructor argument casts the host to RxAppCompatActivity, so this fragment
        // must live in one or the cast throws ClassCastException.
        LoginApi loginApi = new LoginApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                // 机构用户只取返回的第一条
                JsonArray jsonArray = new Gson().fromJson(s, JsonArray.class);

                // Only index 0 of the response array is used; an empty array would throw at this
                // get call.
                JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
                String token = jsonObject.get("token").getAsString();
                UserBean userBean = new Gson().fromJson(jsonObject.get("user"), UserBean.class);

                // The token is saved through SPUtils under the key sp_token before the user is
                // cached in UserUtils and announced on the default EventBus.
                SPUtils.putString(getActivity(), "sp_token", token);
                UserUtils.getInstance().setUser(userBean);
                EventBus.getDefault().post(new UserRefreshEvent(userBean));

                // finish closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        }, (RxAppCompatActivity) getActivity(), params);
        HttpManager.getInstance().doHttpDeal(loginApi);
    }

    /**
     * 设置登陆按钮
     */
    private void showLoginBtn(String account, String password) {
        // TextUtils.isEmpty treats both null and "" as empty, so a single space still counts as
        // text and enables the button.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            loadBtn.setEnabled(true);
        } else {
            loadBtn.setEnabled(false);
        }
    }
}
