/*
 * Lists the shopping cart's books with a check box each, letting the user select them one by one
 * or all at once through setQuanXuan. Selection is kept in each BookBean's selected flag, which
 * the check box mirrors on every bind. Tapping either the check box or the row layout rl toggles
 * that flag and posts a ShoppingCarEvent on the default EventBus so subscribers can react, while
 * tapping the cover opens DetailBookActivity instead.
 */
package com.pelnevo.farmer.adapter.bookCity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.event.ShoppingCarEvent;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.TwoPoint;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShoppingcarAdapter extends RecyclerView.Adapter<ShoppingcarAdapter.ShoppingViewHolder> {

    private Context context;
    private List<BookBean> list;

    public ShoppingcarAdapter(Context context, List<BookBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Sets every bean's flag to b and redraws all rows; unlike the tap handlers it posts no
     * ShoppingCarEvent, so nothing listening on the bus hears about it. A null list is ignored.
     */
    public void setQuanXuan(boolean b) {
        if(list==null)return;
        for(int i=0;i<list.size();i++){
            list.get(i).setSelected(b);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ShoppingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShoppingViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_shoppingcar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ShoppingViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tvName.setText(list.get(position).getBookName());
        holder.tvAuthor.setText(list.get(position).getAuthor());
        // The price passes through Double.valueOf and then TwoPoint.double2Point, as in the other
        // book adapters.
        holder.tvPirce.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getPrice())));
        GlideUtils.loadBookPic(context, list.get(position).getIconUrl(), holder.ivBook);
        holder.ivBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, DetailBookActivity.class);
                i.putExtra("bookid",list.get(position).getBookId());
                context.startActivity(i);
            }
        });
        // Restoring the box from the bean on each bind means a recycled holder shows this book's
        // state, not the state of the book it held before.
        holder.check.setChecked(list.get(position).getSelected());
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a CheckBox has already toggled it before onClick runs; the setChecked
                // calls then force it to agree with the bean's new flag.
                if (list.get(position).getSelected()) {
                    list.get(position).setSelected(false);
                    holder.check.setChecked(false);
                } else {
                    list.get(position).setSelected(true);
                    holder.check.setChecked(true);
                }
                // Posted after the flag is changed, so any subscriber that reads the beans sees
                // the new selection.
                EventBus.getDefault().post(new ShoppingCarEvent("操作选项"));
            }
        });
        // Performs the same toggle as the check box, so tapping anywhere on the row layout selects
        // or clears the book too.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getSelected()) {
                    list.get(position).setSelected(false);
                    holder.check.setChecked(false);
                } else {
                    list.get(position).setSelected(true);
                    holder.check.setChecked(true);
                }
                EventBus.getDefault().post(new ShoppingCarEvent("操作选项"));
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public class ShoppingViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivBook;
        private TextView tvName, tvAuthor, tvPirce;
        private RelativeLayout rl;

        private CheckBox check;

        public ShoppingViewHolder(View itemView) {
            super(itemView);
            ivBook = itemView.findViewById(R.id.imageView_item_shoppingcar);
            check = itemView.findViewById(R.id.check);
            tvName = itemView.findViewById(R.id.bookName_item_shoppingcar);
            tvPirce = itemView.findViewById(R.id.bookPrice_item_shoppingcar);
            tvAuthor = itemView.findViewById(R.id.bookAuthor_item_shoppingcarTv);
            rl = itemView.findViewById(R.id.rl);
        }
    }
}
