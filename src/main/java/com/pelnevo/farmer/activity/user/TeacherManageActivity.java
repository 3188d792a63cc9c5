/*
 * Manages a list of teachers. Each onResume fetches the list, parses the JSON into TeacherBean
 * objects and installs a fresh MyAdapter, or shows the placeholder when the result is null or
 * empty. The create icon opens CreateTeacherActivity with entry "create". A row's edit button
 * opens the same activity with entry "revise" and that teacher's fields. A row's delete button
 * asks for confirmation, then calls deleteTeacher, whose response removes the matching teacher
 * from the adapter's list. Because the list reloads on every onResume, teachers added or edited in
 * CreateTeacherActivity appear when the user returns.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.TeacherListApi;
import com.pelnevo.farmer.api.user.UpdateTeacherApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.TeacherBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

//教师管理
public class TeacherManageActivity extends BaseActivity {
    private RecyclerView recycler;
    private RelativeLayout replaceRl;//空列表占位图

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_manage);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        ImageView backIv = findViewById(R.id.backIv);//返回
        TextView nameTv = findViewById(R.id.nameTv);//名称
        ImageView createIv = findViewById(R.id.createIv);//创建
        recycler = findViewById(R.id.recyclerView);//列表
        replaceRl = findViewById(R.id.replaceRl);//空占位图
        nameTv.setText("教师管理");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        createIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry extra tells CreateTeacherActivity which mode to use. This path sends
                // "create" and no teacher fields.
                Intent intent=new Intent(TeacherManageActivity.this,CreateTeacherActivity.class);
                intent.putExtra("entry","create");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        // onCreate does not fetch, so this call also does the first load, and it refetches after
        // returning from CreateTeacherActivity.
        super.onResume();
        //回到列表重新刷新列表
        teacherManage();
    }

    /**
     * Replaced by each non-empty list response. deleteTeacher reads and changes the list held by
     * whichever adapter is current.
     */
    private MyAdapter adapter;

    //教师管理
    public void teacherManage() {
        TeacherListApi teacherListApi = new TeacherListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String data) {
                LogUtils.printHttpLog("查看机构下教师列表", data);
                Gson gson = new Gson();
                Type type = new TypeToken<List<TeacherBean>>() {
                }.getType();
                List<TeacherBean> list = gson.fromJson(data, type);
                if (list != null && list.size() != 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    adapter = new MyAdapter(TeacherManageActivity.this, list);
                    recycler.setLayoutManager(new LinearLayoutManager(TeacherManageActivity.this));
                    recycler.setAdapter(adapter);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
            }
        }, this, null);
        // The list request is built with no parameter map and is queued through the shared
        // HttpManager.
        HttpManager.getInstance().doHttpDeal(teacherListApi);
    }

    //删除教师
    public void deleteTeacher(int position, final String teacherId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "3");
        map.put("teacherId", teacherId);
        UpdateTeacherApi updateTeacherApi = new UpdateTeacherApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String data) {
                LogUtils.printHttpLog("删除教师", data);
                // Remove from the list first, then notify, so the adapter's count already matches
                // when RecyclerView asks for it. The row is found by its userId in the current list.
                int index = -1;
                // The loop keeps the last match. It compares string forms, so a userId of 42
                // matches the teacherId "42".
                for (int i = 0; i < adapter.getList().size(); i++) {
                    if (teacherId.equals(adapter.getList().get(i).getUserId() + "")) {
                        index = i;
                    }
                }
                if (index < 0) {
                    // If no row matches, for example because a refetch already replaced the
                    // adapter, the response changes nothing.
                    return;
                }
                adapter.getList().remove(index);
                adapter.notifyItemRemoved(index);
                // Rows after the removed one are rebound so that the positions captured by their
                // listeners shift down. Example: with 5 rows, removing index 1 leaves 4, and
                // positions 1 to 3 (count 3) are rebound. No rebind is needed when the last row
                // was removed.
                if (index != (adapter.getList().size())) {
                    adapter.notifyItemRangeChanged(index, adapter.getItemCount() - index);
                }
                if (adapter.getItemCount() == 0) {
                    // Once the last teacher is gone, the list is fetched again, which shows the
                    // placeholder if the server returns none.
                    teacherManage();
                }
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(updateTeacherApi);
    }

    //教师管理列表适配器
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private Context context;
        /**
         * This is the same list object parsed from the response. deleteTeacher removes entries
         * from it through getList.
         */
        private List<TeacherBean> list;

        public MyAdapter(Context context, List<TeacherBean> list) {
            this.context = context;
            this.list = list;
        }

        public List<TeacherBean> getList() {
            return list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.teacherName.setText(list.get(position).getName());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TeacherManageActivity.this);
                    builder.setTitle("温馨提示！");//设置标题
                    builder.setMessage("是否确定删除");//设置内容
                    //取消
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    //确认
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The teacher is identified to deleteTeacher by the string form of its
                            // userId.
                            deleteTeacher(position, list.get(position).getUserId() + "");
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog1 = builder.create();//创建对话框
                    alertDialog1.show();//显示对话框
                }
            });

            holder.revise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeacherManageActivity.this, CreateTeacherActivity.class);
                    intent.putExtra("entry", "revise");
                    // The extras copy the teacher's fields for the edit form. Age, userId and
                    // areacode are converted to strings by appending "".
                    intent.putExtra("teacherSex", list.get(position).getSex());
                    intent.putExtra("teacherPhone", list.get(position).getPhone());
                    intent.putExtra("teacherRemark", list.get(position).getRemark());
                    intent.putExtra("teacherEmail", list.get(position).getEmail());
                    intent.putExtra("teacherAge", list.get(position).getAge() + "");
                    intent.putExtra("teacherName", list.get(position).getName());
                    intent.putExtra("teacherId", list.get(position).getUserId() + "");
                    intent.putExtra("teacherAreaCode", list.get(position).getAreacode() + "");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero rows when the adapter was given a null list.
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView teacherName;
            ImageView delete;//删除
            ImageView revise;//修改

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                teacherName = itemView.findViewById(R.id.people);
                delete = itemView.findViewById(R.id.delete);
                revise = itemView.findViewById(R.id.revise);
            }
        }
    }
}
