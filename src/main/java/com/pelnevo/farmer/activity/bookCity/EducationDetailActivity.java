/*
 * Shows one news item passed in the "edu" Parcelable extra. Title, author and date come straight
 * from the bean, while the body is fetched by the bean's id and rendered in a MyWebView. The
 * response JSON gives content and title, which Utils.getNewContent turns into the HTML that is
 * loaded. onDestroy tears the web view down.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.bookCity.EduDeatilApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.EducationBean;
import com.pelnevo.farmer.customview.MyWebView;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.HashMap;

public class EducationDetailActivity extends BaseActivity {

	private MyWebView myWebView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_detail);

		StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.homeyes));

		final TextView nameTv = findViewById(R.id.nameTv);
		final TextView title = findViewById(R.id.tv_title);
		final TextView name = findViewById(R.id.tv_name);
		final TextView time = findViewById(R.id.tv_date);
		final ImageView backIv = findViewById(R.id.backIv);
		final ImageView searchIv = findViewById(R.id.searchIv);
		myWebView = findViewById(R.id.webview);

		nameTv.setText("资讯速递详情");
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EducationDetailActivity.this.finish();
			}
		});

		searchIv.setVisibility(View.GONE);

		EducationBean education = getIntent().getParcelableExtra("edu");
		// Without the bean there is no id to request, so the screen closes; myWebView is already
		// assigned above, so onDestroy can still run its teardown.
		if (education == null){
			ToastUtils.show("Can Not Find Bean!");
			finish();
		}else {
			title.setText(education.getTitle());
			name.setText("作者:" + education.getAuthor());
			time.setText("日期:" + education.getCreatedtime());
			educationDetailInfo(education.getId());
		}
	}

	@Override
	protected void onDestroy() {
		// Blank content and cleared history come first, and the view is taken out of its parent
		// before destroy(), so the WebView is no longer in the layout when it is released.
		myWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
		myWebView.clearHistory();

		((ViewGroup) myWebView.getParent()).removeView(myWebView);
		myWebView.destroy();
		myWebView = null;
		super.onDestroy();
	}

	private void educationDetailInfo(String eduId) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("id", eduId);

		EduDeatilApi api = new EduDeatilApi(
				new HttpOnNextListener<String>() {
					@Override
					public void onNext(String resultMap) {
						LogUtils.printHttpLog("获取职教动态详情", resultMap);

						Gson gson = new Gson();
						JsonObject object = gson.fromJson(resultMap, JsonObject.class);
						// Empty defaults mean a missing field or a parse error still loads a page;
						// both reads share one try, so if content fails, title stays empty as
						// well.
						String content = "";
						String title   = "";
						try {
							content = object.get("content").getAsString();
							title   = object.get("title").getAsString();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// With a null base URL the HTML is loaded as data rather than from a file
						// or site.
						myWebView.loadDataWithBaseURL(null, Utils.getNewContent(content,title), "text/html", "utf-8",null);
					}
				}, this, map);
		HttpManager.getInstance().doHttpDeal(api);
	}
}
