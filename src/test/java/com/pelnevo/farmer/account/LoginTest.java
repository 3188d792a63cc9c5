/*
 * Signs in a personal and an organisation account through the My tab, each on its own login form.
 * After each login it checks that the tab's name field shows whichever account is signed in. The
 * personal login first meets the password format check, so a rejected password leaves no user and
 * keeps the login page open.
 */
package com.pelnevo.farmer.account;

import android.view.View;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.safe.PersonLoginFragment;
import com.pelnevo.farmer.fragment.safe.TeacherLoginFragment;
import com.pelnevo.farmer.fragment.user.MyFragment;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Logging in from the My tab with a personal and with an organisation account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void personalAndOrganisationAccountsLogInAndTheMyTabShowsThem() throws Exception {
        UserBean person = AppTest.signIn(1);
        UserBean org = AppTest.signIn(3);
        Ui.signedOut();
        HomeActivity home = Ui.home();
        Ui.click(home, R.id.rlThree);
        View my = Ui.fragment(home, MyFragment.class).getView();

        Ui.click(my, R.id.name);
        UserLoadActivity load = Ui.next(home, UserLoadActivity.class);
        View form = Ui.fragment(load, PersonLoginFragment.class).getView();
        Ui.type(form, R.id.accountEt, person.getPhone());
        // The hyphen puts "abc-123" outside the six to sixteen letters or digits the toast asks
        // for, even though its length would pass.
        Ui.type(form, R.id.password, "abc-123");
        Ui.click(form, R.id.loadBtn);
        assertEquals("请输入6-16位字母或数字的密码", Ui.toast());
        assertFalse(load.isFinishing());
        assertNull(UserUtils.getInstance().getUser());

        Ui.type(form, R.id.password, "abc123");
        Ui.click(form, R.id.loadBtn);
        AppTest.waitFor(load::isFinishing);
        assertEquals(person.getUserId(), UserUtils.getInstance().getUser().getUserId());
        // A successful login leaves a non-empty token stored under "sp_token" alongside the
        // current user.
        assertFalse(SPUtils.getString(load, "sp_token", "").isEmpty());
        assertEquals(person.getPhone(), ((TextView) my.findViewById(R.id.name)).getText().toString());

        // Only the local user is cleared. The My tab view kept from before is reused to open the
        // organisation login from the safety row and to see the organisation's phone replace the
        // person's.
        UserUtils.getInstance().clearUser();
        Ui.click(my, R.id.rl_safe);
        load = Ui.next(home, UserLoadActivity.class);
        form = Ui.fragment(load, TeacherLoginFragment.class).getView();
        Ui.type(form, R.id.accountEt, org.getPhone());
        Ui.type(form, R.id.password, "abc123");
        Ui.click(form, R.id.loadBtn);
        AppTest.waitFor(load::isFinishing);
        assertEquals(org.getUserId(), UserUtils.getInstance().getUser().getUserId());
        assertEquals(org.getPhone(), ((TextView) my.findViewById(R.id.name)).getText().toString());
    }
}
