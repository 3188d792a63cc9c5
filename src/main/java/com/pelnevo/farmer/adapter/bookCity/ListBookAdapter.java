/*
 * Shows a list of BookBean entries as rows, picking a tablet or phone layout when holders are
 * created, and runs in one of two modes set by setEditEnable. In browse mode a tap opens
 * DetailBookActivity with the book's id. In edit mode a tap flips the bean's selected flag and
 * swaps the check icon, and when the host context is a ChineseBookActivity it also reports the
 * book through addBookId or deleteBookId. Selection lives on the shared BookBean objects, so
 * cancelChoose and cancelAllChoose clear it there and then ask the RecyclerView to rebind.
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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.ChineseBookActivity;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.Utils;

import java.util.List;

public class ListBookAdapter extends RecyclerView.Adapter<ListBookAdapter.MyViewHolder> {
    private Context context;
    private List<BookBean> list;
    /**
     * Read on every bind, where it decides whether the state icon is shown and which of the two
     * click listeners is installed.
     */
    private boolean editEnable;

    public ListBookAdapter(Context context, List<BookBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only stores the mode; rows already on screen keep their old icon and listener until they are
     * bound again, for example after notifyDataSetChanged.
     */
    public void setEditEnable(boolean editEnable) {
        this.editEnable = editEnable;
    }

    /**
     * Clears the first book whose id equals id and refreshes just that row; later beans with the
     * same id stay selected, and no match leaves everything unchanged.
     */
    public void cancelChoose(String id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getBookId().equals(id)) {
                    list.get(i).setSelected(false);
                    notifyItemChanged(i);
                    return;
                }
            }

        }
    }

    /**
     * Unlike cancelChoose, this never stops early and redraws the whole list, since any row may
     * have changed.
     */
    public void cancelAllChoose() {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must contain every id looked up in MyViewHolder, or the matching field is
        // null and binding fails.
        if (Utils.isPad(context))
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book, parent, false));
        else
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_phone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        GlideUtils.loadBookPic(context, list.get(position).getIconUrl(), holder.bookIcon);
        holder.bookAuthor.setText(list.get(position).getAuthor());
        holder.bookName.setText(list.get(position).getBookName());
        holder.bookIntroduce.setText(list.get(position).getContentValidity());
        // The price passes through Double.valueOf and then TwoPoint.double2Point to get its
        // display text.
        holder.bookPrice.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getPrice())));
        // The score is turned into text by concatenation and parsed back as a float; if getScore
        // returns null the text becomes null and parseFloat throws NumberFormatException.
        holder.bookStar.setRating(Float.parseFloat(""+list.get(position).getScore()));
        if (editEnable) {
            holder.bookState.setVisibility(View.VISIBLE);
            if (list.get(position).getSelected()) {
                holder.bookState.setImageResource(R.mipmap.selectoryes);
            } else {
                holder.bookState.setImageResource(R.mipmap.selectorno);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener reads the bean at the position captured at bind time, so it
                    // flips whatever flag that bean holds when the tap happens.
                    if (list.get(position).getSelected()) {

                        holder.bookState.setImageResource(R.mipmap.selectorno);
                        list.get(position).setSelected(false);
                        // Only a ChineseBookActivity host is told about the change; under any
                        // other context the selection exists only on the bean.
                        if (context instanceof ChineseBookActivity) {
                            ((ChineseBookActivity) context).deleteBookId(list.get(position));
                        }

                    } else {
                        holder.bookState.setImageResource(R.mipmap.selectoryes);
                        list.get(position).setSelected(true);
                        if (context instanceof ChineseBookActivity) {
                            ((ChineseBookActivity) context).addBookId(list.get(position));
                        }

                    }


                }
            });
        } else {
            // GONE also removes the icon's space from the row, so browse-mode rows lay out without
            // it.
            holder.bookState.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, DetailBookActivity.class);
                    i.putExtra("bookid", list.get(position).getBookId());
                    context.startActivity(i);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView bookName;
        private TextView bookAuthor;
        private TextView bookIntroduce;
        private TextView bookPrice;
        private RatingBar bookStar;
        private ImageView bookIcon;
        private ImageView bookState;

        public MyViewHolder(View itemView) {
            super(itemView);
            bookName = itemView.findViewById(R.id.bookName);
            bookAuthor = itemView.findViewById(R.id.bookAuthor);
            bookIntroduce = itemView.findViewById(R.id.bookIntroduce);
            bookStar = itemView.findViewById(R.id.bookStar);
            bookPrice = itemView.findViewById(R.id.bookPrice);
            bookIcon = itemView.findViewById(R.id.imageView);
            bookState = itemView.findViewById(R.id.iv_state);
        }
    }
}
