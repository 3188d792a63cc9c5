package com.pelnevo.farmer.org;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.user.MyClassActivity;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the organisation tests: members made through the server's API as the app
 * makes them, sign-ins as the login screen leaves them, and screens followed as the app starts them.
 */
final class Org {
    private static int phones;
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    static String phone() {
        return String.format("138%08d", ++phones + System.nanoTime() % 100000 * 1000);
    }

    /** Posts as the signed-in user, with the token the app keeps. */
    static String post(String path, String json) throws Exception {
        return postAs(SPUtils.getString(RuntimeEnvironment.getApplication(), "sp_token"), path, json);
    }

    static String postAs(String token, String path, String json) throws Exception {
        return AppTest.post(path, "{\"token\":\"" + token + "\"," + json.substring(1));
    }

    static int teacher(String name, String phone) throws Exception {
        return Integer.parseInt(post("organization/addTeacher", "{\"name\":\"" + name + "\",\"phone\":\"" + phone
                + "\",\"email\":\"\",\"areacode\":\"0086\",\"password\":\"abc123\",\"sex\":\"0\",\"age\":\"30\",\"remark\":\"\"}"));
    }

    static int klass(String name, int teacherId) throws Exception {
        return Integer.parseInt(post("organization/classInformation", "{\"type\":\"1\",\"classId\":\"\",\"teacherId\":\"" + teacherId
                + "\",\"className\":\"" + name + "\",\"studentNum\":\"30\",\"contentValidity\":\"简介\"}"));
    }

    static int student(String name, String phone, int classId) throws Exception {
        return Integer.parseInt(post("organization/studentManagement", "{\"type\":\"1\",\"name\":\"" + name + "\",\"phone\":\"" + phone
                + "\",\"email\":\"\",\"areacode\":\"0086\",\"password\":\"abc123\",\"sex\":\"0\",\"age\":\"10\",\"remark\":\"\",\"classId\":\"" + classId + "\"}"));
    }

    /** Logs in by phone as the login screen does (organisation: admins and teachers): [{token, user}][0]. */
    static JsonObject login(String phone, boolean organisation) throws Exception {
        String data = AppTest.post("user/login", "{\"user\":\"" + phone + "\",\"password\":\"abc123\",\"userType\":\"1\",\"type\":\"2\",\"accountType\":\""
                + (organisation ? "1" : "0") + "\"}");
        return JsonParser.parseString(data).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Logs in and keeps the token and the user as the login screen leaves them. */
    static UserBean signInAs(String phone, boolean organisation) throws Exception {
        JsonObject first = login(phone, organisation);
        SPUtils.putString(RuntimeEnvironment.getApplication(), "sp_token", first.get("token").getAsString());
        UserBean user = new Gson().fromJson(first.get("user"), UserBean.class);
        UserUtils.getInstance().setUser(user);
        return user;
    }

    /** The launcher screen on its My tab. */
    static HomeActivity myTab() {
        SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "sp_privacy", false); // a start after the first
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rlThree).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** My classes, opened from the My tab's row, which shows for admins and teachers. */
    static MyClassActivity myClasses() {
        HomeActivity home = myTab();
        AppTest.waitFor(() -> home.findViewById(R.id.rl_myClass).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rl_myClass).performClick();
        return next(home, MyClassActivity.class);
    }

    /** The activity that from started last, of the given type, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** Back on a screen from one started from it: paused and resumed. */
    static void resume(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** The list's rows once its data is in: at least n laid out. */
    static RecyclerView rows(View root, int id, int n) {
        RecyclerView list = root.findViewById(id);
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static View row(RecyclerView list, int i) {
        return list.getLayoutManager().findViewByPosition(i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the first fragment of the type, in the screen or in one of its fragments, once there. */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        View[] found = new View[1];
        AppTest.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                for (Fragment g : f.getChildFragmentManager().getFragments()) {
                    found[0] = type.isInstance(g) ? g.getView() : found[0];
                }
                found[0] = type.isInstance(f) ? f.getView() : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }
}
