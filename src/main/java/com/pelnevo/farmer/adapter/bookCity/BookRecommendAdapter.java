/*
 * Shows recommended books as cells with a cover, a name and a price, inflating a tablet or a phone
 * layout depending on Utils.isPad. The list comes in through the constructor, and tapping a cover
 * opens DetailBookActivity with that book's id.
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
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.Utils;

import java.util.List;

public class BookRecommendAdapter extends RecyclerView.Adapter<BookRecommendAdapter.MyViewHolder> {
    private Context context;
    private List<BookBean> bookList;

    public BookRecommendAdapter(Context context, List<BookBean> bookList) {
        this.context = context;
        // Keeps the caller's list as given, so later changes to it show only after the caller
        // notifies the adapter.
        this.bookList = bookList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must contain homeBook, bookName and bookPrice, because the single
        // MyViewHolder looks up all three ids in whichever layout was inflated.
        if(Utils.isPad(context)){
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_heavy_book, parent, false));
        }
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_heavy_book_phone, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.heavyBookName.setText(bookList.get(position).getBookName());
        // Unlike BookRankAdapter, the price here is shown without a "¥" prefix.
        holder.heavyBookPrice.setText(TwoPoint.double2Point(Double.valueOf(bookList.get(position).getPrice())));
        GlideUtils.loadBookPic(context, bookList.get(position).getIconUrl(), holder.heavyBookIcon);
        // Only the cover is clickable; the name and price have no listener.
        holder.heavyBookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DetailBookActivity.class);
                i.putExtra("bookid", bookList.get(position).getBookId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike the rank list, there is no row cap: every book in the list is shown, and a null
        // list gives zero rows.
        return bookList == null ? 0 : bookList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView heavyBookIcon;
        private TextView heavyBookName;
        private TextView heavyBookPrice;

        public MyViewHolder(View itemView) {
            super(itemView);
            heavyBookIcon = (ImageView) itemView.findViewById(R.id.homeBook);
            heavyBookName = (TextView) itemView.findViewById(R.id.bookName);
            heavyBookPrice = (TextView) itemView.findViewById(R.id.bookPrice);
        }
    }
}
