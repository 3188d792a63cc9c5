/*
 * Covers sign-up from both tabs of the registration page. The personal path goes from the login
 * form through the terms page, which closes once accepted, into a form whose send button refuses a
 * taken phone. For a new e-mail it starts a 60-second countdown, and the submit stays blocked
 * until a code is typed. The organisation path fills school, type, city, contact, phone and
 * e-mail, then reads the created account back from the server's state.
 */
package com.pelnevo.farmer.account;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.safe.ProvisionActivity;
import com.pelnevo.farmer.activity.safe.RegistSuccessActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.activity.safe.UserRigisteActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.safe.PersonLoginFragment;
import com.pelnevo.farmer.fragment.safe.PersonRegistFragment;
import com.pelnevo.farmer.fragment.safe.TeacherRegistFragment;
import com.pelnevo.farmer.fragment.user.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The terms, then registering a personal account by e-mail and an organisation account; the
 * code countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void aPersonReadsTheTermsAndRegistersByEmailWithItsCode() throws Exception {
        // The signed-in account exists only so its phone can be offered as an already registered
        // number.
        UserBean taken = AppTest.signIn(1);
        Ui.signedOut();
        State state = AppTest.server().state;
        HomeActivity home = Ui.home();
        Ui.click(home, R.id.rlThree);
        Ui.click(Ui.fragment(home, MyFragment.class).getView(), R.id.name);
        UserLoadActivity load = Ui.next(home, UserLoadActivity.class);
        Ui.click(Ui.fragment(load, PersonLoginFragment.class).getView(), R.id.registTv);
        ProvisionActivity terms = Ui.next(load, ProvisionActivity.class);
        assertEquals("file:///android_asset/provision.html", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        Ui.click(terms, R.id.allow);
        UserRigisteActivity register = Ui.next(terms, UserRigisteActivity.class);
        assertTrue(terms.isFinishing());
        View form = Ui.fragment(register, PersonRegistFragment.class).getView();
        Button send = form.findViewById(R.id.clickBtn);

        Ui.type(form, R.id.accountEt, taken.getPhone());
        Ui.click(form, R.id.clickBtn);
        Ui.awaitFailure("该手机号已注册");
        assertTrue(send.isEnabled());

        // nanoTime makes the address new on each run, so the code lookup below cannot match
        // another registration.
        String email = "reader" + System.nanoTime() + "@example.com";
        Ui.type(form, R.id.accountEt, email);
        Ui.click(form, R.id.clickBtn);
        // Waiting for both the code and the "59秒" label (59 seconds) checks that the countdown has
        // made its first tick after the send. Idling the main looper for 60 seconds then runs the
        // countdown out, so the label is back to the string resource and the button is enabled
        // again.
        AppTest.waitFor(() -> state.codeSentTo(email) != null && "59秒".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(register.getString(R.string.click_to_get), send.getText().toString());
        assertTrue(send.isEnabled());

        Ui.type(form, R.id.passwordEt, "abc123");
        Ui.type(form, R.id.sureEt, "abc123");
        assertFalse(form.findViewById(R.id.registBtn).isEnabled());
        // Appending "1" guarantees a code that differs from the one sent, whatever its digits. The
        // server must answer that the code is wrong, and no activity may be started.
        Ui.type(form, R.id.codeEt, state.codeSentTo(email) + "1");
        Ui.click(form, R.id.registBtn);
        Ui.awaitFailure("验证码错误");
        assertNull(shadowOf(register).getNextStartedActivity());

        Ui.type(form, R.id.codeEt, state.codeSentTo(email));
        Ui.click(form, R.id.registBtn);
        RegistSuccessActivity done = Ui.await(register, RegistSuccessActivity.class);
        // The server stored the password typed in the form under the e-mail as the account name.
        assertEquals("abc123", state.userByAccount(email).password);
        Ui.click(done, R.id.toSafe);
        Ui.next(done, UserLoadActivity.class);
        assertTrue(done.isFinishing());
    }

    @Test
    public void anOrganisationRegistersWithItsCityAndAnEmailCode() throws Exception {
        Ui.signedOut();
        State state = AppTest.server().state;
        UserRigisteActivity register = Robolectric.buildActivity(UserRigisteActivity.class).setup().get();
        ((TabLayout) register.findViewById(R.id.regist_tab)).getTabAt(1).select();
        View form = Ui.fragment(register, TeacherRegistFragment.class).getView();
        Ui.type(form, R.id.schoolEt, "阳光小学");
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        // The city is picked through the country picker test's own helpers, and the server later
        // stores it as "330100".
        CountryPickerTest.choose(register, CountryPickerTest.open(register), 3, "杭州市");
        Ui.type(form, R.id.nameEt, "王老师");
        // The phone is "137" plus the last eight digits of nanoTime, zero-padded. For example, a
        // nanoTime ending in 00042517 gives 13700042517, eleven digits on each run.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        String email = "school" + System.nanoTime() + "@example.com";
        Ui.type(form, R.id.accountEt, phone);
        Ui.type(form, R.id.emailEt, email);
        Ui.click(form, R.id.clickBtn);
        AppTest.waitFor(() -> state.codeSentTo(email) != null);
        Ui.type(form, R.id.codeEt, state.codeSentTo(email));
        Ui.click(form, R.id.registBtn);

        RegistSuccessActivity done = Ui.await(register, RegistSuccessActivity.class);
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_hint).getVisibility());
        State.User org = state.userByAccount(email);
        assertEquals(3, org.userType);
        assertEquals(phone, org.phone);
        assertEquals("330100", org.country);
        assertEquals("阳光小学", org.school);
        assertEquals(1, org.schoolType);
        // The organisation's password is never typed here. The last message in the server's outbox
        // must end with it, after the words for login password.
        assertTrue(state.outbox.get(state.outbox.size() - 1).endsWith("登录密码 " + org.password));
    }
}
