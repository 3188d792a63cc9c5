/*
 * Shows the user's classes and a list of recommended books, with entry rows that lead to the
 * class, student and teacher management screens. onCreate finds the views, applies visibility by
 * user type and sets the listeners, then requests the recommendations once. onResume calls
 * seeClass, so the class list reloads each time the screen comes back to the foreground. seeClass
 * also refills classList, the name-to-id map that the student row passes to StudentManageActivity.
 * Both requests send the current user's type and rebuild their adapter from the parsed JSON reply,
 * and each falls back to a placeholder view when its list is null or empty.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.adapter.user.MyClassAdapter;
import com.pelnevo.farmer.api.user.ClassListApi;
import com.pelnevo.farmer.api.user.InnerClassRecommendApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.ClassBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.SerMap;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;

import java.util.HashMap;
import java.util.List;

public class MyClassActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout teacherRl;
    private RelativeLayout classRl;
    private RelativeLayout studentRl;
    private RelativeLayout recommendRl;
    private RecyclerView recycler;
    private RecyclerView recyclerRecomend;
    private ImageView backIv;
    private ImageView iv;
    private ImageView messageIv;
    private TextView pageName;
    private View view_1, view_2, view_3;
    private RelativeLayout replaceRl;
    private RelativeLayout recommendReplaceRl;

    /**
     * Maps each class name to its class id from the latest seeClass reply. It is created in
     * initData, which runs in onCreate before the first onResume, so seeClass always finds it
     * non-null.
     */
    private HashMap<String, Integer> classList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.homeyes));
        // initView must run before initData, because initData reads the fields that initView
        // assigns.
        initView();
        initData();
        // Recommendations are requested only here, once per creation, while the class list reloads
        // in every onResume.
        recommendWeb();
    }

    private void initView() {
        pageName = findViewById(R.id.nameTv);
        backIv = findViewById(R.id.backIv);
        iv = findViewById(R.id.searchIv);
        messageIv = findViewById(R.id.messageIv);
        teacherRl = findViewById(R.id.teacherRl);
        classRl = findViewById(R.id.classRl);
        studentRl = findViewById(R.id.studentRl);
        recommendRl = findViewById(R.id.rl_recommend);
        view_1 = findViewById(R.id.view_1);
        view_2 = findViewById(R.id.view_2);
        view_3 = findViewById(R.id.view_3);
        recycler = findViewById(R.id.recyclerView);
        recyclerRecomend = findViewById(R.id.recyclerRecommend);
        replaceRl = findViewById(R.id.replaceRl);
        recommendReplaceRl = findViewById(R.id.recommendReplaceRl);
    }

    private void initData() {
        pageName.setText("我的班级");
        iv.setVisibility(View.GONE);
        messageIv.setVisibility(View.VISIBLE);
        // For any user type other than 3, the class, student and teacher rows are removed from the
        // layout and view_1 to view_3 are shown instead.
        if (UserUtils.getInstance().getUser().getUserType() != 3) {
            classRl.setVisibility(View.GONE);
            studentRl.setVisibility(View.GONE);
            teacherRl.setVisibility(View.GONE);
            view_1.setVisibility(View.VISIBLE);
            view_2.setVisibility(View.VISIBLE);
            view_3.setVisibility(View.VISIBLE);
        }
        teacherRl.setOnClickListener(this);
        classRl.setOnClickListener(this);
        studentRl.setOnClickListener(this);
        recommendRl.setOnClickListener(this);
        messageIv.setOnClickListener(this);
        backIv.setOnClickListener(this);

        // Created after the listeners are set; a tap cannot be handled before onCreate returns, so
        // the student row never reads a null map.
        classList = new HashMap<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here keeps both the list and classList in step with the server whenever this
        // screen comes back into view.
        seeClass();
    }

    @Override
    public void onClick(View v) {
        // Every registered view maps to one case. Each case starts a different screen except back,
        // which closes this one.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.messageIv:
                startActivity(new Intent(MyClassActivity.this, MessageActivity.class));
                break;
            case R.id.rl_recommend:
                startActivity(new Intent(MyClassActivity.this, RecommendActivity.class));
                break;
            case R.id.classRl:
                startActivity(new Intent(MyClassActivity.this, ClassManageActivity.class));
                break;
            case R.id.studentRl:
                // classList is wrapped in a SerMap so that the Bundle can carry it as a
                // Serializable under the key CLASS. If the first seeClass reply has not arrived
                // yet, the map passed on is still empty.
                Intent intent = new Intent(MyClassActivity.this, StudentManageActivity.class);
                SerMap map = new SerMap();
                map.setMap(classList);

                Bundle bundle = new Bundle();
                bundle.putSerializable("CLASS", map);

                intent.putExtras(bundle);

                startActivity(intent);

                break;
            case R.id.teacherRl:
                startActivity(new Intent(MyClassActivity.this, TeacherManageActivity.class));

                break;
            default:
                break;
        }
    }


    public void seeClass() {
        HashMap<String, Object> map = new HashMap<>();
        // The int user type is sent as a string by appending an empty string to it.
        map.put("userType", UserUtils.getInstance().getUser().getUserType() + "");
        ClassListApi api = new ClassListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("查看班级", s);
                List<ClassBean> list = new Gson().fromJson(s, new TypeToken<List<ClassBean>>() {
                }.getType());
                // Cleared before refilling so that classes from an earlier load do not linger,
                // also when the new list is empty.
                classList.clear();

                // A null or empty reply shows the placeholder and leaves classList empty, because
                // it was cleared just above.
                if (list == null || list.size() == 0) {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                } else {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    // Class names are the map keys, so when two classes share a name, only the
                    // later one's id is kept.
                    for (int i = 0; i < list.size(); i++) {
                        classList.put(list.get(i).getClassName(), list.get(i).getClassId());
                    }

                    // A new adapter replaces the previous one on every reload.
                    MyClassAdapter adapter = new MyClassAdapter(MyClassActivity.this, list);
                    recycler.setAdapter(adapter);
                }
            }

        }, MyClassActivity.this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }


    public void recommendWeb() {
        HashMap<String, Object> map = new HashMap<>();

        // The same user type goes out here under the key type, where seeClass uses userType.
        map.put("type", UserUtils.getInstance().getUser().getUserType() + "");
        InnerClassRecommendApi api = new InnerClassRecommendApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("班级内展示推荐书籍", s);
                List<BookBean> list = new Gson().fromJson(s, new TypeToken<List<BookBean>>() {
                }.getType());

                if (list == null || list.size() == 0) {
                    recommendReplaceRl.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the recommendation list's space in the
                    // layout while the placeholder shows.
                    recyclerRecomend.setVisibility(View.INVISIBLE);
                } else {
                    recommendReplaceRl.setVisibility(View.GONE);
                    recyclerRecomend.setVisibility(View.VISIBLE);
                }


                // The adapter is attached even for a null or empty result. getItemCount then
                // reports zero rows, which clears any earlier items.
                MyAdapter myAdapter = new MyAdapter(list);

                recyclerRecomend.setAdapter(myAdapter);

            }

        }, MyClassActivity.this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private final List<BookBean> list;

        public MyAdapter(List<BookBean> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(MyClassActivity.this).inflate(R.layout.item_heavy_book, viewGroup, false);
            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            holder.heavyBookName.setText(list.get(position).getBookName());
            // Double.valueOf converts the price before TwoPoint.double2Point formats it.
            holder.heavyBookPrice.setText(TwoPoint.double2Point(Double.valueOf(list.get(position).getPrice())));

            // GlideUtils loads the cover from the book's icon URL into the row's image view.
            GlideUtils.loadBookPic(MyClassActivity.this,list.get(position).getIconUrl(),holder.heavyBookIcon);

            // Only the cover image is clickable. It opens DetailBookActivity with the book id,
            // converted to a string, as the bookid extra.
            holder.heavyBookIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MyClassActivity.this,DetailBookActivity.class);
                    intent.putExtra("bookid", "" + list.get(position).getBookId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows, which is what lets recommendWeb attach an adapter
            // without checking the parse result.
            return list == null ? 0 : list.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView heavyBookIcon;
            TextView heavyBookName;
            TextView heavyBookPrice;

            /**
             * The view ids in the item layout are bound to the icon, name and price fields that
             * onBindViewHolder fills.
             */
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                heavyBookIcon = itemView.findViewById(R.id.homeBook);
                heavyBookName = itemView.findViewById(R.id.bookName);
                heavyBookPrice = itemView.findViewById(R.id.bookPrice);
            }
        }
    }
}
