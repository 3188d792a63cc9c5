// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): its library, here
// the EPUB files at the top of external storage; a tap opens one in the reader.
package org.geometerplus.android.fbreader.library;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class LibraryActivity extends ListActivity {
    private final List<File> myBooks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> names = new ArrayList<>();
        final File[] files = Environment.getExternalStorageDirectory().listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.getName().endsWith(".epub")) {
                myBooks.add(file);
                names.add(file.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        FBReader.openBookActivity(this, myBooks.get(position).getPath(), "0", "0", "");
    }
}
