/*
 * Shows pay options as selectable cards, with one row selected at a time and `Current_Position`
 * holding that row. Each bind fills the coin, price and present amounts through
 * `TwoPoint.double2Point`. It picks the card background from the bean's selected flag and attaches
 * a click handler. The handler moves the selection and reports the chosen item's id and domestic
 * price to the listener.
 */
package com.pelnevo.farmer.adapter.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.PayBean;
import com.pelnevo.farmer.utils.TwoPoint;

import java.util.List;

public class OrderPayRecyclerAdapter extends RecyclerView.Adapter<OrderPayRecyclerAdapter.OrderPayViewHolder> {

    private List<PayBean> list;

    private Context mContext;

    private OnItemClickListner onItemClickListner;

    private String type;

    /**
     * Index of the selected row, starting at 0. The first click on any other row clears item 0's
     * flag, whether or not the caller set it.
     */
    private int Current_Position = 0;


    public OrderPayRecyclerAdapter(Context mContext, List<PayBean> list, String type) {
        this.mContext = mContext;
        this.list = list;
        this.type = type;
    }

    public void setOnItemClickListner(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    @NonNull
    @Override
    public OrderPayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderPayViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pelnevo_farmer_item_pay_recycler, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderPayViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.price.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getVirtualcoinSum())));
        holder.tvPrice.setText(String.format("¥ %s", TwoPoint.double2Point(Double.valueOf(list.get(position).getDomesticPrice()))));

        holder.presentTv.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getPresenterSum())));

        //第一项隐藏赠送的虚拟币
        if (type.equals("0") || type.equals("5")){
            if (position == 0){
                holder.rlPresent.setVisibility(View.INVISIBLE);
            }else {
                holder.rlPresent.setVisibility(View.VISIBLE);
            }
        }

        if (list.get(position).getSelected()) {
            holder.itemView.setBackgroundResource(R.drawable.shape_pay_frame_select);
        } else{
            holder.itemView.setBackgroundResource(R.drawable.shape_pay_frame_unselect);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row that is already selected does nothing, so the listener is not
                // fired twice. Only the old and new rows are notified, so just those two rebind
                // with their new backgrounds.
                if (Current_Position != position) {
                    list.get(Current_Position).setSelected(false);
                    notifyItemChanged(Current_Position);
                    list.get(position).setSelected(true);
                    notifyItemChanged(position);
                    if (onItemClickListner != null)
                        onItemClickListner.onItemClick(list.get(position).getId(), list.get(position).getDomesticPrice());
                    // `position` is the value captured at bind time, so it stays right only while
                    // rows are not moved without a rebind.
                    Current_Position = position;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class OrderPayViewHolder extends RecyclerView.ViewHolder {

        private TextView price;
        private TextView tvPrice;
        private RelativeLayout rlPresent;
        private TextView presentTv;  //赠送的虚拟币


        public OrderPayViewHolder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.price);
            tvPrice = itemView.findViewById(R.id.tv_item_orderpay_product_price);
            rlPresent = itemView.findViewById(R.id.rl_present);
            presentTv = itemView.findViewById(R.id.presentTv);
        }
    }

    /**
     * Receives the id and domestic price of the newly selected item, not of the one it replaced.
     */
    public interface OnItemClickListner {
        void onItemClick(int id, double price);
    }
}
