/*
 * Lets the user open content in DBPlayerTest either by typing a stream URL or by browsing external
 * storage. onCreate requests any of camera, storage and audio permission not yet granted and
 * restores the last URL from preferences. If storage is mounted, it lists the storage root. getDir
 * rebuilds the shared fileitemlist, sorts it and attaches a fresh FileListAdapter over it, while
 * addPathButton redraws the breadcrumb buttons. Tapping a folder or a breadcrumb calls getDir
 * again, and tapping a listed file starts DBPlayerTest with that file's path as content_root_path.
 */
package com.elmelix.hypermedia.dreambookplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileSearchActivity extends Activity {

    /**
     * Absolute path of the external storage directory. It is the first folder listed, the folder
     * every HOME breadcrumb opens, and the reference getDir uses to decide which navigation entry
     * to add.
     */
    public static final String root = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    public static String DOWNLOAD_PATH = "http://192.168.200.75/增量更新-0";
    private Context context = this;
    private final Activity activity = this;
    private EditText editText_URL;
    /**
     * Editor on the private "share" preferences; the URL button stores the typed text under "url"
     * so the next onCreate shows it again.
     */
    private SharedPreferences.Editor editor;

    /**
     * Entries of the folder currently shown, replaced on each getDir call. Both the adapter and
     * the row click handler index it by position, so its order is the row order.
     */
    private ArrayList<FileItem> fileitemlist = null;

    private FileItem fileitem = null;

    /**
     * pathButton and click_path are parallel arrays indexed by button id: tapping button i opens
     * the folder in click_path[i].
     */
    private Button[] pathButton = null;
    private String[] click_path = null;

    private LinearLayout pathLayout = null;
    private ListView filelistview;

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;

    /**
     * Checked in onCreate; the ones not yet granted are collected into mPermissionList and
     * requested together under request code 2.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    List<String> mPermissionList = new ArrayList<>();

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filemain);
        setRequestedOrientation(4);

        // Only missing permissions are collected, so when all three are already granted no request
        // dialog is shown.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (!mPermissionList.isEmpty()) {
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
        }

        // Shows a toast describing the storage state and returns true only for mounted or
        // read-only mounted storage; the file browser below is set up only in that case.
        boolean SDStatus = SDcardChacked();
        SharedPreferences pref = getSharedPreferences("share", MODE_PRIVATE);
        editor = pref.edit();
        editText_URL = (EditText) findViewById(R.id.editText_URL);
        // Shows the URL saved by the last button press, or a fixed default when none is stored
        // yet.
        editText_URL.setText(pref.getString("url", "https://192.168.5.56/1"));
        Button button_url_ok = (Button) findViewById(R.id.button_url_ok);
        button_url_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download folder under the app's own external files area, named streamdownload.
                // It is created on demand and passed to the player as content_root_path together
                // with the typed URL as stream_url.
                File folder = new File(Environment.getExternalStorageDirectory() +
                        "/Android/data/" +
                        getPackageName() +
                        "/files/" +
                        "streamdownload");
                //如果文件夹不存在則創建
                if (!folder.exists() && !folder.isDirectory()) {
                    folder.mkdirs();
                }
                String url = editText_URL.getText().toString();
                editor.putString("url", url);
                // commit writes synchronously, so the URL is stored before the player starts; the
                // player is started whether or not the URL is empty.
                editor.commit();
                if (!TextUtils.isEmpty(url)) {
                    // The keyboard is hidden only for a non-empty URL, using the window token of
                    // the view that currently has focus.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(FileSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Intent intent = new Intent(FileSearchActivity.this, DBPlayerTest.class);
                intent.putExtra("content_root_path", folder.getAbsolutePath());
                intent.putExtra("stream_url", url);
                startActivity(intent);
            }
        });

        if (SDStatus) {
            pathLayout = (LinearLayout) findViewById(R.id.layout_bnt_path);
            filelistview = (ListView) findViewById(R.id.filelist);
            filelistview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes fileitemlist, the same list the adapter renders, so the
                    // tapped row and the looked-up entry match.
                    final String filepath = fileitemlist.get(position).getFilepath();
                    File file = new File(filepath);
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Folders reload the browser in place if readable and otherwise show a toast.
                    // Files go to DBPlayerTest only if their name ends in one of the extensions
                    // getDir lists, which are .zip, .dbz, .dbx, .st and .dbplayer.
                    if (file.isDirectory()) {
                        if (file.canRead()) {
                            getDir(fileitemlist.get(position).getFilepath());
                        } else {
                            Toast.makeText(FileSearchActivity.this, "No Read File.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Every extension branch does the same thing: it starts DBPlayerTest with
                        // the file's absolute path as content_root_path and no stream_url extra.
                        if (file.getName().endsWith(".zip") || file.getName().endsWith(".dbz")) {
                            FileSearchActivity activity = FileSearchActivity.this;
                            Intent intent1 = new Intent(activity, DBPlayerTest.class);
                            File f = new File(file.getAbsolutePath());
                            intent1.putExtra("content_root_path", f.getAbsolutePath());
                            activity.startActivity(intent1);
                        } else if (file.getName().endsWith(".dbx")) {
                            FileSearchActivity activity = FileSearchActivity.this;
                            Intent intent1 = new Intent(activity, DBPlayerTest.class);
                            File f = new File(file.getAbsolutePath());
                            intent1.putExtra("content_root_path", f.getAbsolutePath());
                            activity.startActivity(intent1);
                        } else if (file.getName().endsWith(".st")) {
                            FileSearchActivity activity = FileSearchActivity.this;
                            Intent intent1 = new Intent(activity, DBPlayerTest.class);
                            File f = new File(file.getAbsolutePath());
                            intent1.putExtra("content_root_path", f.getAbsolutePath());
                            activity.startActivity(intent1);
                        } else if (file.getName().endsWith(".dbplayer")) {
                            FileSearchActivity activity = FileSearchActivity.this;
                            Intent intent1 = new Intent(activity, DBPlayerTest.class);
                            File f = new File(file.getAbsolutePath());
                            intent1.putExtra("content_root_path", f.getAbsolutePath());
                            activity.startActivity(intent1);
                        } else {
                            Toast.makeText(FileSearchActivity.this, "No Open File.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Initial listing starts at the storage root; if it throws, the activity shows an
            // error toast and closes.
            try {
                getDir(root);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // Without usable storage the list and breadcrumbs are never set up, and only the URL
            // entry works.
            Toast.makeText(FileSearchActivity.this, "No Open File.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {

            int permission = grantResults[0];

        } else if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("onConfigurationChanged");
    }

    /**
     * Rebuilds the breadcrumbs and the list for dirPath. For root "/storage/emulated/0", dirPath
     * "/storage/emulated/0" gets a "../" entry built from the parent path. dirPath
     * "/storage/emulated", the root's parent, gets an entry for the root instead, and "/" gets
     * neither.
     */
    private void getDir(String dirPath) {
        try {
            addPathButton(dirPath);
            fileitemlist = new ArrayList<FileItem>();
            File f = new File(dirPath);
            // listFiles returns null for an unreadable or non-directory path; the list then holds
            // only the navigation entry, if any.
            File[] files = f.listFiles();
            File root = new File(FileSearchActivity.root);
            if (!dirPath.equals("/") && !dirPath.equals(root.getParentFile().getPath())) {
                fileitem = new FileItem("../", "dir", f.getParent());
                fileitemlist.add(fileitem);
            }
            if (dirPath.equals(root.getParentFile().getPath())) {
                fileitem = new FileItem(FileSearchActivity.root, "dir", FileSearchActivity.root);
                fileitemlist.add(fileitem);
            }
            if (files != null) {
                int count = files.length; //得到文件總數

                for (int i = 0; i < count; i++) {
                    File file = files[i];
                    fileitem = new FileItem();
                    // Folders are always listed, files only when their name ends in .zip, .dbz,
                    // .dbx, .st or .dbplayer; everything else is left out.
                    if (file.isDirectory()) {
                        fileitem.setFilename(file.getName());
                        fileitem.setFilepath(file.getPath());
                        fileitem.setFiletype("dir");
                        fileitemlist.add(fileitem);
                    } else if (file.getName().endsWith(".zip") || file.getName().endsWith(".dbz")) {
                        fileitem.setFilename(file.getName());
                        fileitem.setFilepath(file.getPath());
                        fileitem.setFiletype("file");
                        fileitemlist.add(fileitem);
                    } else if (file.getName().endsWith(".dbx")) {
                        fileitem.setFilename(file.getName());
                        fileitem.setFilepath(file.getPath());
                        fileitem.setFiletype("file");
                        fileitemlist.add(fileitem);
                    } else if (file.getName().endsWith(".st")) {
                        fileitem.setFilename(file.getName());
                        fileitem.setFilepath(file.getPath());
                        fileitem.setFiletype("file");
                        fileitemlist.add(fileitem);
                    } else if (file.getName().endsWith(".dbplayer")) {
                        fileitem.setFilename(file.getName());
                        fileitem.setFilepath(file.getPath());
                        fileitem.setFiletype("file");
                        fileitemlist.add(fileitem);
                    }
                    // Sorts with FileItem's own natural ordering, so the navigation entries are
                    // placed wherever that ordering puts them.
                    Collections.sort(fileitemlist);
                }
            }
            // A new adapter makes the ListView pick up the replaced fileitemlist, since the
            // adapter reads the outer field instead of holding a copy.
            filelistview.setAdapter(new FileListAdapter());
        } catch (Exception ex) {
            // Any failure is only printed; the list keeps whatever was built so far and the
            // previous adapter may stay attached.
            ex.printStackTrace();
        }
    }

    /**
     * Splits the path on "/" into one button per segment. "/storage/emulated/0" gives "",
     * "storage", "emulated", "0", which become HOME opening root, "/storage", "/emulated" opening
     * "/storage/emulated" and "/0" opening "/storage/emulated/0". The folder each button opens is
     * built by appending segments to path.
     */
    private void addPathButton(String pathname) {
        String[] pathname_array = pathname.split("/"); //以/分隔字串
        String path = "";

        if (pathLayout != null) {
            // Old breadcrumb buttons are removed first so each call shows only the current path.
            pathLayout.removeAllViews();
        }
        pathLayout = (LinearLayout) findViewById(R.id.layout_bnt_path);
        pathButton = new Button[pathname_array.length]; //配置符合需建立的button數量
        click_path = new String[pathname_array.length]; //配置符合需建立的button數量
        int count = pathname_array.length;

        // "/".split("/") yields an empty array because trailing empty strings are dropped, so the
        // filesystem root gets a single HOME button leading back to the storage root.
        if (count == 0) {
            pathButton = new Button[1]; //配置1個button
            click_path = new String[1]; //配置1個button路徑
            pathButton[0] = new Button(FileSearchActivity.this);
            click_path[0] = root;
            // The id equals the array index, which is how the click handler finds its target in
            // click_path.
            pathButton[0].setId(0);
            pathButton[0].setText("HOME");
            pathLayout.addView(pathButton[0]);
            pathButton[0].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    File lookfile = new File(click_path[v.getId()]);
                    getDir(lookfile.getPath());
                }
            });
        } else {
            for (int i = 0; i < count; i++) {
                pathButton[i] = new Button(FileSearchActivity.this); //建立button
                pathButton[i].setId(i);
                pathButton[i].setText("/" + pathname_array[i]);

                // The empty first segment of an absolute path becomes HOME, opening the storage
                // root rather than "/".
                if (pathname_array[i].equals("")) {  //顯示第一層btn也是HOME
                    click_path[i] = root;
                    pathButton[i].setText("HOME");
                } else {
                    path = path + "/" + pathname_array[i];
                    click_path[i] = path;
                }
                pathLayout.addView(pathButton[i]);

                pathButton[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads click_path at click time, so a button still on screen opens the
                        // target stored for its id by the latest addPathButton call.
                        File lookfile = new File(click_path[v.getId()]);
                        getDir(lookfile.getPath());
                    }
                });
            }
        }
    }

    /**
     * Every storage state produces a toast from string resources, but only MEDIA_MOUNTED and
     * MEDIA_MOUNTED_READ_ONLY return true. Any state not listed falls through to the general
     * message.
     */
    boolean SDcardChacked() {
        String status = Environment.getExternalStorageState();
        boolean SDStatus = false;
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_MOUNTED, Toast.LENGTH_LONG).show(); //SDCard已安裝而且擁有讀取及寫入的權限
            SDStatus = true;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_MOUNTED_READ_ONLY, Toast.LENGTH_LONG).show(); //SDCard 被安裝但是僅有讀取的權限
            SDStatus = true;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_REMOVED, Toast.LENGTH_LONG).show(); //沒有SDCard
        } else if (status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_SHARED, Toast.LENGTH_LONG).show(); //SDCard無法安裝，因為目前SDCard已透過USB存取模式跟一台電腦連接
        } else if (status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_BAD_REMOVAL, Toast.LENGTH_LONG).show(); //SD卡在沒被MEDIA_UNMOUNTED（卸載）狀況下被取出來
        } else if (status.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_CHECKING, Toast.LENGTH_LONG).show(); //SDCard正在被掃描
        } else if (status.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_NOFS, Toast.LENGTH_LONG).show(); //SDCard是空的或是它使用不支援的檔案系統(not Fat)
        } else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_UNMOUNTABLE, Toast.LENGTH_LONG).show(); //SDCard無法被安裝
        } else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
            Toast.makeText(context, R.string.SDcard_status_MEDIA_UNMOUNTED, Toast.LENGTH_LONG).show(); //SDCard存在，但不能被安裝
        } else {
            Toast.makeText(context, R.string.SDcard_status_ETC, Toast.LENGTH_LONG).show(); //不明原因導致SDCard無法作用
        }
        return SDStatus;
    }  //end of SDcardChacked

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Renders fileitemlist as rows of an icon and a name, inflated with the activity's layout
     * inflater.
     */
    public class FileListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public FileListAdapter() {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Count and items come from the outer field at call time, so they follow whichever
            // list getDir last built.
            return fileitemlist.size();
        }

        public FileItem getItem(int id) {
            return fileitemlist.get(id);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertview, ViewGroup parent) {
            View view = convertview;
            // Recycled row views are reused and only inflated from filerow when none is passed in.
            if (view == null) {
                view = inflater.inflate(R.layout.filerow, parent, false);
            }
            ImageView iv_mark = (ImageView) view.findViewById(R.id.fileimage);
            TextView tv_name = (TextView) view.findViewById(R.id.filetext);
            // The folder icon is used when the type is "dir" in any letter case; every other entry
            // gets the file icon.
            if (getItem(position).getFiletype().equalsIgnoreCase("dir")) {
                iv_mark.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.folder));
            } else {
                iv_mark.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.file));
            }
            tv_name.setText(fileitemlist.get(position).getFilename());
            return view;
        }
    }//end of FileListAdapter
}
