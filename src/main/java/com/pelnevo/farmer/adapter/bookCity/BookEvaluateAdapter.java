/*
 * Shows a book's reviews, with each row binding the reviewer's avatar, name, star score and
 * formatted creation time from a CommentBean. Tapping the avatar opens DetailFriendActivity,
 * passing that reviewer's id, name and avatar URL as extras. The list arrives through setRealList
 * after construction, and the row count stays zero until then.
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
import com.pelnevo.farmer.activity.user.DetailFriendActivity;
import com.pelnevo.farmer.bean.CommentBean;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.List;

public class BookEvaluateAdapter extends RecyclerView.Adapter<BookEvaluateAdapter.MyViewHolder> {
    private Context context;
    /**
     * Stays null until setRealList runs; the setter keeps the caller's list and does not call
     * notifyDataSetChanged.
     */
    private List<CommentBean> realList;

    public void setRealList(List<CommentBean> realList) {
        this.realList = realList;
    }

    public BookEvaluateAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_book_evaluate, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        GlideUtils.loadHeadPic(context, realList.get(position).getIconUrl(), holder.icon);
        holder.name.setText(realList.get(position).getName());
        // The score goes straight into the RatingBar with no scaling, so its range has to match
        // the star count the bar is laid out with.
        holder.bookStar.setRating(realList.get(position).getScore());
        // The creation time is turned into display text by Utils.formatTime before binding.
        holder.time.setText(Utils.formatTime(realList.get(position).getCreatedTime()));
        // Only the avatar opens the profile; the rest of the row has no listener, and the three
        // extras are read from the list at click time.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DetailFriendActivity.class);
                i.putExtra("userId", realList.get(position).getUserId());
                i.putExtra("friendName", realList.get(position).getName());
                i.putExtra("friendIcon", realList.get(position).getIconUrl());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding never runs before setRealList.
        return realList == null ? 0 : realList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private RatingBar bookStar;
        private TextView time;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            bookStar = (RatingBar) itemView.findViewById(R.id.bookStar);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
