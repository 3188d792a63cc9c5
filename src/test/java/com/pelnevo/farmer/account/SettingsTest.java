/*
 * Exercises the settings reached from the My tab: help, cache clearing, the permission switch,
 * feedback, about, privacy, theme, logout, the language choice and deleting both kinds of account.
 * The static home field is shared state. myTab sets it to a new home screen, pages are opened from
 * it, and switchTo replaces it with the home screen restarted by a language change, so myTab must
 * run before switchTo. Dialogs are accepted through confirm, and pages that end by restarting the
 * home screen are checked with assertRestartsHome.
 */
package com.pelnevo.farmer.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.activity.setting.AboutActivity;
import com.pelnevo.farmer.activity.setting.ClearUserOrdinaryActivity;
import com.pelnevo.farmer.activity.setting.ClearUserOrgActivity;
import com.pelnevo.farmer.activity.setting.FeedBackActivity;
import com.pelnevo.farmer.activity.setting.HelpActivity;
import com.pelnevo.farmer.activity.setting.LanguageActivity;
import com.pelnevo.farmer.activity.setting.MyClothesActivity;
import com.pelnevo.farmer.activity.setting.PrivacyActivity;
import com.pelnevo.farmer.activity.user.SettingActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.safe.PersonLoginFragment;
import com.pelnevo.farmer.fragment.user.MyFragment;
import com.pelnevo.farmer.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings from the My tab, help, and deleting an account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reassigned by myTab and switchTo. The My tab and settings pages are opened from whatever it
     * holds at the time.
     */
    private static HomeActivity home;

    /** The My tab's view of a new home screen. */
    private static View myTab() {
        home = Ui.home();
        Ui.click(home, R.id.rlThree);
        return Ui.fragment(home, MyFragment.class).getView();
    }

    private static void assertRestartsHome(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // Only the clear-task bit is required; other flags may be set with it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    @Test
    public void theSettingsOfAReader() throws Exception {
        UserBean user = AppTest.signIn(1);
        State.User account = AppTest.server().state.users.get(user.getUserId());
        // A 2048-byte file in the cache directory makes the cache size show in kilobytes and gives
        // the clearing something to delete. Afterwards the label must read "0.00KB".
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        View my = myTab();
        Ui.click(my, R.id.rl_help);
        HelpActivity help = Ui.next(home, HelpActivity.class);
        RecyclerView questions = help.findViewById(R.id.recyclerView);
        // The help centre must list exactly eight questions.
        assertEquals(8, questions.getAdapter().getItemCount());

        Ui.click(my, R.id.iv_setting);
        SettingActivity settings = Ui.next(home, SettingActivity.class);
        assertTrue(Ui.text(settings, R.id.cache).endsWith("KB"));
        Ui.click(settings, R.id.clearCache);
        confirm();
        assertFalse(cached.exists());
        assertEquals("0.00KB", Ui.text(settings, R.id.cache));

        Switch allow = settings.findViewById(R.id.allowSc);
        // The switch starts checked for a new reader. One click must set canview to 0 both on the
        // server and in the locally held user.
        assertTrue(allow.isChecked());
        allow.performClick();
        AppTest.waitFor(() -> account.canview == 0 && UserUtils.getInstance().getUser().getCanview() == 0);

        Ui.click(settings, R.id.feedBack);
        FeedBackActivity feedback = Ui.next(settings, FeedBackActivity.class);
        // 201 copies of one character are one over the 200 limit: the counter shows "201/200" and
        // the save is refused with a toast. The first 200 of them are accepted, and the page
        // closes with a success toast.
        char[] text = new char[201];
        Arrays.fill(text, '好');
        Ui.type(feedback, R.id.edittext, new String(text));
        assertEquals("201/200", Ui.text(feedback, R.id.limitTv));
        Ui.click(feedback, R.id.saveTv);
        assertEquals("反馈字符长度为200", Ui.toast());
        Ui.type(feedback, R.id.edittext, new String(text, 0, 200));
        Ui.click(feedback, R.id.saveTv);
        AppTest.waitFor(feedback::isFinishing);
        assertEquals("提交成功", Ui.toast());

        Ui.click(settings, R.id.about);
        assertTrue(Ui.text(Ui.next(settings, AboutActivity.class), R.id.contentTv).startsWith("智农书苑"));
        Ui.click(settings, R.id.rl_privacy);
        Ui.next(settings, PrivacyActivity.class);
        Ui.click(settings, R.id.clothes);
        MyClothesActivity clothes = Ui.next(settings, MyClothesActivity.class);
        // Choosing the first theme ends in a restart of the home screen, checked the same way as
        // logout.
        Ui.click(clothes, R.id.childOne);
        assertRestartsHome(clothes);

        // The settings page's main button logs out: the user is cleared and the home screen
        // restarted.
        Ui.click(settings, R.id.btn);
        AppTest.waitFor(() -> UserUtils.getInstance().getUser() == null);
        assertRestartsHome(settings);
    }

    /**
     * Settings, Language, the button; then the texts that the restarted home screen's three tabs,
     * its settings and its help centre show.
     */
    private static String switchTo(int button) {
        Ui.click(Ui.fragment(home, MyFragment.class).getView(), R.id.iv_setting);
        SettingActivity settings = Ui.next(home, SettingActivity.class);
        Ui.click(settings, R.id.language);
        LanguageActivity language = Ui.next(settings, LanguageActivity.class);
        Ui.click(language, button);
        home = Ui.next(language, HomeActivity.class);
        // Texts from the restarted home screen, the shelf tab, the My tab, settings and help are
        // concatenated, so one contains check can find a phrase on any of those pages.
        String texts = Ui.texts(home.getWindow().getDecorView());
        Ui.click(home, R.id.rlTwo);
        texts += Ui.texts(home.getWindow().getDecorView());
        Ui.click(home, R.id.rlThree);
        View my = Ui.fragment(home, MyFragment.class).getView();
        texts += Ui.texts(my);
        Ui.click(my, R.id.iv_setting);
        texts += Ui.texts(Ui.next(home, SettingActivity.class).getWindow().getDecorView());
        Ui.click(my, R.id.rl_help);
        return texts + Ui.texts(Ui.next(home, HelpActivity.class).getWindow().getDecorView());
    }

    @Test
    public void englishShowsTheAppInEnglishAndChineseBringsItBack() throws Exception {
        Ui.signedOut();
        myTab();
        String english = switchTo(R.id.englishBtn);
        for (String text : new String[] {"Bookstore\nShelf\nMe\n", "Recommended reading", "Bought", "My orders", "Settings", "Help\n1.How to find"}) {
            assertTrue(text, english.contains(text));
        }
        // No Chinese tab label may remain once English is chosen.
        assertFalse(english.contains("书城"));
        RuntimeEnvironment.setQualifiers("zh-rCN");   // the device's language again, as after a restart
        // A new home screen under the Chinese qualifiers still shows the English tab labels, so
        // the chosen language outlasts the device setting.
        assertTrue(Ui.texts(Ui.home().getWindow().getDecorView()).contains("Bookstore\nShelf\nMe\n"));
        String chinese = switchTo(R.id.chineseBtn);
        for (String text : new String[] {"书城\n书架\n我的\n", "推荐阅读", "已购", "我的订单", "设置", "帮助\n1、如何找到"}) {
            assertTrue(text, chinese.contains(text));
        }
    }

    @Test
    public void aReaderDeletesTheAccountWithAPhoneCodeAndItsLoginFails() throws Exception {
        UserBean user = AppTest.signIn(1);
        State state = AppTest.server().state;
        Ui.click(myTab(), R.id.iv_setting);
        SettingActivity settings = Ui.next(home, SettingActivity.class);
        Ui.click(settings, R.id.rl_clearUser);
        ClearUserOrdinaryActivity clear = Ui.next(settings, ClearUserOrdinaryActivity.class);
        assertEquals(user.getPhone(), Ui.text(clear, R.id.et_phone));
        // The phone is prefilled from the account. The first click with a correct code only
        // verifies it and relabels the button to confirm deletion, and the second click opens the
        // dialog that confirm accepts.
        Ui.type(clear, R.id.et_code, Ui.sendCode(clear, user.getPhone()));
        Ui.click(clear, R.id.btn);
        AppTest.waitFor(() -> "确认注销".equals(Ui.text(clear, R.id.btn)));
        Ui.click(clear, R.id.btn);
        confirm();
        AppTest.waitFor(() -> UserUtils.getInstance().getUser() == null);
        assertRestartsHome(clear);
        // Deletion removes the account from the server's users, so the later login with the old
        // password "abc123" fails as a wrong account or password.
        assertNull(state.users.get(user.getUserId()));

        // The login page is built directly rather than opened from the restarted home screen.
        UserLoadActivity load = Robolectric.buildActivity(UserLoadActivity.class).setup().get();
        View form = Ui.fragment(load, PersonLoginFragment.class).getView();
        Ui.type(form, R.id.accountEt, user.getPhone());
        Ui.type(form, R.id.password, "abc123");
        Ui.click(form, R.id.loadBtn);
        Ui.awaitFailure("账号或密码错误");
    }

    @Test
    public void anOrganisationAsksForItsDeletion() throws Exception {
        AppTest.signIn(3);
        Ui.click(myTab(), R.id.iv_setting);
        SettingActivity settings = Ui.next(home, SettingActivity.class);
        Ui.click(settings, R.id.rl_clearUser);
        ClearUserOrgActivity clear = Ui.next(settings, ClearUserOrgActivity.class);
        // An organisation's deletion is only a request. One click submits it, and the toast says
        // the application was received and asks for patience.
        Ui.click(clear, R.id.btn);
        assertEquals("提交申请成功，请耐心等待。", Ui.toast());
    }
}
