/*
 * Shows up to three education entries, each with a cover loaded by Glide, a title and a creation
 * date, and opens EducationDetailActivity with the tapped entry. getItemCount caps the count at
 * three, so RecyclerView only binds indexes 0 to 2, and onBindViewHolder hides the divider on the
 * last row shown.
 */
package com.pelnevo.farmer.adapter.bookCity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.EducationDetailActivity;
import com.pelnevo.farmer.bean.EducationBean;

import java.util.List;

public class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.MyViewHolder> {

    private Context context;
    private List<EducationBean> eduList;


    /**
     * Keeps the caller's list reference; a null list shows no rows.
     */
    public EducationAdapter(Context context, List<EducationBean> eduList) {
        this.context = context;
        this.eduList = eduList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_education_home, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        // Each bind loads into the reused ImageView, so a recycled row shows the cover of its new
        // entry.
        Glide.with(context).load(eduList.get(i).getCover()).into(viewHolder.picIv);
        viewHolder.titleTv.setText(eduList.get(i).getTitle());
        viewHolder.dateTv.setText(eduList.get(i).getCreatedtime());
        // Compares with the shown count, not the full list size. With 5 items the third visible
        // row (index 2) hides its divider, because 2 == 3 - 1.
        if (i == getItemCount() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EducationDetailActivity.class);
                // The entry is cast to Parcelable to fit in the intent; an EducationBean that does
                // not implement it makes this cast throw.
                intent.putExtra("edu", (Parcelable) eduList.get(i));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null gives 0, longer lists give 3, and shorter lists give their size; for example, 7
        // entries show 3 rows and 2 entries show 2.
        if (eduList == null) {
            return 0;
        }else if(eduList.size() > 3){
            return 3;
        }else{
            return eduList.size();
        }
    }

    /**
     * Caches the cover, title, date and divider views of one row so binds skip findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView picIv;
        private TextView titleTv;
        private TextView dateTv;
        private View line;

        public MyViewHolder(View itemView) {
            super(itemView);
            picIv = (ImageView) itemView.findViewById(R.id.iv_pic);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            dateTv = (TextView) itemView.findViewById(R.id.tv_date);
            line = itemView.findViewById(R.id.v_line);
        }
    }

}
