package com.pelnevo.farmer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevo.farmer.constant.Constant;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import server.FarmerServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * description：the README's start, not a test (runs only with -Dfarmer.start=true): the server
 * replacement at farmer.server, then the app from its launcher intent through MyApplacation; for
 * the book city, shelf and My tabs it prints the texts on the screen and saves target/start/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("farmer.start"));
        FarmerServer server = FarmerServer.start(new URL(Constant.BASE_URL).getPort());
        Constant.BASE_URL = server.url();
        Constant.IP_URL = server.url();
        System.out.println("server replacement at " + server.url());
        FragmentActivity home = HomeActivityTest.launch();
        show(home, "1-bookcity");
        home.findViewById(R.id.rlTwo).performClick();
        show(home, "2-shelf");
        home.findViewById(R.id.rlThree).performClick();
        show(home, "3-my");
        server.stop();
    }

    /** Lets the screen take the server's answers, then prints its texts and saves it as a PNG. */
    private static void show(FragmentActivity activity, String name) throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        texts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + file);
    }

    private static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
