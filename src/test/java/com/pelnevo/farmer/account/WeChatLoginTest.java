/*
 * Drives WeChat login through the app's screens against the server replacement, in one test whose
 * three rounds build on each other. A fresh auth code delivered to WXEntryActivity leads to the
 * phone-binding screen, where registering creates an account tied to the profile's unionid. The
 * same code delivered again then signs that now-bound user straight in. With the app's base URL
 * unreachable, the answer ends in a failure toast and no next screen. answer builds the intent
 * that each round delivers.
 */
package com.pelnevo.farmer.account;

import android.content.Intent;
import android.os.Bundle;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.activity.safe.WechatPhoneActivity;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.fragment.safe.PersonLoginFragment;
import com.pelnevo.farmer.fragment.user.MyFragment;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat login. With no WeChat app the login screen says so; WeChat's answer, delivered
 * to WXEntryActivity as the OpenSDK delivers it, signs in a bound WeChat user, and takes a new one
 * to bind a phone first.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /** The intent WeChat sends back with an auth code, as the SDK's handleIntent expects it. */
    private static Intent answer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "agricultural_wx_login";
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras that handleIntent reads back.
        resp.toBundle(extras);
        // The same content, SDK version and package go into the extras and into the call whose
        // result goes under CHECK_SUM, so they must change together.
        String content = "weixin://sendresp", from = "com.tencent.mm";
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, from)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, from));
    }

    @Test
    public void aNewWeChatUserBindsAPhoneAndABoundOneLogsIn() throws Exception {
        Ui.signedOut();
        State state = AppTest.server().state;
        // Requests the app sends to WECHAT_URL go to the server replacement, which answers the
        // code with a profile.
        Constant.WECHAT_URL = AppTest.server().url();
        HomeActivity home = Ui.home();
        Ui.click(home, R.id.rlThree);
        Ui.click(Ui.fragment(home, MyFragment.class).getView(), R.id.name);
        UserLoadActivity load = Ui.next(home, UserLoadActivity.class);
        Ui.click(Ui.fragment(load, PersonLoginFragment.class).getView(), R.id.weixin);
        // No WeChat app is installed under Robolectric, so the button only toasts, and WeChat's
        // answer is then delivered by hand.
        assertEquals("您还未安装微信客户端", Ui.toast());

        // nanoTime keeps the code new on each run, so its first delivery is a WeChat user with no
        // account and goes to binding.
        String code = "wx-code-" + System.nanoTime();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(code)).setup().get();
        WechatPhoneActivity bind = Ui.await(entry, WechatPhoneActivity.class);
        assertTrue(entry.isFinishing());
        Intent profile = bind.getIntent();
        String unionid = profile.getStringExtra("unionid");
        assertNotNull(unionid);
        assertTrue(profile.getStringExtra("nickname").startsWith("微信用户"));
        assertTrue(profile.getStringExtra("headimgurl").startsWith("http"));
        // Read with a default of 0; the server stores one less, so a profile sex of 1 is saved as
        // 0.
        int sex = profile.getIntExtra("sex", 0);

        // nanoTime modulo 10^8, zero-padded to eight digits, gives a fresh number: 1234 becomes
        // 13600001234.
        String phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
        Ui.type(bind, R.id.accountEt, phone);
        Ui.click(bind, R.id.clickBtn);
        AppTest.waitFor(() -> state.codeSentTo(phone) != null);
        Ui.type(bind, R.id.codeEt, state.codeSentTo(phone));
        // Without rl_check ticked, the press only toasts the agree string; ticking it and pressing
        // again registers and returns home.
        Ui.click(bind, R.id.registBtn);
        assertEquals(bind.getString(R.string.agree), Ui.toast());
        Ui.click(bind, R.id.rl_check);
        Ui.click(bind, R.id.registBtn);
        Ui.await(bind, HomeActivity.class);
        State.User user = state.userByAccount(phone);
        assertEquals(unionid, user.unionid);
        assertEquals(sex - 1, user.sex);
        assertEquals(user.userId, UserUtils.getInstance().getUser().getUserId());

        UserUtils.getInstance().clearUser();
        SPUtils.putString(load, "sp_token", "");
        // The unionid is now bound, so the same code signs in directly, the still-open login
        // screen finishes and a token is saved.
        entry = Robolectric.buildActivity(WXEntryActivity.class, answer(code)).setup().get();
        AppTest.waitFor(load::isFinishing);
        assertTrue(entry.isFinishing());
        assertEquals(user.userId, UserUtils.getInstance().getUser().getUserId());
        assertFalse(SPUtils.getString(load, "sp_token", "").isEmpty());

        UserUtils.getInstance().clearUser();
        Constant.BASE_URL = "http://127.0.0.1:1/";   // the app's server out of reach: a login error, no binding
        // WECHAT_URL still points at the replacement, so only the app's own login request fails.
        WXEntryActivity failed = Robolectric.buildActivity(WXEntryActivity.class, answer(code)).setup().get();
        AppTest.waitFor(failed::isFinishing);
        assertEquals("网络连接失败", Ui.toast());
        assertNull(shadowOf(failed).getNextStartedActivity());
        AppTest.server();
    }
}
