/*
 * Shows one student's reading progress. The name, avatar and overall percentage come from intent
 * extras; read time, the readThrough count, word count and the per-book list come from
 * ReadingProgressApi. onCreate reads the extras, initView binds the widgets, and initData fills
 * the header and calls classDetail. classDetail parses the first element of the response array
 * with Gson and either fills MyAdapter or shows a placeholder layout when the book list is empty.
 */
package com.pelnevo.farmer.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.ReadingProgressApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.TwoPoint;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 查看阅读进度
 */
public class StudentSituationActivity extends BaseActivity {

    private ImageView backIv, iv, icon;
    /**
     * Set from intent extras in onCreate; progress is a numeric string that initData parses.
     */
    private String studentId, studentName, progress, iconUrl;
    private TextView studentNameTv, progressTv, readThrough, totalHour, wordCount, pageName;
    private ProgressBar progressPb;
    private RecyclerView recycler;
    private RelativeLayout replaceRl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_situation);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        // Extras are read before initData, because initData and classDetail use these fields.
        studentId = getIntent().getStringExtra("studentId");
        studentName = getIntent().getStringExtra("studentName");
        progress = getIntent().getStringExtra("progress");
        iconUrl = getIntent().getStringExtra("icon");
        initView();
        initData();
    }

    private void initView() {
        pageName = (TextView) findViewById(R.id.nameTv);
        backIv = (ImageView) findViewById(R.id.backIv);
        iv = (ImageView) findViewById(R.id.searchIv);
        icon = (ImageView) findViewById(R.id.icon);
        studentNameTv = (TextView) findViewById(R.id.name);
        progressPb = (ProgressBar) findViewById(R.id.progress);
        progressTv = (TextView) findViewById(R.id.progressTv);
        readThrough = (TextView) findViewById(R.id.all);
        totalHour = (TextView) findViewById(R.id.day);
        wordCount = (TextView) findViewById(R.id.wordCount);
        recycler = (RecyclerView) findViewById(R.id.recyclerView);
        replaceRl = (RelativeLayout) findViewById(R.id.replaceRl);
    }

    private void initData() {
        pageName.setText(R.string.reading);
        iv.setVisibility(View.GONE);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GlideUtils.loadHeadPic(this, iconUrl, icon);

        studentNameTv.setText(studentName);
        // The label uses TwoPoint's formatting of the raw string, while the bar below gets a
        // truncated int.
        progressTv.setText(TwoPoint.string2Point(progress) + "%");

        // The cast truncates toward zero, so 42.78 gives a bar value of 42. A missing or
        // non-numeric progress extra throws here.
        int progressInt = (int) Double.parseDouble(progress);
        progressPb.setProgress(progressInt);

        classDetail();
    }

    /**
     * Binds each BookBean to a row showing its name, read percentage, progress bar and cover
     * image. It reads the list it is given and never modifies it.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private Context context;
        private List<BookBean> list;

        public MyAdapter(Context context, List<BookBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_student_situation, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.bookName_1.setText(list.get(position).getBookName());

            holder.progressTv_1.setText(TwoPoint.double2Point(list.get(position).getRead_progress()) + "%");
            // The bar takes the double progress truncated to an int; for example, 66.9 shows as
            // 66.
            holder.progress_1.setProgress((int) list.get(position).getRead_progress());

            GlideUtils.loadBookPic(context, list.get(position).getIconUrl(), holder.image);

        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the RecyclerView shows no rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        /**
         * Looks up each row's views once, so onBindViewHolder does not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView bookName_1, progressTv_1;
            ProgressBar progress_1;
            ImageView image;

            public MyViewHolder(View itemView) {
                super(itemView);
                bookName_1 = (TextView) itemView.findViewById(R.id.bookName_1);
                progressTv_1 = (TextView) itemView.findViewById(R.id.progressTv_1);
                progress_1 = (ProgressBar) itemView.findViewById(R.id.progress_1);
                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Requests reading progress for studentId. The summary and book list are filled in the success
     * callback, which runs after initData has returned.
     */
    public void classDetail() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("classId", "");
        map.put("studentId", studentId);
        ReadingProgressApi api = new ReadingProgressApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("查看阅读进度", result);
                Gson gson = new Gson();
                JsonArray jsonArray = gson.fromJson(result, JsonArray.class);
                // Only the first element of the response array is used; every value below is read
                // from it.
                JsonObject asJsonObject = jsonArray.get(0).getAsJsonObject();
                double readTime = 0;
                // Each of the three stats is read in its own try. A missing readHistory or field
                // leaves only that value at 0, and the others still parse.
                try {
                    readTime = asJsonObject.get("readHistory").getAsJsonObject().get("readTime").getAsDouble();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int readThroughInt = 0;
                try {
                    readThroughInt = asJsonObject.get("readHistory").getAsJsonObject().get("readThrough").getAsInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int wordCountInt = 0;
                try {
                    wordCountInt = asJsonObject.get("readHistory").getAsJsonObject().get("wordCount").getAsInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 阅读时长按半小时向下取整
                totalHour.setText(Math.floor(readTime / 0.5) * 0.5 + "");
                readThrough.setText(readThroughInt + "");
                wordCount.setText(wordCountInt + "");
                // TypeToken keeps the generic List<BookBean> type, so Gson builds BookBean items
                // rather than maps.
                Type type = new TypeToken<List<BookBean>>() {
                }.getType();
                JsonElement element = asJsonObject.get("historyBook");
                List<BookBean> list = new Gson().fromJson(element, type);

                // A missing historyBook makes Gson return null. That case is handled like an empty
                // list: the placeholder is shown and the list is hidden.
                if (list == null || list.size() == 0) {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                } else {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    MyAdapter adapter = new MyAdapter(StudentSituationActivity.this, list);
                    recycler.setLayoutManager(new LinearLayoutManager(StudentSituationActivity.this));
                    recycler.setAdapter(adapter);
                }
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

}
