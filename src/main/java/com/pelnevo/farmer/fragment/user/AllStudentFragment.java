/*
 * Lists all students and lets the user delete or edit each one. getStudent runs on every onResume;
 * it sends classId "0" and builds a fresh adapter from the parsed response, or shows the
 * placeholder when the response is empty. Deleting asks for confirmation, then sends
 * ModifyClassStudentApi. When the reply arrives, the matching row is removed locally and the list
 * is fetched again once no rows are left. Editing opens CreateStudentActivity with the student's
 * fields and the class name-to-id map given through setClassNameAndId.
 */
package com.pelnevo.farmer.fragment.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.pelnevo.farmer.activity.user.CreateStudentActivity;
import com.pelnevo.farmer.api.user.ClassStudentListApi;
import com.pelnevo.farmer.api.user.ModifyClassStudentApi;
import com.pelnevo.farmer.bean.StudentBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.SerMap;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.List;

public class AllStudentFragment extends Fragment {

    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private RelativeLayout replaceRl;
    /**
     * Maps class names to class ids. It is only passed on to the edit screen, and it stays null if
     * setClassNameAndId is never called.
     */
    private HashMap<String, Integer> classNameAndIdList;

    public void setClassNameAndId(HashMap<String, Integer> classNameAndIdList) {
        // Keeps the caller's map by reference.
        this.classNameAndIdList = classNameAndIdList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_manage, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        replaceRl = (RelativeLayout)view.findViewById(R.id.replaceRl);
        // No adapter is attached here; the adapter field stays null until the first non-empty
        // response.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on each resume makes edits saved in CreateStudentActivity show up when the user
        // comes back.
        getStudent();
    }

    public void getStudent() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("classId", "0");
        ClassStudentListApi classStudentListApi = new ClassStudentListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("查看全部学生",json);
                // A JSON null body gives a null list, which is handled the same way as an empty
                // one.
                List<StudentBean> studentBeanList = new Gson().fromJson(json, new TypeToken<List<StudentBean>>() {
                }.getType());
                if (studentBeanList!=null && studentBeanList.size()!=0) {
                    replaceRl.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Each non-empty response gets a new adapter and layout manager, so the old
                    // rows are replaced rather than merged. The adapter field then points at this
                    // newest list, which deleteStudent edits.
                    adapter = new MyAdapter(getActivity(), studentBeanList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(adapter);
                }else {
                    // On an empty response the earlier adapter, if any, is left in place; the
                    // recycler view is simply hidden.
                    replaceRl.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(classStudentListApi);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private Context context;
        private List<StudentBean> list;

        public MyAdapter(Context context, List<StudentBean> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Returns the live backing list, so deleteStudent can remove from it directly.
         */
        public List<StudentBean> getList() {
            return list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_student_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.studentName.setText(list.get(position).getName());
            // These listeners use the position captured at bind time, which is why deletion
            // rebinds the rows that follow the removed one.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.gentle_hint);
                    builder.setMessage("是否确定删除");
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //删除该班级学生
                            deleteStudent(position, list.get(position).getUserId() + "", list.get(position).getClassId() + "");
                        }
                    });
                    builder.create().show();
                }
            });
            holder.revise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击跳转到修改
                    Intent intent = new Intent(context, CreateStudentActivity.class);
                    // Numeric fields are appended to "" so that every extra is sent as a string.
                    intent.putExtra("revise", "revise");
                    intent.putExtra("myName", list.get(position).getName());
                    intent.putExtra("myAge", list.get(position).getAge() + "");
                    intent.putExtra("myPhone", list.get(position).getPhone());
                    intent.putExtra("myEmail", list.get(position).getEmail());
                    intent.putExtra("myId", list.get(position).getUserId() + "");
                    intent.putExtra("myRemark", list.get(position).getRemark());
                    intent.putExtra("areaCode", list.get(position).getAreacode() + "");
                    intent.putExtra("className", list.get(position).getClassName());
                    intent.putExtra("classID", list.get(position).getClassId() + "");
                    intent.putExtra("mySex", list.get(position).getSex() + "");

                    // SerMap wraps the class map so it can travel in the Bundle through
                    // putSerializable under the key "NAMEANDID_REVISE".
                    SerMap serMap = new SerMap();
                    serMap.setMap(classNameAndIdList);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("NAMEANDID_REVISE", serMap);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView studentName;
            private ImageView delete;
            private ImageView revise;

            public MyViewHolder(View itemView) {
                super(itemView);
                // After super(itemView), this.itemView is the same view as the parameter.
                delete = (ImageView) this.itemView.findViewById(R.id.delete);
                revise = (ImageView) this.itemView.findViewById(R.id.revise);
                studentName = (TextView) itemView.findViewById(R.id.people);

            }
        }
    }

    /**
     * Sends the delete with type and userType "3" and blank values for the other student fields.
     * The local list only changes when onNext runs.
     */
    public void deleteStudent(final int position, final String studentId, final String classId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("studentId", studentId);
        map.put("type", "3");
        map.put("userType", "3");
        map.put("classId", classId);
        map.put("name","");
        map.put("age","");
        map.put("userName", "");
        map.put("password", "");
        map.put("sex", "");
        ModifyClassStudentApi modifyClassStudentApi = new ModifyClassStudentApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("删除学生",json);
                // notifyItemRemoved animates only the removed row. The range change rebinds every
                // row after it so their listeners pick up new positions. For example, removing
                // position 2 of 5 leaves 4 items, and rows 2 and 3 are rebound. Removing the last
                // row leaves nothing after it, so the check skips the range call. The row is
                // found by its userId and classId in the current list.
                int index = -1;
                // The loop scans the whole list and keeps the last match, so if two rows share the
                // same ids, the later one is removed.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    if (studentId.equals(adapter.getList().get(i).getUserId() + "") && classId.equals(adapter.getList().get(i).getClassId() + "")) {
                        index = i;
                    }
                }
                // The index stays -1 when the row is no longer in the current list, for example
                // when a refetch from onResume replaced the list before the reply arrived. Nothing
                // changes in that case.
                if (index < 0) {
                    return;
                }
                adapter.getList().remove(index);
                adapter.notifyItemRemoved(index);
                if (index != (adapter.getList().size())) {
                    adapter.notifyItemRangeChanged(index, adapter.getItemCount() - index);
                }

                // After the last row is removed, the list is fetched again; an empty reply then
                // shows the placeholder.
                if (adapter.getItemCount() == 0 ) {
                    getStudent();
                }
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(modifyClassStudentApi);
    }
}
