/*
 * Fetches the user's coupon cards once, when the screen is created, and shows them in a
 * RecyclerView, or a placeholder layout when nothing comes back. onCreate wires the header views
 * and then calls getCard. The HTTP callback of getCard parses the JSON reply into CardBean objects
 * and builds a fresh MyAdapter from them. The adapter fills each row from one card and opens
 * CardBookActivity when that row is tapped. After each reply, recycler and replaceRl are toggled
 * so that only one of them is visible.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.pelnevo.farmer.api.user.MyCardListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.CardBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.TwoPoint;

import java.util.List;

public class MyCardActivity extends BaseActivity {

    private RecyclerView recycler;
    private RelativeLayout replaceRl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.homeyes));
        // The shared header carries a search icon that this screen hides, and its title is set to
        // the coupon page name.
        ImageView iv = findViewById(R.id.searchIv);
        TextView pageName = findViewById(R.id.nameTv);
        ImageView backIv = findViewById(R.id.backIv);

        recycler = findViewById(R.id.recyclerView);
        replaceRl = findViewById(R.id.replaceRl);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv.setVisibility(View.GONE);
        pageName.setText("我的卡券");

        // Called last so that recycler and replaceRl are already assigned when the reply handler
        // toggles them.
        getCard();
    }

    public void getCard() {
        // The listener receives the raw response body as a string, and null goes in the slot where
        // the class screen's requests pass a parameter map.
        MyCardListApi api = new MyCardListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("我的卡券", s);
                // Gson needs the anonymous TypeToken subclass to keep the generic List<CardBean>
                // type at runtime.
                List<CardBean> list = new Gson().fromJson(s, new TypeToken<List<CardBean>>() {
                }.getType());

                // A null result, for example from a JSON null body, and an empty array both show
                // the placeholder instead of the list.
                if (list == null || list.size() == 0) {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                } else {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    // A new adapter and layout manager are attached on every successful reply,
                    // replacing whatever the list showed before.
                    MyAdapter myAdapter = new MyAdapter(MyCardActivity.this, list);
                    recycler.setLayoutManager(new LinearLayoutManager(MyCardActivity.this));
                    recycler.setAdapter(myAdapter);
                }
            }

        }, this, null);
        HttpManager.getInstance().doHttpDeal(api);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<CardBean> list;
        private Context context;

        public MyAdapter(Context context, List<CardBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_receive_centre_phone, viewGroup, false);
            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Each row reads its card by position, and that same position is captured by the click
            // listener below.
            holder.price.setText(String.valueOf(list.get(position).getMinusMoney()));
            // substring(0, 10) keeps only the first ten characters, so a time string shorter than
            // ten characters throws StringIndexOutOfBoundsException.
            holder.startTime.setText(list.get(position).getStarttime().substring(0, 10));
            holder.endTime.setText(list.get(position).getEndtime().substring(0, 10));
            // The label puts the full-money threshold between the fixed prefix and suffix strings,
            // after Double.valueOf converts it and TwoPoint.double2Point formats it.
            holder.condition.setText("满" + TwoPoint.double2Point(Double.valueOf(list.get(position).getFullMoney())) + "可用");
            holder.cardType.setText(list.get(position).getMemo());
            // Both images and both status labels take the same fixed values for every card,
            // whatever its data.
            holder.left.setImageResource(R.mipmap.card_state_1);
            holder.right.setImageResource(R.mipmap.state_2);
            holder.rightType.setText("已领取");
            holder.operate.setText("立即使用");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyCardActivity.this, CardBookActivity.class);
                    // The seqId extra carries the card's full-minus type, converted to a string.
                    intent.putExtra("seqId", String.valueOf(list.get(position).getFullminusType()));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView left, right;

            private TextView price, condition, cardType, startTime, endTime, rightType, operate;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                left = itemView.findViewById(R.id.left);
                right = itemView.findViewById(R.id.right);
                price = itemView.findViewById(R.id.price);
                condition = itemView.findViewById(R.id.usable);

                cardType = itemView.findViewById(R.id.cardType);
                startTime = itemView.findViewById(R.id.startTime);
                endTime = itemView.findViewById(R.id.endTime);
                rightType = itemView.findViewById(R.id.rightType);

                operate = itemView.findViewById(R.id.operate);
            }
        }
    }
}
