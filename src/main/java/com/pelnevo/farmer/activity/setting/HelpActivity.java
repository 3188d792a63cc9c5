/*
 * Shows a fixed list of eight question-and-answer pairs in a vertical RecyclerView, choosing
 * English or Chinese text once in onCreate from the current locale. onCreate fills the four string
 * arrays, points titles and content at the chosen language, and only then attaches the inner
 * adapter. The adapter reads those two fields from the enclosing activity each time a row is
 * bound. The back icon simply finishes the screen.
 */
package com.pelnevo.farmer.activity.setting;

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
import com.pelnevo.farmer.utils.StatusBarUtil;

/**
 * 帮助中心
 */
public class HelpActivity extends BaseActivity {

    private RecyclerView recycler;
    private ImageView backIv;
    /**
     * Parallel arrays: entry i of titles is shown with entry i of content, so both must keep the
     * same length and order. titles and content hold whichever language is displayed, while
     * enTitle and enContent hold the English copies.
     */
    private String[] titles;
    private String[] content;
    private String[] enTitle;
    private String[] enContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        recycler = findViewById(R.id.recyclerView);
        backIv = findViewById(R.id.backIv);

        titles = new String[] {"1、如何找到自己喜欢的电子书？", "2、如何批量购买？", "3、电子书有哪些支付方式？", "4、电子书订单支付完成后，如何进行下载？", "5、如何进行退货或换货？", "6、软件升级或重复安装后本地的书会不会被删除？", "7、电子书支持打印吗？", "8、用户可以复制书中文字或者下载电子书到其他设备上自由阅读吗？"};
        enTitle = new String[] {"1.How to find the e-book you like?", "2. How to buy in bulk?", "3. What are the methods of payment for e-books?", "4. How to download the e-books that are paid?", "5. How to return or exchange?", "6. Will software update or repeated installation lead to deletion of local books?", "7. Can e-books be printed?", "8. Can users copy texts in the books or download e-books to other devices to read?"};
        content = new String[] {"你可以在书城里挑选自己喜欢的书籍，也可以通过搜索找到您喜欢的书籍。", "在您挑选书籍的时候，点击详情页中的“加入购物车”，挑选完成后统一到购物车结算即可。", "电子书是虚拟商品，仅支持在线支付的形式，不可以货到付款，支付方式包括：虚拟币支付、微信支付、支付宝支付、银行卡支付等。", "支付完成后，在订单中点击阅读进行图书下载。", "由于电子书为虚拟商品，不支持7天无理由退货。如果有任何疑问请联系客服解决。", "只要不卸载应用，本地数据不会删除。", "不支持。出版社出于保护作者的著作权，不允许打印。", "出版社为了保护作者的权利，只允许“复制”部分文字。电子书是加密的，“拷贝”到其他设备上，将无法正常阅读。"};
        enContent = new String[] {"You can choose it in the bookstore or search to find it.", "After you choose a book, click \"add to shopping cart\" on the detail page and pay for them together later.", "E-books are virtual goods which are only supported by online payment instead of cash on delivery. Payment methods include: virtual currency, Wechat, Alipay, and bank card.", "After payment, click \"read\" in the order to download.", "Policy of no-hassle return within 7 days cannot be applied to e-books because they are virtual goods.", "It will not unless the application is uninstalled.", "No. Printing is not allowed in order to protect the author's copyright.", "In order to protect the rights of authors, the press only allows people to \"copy\" part of the texts. E-books are encrypted, and cannot be read properly when copied onto other devices."};
        // Only a language code of exactly "en" switches to the English arrays; any other locale,
        // such as "fr", keeps the Chinese text assigned above.
        if ("en".equals(getResources().getConfiguration().locale.getLanguage())) {
            titles = enTitle;
            content = enContent;
        }

        // The adapter looks up titles and content when rows are bound, not when it is constructed,
        // so the language choice above must be final before the first layout pass.
        MyAdapter adapter = new MyAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent and attachToRoot set to false gives the row the parent's
            // layout params while leaving the actual attachment to the RecyclerView.
            View view = LayoutInflater.from(HelpActivity.this).inflate(R.layout.item_help, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder holder, int position) {
            // position runs from 0 to getItemCount() - 1, so content needs at least as many
            // entries as titles or this throws ArrayIndexOutOfBoundsException; with 8 of each,
            // position 7 is the last row.
            holder.titleTv.setText(titles[position]);
            holder.contentTv.setText(content[position]);
        }

        @Override
        public int getItemCount() {
            // The row count comes from titles alone; both language sets hold 8 entries, so the
            // list shows 8 rows either way.
            return titles.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleTv;
            private final TextView contentTv;

            public MyViewHolder(View itemView) {
                super(itemView);

                titleTv = itemView.findViewById(R.id.title);
                contentTv = itemView.findViewById(R.id.content);
            }
        }
    }
}
