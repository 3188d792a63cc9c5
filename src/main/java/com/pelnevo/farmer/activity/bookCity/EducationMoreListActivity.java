/*
 * Lists news items in pages, with pull-to-refresh and load-more. The first open and both gestures
 * call edumoreList with a page number. Each response is parsed into EducationBean items that
 * either replace eduList (page 0) or are appended to it, and the adapter shares that same list, so
 * notifyDataSetChanged shows the change. pageNo holds the last page that returned items and sets
 * the next load-more page.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.bookCity.EducationMoreAdapter;
import com.pelnevo.farmer.api.bookCity.EduMoreListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.EducationBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EducationMoreListActivity extends BaseActivity {

	private EducationMoreAdapter adapter;
	private SmartRefreshLayout refresh;
	/**
	 * The adapter holds this same list object, so it is changed in place with clear and addAll and
	 * never reassigned.
	 */
	private List<EducationBean> eduList  = new ArrayList<>();
	/**
	 * Zero-based; page 0 is the first page.
	 */
	private int pageNo = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_more);

		StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

		final TextView nameTv = findViewById(R.id.nameTv);
		final ImageView backIv = findViewById(R.id.backIv);
		final ImageView searchIv = findViewById(R.id.searchIv);
		nameTv.setText("更多资讯快递");
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EducationMoreListActivity.this.finish();
			}
		});

		searchIv.setVisibility(View.GONE);

		refresh = findViewById(R.id.refreshView);
		RecyclerView recycler = findViewById(R.id.recyclerView);

		refresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				// A refresh always restarts at page 0, which replaces the whole list once items
				// arrive.
				edumoreList(0);
			}
		});

		refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				// pageNo moves when a page returns items, and back to 0 on an empty refresh. After
				// pages 0 and 1 load, pageNo is 1 and this asks for 2. If page 2 is empty or fails,
				// pageNo stays 1 and page 2 is asked for again.
				int page = pageNo + 1;
				edumoreList(page);
			}
		});

		adapter = new EducationMoreAdapter(this,eduList);
		recycler.setLayoutManager(new LinearLayoutManager(this));
		recycler.setAdapter(adapter);

		// The first load goes through the same path as a refresh.
		edumoreList(0);
	}

	/**
	 * Sends the page number as a string under "page". The callbacks finish both the refresh and
	 * the load-more indicators because the request does not record which gesture started it.
	 */
	private void edumoreList(final int page) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("page", page+"");

		EduMoreListApi api = new EduMoreListApi(
				new HttpOnNextListener<String>() {
					@Override
					public void onNext(String resultMap) {
						LogUtils.printHttpLog("职教动态分页查询", resultMap);
						Gson gson = new Gson();
						// Gson returns null for an empty body, and the check below treats that the
						// same as an empty page.
						List<EducationBean> educationBeans = gson.fromJson(resultMap, new TypeToken<List<EducationBean>>() {}.getType());
						// An empty later page leaves the list untouched; an empty refresh empties
						// it.
						if (educationBeans != null && educationBeans.size() > 0){
							if (page == 0){
								eduList.clear();
								eduList.addAll(educationBeans);
							}else {
								eduList.addAll(educationBeans);
							}
							// Only a page that brought items moves pageNo; for example, page 3
							// returning items sets pageNo to 3.
							pageNo = page;

							adapter.notifyDataSetChanged();
						} else if (page == 0) {
							eduList.clear();
							pageNo = 0;
							adapter.notifyDataSetChanged();
						}
						refresh.finishRefresh();
						refresh.finishLoadMore();
					}

					@Override
					public void onError(Throwable e) {
						// Passing false marks both indicators as failed. The list and pageNo stay
						// as they were, so the next load-more asks for the same page.
						refresh.finishRefresh(false);
						refresh.finishLoadMore(false);
					}
				},this,map);
		HttpManager.getInstance().doHttpDeal(api);
	}
}
