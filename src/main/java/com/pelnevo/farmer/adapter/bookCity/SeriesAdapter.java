/*
 * Shows series books as cover, name and price, choosing the tablet layout item_series_book or the
 * phone layout item_serires_book when holders are created. Only the cover image is clickable: a
 * tap starts DetailBookActivity with the book's id under the bookid extra, the same key the other
 * book adapters use.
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

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder>{
    private List<BookBean> bookList;
    private Context context;
    public SeriesAdapter(Context context , List<BookBean> bookList){
        this.context=context;
        this.bookList=bookList;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must define series_book, series_book_name and series_book_price, since
        // ViewHolder looks up all three.
        if(Utils.isPad(context))
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_series_book,parent,false));
        else
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_serires_book,parent,false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        GlideUtils.loadBookPic(context,bookList.get(position).getIconUrl(),holder.series_book);
        holder.series_book_name.setText(bookList.get(position).getBookName());
        // As in the other book adapters, the price passes through Double.valueOf before
        // TwoPoint.double2Point formats it.
        holder.series_book_price.setText(TwoPoint.double2Point(Double.valueOf(bookList.get(position).getPrice())));
        // The listener sits on the cover rather than itemView, so taps elsewhere in the row do not
        // open the detail screen.
        holder.series_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book is read at click time using the position captured when this row was
                // bound.
                Intent i=new Intent(context, DetailBookActivity.class);
                i.putExtra("bookid",bookList.get(position).getBookId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return bookList ==null?0: bookList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView series_book;
        private TextView series_book_price;
        private TextView series_book_name;
        public ViewHolder(View itemView) {
            super(itemView);
            series_book=itemView.findViewById(R.id.series_book);
            series_book_name=itemView.findViewById(R.id.series_book_name);
            series_book_price=itemView.findViewById(R.id.series_book_price);
        }
    }
}
