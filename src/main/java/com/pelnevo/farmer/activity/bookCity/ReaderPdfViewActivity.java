/*
 * Opens a PDF in a WebView through a pdf.js viewer page bundled in the app assets. A local file
 * ("formLocal") is shown directly. Otherwise the file is treated as an encrypted copy: it is
 * decrypted once into a folder chosen by book type and user, and the decrypted file is shown.
 * onDestroy deletes the decrypted copy and, for the "配套资源" type, the source file too.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.utils.FileUtils;
import com.pelnevo.farmer.utils.LeakUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.File;

public class ReaderPdfViewActivity extends RxAppCompatActivity {

	private WebView mWebView;
	private String pdfFilePath;
	private String decPath;
	/**
	 * Read from the "type" extra, which is separate from "bookType"; only this value decides
	 * whether the source file is deleted and which exit animation is used.
	 */
	private String type;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.pelnevo_farmer_ac_pdfview);
		initView();
		initData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Use pdf.js to render pdf in WebView
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(false);
	}

	protected void initData() {
		pdfFilePath = getIntent().getStringExtra("pdfPath");
		type = getIntent().getStringExtra("type");
		boolean formLocal = getIntent().getBooleanExtra("formLocal", false);
		String bookType = getIntent().getStringExtra("bookType");

		if (formLocal) {
			if (FileUtils.checkFileIsExists(pdfFilePath)) {
				// The viewer page receives the PDF location through its file query parameter.
				mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=file:///" + pdfFilePath);
			} else {
				ToastUtils.show("无效的PDF文件");
			}
		} else {
			int start = pdfFilePath.lastIndexOf("/");
			// Example: /x/books/a.pdf.enc gives pdfName a.pdf. Every ".enc" in the name is
			// removed, not only a trailing one.
			String pdfName = pdfFilePath.substring(start + 1).replace(".enc", "");
			LogUtils.printDebugLog("PDF文件名:" + pdfName);

			//查询是否登录
			String user = "0";
			if (UserUtils.getInstance().getUser() == null) {
				user = "0";
			} else {
				user = "" + UserUtils.getInstance().getUser().getUserId();
			}

			if ("试读资源".equals(bookType)) {
				user = "0";
			}
			//通往图书解密地址
			String decFilePath = FileUtils.getDecFilePath(this);
			if ("试读资源".equals(bookType)) {
				decFilePath += File.separator + "tryRead";
			} else if ("正式资源".equals(bookType)) {
				decFilePath += File.separator + "realRead";
			} else if ("配套资源".equals(bookType)) {
				decFilePath += File.separator + "peiTao";
			}

			// Example: a "正式资源" book for user 42 goes to the decrypt path plus /realRead/USER42;
			// an unrecognised bookType puts USER42 directly under the decrypt path.
			String decDir = decFilePath + File.separator + "USER" + user;

			if (!FileUtils.checkFileIsExists(decDir)) {
				File file = new File(decDir);
				file.mkdirs();
			}

			decPath = decDir + File.separator + pdfName; //组装解密路径

			LogUtils.printDebugLog("PDF解密路径:" + decPath);

			// An existing decrypted file is reused instead of being decrypted again.
			if (FileUtils.checkFileIsExists(decPath)) {
				LogUtils.printDebugLog("直接打开Book");
				mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=file:///" + decPath);
			} else {
				LogUtils.printDebugLog("解密再打开Book");
				FileUtils.decipherFile(pdfFilePath, decPath);//解密文件
				// Checked again after decipherFile; if no file appeared, nothing is loaded and the
				// WebView stays blank.
				if (FileUtils.checkFileIsExists(decPath)) {
					mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=file:///" + decPath);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// decPath is set only in the encrypted branch, so this never deletes a file that was
		// opened locally.
		if (!TextUtils.isEmpty(decPath)) {
			if (FileUtils.checkFileIsExists(decPath)) {
				File file = new File(decPath);
				file.delete();
			}
		}
		// For this type the source at pdfFilePath is deleted whether or not it was opened as a
		// local file.
		if ("配套资源".equals(type)) {
			if (!TextUtils.isEmpty(pdfFilePath)){
				if (FileUtils.checkFileIsExists(pdfFilePath)){
					new File(pdfFilePath).delete();
				}
			}
		}
		// The WebView is destroyed and then detached from its parent; the field is cleared so the
		// activity no longer holds it.
		mWebView.destroy();
		((ViewGroup) mWebView.getParent()).removeView(mWebView);
		mWebView = null;
		super.onDestroy();

		//这里调用一下修复InputMethodManager问题
		LeakUtils.fixInputMethodManagerLeak(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Only this type gets the slide-to-bottom exit; every other type uses the default
		// transition.
		if ("配套资源".equals(type)) {
			overridePendingTransition(R.anim.pelnevo_page_stay, R.anim.pelnevo_page_to_bottom);
		}
	}
}
