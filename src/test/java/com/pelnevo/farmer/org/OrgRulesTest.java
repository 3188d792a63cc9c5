/*
 * Checks the limits on the organisation features through the app's screens and the server's state.
 * In the first test, a personal sign-in and a teacher sign-in are compared against the admin's
 * screens and against a second teacher's class. In the second test, the grant screen is opened
 * straight from an intent carrying the period of a card-owned book. Two grants are then tried that
 * fall outside that period or whose dates run backwards, and no grant batch may appear on the
 * server. The pick helper sets each date through the screen's own date picker.
 */
package com.pelnevo.farmer.org;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.user.MessageActivity;
import com.pelnevo.farmer.activity.user.MessageChooseActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.activity.user.RecommendCompleteActivity;
import com.pelnevo.farmer.fragment.user.MessageStudentChooseFragment;
import com.pelnevo.farmer.fragment.user.MessageStudentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the organisation features rest on: only organisation accounts have classes, a teacher
 * gets none of the admin's functions and reaches only their own classes, and a grant stays
 * within the period the books may be granted.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgRulesTest {

    @Test
    public void aTeacherGetsNoneOfTheAdminsFunctionsAndOnlyTheirClasses() throws Exception {
        AppTest.server();
        AppTest.signIn(1);
        HomeActivity personal = Org.myTab();
        // The account that AppTest.signIn(1) gives must not see the My classes row.
        assertEquals(View.GONE, personal.findViewById(R.id.rl_myClass).getVisibility());
        // As the admin from signIn(3), this sets up two teachers, each with a class of one
        // student. Only the first teacher's phone is kept, for signing in later with the abc123
        // password that Org.teacher sets.
        AppTest.signIn(3);
        String teacher = Org.phone();
        Org.student("小东", Org.phone(), Org.klass("一班", Org.teacher("吴老师", teacher)));
        Org.student("小西", Org.phone(), Org.klass("二班", Org.teacher("郑老师", Org.phone())));

        // Passing true sends accountType 1, as the login screen does for admins and teachers. The
        // stored token replaces the admin's, so Org.post and the screens from here on act as the
        // teacher.
        Org.signInAs(teacher, true);
        MyClassActivity classes = Org.myClasses();
        // The class, student and teacher management rows must all be hidden from a teacher.
        for (int row : new int[]{R.id.classRl, R.id.studentRl, R.id.teacherRl}) {
            assertEquals(View.GONE, classes.findViewById(row).getVisibility());
        }
        assertEquals("一班", Org.text(Org.row(Org.rows(classes.getWindow().getDecorView(), R.id.recyclerView, 1), 0), R.id.classTv));
        // Exactly one row is expected, because 二班 belongs to the other teacher and must not be
        // listed.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) classes.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        classes.findViewById(R.id.messageIv).performClick();
        MessageActivity sent = Org.next(classes, MessageActivity.class);
        sent.findViewById(R.id.messageIv).performClick();
        MessageChooseActivity choose = Org.next(sent, MessageChooseActivity.class);
        assertEquals(View.GONE, choose.findViewById(R.id.rg).getVisibility());
        // Waits until the student-choice fragment has a view; page() also looks among child
        // fragments. The pager count is checked only after this.
        Org.page(choose, MessageStudentChooseFragment.class);
        // There is one page because the teacher reaches only their own class, and its only student
        // is 小东.
        assertEquals(1, ((ViewPager) Org.page(choose, MessageStudentFragment.class).findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("小东", Org.text(Org.row(Org.rows(Org.page(choose, MessageStudentChooseFragment.class), R.id.recyclerView, 1), 0), R.id.studentName_1));
    }

    @Test
    public void aGrantOutsideThePeriodOrEndingBeforeItStartsIsRefused() throws Exception {
        // The State object is the server's live data. Lists such as owned and batches are read
        // directly to see what the requests did.
        State state = AppTest.server().state;
        AppTest.signIn(3);
        state.addCard("RULE-1", 2, 0, "101");
        // Redeeming the card is expected to add an ownership record. The last entry of owned is
        // taken as that record, and its start and end times become the period the screen allows.
        Org.post("cardCouponsInfo/verifyCart", "{\"cardNum\":\"RULE-1\",\"type\":\"2\"}");
        int studentId = Org.student("小南", Org.phone(), Org.klass("一班", 0));
        State.Own own = state.owned.get(state.owned.size() - 1);
        // The grant screen is opened directly with the extras it reads: type "accredit", the
        // period, and one-element lists of the student id and the book id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendCompleteActivity.class)
                .putExtra("type", "accredit").putExtra("start", own.startTime).putExtra("end", own.endTime)
                .putStringArrayListExtra("studentId", new ArrayList<>(List.of(String.valueOf(studentId))))
                .putStringArrayListExtra("bookId", new ArrayList<>(List.of("101")));
        RecommendCompleteActivity complete = Robolectric.buildActivity(RecommendCompleteActivity.class, intent).setup().get();
        ((EditText) complete.findViewById(R.id.edittext)).setText("授权");
        // The batch count is taken before either attempt, so the last assertion shows that neither
        // refused grant stored anything.
        int batches = state.batches.size();

        pick(complete, R.id.et1, 0);
        // The end is moved one day past the date its picker offers, and the screen is expected to
        // reply with a toast that begins with the allowed range.
        pick(complete, R.id.et2, 1);
        complete.findViewById(R.id.finishTv).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权范围为"));

        pick(complete, R.id.et1, 2);
        // The start is moved two days on and the end 364 days back from what each picker offers.
        // If both pickers offered the same day D, the start would be D+2 and the end D−364, so the
        // start is later than the end.
        pick(complete, R.id.et2, -364);
        complete.findViewById(R.id.finishTv).performClick();
        assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
        // Any work posted by the click runs first, so that a batch it created would be counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(batches, state.batches.size());
    }

    /** Picks in the field's date picker the day it offers, moved by days. */
    private static void pick(RecommendCompleteActivity screen, int field, int days) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar arithmetic carries across month and year ends. For example, 31 January plus 1
        // day becomes 1 February, which a plain day-of-month change would not give.
        Calendar day = Calendar.getInstance();
        day.set(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth());
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming with the positive button is what hands the new date to the screen's field.
        // Updating the dialog's date alone does not.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
