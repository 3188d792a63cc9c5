/*
 * Lists the students of one class and lets the user delete or edit each one. The caller supplies
 * classId and the class name-to-id map through the two setters before the fragment resumes;
 * onResume then runs getStudent, which fetches the class roster, parses it from JSON and installs
 * a fresh adapter. Deleting passes through a confirmation dialog into deleteStudent, which calls
 * the server and, on reply, removes the matching row from the adapter's list. Editing hands the
 * row's fields and the class map to CreateStudentActivity.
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

public class StudentClassFragment extends Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout replaceRl;
    /**
     * Null until the first non-empty roster arrives; each later non-empty reply replaces it with a
     * new instance.
     */
    private MyAdapter adapter;
    /**
     * Sent as a string in both requests; if it was never set, "" + null makes the value the text
     * "null".
     */
    private Integer classId;
    /**
     * Passed on unchanged to the edit screen inside a SerMap.
     */
    private HashMap<String, Integer> classNameAndIdList;

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public void setClassNameAndId(HashMap<String, Integer> classNameAndIdList) {
        this.classNameAndIdList = classNameAndIdList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_manage, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        replaceRl = view.findViewById(R.id.replaceRl);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The roster is fetched again on every resume, so changes made in CreateStudentActivity
        // show up when the user comes back.
        getStudent();
    }

    /**
     * The host activity must be an RxAppCompatActivity, since getActivity() is cast to it.
     */
    public void getStudent() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("classId", "" + classId);
        ClassStudentListApi getStudentApi = new ClassStudentListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {

                LogUtils.printHttpLog("查看班级学生", result);

                Gson gson = new Gson();
                List<StudentBean> studentBeanList = gson.fromJson(result, new TypeToken<List<StudentBean>>() {
                }.getType());

                // A null or empty roster shows the placeholder and hides the list, but leaves any
                // previous adapter attached.
                if (studentBeanList == null || studentBeanList.size() == 0) {
                    replaceRl.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    replaceRl.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Each successful load builds a new adapter around the parsed list instead of
                    // updating the old one; deleteStudent later edits this same list through
                    // getList().
                    adapter = new MyAdapter(getActivity(), studentBeanList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(adapter);
                }
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(getStudentApi);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private Context context;
        private List<StudentBean> list;

        public MyAdapter(Context context, List<StudentBean> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Returns the live list, not a copy, so removals made by the caller change what the
         * adapter shows.
         */
        public List<StudentBean> getList() {
            return list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_student_manage, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            holder.studentName.setText(list.get(position).getName());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is only sent after the user confirms; cancel just closes
                    // the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                            // The userId is turned into a string because deleteStudent matches
                            // rows by comparing strings.
                            deleteStudent(position, "" + list.get(position).getUserId());
                        }
                    });
                    builder.create().show();
                }
            });
            holder.revise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CreateStudentActivity.class);
                    // A "revise" extra goes along with the student's current values; numeric
                    // fields are prefixed with "" so every value is stored as a String extra.
                    intent.putExtra("revise", "revise");

                    intent.putExtra("myName", list.get(position).getName());
                    intent.putExtra("myAge", "" + list.get(position).getAge());
                    intent.putExtra("myPhone", list.get(position).getPhone());
                    intent.putExtra("myEmail", list.get(position).getEmail());
                    intent.putExtra("myId", "" + list.get(position).getUserId());
                    intent.putExtra("myRemark", list.get(position).getRemark());
                    intent.putExtra("areaCode", "" + list.get(position).getAreacode());
                    intent.putExtra("className", list.get(position).getClassName());
                    intent.putExtra("classID", "" + list.get(position).getClassId());
                    intent.putExtra("mySex", "" + list.get(position).getSex());
                    // The class map is wrapped in SerMap and put in a Bundle under
                    // "NAMEANDID_REVISE" so it travels as one Serializable extra.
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
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView delete, revise;
            private TextView studentName;

            public MyViewHolder(View itemView) {
                super(itemView);
                delete = itemView.findViewById(R.id.delete);
                revise = itemView.findViewById(R.id.revise);
                studentName = itemView.findViewById(R.id.people);
            }
        }
    }

    /**
     * Sends a modify request with type and userType set to "3", the student id and classId, and
     * the remaining profile fields blank.
     */
    public void deleteStudent(final int position, final String studentId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("studentId", studentId);
        map.put("type", "3");
        map.put("userType", "3");
        map.put("classId", "" + classId);
        map.put("name", "");
        map.put("age", "");
        map.put("userName", "");
        map.put("password", "");
        map.put("sex", "");
        ModifyClassStudentApi deleteApi = new ModifyClassStudentApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {

                LogUtils.printHttpLog("删除学生", result);

                // Rows are removed locally only after the server replies; no reload happens unless
                // the list empties. The row is found by its userId in the current list.
                int index = -1;
                // Example: with rows for users 7, 9 and 12 and studentId "9", the loop stops with
                // index 1.
                List<StudentBean> current = adapter.getList();
                for (int i = 0; i < current.size(); i++) {
                    if (studentId.equals("" + current.get(i).getUserId())) {
                        index = i;
                        break;
                    }
                }
                // If no row matches, for instance because it was already removed, the list is left
                // unchanged.
                if (index < 0) {
                    return;
                }
                adapter.getList().remove(index);
                adapter.notifyItemRemoved(index);
                // Continuing the example: after removal the size is 2, so rows from index 1 on
                // (one row, user 12) are rebound and pick up their new positions. Deleting the
                // last row makes index equal the size and skips this step.
                if (index != adapter.getList().size()) {
                    adapter.notifyItemRangeChanged(index, adapter.getItemCount() - index);
                }
                // Reloading an empty roster goes through getStudent's empty branch, which shows
                // the placeholder.
                if (adapter.getItemCount() == 0) {
                    getStudent();
                }
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(deleteApi);
    }
}
