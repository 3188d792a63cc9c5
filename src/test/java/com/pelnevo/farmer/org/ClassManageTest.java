/*
 * Walks an organisation admin through creating, renaming and deleting a class, checking the server
 * State after each step as well as the lists on screen. The admin's user id is the orgId the
 * server stores on the class, so the test finds the class by it and expects none left after
 * deletion. The create and revise screens share CreateClassActivity and the fill helper. The
 * manage screen is resumed after each of them before its list is read.
 */
package com.pelnevo.farmer.org;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.ClassManageActivity;
import com.pelnevo.farmer.activity.user.CreateClassActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An organisation admin creates a class with a teacher chosen, revises it and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassManageTest {

    @Test
    public void anAdminCreatesRevisesAndDeletesAClass() throws Exception {
        State state = AppTest.server().state;
        int orgId = AppTest.signIn(3).getUserId();
        int teacherId = Org.teacher("李老师", Org.phone());
        MyClassActivity classes = Org.myClasses();
        classes.findViewById(R.id.classRl).performClick();
        ClassManageActivity manage = Org.next(classes, ClassManageActivity.class);
        // replaceRl becomes visible once the class list has loaded with no class; the same sign
        // marks the list as empty again after the delete.
        AppTest.waitFor(() -> manage.findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);

        // the teachers come in their own request: the create screen has them once it is in
        AppTest.waitFor(() -> {
            manage.findViewById(R.id.createIv).performClick();
            return shadowOf(manage).peekNextStartedActivity().getStringArrayListExtra("teacherNameList") != null
                    || shadowOf(manage).getNextStartedActivity() == null;
        });
        CreateClassActivity create = Org.next(manage, CreateClassActivity.class);
        create.findViewById(R.id.teacherRl).performClick();
        // The teacher choice opens as a popup window, so its list is found through the
        // application's latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView teachers = Org.rows(popup, R.id.recyclerView, 1);
        assertEquals("李老师", Org.text(Org.row(teachers, 0), R.id.teacherTv));
        Org.row(teachers, 0).performClick();
        // Saving sends the class with the teacher chosen above; waiting for the screen to finish
        // covers the server round trip.
        fill(create, "三班", "40", "三年级");
        AppTest.waitFor(create::isFinishing);
        // The class is found by orgId, which here is the admin's own user id.
        State.Klass made = state.classes.stream().filter(k -> k.orgId == orgId).findFirst().get();
        assertEquals(teacherId, made.teacherId);

        Org.resume(manage);
        RecyclerView list = Org.rows(manage.getWindow().getDecorView(), R.id.recyclerView, 1);
        assertEquals("三班", Org.text(Org.row(list, 0), R.id.className));
        Org.row(list, 0).findViewById(R.id.revise).performClick();
        CreateClassActivity revise = Org.next(manage, CreateClassActivity.class);
        // The revise screen opens with the saved teacher's name already filled in.
        assertEquals("李老师", Org.text(revise.getWindow().getDecorView(), R.id.classTv));
        fill(revise, "三年级一班", "40", "三年级");
        AppTest.waitFor(revise::isFinishing);
        // made is the same server object, so the rename shows on it in place, with the teacher
        // unchanged.
        assertEquals("三年级一班", made.className);
        assertEquals(teacherId, made.teacherId);

        Org.resume(manage);
        // The delete waits until row 0 shows the new name after the resume; the row clicked next
        // comes from the same list view held earlier.
        AppTest.waitFor(() -> Org.text(Org.row(Org.rows(manage.getWindow().getDecorView(), R.id.recyclerView, 1), 0), R.id.className).equals("三年级一班"));
        Org.row(list, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor(() -> manage.findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);
        // After the delete is confirmed, no class of this org is left on the server.
        assertTrue(state.classes.stream().noneMatch(k -> k.orgId == orgId));
    }

    /**
     * Fills in the name, size and synopsis, then saves; callers wait for the screen to finish.
     */
    private static void fill(CreateClassActivity screen, String name, String size, String about) {
        ((EditText) screen.findViewById(R.id.classNameEt)).setText(name);
        ((EditText) screen.findViewById(R.id.classNumEt)).setText(size);
        ((EditText) screen.findViewById(R.id.synopsisEt)).setText(about);
        screen.findViewById(R.id.save).performClick();
    }
}
