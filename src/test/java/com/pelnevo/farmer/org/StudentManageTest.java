/*
 * An admin uses the student management screens to create, revise and delete a student. Each step
 * is checked both in the lists shown and in the user record held in the server's State. Class
 * choice goes through the pick helper's popup list, and the text fields are set by fill. After
 * each form finishes, the management screen is resumed with Org.resume so its lists load again.
 * The second test deletes the only class through the API and checks that the page count falls to
 * the single all-students page.
 */
package com.pelnevo.farmer.org;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.CreateStudentActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.activity.user.StudentManageActivity;
import com.pelnevo.farmer.fragment.user.AllStudentFragment;
import com.pelnevo.farmer.fragment.user.StudentClassFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * An organisation admin adds a student to a class, sees them under all students and
 * under the class, revises them into another class and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentManageTest {

    @Test
    public void anAdminAddsRevisesAndDeletesAStudent() throws Exception {
        State state = AppTest.server().state;
        AppTest.signIn(3);
        int teacherId = Org.teacher("张老师", Org.phone());
        int first = Org.klass("一班", teacherId);
        int second = Org.klass("二班", teacherId);
        MyClassActivity classes = Org.myClasses();
        // Waits until both classes are listed before the management screen is opened.
        Org.rows(classes.getWindow().getDecorView(), R.id.recyclerView, 2);
        classes.findViewById(R.id.studentRl).performClick();
        StudentManageActivity manage = Org.next(classes, StudentManageActivity.class);
        // Three pages means one all-students page plus one page per class. With two classes that
        // gives 1 + 2 = 3; the second test expects 1 + 0 = 1.
        assertEquals(3, ((android.support.v4.view.ViewPager) manage.findViewById(R.id.viewpager)).getAdapter().getCount());

        manage.findViewById(R.id.createIv).performClick();
        CreateStudentActivity create = Org.next(manage, CreateStudentActivity.class);
        pick(create, "一班");
        String phone = Org.phone();
        fill(create, "小红", "9", phone, "abc123");
        ((Spinner) create.findViewById(R.id.sex)).setSelection(1);
        create.findViewById(R.id.save).performClick();
        AppTest.waitFor(create::isFinishing);
        // This is the live user record from the server. Later assertions read it again after the
        // revision, so they rely on the server changing the record in place.
        State.User pupil = state.userByAccount(phone);
        assertEquals(first, pupil.classId);
        assertEquals(1, pupil.sex);

        Org.resume(manage);
        RecyclerView all = Org.rows(Org.page(manage, AllStudentFragment.class), R.id.recyclerView, 1);
        assertEquals("小红", Org.text(Org.row(all, 0), R.id.people));
        RecyclerView inClass = Org.rows(Org.page(manage, StudentClassFragment.class), R.id.recyclerView, 1);
        // Opens the revise form for the student shown in the class page found by page().
        Org.row(inClass, 0).findViewById(R.id.revise).performClick();
        CreateStudentActivity revise = Org.next(manage, CreateStudentActivity.class);
        // The revise form comes filled with the student's account.
        assertEquals(phone, ((EditText) revise.findViewById(R.id.numberEt)).getText().toString());
        pick(revise, "二班");
        ((EditText) revise.findViewById(R.id.nameEt)).setText("小红红");
        revise.findViewById(R.id.save).performClick();
        AppTest.waitFor(revise::isFinishing);
        assertEquals(second, pupil.classId);
        assertEquals("小红红", pupil.name);
        // The sex is not touched on the revise form, so it must still be 1 after the save.
        assertEquals(1, pupil.sex);

        Org.resume(manage);
        // Waits for the renamed row, because the list reloads only after the resume.
        AppTest.waitFor(() -> Org.text(Org.row(Org.rows(Org.page(manage, AllStudentFragment.class), R.id.recyclerView, 1), 0), R.id.people).equals("小红红"));
        // The all list is reused from before. Org.rows returns the same RecyclerView instance that
        // the fragment still shows.
        Org.row(all, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // replaceRl is shown once the list is empty, and that is taken as the sign that the delete
        // completed.
        AppTest.waitFor(() -> Org.page(manage, AllStudentFragment.class).findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);
        assertNull(state.userByAccount(phone));
    }

    @Test
    public void aDeletedClassIsNoLongerATabOfTheStudents() throws Exception {
        AppTest.server();
        AppTest.signIn(3);
        int classId = Org.klass("一班", Org.teacher("张老师", Org.phone()));
        MyClassActivity classes = Org.myClasses();
        Org.rows(classes.getWindow().getDecorView(), R.id.recyclerView, 1);
        // Type 3 on classInformation removes the class with this id, while the class screen is
        // already open.
        Org.post("organization/classInformation", "{\"type\":\"3\",\"classId\":\"" + classId + "\"}");
        Org.resume(classes);
        // Resuming reloads the class list, which is now empty.
        AppTest.waitFor(() -> classes.findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);
        classes.findViewById(R.id.studentRl).performClick();
        StudentManageActivity manage = Org.next(classes, StudentManageActivity.class);
        assertEquals(1, ((android.support.v4.view.ViewPager) manage.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** Chooses a class in the drop-down of the class row. */
    private static void pick(CreateStudentActivity screen, String className) {
        screen.findViewById(R.id.rlClass).performClick();
        // The popup is taken as the most recent one the application shows. Its list must have at
        // least two rows, one for each class.
        RecyclerView list = Org.rows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.recyclerView, 2);
        // Only the first two rows are checked, which matches the two classes that test makes. A
        // row is picked by the class name in its teacherTv view.
        for (int i = 0; i < 2; i++) {
            if (Org.text(Org.row(list, i), R.id.teacherTv).equals(className)) {
                Org.row(list, i).performClick();
            }
        }
        // The form's classTv must show the chosen class; otherwise no row matched the name.
        assertEquals(className, Org.text(screen.getWindow().getDecorView(), R.id.classTv));
    }

    /**
     * The password is typed into both the password field and the confirmation field.
     */
    private static void fill(CreateStudentActivity screen, String name, String age, String account, String password) {
        ((EditText) screen.findViewById(R.id.nameEt)).setText(name);
        ((EditText) screen.findViewById(R.id.ageEt)).setText(age);
        ((EditText) screen.findViewById(R.id.numberEt)).setText(account);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.surePassword)).setText(password);
    }
}
