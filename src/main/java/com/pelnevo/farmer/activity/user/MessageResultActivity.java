/*
 * Shows a message's text and a numbered list of the students attached to it, both read from the
 * intent that opened the screen. The "des" extra fills the description. The "student" extra is
 * cast to an ArrayList of StudentBean and kept in the list field, which the adapter reads
 * directly.
 */
package com.pelnevo.farmer.activity.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.StudentBean;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.ArrayList;

public class MessageResultActivity extends BaseActivity {
    /**
     * Null when no "student" extra was supplied; the adapter then reports zero rows.
     */
    private ArrayList<StudentBean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_result);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        String des = getIntent().getStringExtra("des");
        list = (ArrayList<StudentBean>) getIntent().getSerializableExtra("student");

        TextView descriptionTv = (TextView) findViewById(R.id.des);
        ImageView backIv = (ImageView) findViewById(R.id.backIv);
        RecyclerView personRl = (RecyclerView) findViewById(R.id.recyclerPerson);
        descriptionTv.setText(des);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter holds no list of its own and reads the activity's list field, so that field
        // must be set before the adapter is attached.
        final MyAdapter adapter = new MyAdapter();
        personRl.setLayoutManager(new LinearLayoutManager(this));
        personRl.setAdapter(adapter);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.PersonViewHolder> {

        @NonNull
        @Override
        public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PersonViewHolder(LayoutInflater.from(MessageResultActivity.this).inflate(R.layout.item_recommend_person, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
            // Row numbers are 1-based: position 0 shows "1" and position 4 shows "5".
            holder.location.setText("" + (position + 1));
            holder.className.setText(list.get(position).getClassName());
            holder.studentName.setText(list.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class PersonViewHolder extends RecyclerView.ViewHolder {

            private TextView className;
            private TextView location;
            private TextView studentName;

            public PersonViewHolder(View itemView) {
                super(itemView);
                location = (TextView) itemView.findViewById(R.id.location);
                className = (TextView) itemView.findViewById(R.id.className);
                studentName = (TextView) itemView.findViewById(R.id.studentName);

            }
        }
    }
}
