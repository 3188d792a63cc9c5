/*
 * Shows every education entry as a title-and-date row, with no cap on the count, and opens
 * EducationDetailActivity with the tapped entry passed as a Parcelable extra.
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
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.EducationDetailActivity;
import com.pelnevo.farmer.bean.EducationBean;

import java.util.List;

public class EducationMoreAdapter extends RecyclerView.Adapter<EducationMoreAdapter.MyViewHolder> {

    private Context context;
    private List<EducationBean> eduList;

    /**
     * Keeps the caller's list reference; a null list yields zero rows.
     */
    public EducationMoreAdapter(Context context, List<EducationBean> eduList) {
        this.context = context;
        this.eduList = eduList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_education_more, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        // Rows are plain text, with no cover image or divider handling.
        viewHolder.titleTv.setText(eduList.get(i).getTitle());
        viewHolder.dateTv.setText(eduList.get(i).getCreatedtime());
        // i is captured final, so the listener sends the entry at the index bound here.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EducationDetailActivity.class);
                // EducationBean has to implement Parcelable for this cast to succeed.
                intent.putExtra("edu", (Parcelable) eduList.get(i));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The full list size is returned, unlike the capped adapter that shows at most three.
        if (eduList == null) {
            return 0;
        } else {
            return eduList.size();
        }
    }

    /**
     * Caches the views found in item_education_more so binds skip findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private TextView dateTv;
        private View line;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            dateTv = (TextView) itemView.findViewById(R.id.tv_date);
            line = itemView.findViewById(R.id.v_line);
        }
    }

}
