/*
 * Final step of sending a recommendation, a reading authorization or an in-app message, chosen by
 * the "type" extra. onCreate joins the student and book ID lists from the intent into
 * comma-separated strings, then initView, initListener and initData set up the screen; initData
 * also loads the authorization window and computes replaceDay for the accredit case. Text typed
 * into the EditText is mirrored into content with a length counter. The finish button validates
 * content and, for accredit, the chosen dates, then builds a parameter map and hands one of three
 * API objects to HttpManager. On a successful response the activity opens the matching list screen
 * and finishes.
 */
package com.pelnevo.farmer.activity.user;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.SendGrantMessageApi;
import com.pelnevo.farmer.api.user.SendInnerMessageApi;
import com.pelnevo.farmer.api.user.SendRecommendMessageApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

//完成        选项日期监听，时间范围判断，软键盘EditText输入监听
/*是从我的推荐中，选择的推荐书目，点击完成界面*/
public class RecommendCompleteActivity extends BaseActivity {
    /**
     * Both lists come from intent extras and are only used through their joined forms studentIDs
     * and bookIDs.
     */
    private ArrayList<String> studentId,bookId;//学生ID，书的ID
    /**
     * Shared by both date pickers; each pick overwrites them, and the displayed text is what is
     * later read back.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Recognised values are "recommend", "accredit" and "message".
     */
    private String type;//完成的类型：推荐，授权，站内信
    private ImageView backIv;//返回
    private TextView finishTv;//完成/发送
    private EditText edittext;//输入话语
    private RelativeLayout cycleRl;//授权时间段
    private TextView startTv;//开始
    private TextView endTv;//结束
    private TextView nameTv,limitTv;//标题，字数限制
    /**
     * Null until the first text change, so an untouched box is rejected by the isEmpty check.
     */
    private String content;//发送输入的文字
    /**
     * An integer of the form yyyyMMdd, the later of today and the authorization start; it seeds
     * the start picker and is the lower bound of the allowed range.
     */
    private Integer replaceDay;//授权开始日期定位
    private String studentIDs;//合并后学生ID
    private String bookIDs;//bookid
    /**
     * yyyyMMdd strings taken from the "start" and "end" extras with dashes removed.
     */
    private String startTimeList;//start time
    private String endTimeList;//end time
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_complete);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.homeyes));

        type = getIntent().getStringExtra("type");//发送的类型
        studentId = getIntent().getStringArrayListExtra("studentId");//学生ID list集合
        bookId = getIntent().getStringArrayListExtra("bookId");

        //list变成用逗号分开的String字符
        if (studentId != null) {
            // Joins with a trailing comma and strips it, so ["3","7","9"] becomes "3,7,9"; an
            // empty list gives "".
            StringBuilder sb = new StringBuilder();
            for (String s : studentId) {
                sb.append(s).append(",");
            }
            String names = sb.toString();
            if (names.endsWith(",")) {
                names = names.substring(0, names.length() - 1);
            }
            studentIDs = names;
        }
        //list变成用逗号分开的String字符
        if (bookId != null) {
            StringBuilder sb = new StringBuilder();
            for (String s : bookId) {
                sb.append(s).append(",");
            }
            String names = sb.toString();
            if (names.endsWith(",")) {
                names = names.substring(0, names.length() - 1);
            }
            bookIDs = names;
        }
        // Views must exist before listeners and labels are attached; replaceDay and endTimeList
        // are only read when a picker opens, after initData has set them.
        initView();
        initListener();
        initData();
    }
    private void initView(){
        finishTv = (TextView) findViewById(R.id.finishTv);
        edittext = (EditText) findViewById(R.id.edittext);
        cycleRl = (RelativeLayout) findViewById(R.id.cycleRl);
        startTv = (TextView) findViewById(R.id.et1);
        endTv = (TextView) findViewById(R.id.et2);
        backIv = (ImageView) findViewById(R.id.backIv);
        nameTv = (TextView) findViewById(R.id.nameTv);
        limitTv = (TextView) findViewById(R.id.limitTv);
    }

    private void initListener(){
        //授权开始时间选择
        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Date Picker Dialog
                Locale.setDefault(getResources().getConfiguration().locale);
                // The initial date is cut from replaceDay's digits: 0-3 year, 4-5 month minus one
                // because DatePicker months are zero-based, 6-7 day.
                DatePickerDialog dpd = new DatePickerDialog(RecommendCompleteActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                mYear = year;
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;
                                // Month is shifted back to 1-based and nothing is zero-padded, so
                                // month index 2 and day 5 end in "-3-5"; compare_date's parser
                                // accepts this.
                                StringBuffer sb = new StringBuffer().append(mYear).append("-").append(mMonth + 1)
                                        .append("-").append(mDay);
                                startTv.setText(sb);
                            }
                        }, Integer.parseInt(replaceDay.toString().substring(0,4)), Integer.parseInt(replaceDay.toString().substring(4,6))-1,Integer.parseInt(replaceDay.toString().substring(6,8)));//setButton-1是确定，setButton-2是取消
                // The dialog itself is the button listener; DatePickerDialog reports the picked
                // date to the OnDateSetListener when the positive button is pressed.
                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "确定", dpd);  //点击确定的时候传值过去
                dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", dpd);  //点击取消的时候返回界面
                dpd.show();
            }
        });
        //里面的相同
        endTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Date Picker Dialog
                Locale.setDefault(getResources().getConfiguration().locale);
                // Same as the start picker, but the dialog opens on the authorization end date
                // from endTimeList.
                DatePickerDialog dpd = new DatePickerDialog(RecommendCompleteActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                mYear = year;
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;
                                StringBuffer sb = new StringBuffer().append(mYear).append("-").append(mMonth + 1)
                                        .append("-").append(mDay);

                                endTv.setText(sb);
                            }
                        }, Integer.parseInt(endTimeList.substring(0,4)), Integer.parseInt(endTimeList.substring(4,6))-1,Integer.parseInt(endTimeList.substring(6,8)));
                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "确定", dpd);  //点击确定的时候传值过去
                dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", dpd);  //点击取消的时候返回界面
                dpd.show();
            }
        });
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //赋值给定义的string字符串
                content = edittext.getText().toString();
                limitTv.setText(content.length()+"/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击完成
                if(TextUtils.isEmpty(content)){
                    ToastUtils.show("请输入内容");
                    return;
                }
                if(content.length()>100){
                    ToastUtils.show("内容字符长度为100");
                    return;
                }
                if (type.equals("recommend")) {//推荐
                    recommend(content);
                }else if(type.equals("accredit")){//授权
                    //授权时间范围
                    if(compare_date(replaceDay.toString().substring(0,4)+"-"+replaceDay.toString().substring(4,6)+"-"+replaceDay.toString().substring(6,8),startTv.getText().toString()) && compare_date(endTv.getText().toString(),endTimeList.substring(0,4)+"-"+endTimeList.substring(4,6)+"-"+endTimeList.substring(6,8))){
                        accredit(content);
                    }else{
                        // The message shows the allowed window as yyyy-MM-dd---yyyy-MM-dd.
                        ToastUtils.show("授权范围为"+replaceDay.toString().substring(0,4)+"-"+replaceDay.toString().substring(4,6)+"-"+replaceDay.toString().substring(6,8)+"---"+endTimeList.substring(0,4)+"-"+endTimeList.substring(4,6)+"-"+endTimeList.substring(6,8));
                    }
                }else if(type.equals("message")){//站内信
                    sendMessage(content);
                }
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //授权结束日期时间设定
    private void initData(){
        // Today as yyyyMMdd; because the fields have fixed width, comparing these integers matches
        // comparing the dates.
        String time=getCurrentTime();//当前时间
        int timereplace= Integer.parseInt(time);

        if(type!=null && type.equals("accredit")){
            cycleRl.setVisibility(View.VISIBLE);
            // The extras are expected to start with a yyyy-MM-dd date; removing dashes and keeping
            // 8 characters drops any time part.
            startTimeList = getIntent().getStringExtra("start").replace("-","").substring(0,8);//授权开始日期
            endTimeList = getIntent().getStringExtra("end").replace("-","").substring(0,8);//授权结束日期

            // Authorization cannot start before today, so replaceDay takes whichever of today and
            // the start is later.
            if(timereplace>Integer.parseInt(startTimeList)){//今天日期的整数大于开始日期的整数
                replaceDay =timereplace;
            }else{
                replaceDay = Integer.parseInt(startTimeList);
            }
            nameTv.setText("授权阅读");
            finishTv.setText("授权");
            edittext.setHint("请输入授权描述");
        }else if(type!=null && type.equals("message")){
            nameTv.setText("站内信");
            finishTv.setText("发送");
            edittext.setHint("请输入信息内容");
        }else if(type!=null && type.equals("recommend")){
            nameTv.setText("推荐阅读");
            finishTv.setText("推荐");
            edittext.setHint("请输入推荐描述");
        }
    }
    //发送信息
    public void sendMessage(String edittext){
        // The sender's name is taken from the current user held by UserUtils.
        final HashMap<String,Object> map=new HashMap<>();
        map.put("studentId",studentIDs);
        map.put("message",edittext);
        map.put("name", UserUtils.getInstance().getUser().getName());
        SendInnerMessageApi api = new SendInnerMessageApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("发送站内信",s);
                // After the response is logged the message screen opens and this screen closes.
                Intent intent = new Intent(RecommendCompleteActivity.this, MessageActivity.class);
                startActivity(intent);
                finish();
            }
        },RecommendCompleteActivity.this,map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    //推荐书目
    public void recommend(String edittext){

        final HashMap<String,Object> map=new HashMap<>();
        map.put("shareTitle",edittext);
        map.put("studentId",studentIDs);
        map.put("bookId",bookIDs);
        // The recommend request always sends type "1".
        map.put("type","1");
        SendRecommendMessageApi api = new SendRecommendMessageApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("发送推荐内容",s);
                // Success returns to the recommend list and closes this screen.
                Intent intent = new Intent(RecommendCompleteActivity.this, RecommendActivity.class);
                startActivity(intent);
                finish();
            }
        },RecommendCompleteActivity.this,map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    //授权
    public void accredit(String edittext){
        // A start after the end shows R.string.arricet and sends nothing.
        if(!compare_date(startTv.getText().toString(),endTv.getText().toString())){
            ToastUtils.show(R.string.arricet);
            return;
        }
        HashMap map=new HashMap();
        map.put("content",edittext);
        map.put("studentId",studentIDs);
        map.put("bookId",bookIDs);

        // The start is sent as the beginning of its day and the end as its last second, joined to
        // the date with a ".".
        map.put("startTime",startTv.getText().toString()+".00:00:00");
        map.put("endTime",endTv.getText().toString()+".23:59:59");

        SendGrantMessageApi api = new SendGrantMessageApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("发送授权内容",s);
                Intent intent = new Intent(RecommendCompleteActivity.this, RecommendActivity.class);
                startActivity(intent);
                finish();
            }
        },RecommendCompleteActivity.this,map);
        HttpManager.getInstance().doHttpDeal(api);

    }
    /*日期大小验证*/
    public Boolean compare_date(String start, String end) {

        // Parses both strings as yyyy-MM-dd; equal dates give true and an unparsable string is
        // caught and gives false.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(start);
            Date dt2 = df.parse(end);
            if (dt1.getTime() > dt2.getTime()) {
                //结束日期不能小于开始日期
                return false;
            } else if (dt1.getTime() <= dt2.getTime()) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();

        }
        return false;
    }

    public String getCurrentTime(){

        String times;
        // Formats the device clock as yyyyMMdd in the default time zone, the shape initData parses
        // as an integer.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        times = formatter.format(curDate);
        return times;
    }
}
