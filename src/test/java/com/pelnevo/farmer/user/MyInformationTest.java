/*
 * Edits every field of the My information screen, saves it, and checks both the server's user
 * record and the My tab. The avatar is picked through a gallery intent, and the test supplies the
 * result itself with a freshly written PNG. The city comes back from a separately launched list
 * screen, and its result is handed back by hand. Save is first tried with a 13-character nickname,
 * which must be refused, then with a valid one. After that, the screen finishes and the server
 * holds every edited value.
 */
package com.pelnevo.farmer.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.State;

import static android.os.Looper.getMainLooper;
import static com.pelnevo.farmer.user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My information edited (avatar from the gallery, nickname, address, sex, birthday, city,
 * interests; a too long nickname refused), saved on the server and shown on the My tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInformationTest {

    @Test
    public void editsAndSavesMyInformationAndTheMyTabShowsIt() throws Exception {
        UserBean me = AppTest.signIn(1);
        FragmentActivity home = myTab();
        Activity info = open(home, home.findViewById(R.id.iv_head));

        info.findViewById(R.id.icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.albumTv).performClick();
        // The album item must start an ACTION_PICK for a result, and that recorded intent is
        // reused to deliver the reply.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40 by 40 PNG is written to the cache dir, so the screen gets an actual image
            // from the returned file URI.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        ((EditText) info.findViewById(R.id.address)).setText("云南昆明");
        ((EditText) info.findViewById(R.id.hobby)).setText("果树");
        ((Spinner) info.findViewById(R.id.sex)).setSelection(1);
        info.findViewById(R.id.birthdayRl).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 4 with day 6 saves as 1990-05-06.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        info.findViewById(R.id.countyrRl).performClick();
        // The intent is only peeked here, so it stays queued for start() to launch the city
        // screen; it is kept to route the city's result back.
        Intent toCity = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity city = start(info);
        tap(city.findViewById(R.id.recyclerView), 1);
        // The result code and intent that the city screen set after the tap are passed to the info
        // screen, then the main looper is idled so they get applied.
        shadowOf(info).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        shadowOf(getMainLooper()).idle();
        // The chosen city name is read from the screen rather than fixed in the test, so the save
        // check holds for whatever row 1 names.
        String cityName = text(info, R.id.country);

        ((EditText) info.findViewById(R.id.nick)).setText("一二三四五六七八九十一二三");
        // The nickname has 13 characters, one more than the 12 the toast names, so save is refused
        // and the screen stays open.
        info.findViewById(R.id.save).performClick();
        assertEquals("昵称不能超过12个字符", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.nick)).setText("果农小李");
        info.findViewById(R.id.save).performClick();
        AppTest.waitFor(info::isFinishing);
        State.User saved = AppTest.server().state.users.get(me.getUserId());
        assertEquals("果农小李", saved.name);
        assertEquals("云南昆明", saved.address);
        // Spinner index 1 is stored as sex 1.
        assertEquals(1, saved.sex);
        assertEquals("1990-05-06", saved.birthday);
        assertEquals(cityName, saved.countryName);
        assertEquals("果树", saved.interest);
        // The picked avatar was uploaded, so the saved icon is a URL; if the check fails, its
        // message shows the icon value.
        assertTrue(saved.icon, saved.icon.startsWith("http"));
        // The My tab already shows the new nickname once the info screen has finished.
        assertEquals("果农小李", text(home, R.id.name));
    }
}
