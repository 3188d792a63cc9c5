/*
 * Builds one class with one student through the organisation API, shares a book to that student
 * and posts a reading record with the student's own login, then walks the admin's screens down
 * from the My tab. Each screen is reached by clicking a row and following the intent it started,
 * using Org.next. Each list is read only after Org.rows has waited for at least one row and laid
 * the list out, so findViewByPosition can return that row.
 */
package com.pelnevo.farmer.org;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.DetailMyClassActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.activity.user.StudentSituationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * An organisation admin's classes and the class recommendations, then a class's reading
 * progress and one student's reading.
 */
@RunWith(RobolectricTestRunner.class)
public class MyClassTest {

    @Test
    public void myClassesShowTheRecommendationsAndEachStudentsReading() throws Exception {
        AppTest.server();
        AppTest.signIn(3);
        String pupil = Org.phone();
        int classId = Org.klass("一班", Org.teacher("王老师", Org.phone()));
        int studentId = Org.student("小明", pupil, classId);
        // The share and the reading record are both made before any screen opens, so the lists
        // read below can already hold them.
        Org.post("organization/shareBook", "{\"shareTitle\":\"好书\",\"studentId\":\"" + studentId + "\",\"bookId\":\"102\",\"type\":\"1\"}");
        // This request uses the token from the student's own login rather than the admin's kept
        // token. Its progress of 40 is expected below as "40.00%" and its read time of 2 as "2.0".
        Org.postAs(Org.login(pupil, false).get("token").getAsString(), "read/recordReadHistory",
                "{\"bookId\":\"101\",\"progress\":\"40\",\"readTime\":\"2\"}");

        MyClassActivity classes = Org.myClasses();
        RecyclerView list = Org.rows(classes.getWindow().getDecorView(), R.id.recyclerView, 1);
        assertEquals("一班", Org.text(Org.row(list, 0), R.id.classTv));
        RecyclerView recommended = Org.rows(classes.getWindow().getDecorView(), R.id.recyclerRecommend, 1);
        assertEquals("蔬菜病虫害防治", Org.text(Org.row(recommended, 0), R.id.bookName));

        Org.row(list, 0).performClick();
        DetailMyClassActivity detail = Org.next(classes, DetailMyClassActivity.class);
        RecyclerView students = Org.rows(detail.getWindow().getDecorView(), R.id.recyclerView, 1);
        assertEquals("小明", Org.text(Org.row(students, 0), R.id.name));
        assertEquals("40.00%", Org.text(Org.row(students, 0), R.id.progressTv));

        Org.row(students, 0).performClick();
        StudentSituationActivity reading = Org.next(detail, StudentSituationActivity.class);
        RecyclerView books = Org.rows(reading.getWindow().getDecorView(), R.id.recyclerView, 1);
        assertEquals("果树栽培技术", Org.text(Org.row(books, 0), R.id.bookName_1));
        assertEquals("2.0", Org.text(reading.getWindow().getDecorView(), R.id.day));
        // The replaceRl view, which the other tests see shown when a list is empty, is expected
        // hidden while the student's list has a row.
        assertEquals(View.GONE, reading.findViewById(R.id.replaceRl).getVisibility());
    }
}
