/*
 * Checks inner messages sent by an organisation admin: one to a teacher picked on the teacher page
 * and one to a student picked on the student page. Each is confirmed against the server's notes
 * for that recipient. The sent list is then read back, and the latest message's recipient is
 * checked by name and class. A second test covers the student page when the org has no class,
 * where choosing leaves the count at zero. The send helper finishes the shared writing screen and
 * checks that it returns to MessageActivity.
 */
package com.pelnevo.farmer.org;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.MessageActivity;
import com.pelnevo.farmer.activity.user.MessageChooseActivity;
import com.pelnevo.farmer.activity.user.MessageResultActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.activity.user.RecommendCompleteActivity;
import com.pelnevo.farmer.fragment.user.MessageStudentChooseFragment;
import com.pelnevo.farmer.fragment.user.MessageStudentFragment;
import com.pelnevo.farmer.fragment.user.MessageTeacherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import server.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An organisation admin sends inner messages to a teacher and to a student chosen in
 * their class; each gets it, and the sent list shows who it went to.
 */
@RunWith(RobolectricTestRunner.class)
public class InnerMessageTest {

    @Test
    public void anAdminsMessagesReachTheTeachersAndStudentsChosen() throws Exception {
        State state = AppTest.server().state;
        AppTest.signIn(3);
        int teacherId = Org.teacher("钱老师", Org.phone());
        int studentId = Org.student("小刚", Org.phone(), Org.klass("一班", teacherId));
        MyClassActivity classes = Org.myClasses();
        classes.findViewById(R.id.messageIv).performClick();
        MessageActivity sent = Org.next(classes, MessageActivity.class);
        // Waits until the empty sent list has loaded before opening the picker.
        AppTest.waitFor(() -> sent.findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);

        sent.findViewById(R.id.messageIv).performClick();
        MessageChooseActivity choose = Org.next(sent, MessageChooseActivity.class);
        // No tab is clicked before the teacher page is used.
        View teachers = Org.page(choose, MessageTeacherFragment.class);
        Org.row(Org.rows(teachers, R.id.recyclerView, 1), 0).findViewById(R.id.check_box).performClick();
        teachers.findViewById(R.id.commendTv).performClick();
        send(choose, "明天开会");
        // Exactly one note reaches the teacher, and it carries the text.
        assertEquals(List.of("明天开会"), received(state, teacherId));

        Org.resume(sent);
        sent.findViewById(R.id.messageIv).performClick();
        // A new MessageChooseActivity is started for the second message.
        choose = Org.next(sent, MessageChooseActivity.class);
        choose.findViewById(R.id.studentBtn).performClick();
        // Switching to the student tab posts work to the main looper, which runs here before the
        // list is looked up.
        shadowOf(getMainLooper()).idle();
        View pupils = Org.page(choose, MessageStudentChooseFragment.class);
        Org.row(Org.rows(pupils, R.id.recyclerView, 1), 0).findViewById(R.id.check_box).performClick();
        // The send button belongs to MessageStudentFragment, not to the list fragment where the
        // box was ticked.
        Org.page(choose, MessageStudentFragment.class).findViewById(R.id.commendTv).performClick();
        send(choose, "按时交作业");
        assertEquals(List.of("按时交作业"), received(state, studentId));

        Org.resume(sent);
        // With two messages sent, row 0 holds the second one, so the list puts the later message
        // first.
        RecyclerView list = Org.rows(sent.getWindow().getDecorView(), R.id.recyclerView, 2);
        assertEquals("按时交作业", Org.text(Org.row(list, 0), R.id.name));
        Org.row(list, 0).performClick();
        MessageResultActivity result = Org.next(sent, MessageResultActivity.class);
        // The recipients are listed with their name and class.
        RecyclerView to = Org.rows(result.getWindow().getDecorView(), R.id.recyclerPerson, 1);
        assertEquals("小刚", Org.text(Org.row(to, 0), R.id.studentName));
        assertEquals("一班", Org.text(Org.row(to, 0), R.id.className));
    }

    @Test
    public void withNoClassTheStudentBarDoesNothing() throws Exception {
        AppTest.signIn(3);
        MyClassActivity classes = Org.myClasses();
        classes.findViewById(R.id.messageIv).performClick();
        MessageActivity sent = Org.next(classes, MessageActivity.class);
        sent.findViewById(R.id.messageIv).performClick();
        MessageChooseActivity choose = Org.next(sent, MessageChooseActivity.class);
        choose.findViewById(R.id.studentBtn).performClick();
        shadowOf(getMainLooper()).idle();
        View pupils = Org.page(choose, MessageStudentFragment.class);
        // replaceRl visible means the student page has loaded with no class to list.
        AppTest.waitFor(() -> pupils.findViewById(R.id.replaceRl).getVisibility() == View.VISIBLE);
        // Clicking rl with nobody listed chooses no one.
        pupils.findViewById(R.id.rl).performClick();
        // The count text must match exactly, including its double spaces.
        assertEquals("选中  0  个学生", Org.text(pupils, R.id.chooseTv));
    }

    /** Writes and sends the message on the finishing screen the picker started. */
    private static void send(Activity picker, String text) {
        RecommendCompleteActivity complete = Org.next(picker, RecommendCompleteActivity.class);
        ((EditText) complete.findViewById(R.id.edittext)).setText(text);
        complete.findViewById(R.id.finishTv).performClick();
        AppTest.waitFor(complete::isFinishing);
        // After sending, the writing screen finishes and starts MessageActivity, the sent list.
        assertEquals(MessageActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> received(State state, int userId) {
        // Keeps only the notes addressed to userId, in the server's order, so a test can check
        // both the count and the text.
        return state.notes.stream().filter(n -> n.toUserId == userId).map(n -> n.message).collect(Collectors.toList());
    }
}
