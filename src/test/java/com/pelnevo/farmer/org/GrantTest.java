/*
 * Builds an organisation that owns a book through a redeemed card, with a teacher and a class of
 * one student. The admin then recommends that book to the student as a grant, with a note and two
 * dates. The test signs in as the student to open the granted book from their mission list, where
 * it reads as ready to read. It signs back in as the admin to cancel the grant from the result
 * screen opened earlier, then signs in as the student again and finds the same book offered for
 * purchase. Identity changes only through Org.signInAs, while earlier activities stay in use.
 */
package com.pelnevo.farmer.org;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.bookCity.ChineseBookActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.user.AccreditResultActivity;
import com.pelnevo.farmer.activity.user.MessageChooseActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.activity.user.MyMissionActivity;
import com.pelnevo.farmer.activity.user.RecommendActivity;
import com.pelnevo.farmer.activity.user.RecommendCompleteActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.user.AccreditFragment;
import com.pelnevo.farmer.fragment.user.ClassMissionFragment;
import com.pelnevo.farmer.fragment.user.MessageStudentChooseFragment;
import com.pelnevo.farmer.fragment.user.MessageStudentFragment;
import com.pelnevo.farmer.fragment.user.MissionAccreitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An organisation admin grants a student the reading of a book the organisation owns;
 * the student can then read it, until the grant is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class GrantTest {

    @Test
    public void aGrantLetsTheStudentReadAnOwnedBookUntilItIsCancelled() throws Exception {
        State state = AppTest.server().state;
        UserBean admin = AppTest.signIn(3);
        // The card is redeemed through the verifyCart request while the admin is signed in; book
        // "102" is the one opened again at the end.
        state.addCard("GRANT-1", 2, 0, "102");
        Org.post("cardCouponsInfo/verifyCart", "{\"cardNum\":\"GRANT-1\",\"type\":\"2\"}");
        String pupil = Org.phone();
        Org.student("小军", pupil, Org.klass("一班", Org.teacher("周老师", Org.phone())));
        MyClassActivity classes = Org.myClasses();
        classes.findViewById(R.id.rl_recommend).performClick();
        RecommendActivity recommend = Org.next(classes, RecommendActivity.class);
        recommend.findViewById(R.id.accreditBtn).performClick();
        // The grant tab shows replaceRl before any grant exists, which is the sign that it has
        // loaded.
        AppTest.waitFor(() -> Org.page(recommend, AccreditFragment.class).findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);

        recommend.findViewById(R.id.recommend).performClick();
        ChineseBookActivity books = Org.next(recommend, ChineseBookActivity.class);
        View book = Org.row(Org.rows(books.getWindow().getDecorView(), R.id.recyclerView, 1), 0);
        // The org's first book row is the title brought in by the card.
        assertEquals("蔬菜病虫害防治", Org.text(book, R.id.bookName));
        // Clicking the row chooses the book; commendTv starts the picker only once the app has its
        // reply, hence the wait.
        book.performClick();
        books.findViewById(R.id.commendTv).performClick();
        AppTest.waitFor(() -> shadowOf(books).peekNextStartedActivity() != null);
        MessageChooseActivity choose = Org.next(books, MessageChooseActivity.class);
        choose.findViewById(R.id.studentBtn).performClick();
        // Switching to the student tab swaps fragments through work posted to the main looper,
        // which must run before the list is looked up.
        shadowOf(getMainLooper()).idle();
        Org.row(Org.rows(Org.page(choose, MessageStudentChooseFragment.class), R.id.recyclerView, 1), 0).findViewById(R.id.check_box).performClick();
        Org.page(choose, MessageStudentFragment.class).findViewById(R.id.commendTv).performClick();
        RecommendCompleteActivity complete = Org.next(choose, RecommendCompleteActivity.class);
        ((EditText) complete.findViewById(R.id.edittext)).setText("寒假阅读");
        // Each date field opens a DatePickerDialog; accepting it takes the date it shows, and
        // idling lets the field take the value.
        for (int field : new int[]{R.id.et1, R.id.et2}) {
            complete.findViewById(field).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        complete.findViewById(R.id.finishTv).performClick();
        AppTest.waitFor(complete::isFinishing);

        // After resuming, the new grant is the first row of the grant list.
        Org.resume(recommend);
        Org.row(Org.rows(Org.page(recommend, AccreditFragment.class), R.id.recyclerView, 1), 0).performClick();
        AccreditResultActivity granted = Org.next(recommend, AccreditResultActivity.class);
        // The grant's recipients list the student chosen in the picker.
        assertEquals("小军", Org.text(Org.row(Org.rows(granted.getWindow().getDecorView(), R.id.recyclerPerson, 1), 0), R.id.studentName));

        // From here on the session is the student's, whose mission list shows the grants addressed
        // to them.
        Org.signInAs(pupil, false);
        HomeActivity home = Org.myTab();
        home.findViewById(R.id.rl_mission).performClick();
        MyMissionActivity mission = Org.next(home, MyMissionActivity.class);
        mission.findViewById(R.id.read).performClick();
        shadowOf(getMainLooper()).idle();
        Org.page(mission, ClassMissionFragment.class).findViewById(R.id.accritRl).performClick();
        Org.row(Org.rows(Org.page(mission, MissionAccreitFragment.class), R.id.recyclerView, 1), 0).performClick();
        AccreditResultActivity seen = Org.next(mission, AccreditResultActivity.class);
        Org.row(Org.rows(seen.getWindow().getDecorView(), R.id.recyclerBook, 1), 0).performClick();
        DetailBookActivity detail = Org.next(seen, DetailBookActivity.class);
        // 立即阅读 (read now) means the grant gives access; the same button reads 立即购买 (buy now) once
        // the grant is gone.
        AppTest.waitFor(() -> Org.text(detail.getWindow().getDecorView(), R.id.moneyTv).equals("立即阅读"));

        // The admin signs back in before cancelling, from the result screen opened earlier, which
        // is still the live activity object.
        Org.signInAs(admin.getPhone(), true);
        granted.findViewById(R.id.cancelAccredit).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result screen finishes once the cancel has gone through.
        AppTest.waitFor(granted::isFinishing);
        Org.signInAs(pupil, false);
        // A fresh detail screen for book "102" loads the student's access anew, so the button
        // falls back to buying.
        DetailBookActivity after = Robolectric.buildActivity(DetailBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailBookActivity.class).putExtra("bookid", "102")).setup().get();
        AppTest.waitFor(() -> Org.text(after.getWindow().getDecorView(), R.id.moneyTv).equals("立即购买"));
    }
}
