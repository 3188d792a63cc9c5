/*
 * Lists classes and lets the user create, edit or delete them. onCreate fetches the teacher list
 * once into two parallel lists, which are forwarded to CreateClassActivity for both creating and
 * editing. onResume reloads the classes each time the screen is shown, so changes made in
 * CreateClassActivity appear on return. classManage builds a fresh adapter for each non-empty
 * result, and deleteClass removes a row locally only after the server answers, reloading when the
 * last row is gone. teacherName and teacherId stay null until the teacher request answers, so a
 * create or edit screen opened before that receives null lists.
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
import com.pelnevo.farmer.api.user.ClassListApi;
import com.pelnevo.farmer.api.user.ModifyClassApi;
import com.pelnevo.farmer.api.user.TeacherListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.ClassBean;
import com.pelnevo.farmer.bean.TeacherBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassManageActivity extends BaseActivity implements View.OnClickListener {

	private MyAdapter adapter;
	private RecyclerView recycler;
	private RelativeLayout replaceRl;
	/**
	 * Parallel to teacherId: the same index names and identifies the same teacher.
	 */
	private ArrayList<String> teacherName;
	private ArrayList<String> teacherId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_manage);
		StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

		TextView nameTv = findViewById(R.id.nameTv);
		ImageView createIv = findViewById(R.id.createIv);
		ImageView backIv = findViewById(R.id.backIv);
		recycler = findViewById(R.id.recyclerView);
		replaceRl = findViewById(R.id.replaceRl);

		nameTv.setText("班级管理");
		createIv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		// Teachers are loaded once per creation, while classes reload in onResume.
		teacherManage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first show and again on each return, for example after CreateClassActivity
		// closes.
		classManage();
	}

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.createIv:
				Intent intent = new Intent(this, CreateClassActivity.class);
				// The "entry" extra is "create" here and "revise" from a row's edit button.
				intent.putExtra("entry", "create");
				intent.putStringArrayListExtra("teacherNameList", teacherName);
				intent.putStringArrayListExtra("teacherIdList", teacherId);
				startActivity(intent);
				break;
			case R.id.backIv:
				finish();
				break;
		}
	}

	public void teacherManage() {
		final TeacherListApi api = new TeacherListApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String result) {
				LogUtils.printHttpLog("查看机构下教师列表",result);
				List<TeacherBean> list = new Gson().fromJson(result, new TypeToken<List<TeacherBean>>(){}.getType());
				// New lists are built for each response; add(i, ...) on a list that starts empty
				// just appends in order.
				teacherName = new ArrayList<>();
				teacherId = new ArrayList<>();
				// Checking for null in the loop condition leaves both lists empty when the
				// response parses to null.
				for(int i=0;list != null && i<list.size();i++){
					teacherName.add(i, list.get(i).getName());
					teacherId.add(i, list.get(i).getUserId()+"");
				}
			}
		}, this, null);
		HttpManager.getInstance().doHttpDeal(api);
	}

	public void classManage() {
		HashMap<String, Object> map = new HashMap<>();
		// A fixed user type is sent with the class request.
		map.put("userType", "3");
		final ClassListApi api = new ClassListApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String result) {
				LogUtils.printHttpLog("查看班级", result);
				List<ClassBean> list = new Gson().fromJson(result, new TypeToken<List<ClassBean>>(){}.getType());
				// With no classes only the placeholder shows; any adapter from an earlier load
				// stays attached to the hidden list.
				if(list == null || list.size() == 0){
					replaceRl.setVisibility(View.VISIBLE);
					recycler.setVisibility(View.GONE);
				}else{
					replaceRl.setVisibility(View.GONE);
					recycler.setVisibility(View.VISIBLE);
					// A new adapter and layout manager replace the old ones on every non-empty
					// load, so the list is rebuilt from scratch.
					adapter = new MyAdapter(ClassManageActivity.this, list);
					recycler.setLayoutManager(new LinearLayoutManager(ClassManageActivity.this));
					recycler.setAdapter(adapter);
				}
			}
		}, this, map);
		HttpManager.getInstance().doHttpDeal(api);
	}
	
	/**
	 * The class's current fields are sent with a fixed type; i is the row position captured at
	 * bind time and is used to drop that row once the server answers.
	 */
	public void deleteClass(final int i, String classId, String teacherId, String studentNum, String className, String contentValidity){
		HashMap<String, Object> map = new HashMap<>();
		map.put("type", "3");
		map.put("classId", classId);
		map.put("teacherId", teacherId);
		map.put("studentNum", studentNum);
		map.put("className", className);
		map.put("contentValidity", contentValidity);
		final ModifyClassApi api = new ModifyClassApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String result) {
				LogUtils.printHttpLog("删除班级",result);
				// getList returns the same list object that was handed to the adapter, so removing
				// from it changes what the adapter shows.
				adapter.getList().remove(i);
				adapter.notifyItemRemoved(i);
				// Rows after the removed one are rebound so that their captured positions move
				// down. Example: deleting position 1 of 4 leaves 3 rows and rebinds positions 1
				// and 2 (count 3 - 1 = 2). When the removed row was the last one, nothing follows
				// it and this step is skipped.
				if (i != adapter.getList().size()) {
					adapter.notifyItemRangeChanged(i, adapter.getItemCount() - i);
				}
				// Once the list is empty, a reload lets classManage show the placeholder if the
				// server also returns no classes.
				if (adapter.getItemCount() == 0) {
					classManage();
				}
			}
		}, this, map);
		HttpManager.getInstance().doHttpDeal(api);
	}

	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
		private List<ClassBean> list;
		private Context context;
		public MyAdapter(Context context, List<ClassBean> list) {
			this.context = context;
			this.list = list;
		}

		public List<ClassBean> getList(){
			return list;
		}

		@NonNull
		@Override
		public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_class_manage,viewGroup,false));
		}

		@Override
		public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
			myViewHolder.className.setText(list.get(i).getClassName());
			myViewHolder.studentNum.setText(list.get(i).getStudentNum()+"");
			myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder= new AlertDialog.Builder(ClassManageActivity.this);
					builder.setTitle(R.string.gentle_hint);
					// A class that has students gets a stronger warning that they will be left
					// without a class; otherwise a plain confirmation is shown.
					builder.setMessage(list.get(i).getStudentNum()>0?"该班级内存在学生信息, 如删除后学生将无归属班级，确定删除?":"是否确定删除?");
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Numeric fields are converted to text for the request map.
							deleteClass(i, list.get(i).getClassId()+"", list.get(i).getTeacherId()+"", list.get(i).getStudentNum()+"", list.get(i).getClassName(), list.get(i).getContentValidity());
						}
					});
					//显示出该对话框
					builder.create().show();
				}
			});
			myViewHolder.revise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row's current name, student count, description, ids and teacher name go
					// along with the teacher lists.
					Intent intent = new Intent(getApplication(), CreateClassActivity.class);
					intent.putExtra("entry", "revise");
					intent.putStringArrayListExtra("teacherNameList", teacherName);
					intent.putStringArrayListExtra("teacherIdList", teacherId);
					intent.putExtra("class", list.get(i).getClassName());
					intent.putExtra("num", list.get(i).getStudentNum()+"");
					intent.putExtra("miaoshu", list.get(i).getContentValidity());
					intent.putExtra("classId", list.get(i).getClassId()+"");
					intent.putExtra("teacherId", list.get(i).getTeacherId()+"");
					intent.putExtra("teacherName", list.get(i).getTeacherName()+"");
					startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {
			private ImageView delete;
			private ImageView revise;
			private TextView className;
			private TextView studentNum;
			public MyViewHolder(@NonNull View itemView) {
				super(itemView);
				delete = itemView.findViewById(R.id.delete);
				revise = itemView.findViewById(R.id.revise);
				className = itemView.findViewById(R.id.className);
				studentNum = itemView.findViewById(R.id.peopleNum);
			}
		}
	}
}
