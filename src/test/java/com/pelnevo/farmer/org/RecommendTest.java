/*
 * Sets up a teacher, a class and one student, then signs in as the teacher and sends the first
 * listed book to that student through the recommend screens. The sent list is read after the
 * recommend screen is paused and resumed by Org.resume, using the controller that Org.next kept
 * for it. The test then signs in as the student on a fresh home screen and follows the mission
 * screens to the same result screen. The book name read at the start ties the two views together.
 */
package com.pelnevo.farmer.org;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.bookCity.ChineseBookActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.activity.user.MyMissionActivity;
import com.pelnevo.farmer.activity.user.RecommendActivity;
import com.pelnevo.farmer.activity.user.RecommendCompleteActivity;
import com.pelnevo.farmer.activity.user.RecommendPersonActivity;
import com.pelnevo.farmer.activity.user.RecommendResultActivity;
import com.pelnevo.farmer.fragment.user.MessageStudentChooseFragment;
import com.pelnevo.farmer.fragment.user.MissionReadFragment;
import com.pelnevo.farmer.fragment.user.RecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher recommends a book to a student of their class; the teacher's sent list shows
 * it, and the student sees it in the reading sent by their teacher.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @Test
    public void aTeachersRecommendationReachesTheStudent() throws Exception {
        AppTest.server();
        AppTest.signIn(3);
        // Both phones are kept: the teacher's to sign in right away, the pupil's to sign in at the
        // end.
        String teacher = Org.phone(), pupil = Org.phone();
        Org.student("小丽", pupil, Org.klass("一班", Org.teacher("孙老师", teacher)));
        Org.signInAs(teacher, true);
        MyClassActivity classes = Org.myClasses();
        classes.findViewById(R.id.rl_recommend).performClick();
        RecommendActivity recommend = Org.next(classes, RecommendActivity.class);
        // The replaceRl view is expected shown before anything is sent, which also waits until the
        // fragment has its view.
        AppTest.waitFor(() -> Org.page(recommend, RecommendFragment.class).findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);

        recommend.findViewById(R.id.recommend).performClick();
        ChineseBookActivity books = Org.next(recommend, ChineseBookActivity.class);
        View book = Org.row(Org.rows(books.getWindow().getDecorView(), R.id.recyclerView, 1), 0);
        // The name of the first book is kept, so both result screens can be checked against the
        // same book.
        String name = Org.text(book, R.id.bookName);
        book.performClick();
        books.findViewById(R.id.commendTv).performClick();
        RecommendPersonActivity person = Org.next(books, RecommendPersonActivity.class);
        // Ticks the first student of the teacher's class; 小丽 is its only student.
        Org.row(Org.rows(Org.page(person, MessageStudentChooseFragment.class), R.id.recyclerView, 1), 0).findViewById(R.id.check_box).performClick();
        person.findViewById(R.id.commendTv).performClick();
        RecommendCompleteActivity complete = Org.next(person, RecommendCompleteActivity.class);
        ((EditText) complete.findViewById(R.id.edittext)).setText("请读这本书");
        complete.findViewById(R.id.finishTv).performClick();
        // The complete screen finishes after a successful send. Waiting for that keeps the resume
        // below from reading the list before the recommendation exists.
        AppTest.waitFor(complete::isFinishing);

        // Pausing and resuming stands for coming back to the screen, so it can load its sent list
        // again.
        Org.resume(recommend);
        RecyclerView sent = Org.rows(Org.page(recommend, RecommendFragment.class), R.id.recyclerView, 1);
        Org.row(sent, 0).performClick();
        RecommendResultActivity result = Org.next(recommend, RecommendResultActivity.class);
        assertEquals(name, Org.text(Org.row(Org.rows(result.getWindow().getDecorView(), R.id.recyclerBook, 1), 0), R.id.bookName));
        assertEquals("小丽", Org.text(Org.row(Org.rows(result.getWindow().getDecorView(), R.id.recyclerPerson, 1), 0), R.id.studentName));

        // Passing false sends accountType 0 for the student. Org.myTab then builds a new home
        // screen that reads this user.
        Org.signInAs(pupil, false);
        HomeActivity home = Org.myTab();
        home.findViewById(R.id.rl_mission).performClick();
        MyMissionActivity mission = Org.next(home, MyMissionActivity.class);
        mission.findViewById(R.id.read).performClick();
        // Switching to the read tab shows its fragment only after the main looper runs the queued
        // work.
        shadowOf(getMainLooper()).idle();
        Org.row(Org.rows(Org.page(mission, MissionReadFragment.class), R.id.recyclerView, 1), 0).performClick();
        RecommendResultActivity seen = Org.next(mission, RecommendResultActivity.class);
        assertEquals(name, Org.text(Org.row(Org.rows(seen.getWindow().getDecorView(), R.id.recyclerBook, 1), 0), R.id.bookName));
    }
}
