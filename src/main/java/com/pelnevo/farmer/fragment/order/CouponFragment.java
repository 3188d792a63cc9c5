/*
 * Shows the coupon cards handed in by the caller and lets the user toggle them, keeping a running
 * discount total. Before the view is built, the caller passes the card list and the order lines.
 * The adapter sums order-line prices per full-minus type and enables only cards whose threshold
 * that sum reaches. Each toggle updates the fragment's price field and posts it on the EventBus,
 * where IntegralFragment recomputes its points offer from the reduced total.
 */
package com.pelnevo.farmer.fragment.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.CardBean;
import com.pelnevo.farmer.bean.PayBookOrderBean;
import com.pelnevo.farmer.event.OrderEvent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CouponFragment extends Fragment {
	private List<CardBean> cardBeanList;
	private List<PayBookOrderBean> payBookOrderBeanList;
	private RelativeLayout replaceRl;
	private RecyclerView mRecycler;
	/**
	 * Running sum of the minus amounts of cards selected by clicks; it starts at zero and is
	 * posted with every toggle.
	 */
	private double price;

	/**
	 * Must be called before onActivityCreated, which reads the list to choose between the card
	 * list and the placeholder layout.
	 */
	public void setCardBeanList(List<CardBean> cardBeanList) {
		this.cardBeanList = cardBeanList;
	}

	public void setPayBookOrderBeanList(List<PayBookOrderBean> payBookOrderBeanList) {
		this.payBookOrderBeanList = payBookOrderBeanList;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pelnevo_farmer_fm_coupons, container,false);
		replaceRl = view.findViewById(R.id.replaceRl);
		mRecycler = view.findViewById(R.id.recyclerView);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A null or empty list shows the placeholder layout and hides the list.
		if (cardBeanList != null && cardBeanList.size() != 0) {
			replaceRl.setVisibility(View.GONE);
			mRecycler.setVisibility(View.VISIBLE);

			MyAdapter myAdapter = new MyAdapter(getActivity(), cardBeanList, payBookOrderBeanList);
			mRecycler.setAdapter(myAdapter);
		} else {
			replaceRl.setVisibility(View.VISIBLE);
			mRecycler.setVisibility(View.GONE);
		}
	}

	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
		private Context context;
		private List<CardBean> list;
		/**
		 * Maps each full-minus type to the summed price of the order lines of that type: lines of
		 * type 1 at 30 and 50 give 1 -> 80.
		 */
		private HashMap<Integer, Double> reductionMap;

		public class MyViewHolder extends RecyclerView.ViewHolder{
			private TextView price, condition, cardType, startTime, endTime;

			public MyViewHolder(View view) {
				super(view);
				price = view.findViewById(R.id.price);
				condition = view.findViewById(R.id.usable);
				cardType = view.findViewById(R.id.cardType);
				startTime = view.findViewById(R.id.startTime);
				endTime = view.findViewById(R.id.endTime);

			}
		}

		public MyAdapter(Context context, List<CardBean> list, List<PayBookOrderBean> payBookOrderBeanList) {
			this.context = context;
			this.list = list;
			reductionMap = new HashMap<>();
			if (payBookOrderBeanList != null) {
				for (PayBookOrderBean item : payBookOrderBeanList) {
					// The first line of a type stores its price, and later lines of that type add
					// to it.
					if (reductionMap.get(item.getFullminusType()) == null) {
						reductionMap.put(item.getFullminusType(), item.getPrice());
					} else {
                        double value = reductionMap.get(item.getFullminusType()) + item.getPrice();
						reductionMap.put(item.getFullminusType(), value);
					}
				}
			}
		}

		@NonNull
		@Override
		public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.pelnevo_farmer_item_coupon_recycler, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

			holder.price.setText(String.valueOf(list.get(position).getMinusMoney()));
			// Builds the condition text from the card's full amount followed by its minus amount.
			holder.condition.setText("满"+list.get(position).getFullMoney() + "减"+list.get(position).getMinusMoney());
			holder.cardType.setText(list.get(position).getMemo());
			// Shows only the first ten characters of each time string. If either is null or
			// shorter than ten characters, both fields are blanked.
			try {
				holder.startTime.setText(list.get(position).getStarttime().substring(0, 10));
				holder.endTime.setText(list.get(position).getEndtime().substring(0, 10));
			} catch (Exception e) {
				holder.startTime.setText("");
				holder.endTime.setText("");
			}
			// A card is usable only when the order total for its type reaches its full amount.
			// With 80 for type 1, a card needing 60 gets the active background and a click
			// handler, while one needing 100 is grayed out with no handler.
			if (reductionMap.get(list.get(position).getFullminusType()) != null) {
				if (reductionMap.get(list.get(position).getFullminusType()) >= list.get(position).getFullMoney()) {
					holder.itemView.setBackgroundResource(R.drawable.fulldecreasecard_bg);
					holder.itemView.setSelected(list.get(position).getSelected());

				// The listener is set on every bind because holders are reused; the gray branches
				// clear it for the same reason.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (list.get(position).getSelected()) {
								list.get(position).setSelected(false);
								price = price - list.get(position).getMinusMoney();
							} else {
								list.get(position).setSelected(true);
								price = price + list.get(position).getMinusMoney();
							
								// Selecting a card deselects any other selected card of the same
								// type and takes back its amount. With a 5 card selected, choosing
								// a 10 card of that type adds 10 and then subtracts 5, a net
								// change of 5.
								for (CardBean item : list) {
									if (list.get(position) != item) {
										if (list.get(position).getFullminusType() == item.getFullminusType()) {
											if (item.getSelected()) {
												item.setSelected(false);
												price = price - item.getMinusMoney();
											}
										}
									}
								}
							}
							// IntegralFragment checks for this action text before it subtracts the
							// posted price from its total.
							OrderEvent event = new OrderEvent("操作满减券");
							event.setCouponPrice(price);
							EventBus.getDefault().post(event);
							// Rebinds every row so that cards deselected in the loop show their
							// new state.
							notifyDataSetChanged();
						}
					});
				} else {
					holder.itemView.setBackgroundResource(R.drawable.ordertdetail_card_gray);
					holder.itemView.setOnClickListener(null);
				}
			} else {
				holder.itemView.setBackgroundResource(R.drawable.ordertdetail_card_gray);
				holder.itemView.setOnClickListener(null);
			}
		}

		@Override
		public int getItemCount() {
			// A null list yields no rows.
			if (list == null) {
				return 0;
			} else {
				return list.size();
			}
		}
	}

}
