/*
 * Walks a reader from the My tab's login form through the forgotten-password pages: the phone and
 * a code sent to it, then a new password typed twice, then back to login. The login that follows
 * checks both sides of the reset on the server. The old password "abc123" is refused, and the new
 * one signs the same account in.
 */
package com.pelnevo.farmer.account;

import android.view.View;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.safe.PasswordPagesActivity;
import com.pelnevo.farmer.activity.safe.SafeStepOneActivity;
import com.pelnevo.farmer.activity.safe.SafeStepTwoActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.safe.PersonLoginFragment;
import com.pelnevo.farmer.fragment.user.MyFragment;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A forgotten password reset with a code sent to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        // The account from signIn supplies the phone and the user id checked at the end. Its
        // password must be "abc123" for the refused login below to prove that the reset replaced
        // it.
        UserBean user = AppTest.signIn(1);
        Ui.signedOut();
        HomeActivity home = Ui.home();
        Ui.click(home, R.id.rlThree);
        Ui.click(Ui.fragment(home, MyFragment.class).getView(), R.id.name);
        UserLoadActivity load = Ui.next(home, UserLoadActivity.class);
        Ui.click(Ui.fragment(load, PersonLoginFragment.class).getView(), R.id.forgetTv);

        PasswordPagesActivity verify = Ui.next(load, PasswordPagesActivity.class);
        assertEquals("忘记密码", Ui.text(verify, R.id.name));
        Ui.type(verify, R.id.et_phone, user.getPhone());
        Ui.type(verify, R.id.et_code, Ui.sendCode(verify, user.getPhone()));
        Ui.click(verify, R.id.btn);
        SafeStepOneActivity reset = Ui.await(verify, SafeStepOneActivity.class);
        // The two fields differ ("new456" against "new654"), so the first submit must stop at the
        // toast saying the passwords differ, without leaving the page. The reset goes through only
        // after the second field is retyped.
        Ui.type(reset, R.id.et_password, "new456");
        Ui.type(reset, R.id.et_again, "new654");
        Ui.click(reset, R.id.btn);
        assertEquals("两次输入的密码不一致", Ui.toast());
        Ui.type(reset, R.id.et_again, "new456");
        Ui.click(reset, R.id.btn);
        SafeStepTwoActivity done = Ui.await(reset, SafeStepTwoActivity.class);
        assertEquals("返回登录", Ui.text(done, R.id.toSafe));
        // Back to login finishes the result page and opens a new login page, so the form is looked
        // up again on that page rather than on the earlier one.
        Ui.click(done, R.id.toSafe);
        assertTrue(done.isFinishing());

        load = Ui.next(done, UserLoadActivity.class);
        View form = Ui.fragment(load, PersonLoginFragment.class).getView();
        Ui.type(form, R.id.accountEt, user.getPhone());
        Ui.type(form, R.id.password, "abc123");
        Ui.click(form, R.id.loadBtn);
        Ui.awaitFailure("账号或密码错误");
        Ui.type(form, R.id.password, "new456");
        Ui.click(form, R.id.loadBtn);
        AppTest.waitFor(load::isFinishing);
        assertEquals(user.getUserId(), UserUtils.getInstance().getUser().getUserId());
    }
}
