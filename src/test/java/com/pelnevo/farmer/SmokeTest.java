package com.pelnevo.farmer;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test public void runs() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        a.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        RecyclerView rv = new RecyclerView(a);
        a.setContentView(rv);
        assertEquals("智农书苑", a.getString(R.string.app_name));
    }
}
