package com.pelnevo.farmer.bookcity;

import android.Manifest;
import android.content.Intent;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.ReaderPdfViewActivity;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.utils.BookDownManager;
import com.pelnevo.farmer.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: trial reading of each format from the book detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialReadTest {

    @Test
    public void pdfTrialDownloadsEnciphersGoesOnTheTrialShelfAndOpensInThePdfReader() throws Exception {
        AppTest.server();
        Ui.downloads();
        DetailBookActivity screen = BookDetailTest.detail("101");
        screen.findViewById(R.id.rbThree).performClick();
        Ui.waitPassing(() -> {
            BookDownModel m = BookDownManager.getBookDownDB("0", "果树栽培技术", "试读资源");
            return m != null && m.getState() == DownState.FINISH;
        });
        BookDownModel m = BookDownManager.getBookDownDB("0", "果树栽培技术", "试读资源");
        assertTrue(new File(m.getBookPath() + ".enc").exists());
        assertTrue(SPUtils.getString(screen, "sp_try").contains("\"bookId\":\"101\""));
        screen.findViewById(R.id.rbThree).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReaderPdfViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(m.getBookPath() + ".enc", reader.getStringExtra("pdfPath"));
    }
}
