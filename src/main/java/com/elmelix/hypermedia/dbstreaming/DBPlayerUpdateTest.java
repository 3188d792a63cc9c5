/*
 * Opens a content book, first bringing it up to date from an optional server. onCreate resolves
 * the content folder from the intent and then takes one path. An archive name is unpacked by
 * ExtractZipFileTaskInSdcard. A folder with no server URL opens at once. Otherwise other.zip is
 * downloaded when no document file exists yet, or a version check runs and triggers a new download
 * when the server reports a newer version. Successful paths end in mLayout.openContent and
 * setContentView, after any extraction finishes; the dialogs, mLayout and the static
 * ContentsUpdate.SERVER_URL are shared across these callbacks.
 */
package com.elmelix.hypermedia.dbstreaming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.DownLoad_Util;
import android.os.Environment;
import android.os.ProgressCallback;
import android.os.SuccessCallback;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.elmelix.hypermedia.core.CoreLib;
import com.elmelix.hypermedia.core.MTopLayout;
import com.elmelix.hypermedia.core.VideoManager;
import com.elmelix.hypermedia.dreambookplayer.FileUtils;
import com.elmelix.hypermedia.interfaces.OnCloseListener;
import com.elmelix.hypermedia.util.DialogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DBPlayerUpdateTest extends Activity {

	// 參數傳遞
	public static final String SELECT_CONTENTS = "select_contents";
	/**
	 * Alternative to SELECT_CONTENTS, read only when that extra is empty: a full path whose last
	 * segment becomes the content name and whose parent replaces contentsPath.
	 */
	public static final String CONTENT_ROOT_PATH = "content_root_path";
	/**
	 * When this extra is empty, no version check or download runs and the content is opened or
	 * unpacked as it is.
	 */
	public static final String CONTENT_SERVER_URL = "content_server_url";
	private Context context = this;
	private MTopLayout mLayout;
	private ContentsUpdate mUpdate;

	private ProgressDialog progressDialog;
	private ProgressDialog progressDialog_Download;

	/**
	 * Default parent folder of all content, the same folder UpdateListActivity lists;
	 * CONTENT_ROOT_PATH can replace it.
	 */
	private String contentsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/update_test_local";
	private String contents_name = "";

	// 支援檔名
	private static final String DOC_FILE_ST = "document.st";
	/**
	 * If any of these three files exists in the content folder, the content counts as already
	 * extracted, and only a version check runs.
	 */
	private static final String DOC_FILE_DBX = "document.dbx";
	private static final String DOC_FILE_DBPLAYER = "document.dbplayer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on for the whole activity, so long downloads and extraction are not cut
		// short by the display sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		// The incoming intent is handed back unchanged as an OK result to whoever started this
		// activity.
		setResult(Activity.RESULT_OK, mIntent);
		contents_name = mIntent.getStringExtra(SELECT_CONTENTS);

		if (TextUtils.isEmpty(contents_name)) {
			String filePath = mIntent.getStringExtra(CONTENT_ROOT_PATH);
			// Example: "/sdcard/books/bookA" splits at the last slash into contentsPath
			// "/sdcard/books" and contents_name "bookA"; a path with no slash gives -1 here and
			// substring(0, -1) throws.
			int fileIndexStart = filePath.lastIndexOf("/");
			contentsPath = filePath.substring(0, fileIndexStart);
			contents_name = filePath.substring(fileIndexStart + 1);
		}

		// 檢查更新用Server URL
		ContentsUpdate.SERVER_URL = null;
		// SERVER_URL is static, so it is cleared just above; otherwise a URL from an earlier
		// launch would carry over when this intent has none.
		String server_url = mIntent.getStringExtra(CONTENT_SERVER_URL);
		if (!TextUtils.isEmpty(server_url)) {
			ContentsUpdate.SERVER_URL = server_url;
		}

		mLayout = new MTopLayout(context);
		// Closing the layout asks for confirmation, then releases the layout and stops downloads
		// before finishing.
		mLayout.setOnCloseListener(new OnCloseListener() {
			@Override
			public void onClose() {
				DialogUtils.openLoginOut(DBPlayerUpdateTest.this, new DialogUtils.OnYesListener() {
					@Override
					public void onClick() {
						uninitDB();
						finish();
					}
				});
			}
		});

		mUpdate = new ContentsUpdate(contents_name);

		if (!TextUtils.isEmpty(ContentsUpdate.SERVER_URL)) {
			// The layout fetches its resources from the same server base that is used for updates.
			MTopLayout.setResDownloadURL(ContentsUpdate.SERVER_URL);
		}

		// Archive names skip the update logic entirely: the archive is unpacked into a folder
		// named without the extension and then opened.
		if (contents_name.endsWith(".zip") || contents_name.endsWith(".dbz")) {

			File mFile = new File(contentsPath + "/" + contents_name);
			new ExtractZipFileTaskInSdcard(mFile).execute();
		} else {
			// 建立資料夾
			File rootFile = new File(contentsPath + "/" + contents_name);
			if (!rootFile.exists())
				rootFile.mkdirs();

			// 有Server URL，需檢查更新或下載壓縮檔
			if (!TextUtils.isEmpty(ContentsUpdate.SERVER_URL)) {
				// These File objects are captured by the callbacks below, which run after onCreate
				// has returned.
				final File mFile_other = new File(contentsPath + "/" + contents_name + "/" + ContentsUpdate.CONTENTS_OTHER);

				final File mFile_info = new File(contentsPath + "/" + contents_name + "/" + ContentsUpdate.DOWNLOAD_INFO);
				// An empty downloadinfo.tmp is created once; if creating it fails, the error is
				// only logged and the flow goes on.
				if (!mFile_info.exists()) {
					try {
						mFile_info.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				progressDialog_Download = showProgressDialog("检查更新中，请稍等...", ProgressDialog.STYLE_SPINNER);

				// Reads the progressDialog_Download field at each call, so progress goes to
				// whichever dialog is current, including the horizontal one that replaces the
				// spinner.
				final ProgressCallback progressCallback = new ProgressCallback() {

					@Override
					public void progress(int value) {
						progressDialog_Download.setProgress(value);

					}
				};
				final File mFile_St = new File(contentsPath + "/" + contents_name + "/" + DOC_FILE_ST);
				final File mFile_Dbx = new File(contentsPath + "/" + contents_name + "/" + DOC_FILE_DBX);
				final File mFile_Player = new File(contentsPath + "/" + contents_name + "/" + DOC_FILE_DBPLAYER);

				// 檢查內容是否已解壓
				if (!mFile_St.exists() && !mFile_Dbx.exists() && !mFile_Player.exists()) {
					// 未解壓
					if (mFile_other.exists()) {

						// An other.zip already in the folder is unpacked instead of being
						// downloaded again.
						progressDialog_Download.dismiss();
						new ExtractZipFileTaskInSdcard(mFile_other).execute();
					} else {
						// 未下載
						progressDialog_Download.dismiss();
						// The spinner is swapped for a horizontal dialog so that download
						// percentages can be shown.
						progressDialog_Download = showProgressDialog("此书有更新，请稍等...", ProgressDialog.STYLE_HORIZONTAL);
						mUpdate.downloadContents(contentsPath + "/" + contents_name, new SuccessCallback<Boolean>() {
							@Override
							public void success(Boolean isSuccess) {
								progressDialog_Download.dismiss();
								if (isSuccess) {
									// 下載成功解壓
									new ExtractZipFileTaskInSdcard(mFile_other).execute();
								} else {
									// 失敗(失敗結束)
									Toast.makeText(context, "false Download", Toast.LENGTH_LONG).show();
									finish();
								}
							}
						}, progressCallback);
					}
				} else {
					// 以解壓過，直接檢查更新
					mUpdate.versionChecked(contentsPath + "/" + contents_name, new SuccessCallback<String>() {
						@Override
						public void success(String value) {
							// Only NOT_MATCH starts a download; MATCH, ERROR and FAULT_DOWNLOAD
							// all go to the branch that opens the local copy.
							if (ContentsUpdate.VERSIONCHECK_NOT_MATCH.equals(value)) {
								progressDialog_Download.dismiss();
								progressDialog_Download = showProgressDialog("此书有更新，请稍等...", ProgressDialog.STYLE_HORIZONTAL);
								// 舊版本
								// 下載New文件
								mUpdate.downloadContents(contentsPath + "/" + contents_name, new SuccessCallback<Boolean>() {
									@Override
									public void success(Boolean isSuccess) {
										progressDialog_Download.dismiss();
										if (isSuccess) {
											// 下載成功後:解壓 重命名Version FILE
											new ExtractZipFileTaskInSdcard(mFile_other).execute();
											// The extraction task runs in the background, so
											// Version.txt is replaced by the downloaded ".tmp"
											// straight away, without waiting for unpacking to
											// finish.
											mUpdate.versionRename(contentsPath + "/" + contents_name);
										} else {
											// 失敗(失敗結束)
											Toast.makeText(context, "false Download", Toast.LENGTH_LONG).show();
											finish();
										}
									}
								}, progressCallback);
							}
							else {
								progressDialog_Download.dismiss();
								// An other.zip still in the folder is unpacked before opening;
								// otherwise the local content opens as it is.
								if (mFile_other.exists()) {
									new ExtractZipFileTaskInSdcard(mFile_other).execute();
								}
								else {
									mLayout.openContent(contentsPath + "/" + contents_name);
									setContentView(mLayout);
								}
							}
						}
					});
				}
				// 直接開啟
			} else {
				mLayout.openContent(contentsPath + "/" + contents_name);
				setContentView(mLayout);
			}
		}
	}

	/**
	 * Builds and shows a dialog that touches outside it cannot dismiss. A back-key release inside
	 * it is passed to onKeyDown and consumed, so the exit confirmation still appears while the
	 * dialog has focus.
	 */
	private ProgressDialog showProgressDialog(String message, int progressType) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(progressType);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
					onKeyDown(keyCode, event);
					return true;
				}
				return false;
			}
		});
		return progressDialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mLayout is null after uninitDB, so the layout only gets pause and resume calls while it
		// is alive.
		if (mLayout != null) {
			mLayout.onPause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLayout != null) {
			mLayout.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also runs after each finish(); if uninitDB already ran, mLayout is null and this call
		// does nothing.
		uninitDB();
	}

	/**
	 * Setting mLayout to null makes repeated calls do nothing, and it also makes a later
	 * onPostExecute skip opening content. Downloads are stopped only on the call that actually
	 * releases the layout.
	 */
	private void uninitDB() {
		if (mLayout != null) {
			mLayout.onDestroy();
			mLayout = null;
			DownLoad_Util.stopDownload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLayout != null) {
				// A full-screen video uses up the back press by stopping; otherwise the exit
				// confirmation is shown.
				if (VideoManager.isPlayingFullscreenVideo()) {
					VideoManager.stopVideo();
					return true;
				}
				final Activity main = this;
				DialogUtils.openLoginOut(main, new DialogUtils.OnYesListener() {
					@Override
					public void onClick() {
						uninitDB();
						finish();
					}
				});
			} else {
				final Activity main = this;
				DialogUtils.openLoginOut(main, new DialogUtils.OnYesListener() {
					@Override
					public void onClick() {
						uninitDB();
						finish();
					}
				});
			}
			// The back key is consumed on every branch, so the default back handling never
			// finishes the activity directly.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 111 returns a picked image URI. The image is decoded, written out again as JPEG,
		// and its file path is handed to CoreLib.
		if (requestCode == 111 && data != null) {
			Uri uri = data.getData();
			Bitmap photo = null;

			try {
				AssetFileDescriptor assetFileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
				BitmapFactory.Options options = new BitmapFactory.Options();
				try {
					// The first decode is at full size. On OutOfMemoryError the retry uses
					// inSampleSize 4, which decodes a quarter of the width and height, about one
					// sixteenth of the pixels.
					options.inSampleSize = 1;
					photo = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
				} catch (OutOfMemoryError ex) {
					try {
						Log.e("test", "retry decode Image File in onActivityResult");
						options.inSampleSize = 4;
						photo = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this.getBaseContext(), "Image File need too large memory.", Toast.LENGTH_SHORT).show();
					}
				} finally {
					// Closed in finally, so the descriptor is released whether decoding succeeded
					// or not.
					assetFileDescriptor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// SD
			String filepathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/player4uxCameraCapture.jpg";
			File file = new File(filepathString);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// If both decodes failed, photo is null; the NullPointerException thrown here is
				// caught below, so CoreLib is not called.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] photoBytes = baos.toByteArray();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(photoBytes);
				} finally {
					fos.close();
				}
				Log.e("test", file.getPath());
				CoreLib.photoSetFileName(file.getPath());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1999) {
			// Request 1999: the layout's camera path is reported only if the capture produced a
			// file, otherwise an empty path is set.
			File file = new File(mLayout.getQuestionCameraPath());
			if (file.exists()) {
				CoreLib.setQuestionPhotoPath(file.getPath());
			} else {
				CoreLib.setQuestionPhotoPath("");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unpacks an archive into the content folder on a background thread, shows a non-cancelable
	 * horizontal progress dialog meanwhile, and opens the content when it is done.
	 */
	private class ExtractZipFileTaskInSdcard extends AsyncTask<String, Void, String> {
		private File zipFile;
		/**
		 * Entry total of the archive being unpacked right now; it is the divisor when computing
		 * progress.
		 */
		private int entryCount = 0;
		/**
		 * Time in milliseconds of the last recorded progress call, compared against INTERVAL.
		 */
		private long lastCall = 0;
		private static final long INTERVAL = 500;

		// zip 檔案大小
		private String fileSize = "";

		// 解壓目標資料夾名稱
		private String contents_name_zipdir = contents_name;

		/**
		 * The archive size is read and formatted here, on the thread that creates the task, for
		 * use in the dialog message.
		 */
		public ExtractZipFileTaskInSdcard(File mFile) {
			zipFile = mFile;
			fileSize = FileUtils.getFileSize(mFile.length());
		}

		/*
		 * Extracts the zip file to the SD card.
		 */
		@Override
		protected String doInBackground(String... args) {
			try {
				// Any exception, a rejected entry path included, becomes "Fail"; onPostExecute
				// then shows a toast and closes the activity.
				createDocumentFileInSdCard(zipFile);
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
				return "Fail";
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("由于此文件大小为" + fileSize + ",解压时间可能会比较长，请耐心等待。");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			// For an archive named "bookA.dbz" the target folder becomes "bookA". It is created
			// here on the main thread before doInBackground starts writing into it.
			if (contents_name.endsWith(".zip") || contents_name.endsWith(".dbz")) {
				contents_name_zipdir = contents_name.substring(0, contents_name.lastIndexOf("."));
				File rootFile = new File(contentsPath + "/" + contents_name_zipdir);
				if (!rootFile.exists())
					rootFile.mkdirs();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (!result.contentEquals("Success")) {
				Toast.makeText(DBPlayerUpdateTest.this, "Unziping fail", Toast.LENGTH_LONG).show();
				finish();
			} else if (mLayout != null) {
				zipFile.delete();
				mLayout.openContent(contentsPath + "/" + contents_name_zipdir);
				setContentView(mLayout);
			}
		}

		private void createDocumentFileInSdCard(File file) throws Exception {
			// A downloaded other.zip fills the whole 0 to 100 range. An outer archive takes 0 to
			// 50, and an other.zip found inside it takes 50 to 100 and is deleted once unpacked.
			if (file.getName().equals(ContentsUpdate.CONTENTS_OTHER)) {
				unzipFile(file, 0, 100);
			} else {
				unzipFile(file, 0, 50);
				final File mFile_other = new File(contentsPath + "/" + contents_name_zipdir + "/" + ContentsUpdate.CONTENTS_OTHER);

				if (mFile_other.exists()) {
					unzipFile(mFile_other, 50, 50);
					mFile_other.delete();
				}
			}
		}

		@SuppressWarnings("resource")
		private void unzipFile(File file, int startProc, int diffProc) throws Exception {
			// count zip entries
			ZipFile countZip = new ZipFile(file);
			try {
				// The count comes from a separate ZipFile pass because ZipInputStream reads
				// entries one at a time and cannot report the total in advance.
				entryCount = countZip.size();
			} finally {
				countZip.close();
			}

			ZipInputStream Zin = new ZipInputStream(new FileInputStream(file));
			ZipEntry ze = null;
			String filepath = file.getParent();
			// Canonical form of the target folder, with "." and ".." resolved, so the prefix test
			// below compares resolved locations.
			String baseDir = new File(contentsPath + "/" + contents_name_zipdir).getCanonicalPath();
			int count = 0;
			try {
			while ((ze = Zin.getNextEntry()) != null) {
				String zipname = ze.getName();

				// 拒絕解壓到目標資料夾之外的項目
				String entryPath = new File(contentsPath + "/" + contents_name_zipdir + "/" + zipname).getCanonicalPath();
				// Each entry must resolve to the folder itself or to something below it. Appending
				// the separator stops a sibling such as "bookA2" from passing as a child of
				// "bookA", and a name like "../x" is rejected.
				if (!entryPath.equals(baseDir) && !entryPath.startsWith(baseDir + File.separator)) {
					throw new IOException("Invalid zip entry " + zipname);
				}

				// Progress is scaled with integer division into startProc to startProc+diffProc:
				// with 4 entries, start 50 and range 50, the entries give 62, 75, 87 and 100.
				int proc = startProc + (((++count) * diffProc) / entryCount);

				// 建立項目所在的資料夾
				if (ze.getName().indexOf("/") != -1) {
					// A file entry can come before any entry for its folder, so missing parent
					// folders are created here.
					File createFileDir = new File(contentsPath + "/" + contents_name_zipdir + "/" + zipname);
					File parentFile = new File(createFileDir.getParent());
					if (!parentFile.exists()) {
						if (!parentFile.mkdirs()) {
							throw new IOException("Unable to create folder " + parentFile);
						}
					}
				}
				// 目錄項目視為資料夾，否則視為檔案
				if (!ze.isDirectory()) {
					FileOutputStream fout;
					if (filepath.startsWith("/data")) {
						fout = new FileOutputStream(contentsPath + "/" + contents_name_zipdir + "/" + zipname);
					} else {
						fout = new FileOutputStream(contentsPath + "/" + contents_name_zipdir + "/" + zipname);
					}
					// Copies in 2048-byte chunks; read returns -1 at the end of the current entry,
					// not at the end of the whole archive.
					byte[] buffer = new byte[2048];
					BufferedOutputStream out = new BufferedOutputStream(fout);
					int b = 0;

					try {
						// Read each byte from the buffered input
						while ((b = Zin.read(buffer)) != -1) {
							out.write(buffer, 0, b);
							callPublishProgress(false);// / 丟給進度的部份
						}

						Zin.closeEntry();
					} finally {
						out.close();
						fout.close();
					}
				} else {
					File createFile = new File(contentsPath + "/" + contents_name_zipdir + "/" + zipname);
					if (!createFile.exists())
						createFile.mkdirs();
					Zin.closeEntry();
				}
				// 進度
				progressDialog.setProgress(proc);
				// Forced, so lastCall is refreshed after each entry whatever INTERVAL says.
				callPublishProgress(true);
			}
			} finally {
				Zin.close();
			}
		}

		// only records the time of the last progress call; it does not update the UI
		private void callPublishProgress(boolean force) {
			long quick = System.currentTimeMillis();
			// An unforced call updates lastCall only once more than INTERVAL has passed: with
			// lastCall at 1000, a call at 1400 leaves it at 1000, while a call at 1600 sets it to
			// 1600.
			if (force || quick > lastCall + INTERVAL) {
				lastCall = quick;
			}
		}
	}

}
