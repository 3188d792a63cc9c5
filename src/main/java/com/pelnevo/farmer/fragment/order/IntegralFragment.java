/*
 * Offers the user a points deduction on the order and posts the resulting price. The caller sets
 * the total price, point balance, maximum ratio and exchange rate before the view is built.
 * initLayout then computes how many points can be used, shows the offer and posts the price after
 * points. The fragment stays registered on EventBus from onCreate to onDestroy, so each coupon
 * toggle from CouponFragment reruns initLayout on the main thread with the total reduced by the
 * coupon amount. The checkbox state lives in isCheck and survives these recomputations.
 */
package com.pelnevo.farmer.fragment.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.event.OrderEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntegralFragment extends Fragment {
	private CheckBox mJifenCb;
	private TextView mJifenTv;
	private TextView mDescTv;
	/**
	 * Order total before coupons; each coupon event subtracts its amount from this value, not from
	 * an already reduced one.
	 */
	private double totalPrice;
	private int totalJifen;
	private int maxRatio;//最大使用允许的积分比率
	private int jifenRatio;//使用积分时的积分汇率
	private boolean isCheck;

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setTotalJifen(int totalJifen) {
		this.totalJifen = totalJifen;
	}

	public void setMaxRatio(int maxRatio) {
		this.maxRatio = maxRatio;
	}

	public void setJifenRatio(int jifenRatio) {
		this.jifenRatio = jifenRatio;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pelnevo_farmer_fm_integral, container,false);
		mJifenCb = view.findViewById(R.id.cb_jifen);
		mJifenTv = view.findViewById(R.id.tv_jifen);
		mDescTv = view.findViewById(R.id.tv_desc);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initLayout(totalPrice);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOrderEvent(OrderEvent event) {
		if (event.getAction() != null && "操作满减券".equals(event.getAction())) {
			double couponPrice = event.getCouponPrice();
			initLayout(totalPrice - couponPrice);
		}
	}

	@Override
	public void onDestroy() {

		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * Needs the views from onCreateView. For example, maxRatio 10 and price 123 give a deduction
	 * of floor(12.3) = 12, and with jifenRatio 100 that needs 1200 points.
	 */
	private void initLayout(double price) {
		mJifenTv.setText(String.valueOf(totalJifen));
		double ratio = maxRatio;
		int deduction = (int) Math.floor(ratio * price * 0.01);
		//假设能抵多少金额
		int useJifen = deduction * jifenRatio;//使用积分
		if (totalJifen >= useJifen) {
			mDescTv.setText(String.format(Locale.CHINA, "可使用%d积分," + "    抵扣%d虚拟币", useJifen, deduction));
		} else {
			// When the balance falls short, the deduction is cut to the whole units the balance
			// can buy: 500 points at a rate of 100 give 5, using 500 points. A balance below one
			// unit disables points and zeroes both values.
			if (totalJifen >= jifenRatio) {
				double jifen = totalJifen;
				double rate = jifenRatio;
				int affordable = (int) Math.floor(jifen * 1.0 / rate);
				deduction = affordable;
				useJifen = deduction * jifenRatio;
				mDescTv.setText(String.format(Locale.CHINA, "可使用%d积分," + "    抵扣%d虚拟币", useJifen, deduction));
			} else {
				mDescTv.setText("条件不足，无法使用积分");
				deduction = 0;
				useJifen = 0;
			}
		}
		// Posts on each recompute, so whoever listens for the price after points gets one matching
		// the new coupon total and the current checkbox state.
		if (isCheck) {
			OrderEvent jifenEvent = new OrderEvent("积分扣除后");
			jifenEvent.setAfterJifenPrice(price - deduction);
			jifenEvent.setUserJifen(useJifen);
			EventBus.getDefault().post(jifenEvent);
		} else {
			OrderEvent jifenEvent = new OrderEvent("积分扣除后");
			jifenEvent.setAfterJifenPrice(price);
			jifenEvent.setUserJifen(0);
			EventBus.getDefault().post(jifenEvent);
		}

		// Copies the values for the click listener, which is replaced on each call so that clicks
		// use the latest price and deduction.
		int finalDeduction = deduction;
		int finalUseJifen = useJifen;
		mJifenCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the balance is below one unit's worth of points, clicks only restore the box state.
				if (totalJifen >= jifenRatio) {
					// Flips isCheck and sets the box explicitly, then posts either the full price
					// with zero points or the reduced price with the points computed above.
					if (isCheck) {
						isCheck = false;
						mJifenCb.setChecked(false);

						OrderEvent jifenEvent = new OrderEvent("积分扣除后");
						jifenEvent.setAfterJifenPrice(price);
						jifenEvent.setUserJifen(0);
						EventBus.getDefault().post(jifenEvent);

					} else {
						isCheck = true;
						mJifenCb.setChecked(true);

						OrderEvent jifenEvent = new OrderEvent("积分扣除后");
						jifenEvent.setAfterJifenPrice(price - finalDeduction);
						jifenEvent.setUserJifen(finalUseJifen);
						EventBus.getDefault().post(jifenEvent);
					}
				} else {
					mJifenCb.setChecked(isCheck);
				}
			}
		});
	}
}
