/*
 * Shows a list of classes, each with its name, student count and icon. Tapping a row opens
 * DetailMyClassActivity with that class's id and name. The list is held by reference, and a null
 * list counts as empty.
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
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.DetailMyClassActivity;
import com.pelnevo.farmer.bean.ClassBean;
import com.pelnevo.farmer.utils.GlideUtils;

import java.util.List;

public class MyClassAdapter extends RecyclerView.Adapter<MyClassAdapter.MyViewHolder> {

    private Context context;
    private List<ClassBean> list;

    public MyClassAdapter(Context context, List<ClassBean> teacherBeans) {
        this.context = context;
        list = teacherBeans;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.className.setText(list.get(position).getClassName());
        // The student count is concatenated with a suffix character, so a count of 30 shows as 30
        // followed by that character.
        holder.person.setText(list.get(position).getStudentNum() + "人");
        GlideUtils.loadHeadPic(context, list.get(position).getIconUrl(), holder.imageIv);
        // The listener is set on the whole row and replaced on every bind, so a recycled row
        // always opens the class now at its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailMyClassActivity.class);
                // classId is passed as a String extra by concatenation, and className goes
                // alongside it for the detail screen.
                intent.putExtra("classId", "" + list.get(position).getClassId());
                intent.putExtra("className", list.get(position).getClassName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads it.
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView className;
        TextView person;
        ImageView imageIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            className = itemView.findViewById(R.id.classTv);
            person = itemView.findViewById(R.id.personTv);
            imageIv = itemView.findViewById(R.id.imageIv);
        }
    }
}
