/*
 * Shows the students of a class with name, avatar and reading progress, as both text and a
 * progress bar. Tapping a row opens `StudentSituationActivity`, passing that student's icon, id,
 * name and progress.
 */
package com.pelnevo.farmer.adapter.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.StudentSituationActivity;
import com.pelnevo.farmer.bean.ClassBean;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.TwoPoint;

import java.util.List;

public class ClassStudentAdapter extends RecyclerView.Adapter<ClassStudentAdapter.MyViewHolder> {

    private Context context;
    private List<ClassBean> list;

    public ClassStudentAdapter(Context context, List<ClassBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_class_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.name.setText(list.get(position).getName());
        // The progress is formatted by `TwoPoint.double2Point` and followed by a percent sign.
        holder.progress.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getReadProgress())) + "%");
        // The cast truncates, so 37.9 fills the bar to 37. The bar's scale comes from the layout's
        // maximum.
        holder.progressBar.setProgress((int) list.get(position).getReadProgress());

        GlideUtils.loadHeadPic(context, list.get(position).getIconUrl(), holder.icon);

        // `position` is captured at bind time, so the extras come from the row as it was last
        // bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudentSituationActivity.class);
                intent.putExtra("icon", list.get(position).getIconUrl());
                // The id and progress are turned into strings by concatenation, so the receiving
                // activity reads them as String extras.
                intent.putExtra("studentId", list.get(position).getUserId() + "");
                intent.putExtra("studentName", list.get(position).getName());
                intent.putExtra("progress", list.get(position).getReadProgress() + "");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView progress;
        ProgressBar progressBar;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            progress = itemView.findViewById(R.id.progressTv);
            progressBar = itemView.findViewById(R.id.progress);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
