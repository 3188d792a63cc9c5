/*
 * Tests the book detail screen and the QR scan that leads to it, and holds two helpers that other
 * test classes call. detail opens DetailBookActivity for a book id and waits for its loading mask
 * to go, and tab picks one of the screen's fragments by class. The scan test draws a QR code into
 * a PNG, hands the path to the capture activity through a system property, and follows the result
 * from HomeActivity into the detail. The detail test adds resources and comments to the shared
 * server state, checks sorting and paging in the tabs, and removes what it added in a finally
 * block.
 */
package com.pelnevo.farmer.bookcity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.fragment.bookCity.DetailBookFragment;
import com.pelnevo.farmer.fragment.bookCity.EvaluateFragment;
import com.pelnevo.farmer.fragment.bookCity.ResourceFragment;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's QR code scanned from the book city, and the book detail with its three
 * tabs (information, resources sorted and paged, comments).
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    /**
     * Starts the detail with the book id in the "bookid" extra and lays its window out at 1080 by
     * 1920. It returns only once ll_mask is GONE, which the tests take to mean that the book has
     * loaded.
     */
    static DetailBookActivity detail(String bookId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBookActivity.class).putExtra("bookid", bookId);
        DetailBookActivity screen;
        // The server answers nothing while its state is held: the tabs are laid out before the
        // book arrives, as on a device, where the first frame comes before the server's answer.
        synchronized (AppTest.server().state) {
            screen = Ui.start(intent);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View decor = screen.getWindow().getDecorView();
            // The fixed size is measured and laid out while the state is still held, so the tabs
            // have their size before any book data arrives.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        AppTest.waitFor(() -> screen.findViewById(R.id.ll_mask).getVisibility() == View.GONE);
        return screen;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(DetailBookActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningABooksCodeOpensItsDetailAtTheCodesPrice() throws Exception {
        AppTest.server();
        // The code's text carries seqid QR201, which the detail must keep as qrcodeId. Each pixel
        // is black where the matrix bit is set and white where it isn't.
        BitMatrix code = new QRCodeWriter().encode("http://example.invalid/book?seqid=QR201", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File frame = File.createTempFile("frame", ".png");
        ImageIO.write(image, "png", frame);
        // The PNG's path goes to the capture activity through FRAME_PROPERTY so that its scan
        // reads this image. Camera and storage permissions are granted first, so the scan screen
        // doesn't ask for them.
        System.setProperty(CaptureActivity.FRAME_PROPERTY, frame.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.saoyisao).performClick();
        // The home starts the scan for a result, and the capture's result is passed back to the
        // home by hand, after which the home starts the detail.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        CaptureActivity capture = Ui.start(scan.intent);
        shadowOf(home).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        DetailBookActivity screen = Ui.next(home);
        assertEquals("QR201", screen.qrcodeId);
        AppTest.waitFor(() -> ((TextView) screen.findViewById(R.id.bookName)).getText().toString().equals("水稻高产种植"));
        // The price shown is the code's, 8.0, and this book's cart button rbOne is off.
        assertEquals("8.0", ((TextView) screen.findViewById(R.id.bookPrice)).getText().toString());
        assertTrue(!screen.findViewById(R.id.rbOne).isEnabled());
    }

    @Test
    public void detailShowsInformationSortedPagedResourcesAndComments() throws Exception {
        State state = AppTest.server().state;
        UserBean reader = AppTest.signIn(1);
        List<State.Resource> extra = new ArrayList<>();
        // Eleven free png resources for 102, each dated one day after the last, make the first
        // page show 10 rows, with the eleventh coming only when more is loaded.
        for (int i = 0; i < 11; i++) {
            State.Resource r = new State.Resource();
            r.seqid = "59" + i;
            r.bookId = "102";
            r.resourcename = "图" + i;
            r.resourcetype = "png";
            r.createTime = String.format("2024-02-%02d 10:00:00", i + 1);
            r.free = true;
            extra.add(r);
        }
        state.seed.resources.addAll(extra);
        // Twelve comments by the signed-in user on 102 fill a first page of 10, and loading more
        // brings the list to 12.
        for (int i = 0; i < 12; i++) {
            State.Comment c = new State.Comment();
            c.userId = reader.getUserId();
            c.bookId = "102";
            c.score = 4;
            c.time = State.now();
            state.comments.add(c);
        }
        try {
            DetailBookActivity screen = detail("102");
            assertEquals("蔬菜病虫害防治", ((TextView) screen.findViewById(R.id.bookName)).getText().toString());
            View info = tab(screen, DetailBookFragment.class).getView();
            assertTrue(Ui.texts(info).contains("978-7-5116-0102-8"));
            assertTrue(Ui.texts(info).contains("农业科技出版社"));

            View resources = tab(screen, ResourceFragment.class).getView();
            RecyclerView rows = resources.findViewById(R.id.recyclerView);
            Ui.row(rows, 10, 0);
            assertEquals(10, rows.getAdapter().getItemCount());
            Ui.pull((ViewGroup) resources.findViewById(R.id.smartView), false);
            AppTest.waitFor(() -> rows.getAdapter().getItemCount() == 11);
            // ll_right switches the sort order and reloads the first page of 10. After the first
            // click the newest resource, 图10, is at the top, and after the second the oldest, 图0,
            // is.
            resources.findViewById(R.id.ll_right).performClick();
            AppTest.waitFor(() -> rows.getAdapter().getItemCount() == 10);
            assertTrue(Ui.texts(Ui.row(rows, 10, 0)).contains("图10"));
            resources.findViewById(R.id.ll_right).performClick();
            AppTest.waitFor(() -> Ui.texts(Ui.row(rows, 10, 0)).contains("图0\n"));

            View comments = tab(screen, EvaluateFragment.class).getView();
            RecyclerView list = comments.findViewById(R.id.recyclerView);
            Ui.row(list, 10, 0);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, comments.findViewById(R.id.replaceRl).getVisibility());
            Ui.pull((ViewGroup) comments.findViewById(R.id.refreshView), false);
            AppTest.waitFor(() -> list.getAdapter().getItemCount() == 12);
        } finally {
            // The seed and the comments are shared with other tests, so the added resources and
            // all of this user's comments are removed even when an assertion fails.
            state.seed.resources.removeAll(extra);
            state.comments.removeIf(c -> c.userId == reader.getUserId());
        }
    }
}
