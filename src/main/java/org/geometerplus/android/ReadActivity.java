/*
 * Launcher screen that shows its layout and offers two exits: one opens the library screen, the
 * other opens a fixed epub file from external storage in the reader. Both handlers call finish(),
 * so this screen is not left on the back stack behind the screen it opens.
 */
package org.geometerplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.library.LibraryActivity;
import org.geometerplus.zlibrary.ui.android.R;

public class ReadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建一个xml作为我们的主界面引用
        setContentView(R.layout.activity_read);
    }

    public void onLibrary(View v) {
        Intent intent = new Intent(this, LibraryActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Opens the sample book in the reader and closes this screen.
     */
    public void onRead1(View v) {
        // The path is built from the external storage root plus a fixed file name. Nothing here
        // checks that the file exists or that storage permission has been granted.
        String path= Environment.getExternalStorageDirectory()+ File.separator+"等一个人咖啡.epub";
        FBReader.openBookActivity(this, path, "0", "0", "");
        finish();
    }



}
