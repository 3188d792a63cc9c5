/*
 * Screen for picking a country, or a city when the launching Intent's "where" extra equals "CITY",
 * from a list loaded over HTTP. onCreate reads the mode, then getCity or getCountry asks
 * HttpManager for the list. Their onNext callbacks parse the JSON into countryBeanList, build the
 * adapters, decorations and index bar, and finish through initDatas. A tapped row is sent back to
 * the caller as Intent extras, and the activity then closes.
 */
package com.pelnevo.farmer.activity.safe;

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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.CityListApi;
import com.pelnevo.farmer.api.CountryListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.CountryBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.RecyclerItemClickListener;
import com.pelnevo.farmer.utils.StatusBarUtil;

import indexlib.IndexBar.widget.IndexBar;
import indexlib.suspension.SuspensionDecoration;

import java.lang.reflect.Type;
import java.util.List;

import mcxtzhang.itemdecorationdemo.decoration.DividerItemDecoration;
import mcxtzhang.itemdecorationdemo.utils.HeaderRecyclerAndFooterWrapperAdapter;
import mcxtzhang.itemdecorationdemo.utils.ViewHolder;

public class CheckCountryActivity extends BaseActivity {
    private RecyclerView recycler;
    private RelativeLayout replaceRl;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;

    /**
     * Last parsed list, shared by the adapter, the sticky-header decoration, the index bar and the
     * row click handler; it stays null until the first successful response.
     */
    private List<CountryBean> countryBeanList;
    private SuspensionDecoration mDecoration;
    private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;
    private MyAdapter adapter;
    /**
     * Mode from the "where" extra: "CITY" loads cities and shows each name; any other value,
     * including null, loads countries and shows each zh_name.
     */
    private String where;
    private ImageView backIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_country);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        where = getIntent().getStringExtra("where");
        initView();
        initListener();
        if ("CITY".equals(where)) {
            TextView nameTv = (TextView) findViewById(R.id.nameTv);
            nameTv.setText("所在城市");
            getCity();
        } else {
            getCountry();
        }
    }

    private void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击事件
        replaceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("CITY".equals(where)) getCity(); else getCountry();
            }
        });

        // RecyclerView has no item click callback of its own, so touches are turned into clicks by
        // this touch listener.
        recycler.addOnItemTouchListener(new RecyclerItemClickListener(this, recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Copies every field of the tapped row under fixed keys, so one caller can read
                // either a country (id, zh_name, areacode) or a city (name, code). The result code
                // is 0.
                Intent intent = new Intent();
                intent.putExtra("country_id", countryBeanList.get(position).getId());
                intent.putExtra("country", countryBeanList.get(position).getZh_name());
                intent.putExtra("city_name", countryBeanList.get(position).getName());
                intent.putExtra("country_code", countryBeanList.get(position).getAreacode());
                intent.putExtra("city_code", countryBeanList.get(position).getCode());
                setResult(0, intent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        recycler = (RecyclerView) findViewById(R.id.recyclerView);
        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);
        replaceRl = (RelativeLayout) findViewById(R.id.replaceRl);
    }

    /**
     * Requests the city list; nothing is drawn until the response arrives in onNext on the
     * listener.
     */
    public void getCity() {
        CityListApi cityListApi = new CityListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<CountryBean>>() {}.getType();

                    // Gson needs the TypeToken because a plain List.class would lose the
                    // CountryBean element type and yield maps instead of beans.
                    countryBeanList = gson.fromJson(s, type);

                    recycler.setVisibility(View.VISIBLE);
                    // Swapped only after parsing succeeds; on a JsonSyntaxException the catch
                    // leaves these visibilities as they were, so the retry view stays the way to
                    // reload.
                    replaceRl.setVisibility(View.GONE);
                    //实例化Adapter
                    adapter = new MyAdapter();
                    //使用HeaderRecyclerAndFooterWrapperAdapter建立头部
                    mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(adapter) {
                        @Override
                        protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o) {
                            holder.setText(R.id.tvCity, (String) o);
                        }
                    };
                    recycler.setAdapter(mHeaderAdapter);
                    //实例化悬浮Decoration
                    mDecoration = new SuspensionDecoration(CheckCountryActivity.this, countryBeanList)
                            .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount());
                    //如果add两个，那么按照先后顺序，依次渲染。
                    recycler.addItemDecoration(mDecoration);
                    recycler.addItemDecoration(new DividerItemDecoration(CheckCountryActivity.this, 1));

                    //设置IndexBar
                    mIndexBar.setmPressedShowTextView(mTvSideBarHint).setNeedRealIndex(true).setmLayoutManager((LinearLayoutManager) recycler.getLayoutManager());

                    // Must come last: it pushes the list into mIndexBar, adapter, mHeaderAdapter
                    // and mDecoration, which are all assigned just above.
                    initDatas(countryBeanList);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }
        }, this, null);
        HttpManager.getInstance().doHttpDeal(cityListApi);
    }

    /**
     * Same flow as getCity, but the request is CountryListApi; MyAdapter then shows zh_name
     * because where is not "CITY".
     */
    public void getCountry() {
        CountryListApi countryList = new CountryListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<CountryBean>>() {}.getType();

                    countryBeanList = gson.fromJson(s, type);

                    recycler.setVisibility(View.VISIBLE);
                    replaceRl.setVisibility(View.GONE);
                    //实例化Adapter
                    adapter = new MyAdapter();
                    //使用HeaderRecyclerAndFooterWrapperAdapter建立头部
                    mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(adapter) {
                        @Override
                        protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o) {
                            holder.setText(R.id.tvCity, (String) o);
                        }
                    };
                    recycler.setAdapter(mHeaderAdapter);
                    //实例化悬浮Decoration
                    mDecoration = new SuspensionDecoration(CheckCountryActivity.this, countryBeanList)
                            .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount());
                    //如果add两个，那么按照先后顺序，依次渲染。
                    recycler.addItemDecoration(mDecoration);
                    recycler.addItemDecoration(new DividerItemDecoration(CheckCountryActivity.this, 1));

                    //设置IndexBar
                    mIndexBar.setmPressedShowTextView(mTvSideBarHint).setNeedRealIndex(true).setmLayoutManager((LinearLayoutManager) recycler.getLayoutManager());

                    initDatas(countryBeanList);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }
        }, this, null);
        HttpManager.getInstance().doHttpDeal(countryList);
    }

    /**
     * Sends one list to the index bar, the row adapter and the decoration so their positions
     * match. The wrapper is notified, not MyAdapter, because the RecyclerView watches the wrapper.
     */
    private void initDatas(List<CountryBean> mDatas) {
        mIndexBar.setmSourceDatas(mDatas)//设置数据
                .invalidate();
        adapter.setDatas(mDatas);
        mHeaderAdapter.notifyDataSetChanged();
        mDecoration.setmDatas(mDatas);
    }

    /**
     * Row adapter wrapped by mHeaderAdapter; it holds whatever list setDatas gave it, by
     * reference.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<CountryBean> list;

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, because the
            // RecyclerView adds the view itself.
            return new MyViewHolder(LayoutInflater.from(CheckCountryActivity.this).inflate(R.layout.item_country, parent, false));
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder holder, int position) {
            // Picks the field by mode: for the list [{name:"Paris", zh_name:"巴黎"}] a city screen
            // shows "Paris" and a country screen shows "巴黎".
            if ("CITY".equals(where)) {
                holder.country.setText(list.get(position).getName());
            } else {
                holder.country.setText(list.get(position).getZh_name());
            }
        }

        public MyAdapter setDatas(List<CountryBean> list) {
            this.list = list;
            return this;
        }

        @Override
        public int getItemCount() {
            // Reports zero rows before setDatas or when the JSON parsed to null, so binding never
            // reads a missing list.
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * Item text view cached at creation so each bind skips another findViewById.
             */
            TextView country;

            public MyViewHolder(View itemView) {
                super(itemView);
                country = (TextView) itemView.findViewById(R.id.country);
            }
        }

    }
}
