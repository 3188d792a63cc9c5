/*
 * An admin creates a teacher through the teacher management screens and checks the new record in
 * the server's State. A login confirms the new teacher can sign in with the password that was
 * entered. The teacher is then renamed and deleted from the list, each time after resuming the
 * management screen with Org.resume so it reloads. The empty-list view marks the start, before any
 * teacher exists, and the end, after the delete.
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
import com.pelnevo.farmer.activity.user.CreateTeacherActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.activity.user.TeacherManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * An organisation admin adds a teacher, who can then sign in, revises and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherManageTest {

    @Test
    public void anAdminAddsRevisesAndDeletesATeacher() throws Exception {
        State state = AppTest.server().state;
        // The admin's user id is kept so the new teacher can be matched to this organisation.
        int orgId = AppTest.signIn(3).getUserId();
        MyClassActivity classes = Org.myClasses();
        classes.findViewById(R.id.teacherRl).performClick();
        TeacherManageActivity manage = Org.next(classes, TeacherManageActivity.class);
        // The organisation starts with no teachers, so the empty view must be shown.
        AppTest.waitFor(() -> manage.findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);

        manage.findViewById(R.id.createIv).performClick();
        CreateTeacherActivity create = Org.next(manage, CreateTeacherActivity.class);
        String phone = Org.phone();
        ((EditText) create.findViewById(R.id.nameEt)).setText("赵老师");
        ((EditText) create.findViewById(R.id.ageEt)).setText("35");
        ((EditText) create.findViewById(R.id.accountEt)).setText(phone);
        ((EditText) create.findViewById(R.id.passwordEt)).setText("abc123");
        ((EditText) create.findViewById(R.id.sureEt)).setText("abc123");
        ((Spinner) create.findViewById(R.id.sex)).setSelection(1);
        create.findViewById(R.id.save).performClick();
        AppTest.waitFor(create::isFinishing);
        State.User teacher = state.userByAccount(phone);
        // A teacher made this way is stored with userType 4, linked to the admin through orgId,
        // and given the sex at spinner position 1.
        assertEquals(4, teacher.userType);
        assertEquals(orgId, teacher.orgId);
        assertEquals(1, teacher.sex);
        // Logging in as an organisation account with the new phone and abc123 must return the same
        // userType.
        assertEquals(4, Org.login(phone, true).getAsJsonObject("user").get("userType").getAsInt());

        Org.resume(manage);
        RecyclerView list = Org.rows(manage.getWindow().getDecorView(), R.id.recyclerView, 1);
        assertEquals("赵老师", Org.text(Org.row(list, 0), R.id.people));
        Org.row(list, 0).findViewById(R.id.revise).performClick();
        CreateTeacherActivity revise = Org.next(manage, CreateTeacherActivity.class);
        assertEquals(phone, ((EditText) revise.findViewById(R.id.accountEt)).getText().toString());
        // The revise form reopens with the stored account and spinner position 1.
        assertEquals(1, ((Spinner) revise.findViewById(R.id.sex)).getSelectedItemPosition());
        ((EditText) revise.findViewById(R.id.nameEt)).setText("赵明");
        revise.findViewById(R.id.save).performClick();
        AppTest.waitFor(revise::isFinishing);
        // The record fetched before the revision is read again here, so the check relies on the
        // server updating it in place.
        assertEquals("赵明", teacher.name);
        assertEquals(1, teacher.sex);

        Org.resume(manage);
        AppTest.waitFor(() -> Org.text(Org.row(Org.rows(manage.getWindow().getDecorView(), R.id.recyclerView, 1), 0), R.id.people).equals("赵明"));
        // The list from before is reused, and its first row carries the delete button.
        Org.row(list, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty view shows again once the only teacher is gone.
        AppTest.waitFor(() -> manage.findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);
        assertNull(state.userByAccount(phone));
    }
}
