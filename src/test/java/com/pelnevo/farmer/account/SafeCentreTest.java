/*
 * Drives three changes in the security centre of a signed-in, phone-registered account, each
 * through a verification page and a result page. The server's account record is fetched once and
 * read after each change, so the test relies on the server updating that same object. The password
 * and phone changes verify the current phone, which is prefilled or locked rather than typed,
 * while binding an e-mail verifies the new address. The centre page stays open beneath, and its
 * labels are checked after each step.
 */
package com.pelnevo.farmer.account;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.safe.PasswordPagesActivity;
import com.pelnevo.farmer.activity.safe.SafeCentreActivity;
import com.pelnevo.farmer.activity.safe.SafeStepOneActivity;
import com.pelnevo.farmer.activity.safe.SafeStepTwoActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.user.MyFragment;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The security centre of an account made by phone: the password changed, an e-mail bound,
 * the phone changed.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeCentreTest {

    @Test
    public void changesThePasswordBindsAnEmailAndChangesThePhone() throws Exception {
        UserBean user = AppTest.signIn(1);
        State.User account = AppTest.server().state.users.get(user.getUserId());
        HomeActivity home = Ui.home();
        Ui.click(home, R.id.rlThree);
        Ui.click(Ui.fragment(home, MyFragment.class).getView(), R.id.rl_safe);
        SafeCentreActivity centre = Ui.next(home, SafeCentreActivity.class);
        assertEquals(user.getPhone(), Ui.text(centre, R.id.phoneTv));
        // With no e-mail yet, the e-mail row offers to bind one.
        assertEquals("绑定", Ui.text(centre, R.id.right_2));

        Ui.click(centre, R.id.loadPassword);
        PasswordPagesActivity verify = Ui.next(centre, PasswordPagesActivity.class);
        assertFalse(verify.findViewById(R.id.et_phone).isEnabled());
        Ui.type(verify, R.id.et_code, Ui.sendCode(verify, user.getPhone()));
        Ui.click(verify, R.id.btn);
        SafeStepOneActivity step = Ui.await(verify, SafeStepOneActivity.class);
        Ui.type(step, R.id.et_password, "new456");
        Ui.type(step, R.id.et_again, "new456");
        Ui.click(step, R.id.btn);
        SafeStepTwoActivity done = Ui.await(step, SafeStepTwoActivity.class);
        assertEquals("new456", account.password);
        Ui.click(done, R.id.toSafe);
        // Returning from the result page starts another centre page. The original centre is still
        // the one clicked and checked below.
        Ui.next(done, SafeCentreActivity.class);

        String email = "bind" + System.nanoTime() + "@example.com";
        Ui.click(centre, R.id.emailValidate);
        verify = Ui.next(centre, PasswordPagesActivity.class);
        assertEquals("绑定邮箱", Ui.text(verify, R.id.name));
        Ui.type(verify, R.id.et_email, email);
        Ui.type(verify, R.id.et_code, Ui.sendCode(verify, email));
        Ui.click(verify, R.id.btn);
        Ui.await(verify, SafeStepTwoActivity.class);
        assertEquals(email, account.email);
        assertEquals(email, Ui.text(centre, R.id.emailTv));

        // The new number keeps the old one's last eight digits behind "135", e.g. 13712345678
        // becomes 13512345678. It keeps the same length and differs from the old one unless that
        // already began with 135.
        String phone = "135" + user.getPhone().substring(3);
        Ui.click(centre, R.id.phoneBinding);
        verify = Ui.next(centre, PasswordPagesActivity.class);
        assertEquals(user.getPhone(), Ui.text(verify, R.id.et_phone));
        Ui.type(verify, R.id.et_code, Ui.sendCode(verify, user.getPhone()));
        Ui.click(verify, R.id.btn);
        step = Ui.await(verify, SafeStepOneActivity.class);
        // The second step asks for the new number and a code of its own, so this change sends two
        // codes: one to the old phone and one to the new.
        Ui.type(step, R.id.et_phone, phone);
        Ui.type(step, R.id.et_code, Ui.sendCode(step, phone));
        Ui.click(step, R.id.btn);
        Ui.await(step, SafeStepTwoActivity.class);
        assertEquals(phone, account.phone);
        assertEquals(phone, UserUtils.getInstance().getUser().getPhone());
        assertEquals(phone, Ui.text(centre, R.id.phoneTv));
    }
}
