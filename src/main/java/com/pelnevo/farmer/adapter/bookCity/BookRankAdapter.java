/*
 * Shows a top-ten ranking of books, with each row binding the cover, the name, the price and a
 * rank badge chosen by position. getItemCount caps the rows at ten, which keeps positions inside 0
 * to 9, the range the badge chain covers. Tapping the cover opens DetailBookActivity for that
 * book.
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

import java.util.List;

public class BookRankAdapter extends RecyclerView.Adapter<BookRankAdapter.ReadViewHolder> {

    private Context context;
    private List<BookBean> bookList;

    /**
     * Keeps the caller's list as given; changes to it appear only after the caller notifies the
     * adapter.
     */
    public BookRankAdapter(Context context, List<BookBean> bookList) {
        this.context = context;
        this.bookList = bookList;
    }

    @NonNull
    @Override
    public ReadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bookcity_reader, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReadViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        GlideUtils.loadBookPic(context, bookList.get(position).getIconUrl(), holder.bookIv);
        holder.bookName.setText(bookList.get(position).getBookName());
        // The price goes through Double.valueOf and then TwoPoint.double2Point, and is shown with
        // a "¥" prefix.
        holder.bookPrice.setText("¥" + TwoPoint.double2Point(Double.valueOf(bookList.get(position).getPrice())));
        // Positions 0 to 8 each get their own badge, and every later position gets reader_ten;
        // with the ten-row cap, that is only position 9.
        if (position == 0) {
            holder.rankIv.setImageResource(R.mipmap.reader_one);
        } else if (position == 1) {
            holder.rankIv.setImageResource(R.mipmap.reader_two);
        } else if (position == 2) {
            holder.rankIv.setImageResource(R.mipmap.reader_three);
        } else if (position == 3) {
            holder.rankIv.setImageResource(R.mipmap.reader_four);
        } else if (position == 4) {
            holder.rankIv.setImageResource(R.mipmap.reader_five);
        } else if (position == 5) {
            holder.rankIv.setImageResource(R.mipmap.reader_six);
        } else if (position == 6) {
            holder.rankIv.setImageResource(R.mipmap.reader_seven);
        } else if (position == 7) {
            holder.rankIv.setImageResource(R.mipmap.reader_eight);
        } else if (position == 8) {
            holder.rankIv.setImageResource(R.mipmap.reader__nine);
        } else {
            holder.rankIv.setImageResource(R.mipmap.reader_ten);
        }

        holder.bookIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book id travels under the "bookid" extra, the same key BookCaseAdapter and
                // BookRecommendAdapter use when they open DetailBookActivity.
                Intent i = new Intent(context, DetailBookActivity.class);
                i.putExtra("bookid", bookList.get(position).getBookId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 15 books give 10 rows, 4 books give 4 rows, and a null list gives none.
        return bookList == null ? 0 : bookList.size() > 10 ? 10 : bookList.size();
    }

    public class ReadViewHolder extends RecyclerView.ViewHolder {

        private ImageView bookIv;
        private ImageView rankIv;
        private TextView bookName;
        private TextView bookPrice;

        public ReadViewHolder(View itemView) {
            super(itemView);
            rankIv = (ImageView) itemView.findViewById(R.id.rank);
            bookIv = (ImageView) itemView.findViewById(R.id.iv_pic);
            bookName = (TextView) itemView.findViewById(R.id.tv_name);
            bookPrice = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
