/*
 * Redeems a card code. The user picks one of three card kinds with radio buttons, types the code,
 * and taps redeem. recharge then posts the code and cardType to DuiHuanApi and closes the screen
 * on success. A text watcher restyles the redeem button and makes it clickable only while the
 * field has text, and onClick checks for empty text again before sending.
 */
package com.pelnevo.farmer.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.DuiHuanApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;

import java.util.HashMap;

public class ConvertCardActivity extends BaseActivity implements View.OnClickListener{

	private RadioButton oneBtn;
	private RadioButton twoBtn;
	private RadioButton rechargeBtn;
	private Button redeemBtn;
	private EditText edittext;
	/**
	 * The book button sets 2, monthly sets 0 and recharge sets 1; the starting value 0 is the same
	 * one the monthly button sets.
	 */
	private int cardType = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_card);
		StatusBarUtil.setStatusBarColor(ConvertCardActivity.this, getResources().getColor(R.color.homeyes));

		oneBtn = findViewById(R.id.book);
		twoBtn = findViewById(R.id.monthly);
		rechargeBtn = findViewById(R.id.recharge);
		redeemBtn = findViewById(R.id.redeem);
		edittext = findViewById(R.id.edittext);
		ImageView backIv = findViewById(R.id.backIv);

		oneBtn.setOnClickListener(this);
		twoBtn.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		redeemBtn.setOnClickListener(this);
		backIv.setOnClickListener(this);

		// 文本框内容变化监听
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: deleting the last character makes the field empty, so the button turns
				// to the empty style and stops taking clicks.
				if(TextUtils.isEmpty(edittext.getText())){
					redeemBtn.setBackgroundResource(R.drawable.shape_button_empty);
					redeemBtn.setClickable(false);
				}else{
					redeemBtn.setBackgroundResource(R.drawable.shape_button_corner);
					redeemBtn.setClickable(true);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.backIv:
				finish();
				break;
			case R.id.book:
				if(!oneBtn.isChecked()){
					edittext.setText("");
				}
				oneBtn.setChecked(true);
				// The chosen kind is sent as "type" by recharge.
				cardType = 2;
				break;
			case R.id.monthly:
				if(!twoBtn.isChecked()){
					edittext.setText("");
				}
				twoBtn.setChecked(true);
				cardType = 0;
				break;
			case R.id.recharge:
				if(!rechargeBtn.isChecked()){
					edittext.setText("");
				}
				rechargeBtn.setChecked(true);
				cardType = 1;
				break;
			case R.id.redeem:
				// The watcher only runs after the text changes, so the button can still be tapped
				// before any input; this check keeps an empty code from being sent.
				if(!TextUtils.isEmpty(edittext.getText())){
					recharge();
				}
				break;
		}
	}

	public void recharge() {
		HashMap<String, Object> map = new HashMap<>();
		// The code is sent exactly as typed, with no trimming.
		map.put("cardNum", edittext.getText().toString());
		map.put("type", cardType+"");
		final DuiHuanApi api = new DuiHuanApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String result) {
				LogUtils.printHttpLog("兑换卡密", result);
				ToastUtils.show("兑换成功");
				// The screen closes only after a successful answer; on failure it stays open with
				// the code still filled in.
				finish();
			}
		}, this, map);
		HttpManager.getInstance().doHttpDeal(api);
	}
}
