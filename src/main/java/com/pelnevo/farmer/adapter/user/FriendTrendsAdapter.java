/*
 * Shows a friend activity feed in a RecyclerView, where each FriendBean becomes one of two row
 * kinds. getItemViewType picks the kind from whether readTime is empty. onCreateViewHolder
 * inflates the matching layout, with a tablet variant for reading-stats rows, and onBindViewHolder
 * fills the row by checking the holder class. A book-share row opens DetailBookActivity from its
 * cover and DetailFriendActivity from its avatar; a reading-stats row opens DetailFriendActivity
 * from its avatar. The list is held by reference and read again at bind time and at click time.
 */
package com.pelnevo.farmer.adapter.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.user.DetailFriendActivity;
import com.pelnevo.farmer.bean.FriendBean;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.Utils;

import java.util.List;

public class FriendTrendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType: ITEM_TYPE_TWO selects the book-share row and
     * ITEM_TYPE_ONE the reading-stats row.
     */
    private final int ITEM_TYPE_ONE = 1;
    private final int ITEM_TYPE_TWO = 2;

    private Context context;
    /**
     * Held by reference, not copied, so the caller's later edits appear only after it notifies
     * this adapter; a null list is treated as empty by getItemCount.
     */
    private List<FriendBean> list;

    public FriendTrendsAdapter(Context context, List<FriendBean> list) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type two comes from an empty readTime, so these rows show a shared book and get
        // MyViewHolder1.
        if (viewType == ITEM_TYPE_TWO) {
            return new FriendTrendsAdapter.MyViewHolder1(LayoutInflater.from(context).inflate(R.layout.item_friend_trends, parent, false));
        } else {
            // Reading-stats rows use a separate layout on tablets; both layouts must declare every
            // id that MyViewHolder2 looks up.
            if (Utils.isPad(context)) {
                return new FriendTrendsAdapter.MyViewHolder2(LayoutInflater.from(context).inflate(R.layout.item_friend_trends_experience_pad, parent, false));
            } else {
                return new FriendTrendsAdapter.MyViewHolder2(LayoutInflater.from(context).inflate(R.layout.item_friend_trends_experience, parent, false));
            }

        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Dispatches on the holder class rather than the view type, which matches the class chosen
        // in onCreateViewHolder for that type.
        if (holder instanceof FriendTrendsAdapter.MyViewHolder1) {
            ((MyViewHolder1) holder).name.setText(list.get(position).getFriendName());
            ((MyViewHolder1) holder).data.setText(list.get(position).getCreateTime());
            GlideUtils.loadHeadPic(context, list.get(position).getFriendIconUrl(), ((MyViewHolder1) holder).icon);
            GlideUtils.loadBookPic(context, list.get(position).getIconUrl(), ((MyViewHolder1) holder).bookIv);
            ((MyViewHolder1) holder).bookName.setText(list.get(position).getBookName());
            ((MyViewHolder1) holder).bookAuthor.setText(list.get(position).getAuthor());
            // With no share title, the row falls back to the string resource R.string.share.
            if (TextUtils.isEmpty(list.get(position).getShareTitle())) {
                ((MyViewHolder1) holder).desc.setText(R.string.share);
            } else {
                ((MyViewHolder1) holder).desc.setText(list.get(position).getShareTitle());
            }
            // Score arrives as text; an empty score sets the bar to zero stars, otherwise the text
            // is parsed as a float star value, e.g. "4.5" gives four and a half stars.
            if (TextUtils.isEmpty(list.get(position).getScore())) {
                ((MyViewHolder1) holder).bookStar.setRating(0);
            } else {
                ((MyViewHolder1) holder).bookStar.setRating(Float.parseFloat(list.get(position).getScore()));
            }

            // The price is cleared explicitly when empty, so a recycled holder does not keep the
            // previous row's price.
            if (!TextUtils.isEmpty(list.get(position).getPrice())) {
                ((MyViewHolder1) holder).bookPrice.setText(TwoPoint.string2Point(list.get(position).getPrice()));
            } else {
                ((MyViewHolder1) holder).bookPrice.setText("");
            }


            ((MyViewHolder1) holder).bookIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is captured when the row is bound, so the book id is whatever sits
                    // at that index when the cover is tapped.
                    Intent intent = new Intent(context, DetailBookActivity.class);
                    intent.putExtra("bookid", list.get(position).getBookId());
                    context.startActivity(intent);
                }
            });

            ((MyViewHolder1) holder).icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailFriendActivity.class);
                    // userId is made a string by concatenation, so DetailFriendActivity receives
                    // it as a String extra along with the name and icon URL.
                    intent.putExtra("userId", "" + list.get(position).getUserId());
                    intent.putExtra("friendName", list.get(position).getFriendName());
                    intent.putExtra("friendIcon", list.get(position).getFriendIconUrl());
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof FriendTrendsAdapter.MyViewHolder2) {
            GlideUtils.loadHeadPic(context, list.get(position).getFriendIconUrl(), ((MyViewHolder2) holder).icon2);
            ((MyViewHolder2) holder).name2.setText(list.get(position).getFriendName());
            ((MyViewHolder2) holder).data2.setText(list.get(position).getCreateTime());

            // Ranking is shown as a percentage, with 0% when absent; e.g. "85" becomes "85%".
            if (TextUtils.isEmpty(list.get(position).getRanking())) {
                ((MyViewHolder2) holder).rank.setText("0%");
            } else {
                ((MyViewHolder2) holder).rank.setText(list.get(position).getRanking() + "%");
            }

            // Reading time is rounded down to the nearest half: "3.7" gives 3.7 / 0.5 = 7.4, floor
            // 7, times 0.5 = 3.5, shown as "3.5 " with a trailing space. Rows reach this holder
            // only when readTime was non-empty as their type was chosen, and the "0.0" branch
            // covers the empty case.
            if (TextUtils.isEmpty(list.get(position).getReadTime())) {
                ((MyViewHolder2) holder).totalHour.setText("0.0");
            } else {
                ((MyViewHolder2) holder).totalHour.setText(Math.floor(Double.parseDouble(list.get(position).getReadTime()) / 0.5) * 0.5 + " ");
            }

            // Read-through and word counts are shown as given, each defaulting to "0" when empty.
            if (TextUtils.isEmpty(list.get(position).getReadThrough())) {
                ((MyViewHolder2) holder).readThrough.setText("0");
            } else {
                ((MyViewHolder2) holder).readThrough.setText(list.get(position).getReadThrough());
            }

            if (TextUtils.isEmpty(list.get(position).getWordCount())) {
                ((MyViewHolder2) holder).wordCount.setText("0");
            } else {
                ((MyViewHolder2) holder).wordCount.setText(list.get(position).getWordCount());
            }


            ((MyViewHolder2) holder).icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same three extras as the avatar click on book-share rows, so
                    // DetailFriendActivity gets the same keys from both row kinds.
                    Intent intent = new Intent(context, DetailFriendActivity.class);
                    intent.putExtra("userId", "" + list.get(position).getUserId());
                    intent.putExtra("friendName", list.get(position).getFriendName());
                    intent.putExtra("friendIcon", list.get(position).getFriendIconUrl());
                    context.startActivity(intent);
                }
            });
        }


    }

    /**
     * Rows without a reading time are treated as book shares, and any non-empty readTime makes a
     * reading-stats row.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(list.get(position).getReadTime())) {
            return ITEM_TYPE_TWO;
        }
        return ITEM_TYPE_ONE;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no other method reads it by position.
        return list == null ? 0 : list.size();
    }

    /**
     * Holder for book-share rows; its fields are looked up from item_friend_trends.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView desc;
        TextView data;
        ImageView bookIv;
        TextView bookName;
        TextView bookAuthor;
        RatingBar bookStar;
        TextView bookPrice;

        private MyViewHolder1(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iconIv);
            name = itemView.findViewById(R.id.nameTv);
            desc = itemView.findViewById(R.id.descTv);
            data = itemView.findViewById(R.id.dataTv);

            bookIv = itemView.findViewById(R.id.imageView);
            bookName = itemView.findViewById(R.id.bookName);
            bookAuthor = itemView.findViewById(R.id.bookAuthorTv);
            bookStar = itemView.findViewById(R.id.bookStar);
            bookPrice = itemView.findViewById(R.id.bookPrice);
        }
    }


    /**
     * Holder for reading-stats rows, built from either the phone or the tablet experience layout.
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {


        ImageView icon2;
        TextView name2;
        TextView data2;


        TextView totalHour;
        TextView readThrough;
        TextView wordCount;
        TextView rank;
        ImageView time_total;
        ImageView finish_2;
        ImageView word_2;

        private MyViewHolder2(View itemView) {
            super(itemView);
            icon2 = itemView.findViewById(R.id.iconIv_1);
            name2 = itemView.findViewById(R.id.nameTv_1);
            data2 = itemView.findViewById(R.id.dataTv_1);

            // readThrough is wired to id all and totalHour to id day, so the ids do not share the
            // field names.
            readThrough = itemView.findViewById(R.id.all);
            totalHour = itemView.findViewById(R.id.day);
            wordCount = itemView.findViewById(R.id.wordCount);
            rank = itemView.findViewById(R.id.rank);

            time_total = itemView.findViewById(R.id.time_total);
            finish_2 = itemView.findViewById(R.id.finish_2);
            word_2 = itemView.findViewById(R.id.word_2);
        }
    }


}
