/*
 * Shows a paged list of books for the activity whose id arrives as the "seqId" intent extra,
 * loading ten at a time through ActivityBookApi and HttpManager. onCreate wires the refresh layout
 * so that pull-to-refresh reloads page 0 and load-more asks for pageNo + 1. bookWeb merges each
 * response into realList, which the adapter holds by reference, so notifyDataSetChanged is enough
 * to show the change. Each row opens DetailBookActivity for its book, and its cart icon calls
 * addCart, which posts the book id and price and shows a toast. pageNo moves forward only when a
 * page comes back with books, so a failed or empty load-more asks for the same page again next
 * time.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.api.bookCity.AddShoppingCarApi;
import com.pelnevo.farmer.api.user.ActivityBookApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardBookActivity extends BaseActivity {
	private MyAdapter adapter;
	/**
	 * Index of the last page that returned books; it starts at 0 because the first request is page
	 * 0.
	 */
	private int pageNo = 0;
	private SmartRefreshLayout refresh;
	private RecyclerView recycler;
	private RelativeLayout replaceRl;
	/**
	 * Changed in place and not replaced, because MyAdapter keeps this same list instance and would
	 * otherwise go on showing the old one.
	 */
	private List<BookBean> realList;
	private String seqId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_book);
		StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

		// Sent unchanged with every book request.
		seqId = getIntent().getStringExtra("seqId");
		// 获取其它控件
		ImageView backIv = findViewById(R.id.backIv);
		ImageView searchIv = findViewById(R.id.searchIv);
		TextView nameTv = findViewById(R.id.nameTv);
		searchIv.setVisibility(View.GONE);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nameTv.setText(R.string.activity);

		refresh = findViewById(R.id.refreshView);
		recycler = findViewById(R.id.recyclerView);
		replaceRl = findViewById(R.id.replaceRl);
		realList = new ArrayList<>();
		adapter = new MyAdapter(realList);
		recycler.setLayoutManager(new LinearLayoutManager(CardBookActivity.this));
		recycler.setAdapter(adapter);
		refresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				bookWeb(0);
			}
		});
		refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				// Example: after pages 0 and 1 have loaded, pageNo is 1, so the next load-more
				// asks for page 2.
				int page = pageNo + 1;
				bookWeb(page);
			}
		});
		bookWeb(0);
	}

	/**
	 * 获取书籍信息
	 */
	public void bookWeb(final int page) {
		// Every value is sent as a string: ten books per page, the page index, and a fixed sort
		// value.
		HashMap<String, Object> map = new HashMap<>();
		map.put("seqId", seqId);
		map.put("length", "10");
		map.put("page", page + "");
		map.put("sort", "0");
		final ActivityBookApi api = new ActivityBookApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String result) {
				LogUtils.printHttpLog("活动图书", result);
				// The response body is parsed as a JSON array of BookBean.
				List<BookBean> list = new Gson().fromJson(result, new TypeToken<List<BookBean>>() {}.getType());
				// A null or empty later page leaves the current list untouched; a refresh that
				// returns nothing empties it.
				if (list != null && list.size() > 0) {
					// Page 0 replaces the contents so that a refresh does not duplicate rows;
					// later pages append.
					if (page == 0) {
						realList.clear();
						realList.addAll(list);
					} else {
						realList.addAll(list);
					}
					// Set only after a page brings books, so the next load-more follows the last
					// page that actually arrived.
					pageNo = page;
					adapter.notifyDataSetChanged();
				} else if (page == 0) {
					realList.clear();
					pageNo = 0;
					adapter.notifyDataSetChanged();
				}
				// The placeholder shows whenever no book is held.
				if (realList.size() > 0) {
					replaceRl.setVisibility(View.GONE);
					recycler.setVisibility(View.VISIBLE);
				} else {
					replaceRl.setVisibility(View.VISIBLE);
					recycler.setVisibility(View.GONE);
				}
				// Both indicators are finished whichever gesture started the request, so neither
				// is left spinning.
				refresh.finishRefresh();
				refresh.finishLoadMore();
			}
			@Override
			public void onError(Throwable e) {
				// Passing false marks the refresh or load as failed; realList and pageNo keep
				// their previous values.
				refresh.finishRefresh(false);
				refresh.finishLoadMore(false);
			}
		}, this, map);
		HttpManager.getInstance().doHttpDeal(api);
	}

	/**
	 * 加入购物车
	 */
	public void addCart(String bookId, String price) {
		// Besides the book id and the price text, the request carries fixed id and type values.
		HashMap<String, Object> map = new HashMap<>();
		map.put("bookId", bookId);
		map.put("price", price);
		map.put("id", "");
		map.put("type", "1");
		final AddShoppingCarApi addCarApi = new AddShoppingCarApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String result) {
				LogUtils.printHttpLog("加入购物车", result);
				ToastUtils.show(R.string.add_to_cart);
			}
		}, this, map);
		HttpManager.getInstance().doHttpDeal(addCarApi);
	}

	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
		private List<BookBean> list;
		public MyAdapter(List<BookBean> list) {
			this.list = list;
		}

		@NonNull
		@Override
		public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			// Inflated against the parent for its layout params but not attached, since
			// RecyclerView attaches the row itself.
			return new MyViewHolder(LayoutInflater.from(CardBookActivity.this).inflate(R.layout.item_card_book,viewGroup,false));
		}

		@Override
		public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
			myViewHolder.bookAuthor.setText(list.get(i).getAuthor());
			myViewHolder.bookName.setText(list.get(i).getBookName());
			myViewHolder.bookIntroduce.setText(list.get(i).getContentValidity());
			myViewHolder.bookPrice.setText(list.get(i).getPrice()+"");
			// The score is turned into text and parsed as a float for the rating bar; text that is
			// not a valid float throws NumberFormatException.
			myViewHolder.bookStar.setRating(Float.parseFloat(list.get(i).getScore()+""));
			GlideUtils.loadBookPic(CardBookActivity.this, list.get(i).getIconUrl(), myViewHolder.bookIcon);
			myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(CardBookActivity.this, DetailBookActivity.class);
					// The book id is passed under the key "bookid".
					intent.putExtra("bookid", list.get(i).getBookId());
					startActivity(intent);
				}
			});
			myViewHolder.shopping.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addCart(list.get(i).getBookId(), String.valueOf(list.get(i).getPrice()));
				}
			});
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {
			private TextView bookName;
			private TextView bookAuthor;
			private TextView bookIntroduce;
			private RatingBar bookStar;
			private TextView bookPrice;
			private ImageView bookIcon;
			private ImageView shopping;
			public MyViewHolder(@NonNull View itemView) {
				super(itemView);
				bookName = itemView.findViewById(R.id.bookName);
				bookAuthor = itemView.findViewById(R.id.bookAuthor);
				bookIntroduce = itemView.findViewById(R.id.bookIntroduce);
				bookStar = itemView.findViewById(R.id.bookStar);
				bookPrice = itemView.findViewById(R.id.bookPrice);
				bookIcon = itemView.findViewById(R.id.imageView);
				shopping = itemView.findViewById(R.id.shopping);
			}
		}
	}
}
