/*
 * Shows the current user's expiry date and a buy or renew button, both read from the cached user,
 * along with a list of cards fetched from the server on each resume. getCard parses the JSON reply
 * into CardBean objects and gives them to the inner adapter. A null or empty list swaps the
 * RecyclerView for a placeholder layout. Each row's look and click action depend on its status and
 * claim counts: some rows open CardBookActivity, and claimable rows call receiveCard, which posts
 * the claim and then runs getCard again to redraw the list. Other buttons open MyCardActivity,
 * ConvertCardActivity and OrderPayActivity.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.order.OrderPayActivity;
import com.pelnevo.farmer.api.user.AllCardListApi;
import com.pelnevo.farmer.api.user.UserCardApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.CardBean;
import com.pelnevo.farmer.customview.CustomProgress;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;

import java.util.HashMap;
import java.util.List;

public class MyRechargeActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout replaceRl;
	private RecyclerView recycler;
	private TextView endTime;
	private Button renew;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_recharge);
		StatusBarUtil.setRootViewFitsSystemWindows(this,false);
		StatusBarUtil.setTranslucentStatus(this);
		// initView must run first, because initData writes to the renew and endTime views that
		// initView looks up.
		initView();
		initData();
	}

	private void initView(){
		ImageView backIv = findViewById(R.id.backIv);
		recycler = findViewById(R.id.recyclerView);
		replaceRl = findViewById(R.id.replaceRl);
		RelativeLayout myCardRl = findViewById(R.id.myCardRl);
		RelativeLayout convertRl = findViewById(R.id.convertRl);
		endTime = findViewById(R.id.endTime);
		renew = findViewById(R.id.renew);


		myCardRl.setOnClickListener(this);
		convertRl.setOnClickListener(this);
		renew.setOnClickListener(this);

		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRechargeActivity.this.finish();
			}
		});

	}

	private void initData(){
		// The button label depends only on whether the user's allbooks value is zero.
		if (UserUtils.getInstance().getUser().getAllbooks() == 0){
			renew.setText("购买");
		}else{
			renew.setText("续租");
		}

		// A null or empty end time hides the expiry text entirely instead of showing the label
		// with nothing after it.
		if (TextUtils.isEmpty(UserUtils.getInstance().getUser().getEndtime())){
			endTime.setVisibility(View.GONE);
		}else {
			endTime.setText("到期 "+UserUtils.getInstance().getUser().getEndtime());
		}
	}

	@Override
	public void onResume() {
		// The card list is fetched in onResume, not onCreate, so it reloads on each return from
		// the card, convert or payment screens.
		super.onResume();
		getCard();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.myCardRl:
				startActivity(new Intent(MyRechargeActivity.this,MyCardActivity.class));
				break;
			case R.id.convertRl:
				startActivity(new Intent(MyRechargeActivity.this,ConvertCardActivity.class));
				break;
			case R.id.renew:
				Intent intent = new Intent(MyRechargeActivity.this,OrderPayActivity.class);
				// OrderPayActivity receives the type "4" and a page title as string extras.
				intent.putExtra("type","4");
				intent.putExtra("pageName","支付");
				startActivity(intent);
				break;
		}
	}

	public void getCard(){
		// Gson needs a TypeToken here because erasure means no List<CardBean>.class exists to
		// describe the element type.
		AllCardListApi allCardListApi = new AllCardListApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String result) {
				LogUtils.printHttpLog("所有满减券",result);
				Gson gson = new Gson();
				List<CardBean> list = gson.fromJson(result, new TypeToken<List<CardBean>>(){}.getType());
				if (list != null && list.size() != 0){
					replaceRl.setVisibility(View.GONE);
					recycler.setVisibility(View.VISIBLE);
					// Each reply builds a new adapter and layout manager and replaces the previous
					// ones. A reload therefore redraws the whole list instead of updating rows.
					MyAdapter adapter = new MyAdapter(MyRechargeActivity.this,list);
					recycler.setLayoutManager(new LinearLayoutManager(MyRechargeActivity.this));
					recycler.setAdapter(adapter);
				}else{
					replaceRl.setVisibility(View.VISIBLE);
					recycler.setVisibility(View.GONE);
				}
			}
		},this,null);
		HttpManager.getInstance().doHttpDeal(allCardListApi);
	}

	/**
	 * Reached only from status-0 rows whose claimed count is below the total. After a successful
	 * reply it shows a toast and calls getCard, so the claimed row comes back with its new status
	 * and progress.
	 */
	public void receiveCard(String seqId){
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("seqId",seqId);

		UserCardApi userCardApi = new UserCardApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String result) {
				LogUtils.printHttpLog("立即领取兑换券",result);
				ToastUtils.show("已领取");
				getCard();
			}
		},this,map);
		HttpManager.getInstance().doHttpDeal(userCardApi);
	}

	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
		private Context context;
		private List<CardBean> list;

		public MyAdapter(Context context, List<CardBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		@NonNull
		public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_receive_centre_phone, parent, false));
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
			holder.price.setText(list.get(position).getMinusMoney()+"");
			// Only the first ten characters of the start and end time strings are shown.
			holder.startTime.setText(list.get(position).getStarttime().substring(0,10));
			holder.endTime.setText(list.get(position).getEndtime().substring(0,10));
			holder.cardType.setText(list.get(position).getMemo());
			// The full-money value is parsed with Double.valueOf and formatted by
			// TwoPoint.double2Point for the usage condition text.
			holder.condition.setText("满"+ TwoPoint.double2Point(Double.valueOf(list.get(position).getFullMoney()))+"可用");

			// Status 1 gets yellow progress and status 2 gets gray; both open CardBookActivity.
			// Status 0 splits on whether every card has been claimed.
			if (list.get(position).getStatus() == 1){
				holder.custom_progress_detail.setVisibility(View.VISIBLE);
				holder.left.setImageResource(R.mipmap.card_state_1);
				holder.right.setImageResource(R.mipmap.state_2);
				holder.custom_progress_detail.setCircleColor(R.color.custom_progress_yellow);
				// Progress is an integer percent that multiplies before dividing, so truncation
				// happens once. Example: 3 claimed of 8 gives 300 / 8 = 37. Any result not above 0
				// is set as 0.
				if (list.get(position).getReceiveNum() * 100 / list.get(position).getTotalNum() > 0){
					holder.custom_progress_detail.setProgress(list.get(position).getReceiveNum() * 100 / list.get(position).getTotalNum());
				}else{
					holder.custom_progress_detail.setProgress(0);
				}
				holder.operate.setText("立即使用");
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyRechargeActivity.this,CardBookActivity.class);
						// The extra named seqId is filled from getFullminusType(), converted to a
						// String.
						intent.putExtra("seqId",String.valueOf(list.get(position).getFullminusType()));
						startActivity(intent);
					}
				});
			}else if (list.get(position).getStatus() == 2){
				holder.custom_progress_detail.setVisibility(View.VISIBLE);
				holder.left.setImageResource(R.mipmap.card_state_2);
				holder.right.setImageResource(R.mipmap.state_3);
				holder.custom_progress_detail.setCircleColor(R.color.custom_progress_gray);
				if (list.get(position).getReceiveNum() * 100 / list.get(position).getTotalNum() > 0){
					holder.custom_progress_detail.setProgress(list.get(position).getReceiveNum() * 100 / list.get(position).getTotalNum());
				}else{
					holder.custom_progress_detail.setProgress(0);
				}
				holder.operate.setText("已使用");
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyRechargeActivity.this,CardBookActivity.class);
						intent.putExtra("seqId",String.valueOf(list.get(position).getFullminusType()));
						startActivity(intent);
					}
				});
			}else if (list.get(position).getStatus() == 0){
				// A fully claimed status-0 row is drawn with the same gray images as a used card
				// and also opens CardBookActivity.
				if (list.get(position).getTotalNum() == list.get(position).getReceiveNum()){
					holder.custom_progress_detail.setVisibility(View.VISIBLE);
					holder.left.setImageResource(R.mipmap.card_state_2);
					holder.right.setImageResource(R.mipmap.state_3);
					holder.custom_progress_detail.setCircleColor(R.color.custom_progress_gray);
					if (list.get(position).getReceiveNum() * 100 / list.get(position).getTotalNum() > 0){
						holder.custom_progress_detail.setProgress(list.get(position).getReceiveNum() * 100 / list.get(position).getTotalNum());
					}else{
						holder.custom_progress_detail.setProgress(0);
					}
					holder.operate.setText("进场看看");
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyRechargeActivity.this,CardBookActivity.class);
							intent.putExtra("seqId",String.valueOf(list.get(position).getFullminusType()));
							startActivity(intent);
						}
					});
				}else{
					// Otherwise the row is drawn orange and tapping it claims the card instead of
					// opening a new screen.
					holder.custom_progress_detail.setVisibility(View.VISIBLE);
					holder.left.setImageResource(R.mipmap.card_state_1);
					holder.right.setImageResource(R.mipmap.state_1);
					holder.custom_progress_detail.setCircleColor(R.color.custom_progress_orange);
					if (list.get(position).getReceiveNum() * 100 / list.get(position).getTotalNum() > 0){
						holder.custom_progress_detail.setProgress(list.get(position).getReceiveNum() * 100 / list.get(position).getTotalNum());
					}else{
						holder.custom_progress_detail.setProgress(0);
					}
					holder.operate.setText("立即领取");
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The claim sends this row's getSeqid(). The refreshed list then
							// rebinds the row with its new state.
							receiveCard(list.get(position).getSeqid());
						}
					});
				}
			}
		}


		@Override
		public int getItemCount() {
			// A null list shows as zero rows instead of failing in size().
			if (list == null){
				return 0;
			}
			return list.size();
		}

		/**
		 * Caches each row's child views once, so onBindViewHolder does not repeat findViewById
		 * calls for recycled rows.
		 */
		public class MyViewHolder extends RecyclerView.ViewHolder {
			private TextView price, startTime,
					endTime, rightType,condition,cardType,operate;
			private CustomProgress custom_progress_detail;
			private ImageView left,right;

			public MyViewHolder(View itemView) {
				super(itemView);

				left = itemView.findViewById(R.id.left);
				right = itemView.findViewById(R.id.right);
				price = itemView.findViewById(R.id.price);
				condition = itemView.findViewById(R.id.usable);
				cardType = itemView.findViewById(R.id.cardType);
				startTime = itemView.findViewById(R.id.startTime);
				endTime = itemView.findViewById(R.id.endTime);
				rightType = itemView.findViewById(R.id.rightType);
				operate = itemView.findViewById(R.id.operate);
				custom_progress_detail = itemView.findViewById(R.id.custom_progress_detail);
			}
		}
	}
}
