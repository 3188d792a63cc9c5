/*
 * Shows the user's orders on five tabs that share one frame layout. Each tab has its own
 * OrderFragment, which is created the first time its tab is opened and afterwards only hidden or
 * shown. Fragments restored after recreation are found again by the same string tags that are
 * passed to OrderFragment.newInstance. The activity also takes the result of the player activity
 * started with DBPlayerTest.REQUEST_CODE and stores a reading position (path, page index, scene
 * index) for the current user. Back navigation finishes the screen, and first opens HomeActivity
 * when an "entry" extra is present.
 */
package com.pelnevo.farmer.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.DBZManager;
import com.pelnevo.farmer.fragment.user.OrderFragment;
import com.pelnevo.farmer.utils.DBZManagerUtil;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.UserUtils;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView allIv,payIv,writeIv,finishIv,cancelIv;
	private FragmentManager supportFragmentManager;
	private OrderFragment allOrderFragment,waitPayOrderFragment,waitWriteOrderFragment,finishOrderFragment,cancelOrderFragment;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									@Nullable Intent data) {
		// Only a RESULT_OK reply to DBPlayerTest.REQUEST_CODE with non-null data is handled. Other
		// results go straight to super. Missing index extras default to 0.
		if (requestCode == DBPlayerTest.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String path = data.getStringExtra("content_root_path");
					int currentPageIndex = data.getIntExtra("current_page_index",0);
					int currentSceneIndex = data.getIntExtra("current_scene_index",0);
					Log.d("chenmProgress","path="+path);
					Log.d("chenmProgress","currentPageIndex="+currentPageIndex);
					Log.d("chenmProgress","currentSceneIndex="+currentSceneIndex);
					// 记录阅读进度
					DBZManager dbzManager = DBZManagerUtil.getInstance().queryDBZManagerBy(UserUtils.getInstance().getUser().getUserId(),path);
					// Progress is keyed by user id and content path. With no stored record, a new
					// one is saved with both indexes. Otherwise the found record's indexes are
					// overwritten and updated, so a path that is already stored is changed rather
					// than saved a second time.
					if (dbzManager == null) {
						DBZManager dbzManager1 = new DBZManager(UserUtils.getInstance().getUser().getUserId(),path,currentPageIndex,currentSceneIndex);
						DBZManagerUtil.getInstance().save(dbzManager1);
					}else {
						dbzManager.setCurrentPageIndex(currentPageIndex);
						dbzManager.setCurrentSceneIndex(currentSceneIndex);
						DBZManagerUtil.getInstance().update(dbzManager);
					}
				}
			}
		}

		// Calling super after the handling still lets FragmentActivity pass results on to
		// fragments that started their own requests.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.homeyes));
		supportFragmentManager = getSupportFragmentManager();
		// After recreation the FragmentManager restores fragments that were already added. Looking
		// them up by the tags used in add() links the fields to them again. Without this,
		// hideFragments would miss them and the tab methods would add a second, overlapping copy.
		allOrderFragment = (OrderFragment) supportFragmentManager.findFragmentByTag("6");
		waitPayOrderFragment = (OrderFragment) supportFragmentManager.findFragmentByTag("0");
		waitWriteOrderFragment = (OrderFragment) supportFragmentManager.findFragmentByTag("1");
		finishOrderFragment = (OrderFragment) supportFragmentManager.findFragmentByTag("2");
		cancelOrderFragment = (OrderFragment) supportFragmentManager.findFragmentByTag("4");
		allIv = (ImageView)findViewById(R.id.all);
		payIv = (ImageView)findViewById(R.id.to_pay);
		writeIv = (ImageView)findViewById(R.id.to_write);
		finishIv = (ImageView)findViewById(R.id.order_finish);
		cancelIv = (ImageView)findViewById(R.id.cancel);
		
		RelativeLayout toPayRl = (RelativeLayout)findViewById(R.id.toPayRl);
		RelativeLayout toWriteRl = (RelativeLayout)findViewById(R.id.toWriteRl);
		RelativeLayout finishRl = (RelativeLayout)findViewById(R.id.finishRl);
		RelativeLayout cancelRl = (RelativeLayout)findViewById(R.id.cancelRl);
		RelativeLayout allRl = (RelativeLayout)findViewById(R.id.allRl);
		
		TextView nameTv = (TextView)findViewById(R.id.nameTv);
		ImageView searchIv = (ImageView)findViewById(R.id.searchIv);
		ImageView backIv = (ImageView)findViewById(R.id.backIv);
		
		nameTv.setText("我的订单");
		searchIv.setVisibility(View.GONE);
		
		backIv.setOnClickListener(this);
		
		toPayRl.setOnClickListener(this);
		toWriteRl.setOnClickListener(this);
		finishRl.setOnClickListener(this);
		cancelRl.setOnClickListener(this);
		allRl.setOnClickListener(this);
		// The all-orders tab is selected on every creation, including after a restore.
		allIn();
	}
	
	@Override
	public void onClick(View v) {
		// The four tab rows and the all row each go to one switch method. The back icon uses the
		// same path as the system back key.
		switch (v.getId()) {
		case R.id.backIv:
			onClickBack();
			break;
		case R.id.toPayRl:
			waitPayIn();
			break;
		case R.id.toWriteRl:
			waitWriteIn();
			break;
		case R.id.finishRl:
			finishIn();
			break;
		case R.id.cancelRl:
			cancelIn();
			break;
		case R.id.allRl:
			allIn();
			break;
		}
	}
	
	/**
	 * Every tab method follows the same steps. It selects its own icon and clears the other four,
	 * hides all existing fragments, then adds its fragment on first use or shows the kept one.
	 * Example: tapping the pay tab for the first time hides the all fragment, creates a fragment
	 * with "0", and adds it under tag "0". Later taps only show that instance, so its state
	 * survives tab switches.
	 */
	public void allIn() {
		allIv.setSelected(true);
		payIv.setSelected(false);
		writeIv.setSelected(false);
		finishIv.setSelected(false);
		cancelIv.setSelected(false);
		FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
		hideFragments(beginTransaction);
		if (allOrderFragment == null) {
			allOrderFragment = OrderFragment.newInstance("6");
			beginTransaction.add(R.id.frameLayout, allOrderFragment, "6");
		}else{
			beginTransaction.show(allOrderFragment);
		}
		// commitAllowingStateLoss lets a switch commit even after onSaveInstanceState, where
		// commit() would throw IllegalStateException. This change may then be missing from a later
		// restore.
		beginTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Same steps as allIn, for the fragment tagged "0".
	 */
	public void waitPayIn() {
		payIv.setSelected(true);
		writeIv.setSelected(false);
		finishIv.setSelected(false);
		cancelIv.setSelected(false);
		allIv.setSelected(false);
		FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
		hideFragments(beginTransaction);
		if (waitPayOrderFragment == null) {
			waitPayOrderFragment = OrderFragment.newInstance("0");
			beginTransaction.add(R.id.frameLayout, waitPayOrderFragment, "0");
		}else{
			beginTransaction.show(waitPayOrderFragment);
		}
		beginTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Same steps as allIn, for the fragment tagged "1".
	 */
	public void waitWriteIn() {
		writeIv.setSelected(true);
		payIv.setSelected(false);
		finishIv.setSelected(false);
		cancelIv.setSelected(false);
		allIv.setSelected(false);
		FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
		hideFragments(beginTransaction);
		if (waitWriteOrderFragment == null) {
			waitWriteOrderFragment = OrderFragment.newInstance("1");
			beginTransaction.add(R.id.frameLayout, waitWriteOrderFragment, "1");
		}else{
			beginTransaction.show(waitWriteOrderFragment);
		}
		beginTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Same steps as allIn, for the fragment tagged "2".
	 */
	public void finishIn() {
		finishIv.setSelected(true);
		payIv.setSelected(false);
		writeIv.setSelected(false);
		cancelIv.setSelected(false);
		allIv.setSelected(false);
		FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
		hideFragments(beginTransaction);
		if (finishOrderFragment == null) {
			finishOrderFragment = OrderFragment.newInstance("2");
			beginTransaction.add(R.id.frameLayout, finishOrderFragment, "2");
		}else{
			beginTransaction.show(finishOrderFragment);
		}
		beginTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Same steps as allIn, for the fragment tagged "4".
	 */
	public void cancelIn() {
		cancelIv.setSelected(true);
		payIv.setSelected(false);
		writeIv.setSelected(false);
		finishIv.setSelected(false);
		allIv.setSelected(false);
		FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
		hideFragments(beginTransaction);
		if (cancelOrderFragment == null) {
			cancelOrderFragment = OrderFragment.newInstance("4");
			beginTransaction.add(R.id.frameLayout, cancelOrderFragment, "4");
		}else{
			beginTransaction.show(cancelOrderFragment);
		}
		beginTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Each hide is null-guarded because a fragment exists only once its tab has been opened. The
	 * fragment about to be shown is hidden here too, but the show() queued after it in the same
	 * transaction takes effect last.
	 */
	private void hideFragments(FragmentTransaction ft){
        if (allOrderFragment != null) {
            ft.hide(allOrderFragment);
        }
        if (waitPayOrderFragment != null) {
            ft.hide(waitPayOrderFragment);
        }
        if (waitWriteOrderFragment != null) {
            ft.hide(waitWriteOrderFragment);
        }
        if (finishOrderFragment != null) {
            ft.hide(finishOrderFragment);
        }
        if (cancelOrderFragment != null) {
            ft.hide(cancelOrderFragment);
        }
    }

	/**
	 * The system back key takes the same path as the back icon, so the "entry" check applies to
	 * both.
	 */
	@Override
	public void onBackPressed() {
		onClickBack();
	}
	private void onClickBack(){
		// TextUtils.isEmpty treats a missing extra (null) and "" the same, and then the screen
		// only finishes. Any non-empty value starts HomeActivity before finishing, so the user
		// does not drop back to whatever screen lay below.
		String entry = getIntent().getStringExtra("entry");
		if (TextUtils.isEmpty(entry)) {
			MyOrderActivity.this.finish();
		}else{
			startActivity(new Intent(MyOrderActivity.this,HomeActivity.class));
			MyOrderActivity.this.finish();
		}
	}
}
