/*
 * Scans external storage through the MediaStore files table for .epub, .dbz and .pdf paths, drops
 * any whose base name matches a book already in the shelf list passed in the intent, and lets the
 * user pick files to import. The scan runs on a worker thread that fills docBeanList and then
 * signals queryHandler on the main thread, which shows either the list or the placeholder view.
 * Selection lives in the adapter's position-keyed map. The confirm button turns the checked
 * positions back into DocBean entries, posts them in an ImportBookEvent and closes the screen.
 */
package com.pelnevo.farmer.activity.bookCase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.bookCase.ImportAdapter;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.DocBean;
import com.pelnevo.farmer.event.ImportBookEvent;
import com.pelnevo.farmer.utils.LoadingDailog;
import com.pelnevo.farmer.utils.ToastUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ImportActivity extends RxAppCompatActivity implements View.OnClickListener {

	private RecyclerView recycler;
	private CheckBox checkAll;
	private ImportAdapter adapter;
	private LoadingDailog dialog;
	private RelativeLayout replaceRl;
	private RelativeLayout mBottomRl;
	/**
	 * Filled only by the worker thread in queryFiles and read on the main thread after message 2;
	 * getBookList indexes into it by adapter position, so its order must match what the adapter
	 * shows.
	 */
	private List<DocBean> docBeanList = new ArrayList<>();
	/**
	 * Books already on the shelf, read from the "shelfbooklist" extra; when it is null or empty,
	 * no scan results are filtered out.
	 */
	private List<BookBean> mShelfBookList;

	private static final String TAG = "import";

	/**
	 * Records which way the next tap on checkTv toggles; only onClick changes it, so picking
	 * single items in the list does not update it.
	 */
	private boolean isAll = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		initView();
		initData();
	}

	public void initView() {
		TextView nameTv = (TextView) findViewById(R.id.nameTv);
		ImageView searchIv = (ImageView) findViewById(R.id.searchIv);
		ImageView backIv = (ImageView) findViewById(R.id.backIv);
		View checkTv = findViewById(R.id.checkTv);
		TextView buyShoppingCar = (TextView) findViewById(R.id.buy_shoppingcar);
		nameTv.setText("导入图书");
		searchIv.setVisibility(View.GONE);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkTv.setOnClickListener(this);
		buyShoppingCar.setOnClickListener(this);
		replaceRl = (RelativeLayout) findViewById(R.id.replaceRl);
		mBottomRl = (RelativeLayout) findViewById(R.id.rl_bottom);
		recycler = (RecyclerView) findViewById(R.id.recyclerView_shoppingcar);
		checkAll = findViewById(R.id.check);
	}

	private void initData() {
		mShelfBookList = (List<BookBean>) getIntent().getSerializableExtra("shelfbooklist");
		queryFiles(this);
	}

	private void queryFiles(final Context context) {
		// The dialog is built before the storage check so queryHandler can dismiss it in either
		// branch; on unmounted storage, message 1 dismisses a dialog that was never shown.
		dialog = new LoadingDailog.Builder(context).setMessage("加载中").setCancelable(true).setCancelOutside(true).create();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Cursor cursor = null;
						String[] projection = new String[] { MediaStore.Files.FileColumns._ID,
								MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE };
						// Each LIKE pattern matches a path suffix, so a file is found only when
						// its stored path ends in .epub, .dbz or .pdf.
						cursor = context.getContentResolver().query(Uri.parse("content://media/external/file"), projection,
								"_data like ?" + "or _data like  ?" + "or _data like ?",
								new String[] { "%.epub", "%.dbz", "%.pdf" }, null);
						try {
						if (cursor != null && cursor.moveToFirst()) {
							int dataindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
							int sizeindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
							do {
								String path = cursor.getString(dataindex).trim();
								String size = cursor.getString(sizeindex).trim();
								// Example: the path /sdcard/Books/a.b.epub gives fullName a.b.epub
								// and name a.b, because only the text after the last dot is cut.
								String fullName = path.substring(path.lastIndexOf("/") + 1);
								DocBean docBean = new DocBean();
								docBean.setFullName(fullName);
								docBean.setName(fullName.substring(0, fullName.lastIndexOf(".")));
								docBean.setPath(path);
								docBean.setSize(size);
								docBeanList.add(docBean);
							} while (cursor.moveToNext());
						}
						} finally {
						// Closing in finally releases the cursor even when reading a row throws,
						// before the outer catch sends message 1.
						if (cursor != null) {
							cursor.close();
						}
						}
						//去除已存在书架中的书籍
						if (mShelfBookList != null && mShelfBookList.size() > 0) {
							for (BookBean shelfBook : mShelfBookList) {
								Iterator<DocBean> i = docBeanList.iterator();
								while (i.hasNext()) {
									DocBean docBean = i.next();
									// A scanned file is dropped when its name without extension
									// equals a shelf book name exactly, so a shelf book a removes
									// both a.epub and a.pdf. Iterator.remove allows deleting while
									// walking the list.
									if (docBean.getName().equals(shelfBook.getBookName())) {
										i.remove();
									}
								}
							}
						}
						// Message 2 is sent even when no files were found, so an empty list is
						// shown rather than the placeholder.
						queryHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						Log.e(TAG, "查询错误:" + e.getMessage());
						queryHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			queryHandler.sendEmptyMessage(1);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:// storage not mounted or query failed
					replaceRl.setVisibility(View.VISIBLE);
					recycler.setVisibility(View.GONE);
					mBottomRl.setVisibility(View.GONE);
					dialog.dismiss();
					break;
				case 2:// query finished, show the found files
					// The adapter is created only here, after the scan, and onClick and
					// getBookList both read it.
					adapter = new ImportAdapter(ImportActivity.this, docBeanList);
					recycler.setAdapter(adapter);
					recycler.setVisibility(View.VISIBLE);
					mBottomRl.setVisibility(View.VISIBLE);
					replaceRl.setVisibility(View.GONE);
					dialog.dismiss();
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.checkTv:
				HashMap<Integer, Boolean> selectedTag = adapter.getSelectedTag();
				// Each tap sets positions 0 to size minus one of the selection map to the same
				// value and flips isAll, so checkTv alternates between selecting and clearing
				// every row.
				if (!isAll){
					checkAll.setChecked(true);
					for (int i = 0; i < selectedTag.size(); i++){
						selectedTag.put(i,true);
					}
					isAll = true;
				}else {
					checkAll.setChecked(false);
					for (int i = 0; i < selectedTag.size(); i++){
						selectedTag.put(i,false);
					}
					isAll = false;
				}
				//刷新adapter
				adapter.notifyDataSetChanged();
				break;
			case R.id.buy_shoppingcar:
				// This local list shadows the field and holds only the checked files; when it is
				// empty nothing is posted and the screen stays open.
				List<DocBean> docBeanList = getBookList();
				if (docBeanList.size() > 0){
					EventBus.getDefault().post(new ImportBookEvent(docBeanList));
					this.finish();
				}else {
					ToastUtils.show("请选择书籍");
				}
				break;
		}
	}

	/**
	 * Collects the keys whose value is true, in the key set's iteration order, and maps each key
	 * to the entry at that index in docBeanList. Example: a map {0=true, 1=false, 2=true} yields
	 * the first and third scanned files.
	 */
	private List<DocBean> getBookList() {
		List<Integer> mBookEntityList = new ArrayList<>();
		Set<Integer> integers = adapter.getSelectedTag().keySet();
		for (Integer i : integers) {
			if (adapter.getSelectedTag().get(i).equals(true)) {
				mBookEntityList.add(i);
			}
		}
		List<DocBean> docBeans = new ArrayList<>();
		for (int i = 0; i < mBookEntityList.size(); i++) {
			DocBean docBean = docBeanList.get(mBookEntityList.get(i));
			docBeans.add(docBean);
		}
		return docBeans;
	}
}
