/*
 * Edits the cached user's profile: avatar, nickname, address, sex, birthday, country and
 * interests. onCreate binds the views, wires the click targets and fills them from the user held
 * by UserUtils. The avatar is chosen from a bottom popup that leads to the camera or the gallery,
 * and the country from CheckCountryActivity. Both choices come back in onActivityResult, which
 * stores them in localPic or in mCityName and mCityCode. Save validates the fields and, when a new
 * avatar was picked, uploads it first and chains into saveInformation from the upload callback.
 * saveInformation sends the profile, writes it back to the cached user, posts UserRefreshEvent and
 * closes the screen.
 */
package com.pelnevo.farmer.activity.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.safe.CheckCountryActivity;
import com.pelnevo.farmer.api.UploadPicApi;
import com.pelnevo.farmer.api.user.UpdateUserInfoApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.PermissionUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;


public class MyInformationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private ImageView iconIv;
    private TextView name,mUserNameTv;
    private RelativeLayout mUserNameRl;
    private EditText address;
    private TextView birthdayTv;
    private Spinner sex;
    private TextView country;
    private EditText hobby;
    private Button save;

    private PopupWindow popupWindow;
    private RelativeLayout birthdayRl , countyrRl;
    /**
     * Compressed path of the avatar picked in this session. When it is non-null, save uploads it
     * before sending the profile.
     */
    private String localPic;
    /**
     * Value returned by the avatar upload, sent as iconUrl and copied into the cached user. While
     * it is null, the cached iconUrl is sent unchanged.
     */
    private String returnPic;
    /**
     * Sex as sent to the server, 0 or 1, set by the spinner listener. It stays at its last value
     * when the selected label matches neither pair of words.
     */
    private int sexWeb = 0 ;

    /**
     * Set only from the country picker's result. A null value makes saveInformation fall back to
     * the cached user's country name and code.
     */
    private String mCityName;
    private String mCityCode;

    /**
     * Seeded with today's date in initView and replaced by each picked date, so the date picker
     * reopens on the last choice.
     */
    private int mYear, mMonth, mDay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        StatusBarUtil.setStatusBarColor(this , getResources().getColor(R.color.homeyes));
        initView();
        initData();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        iconIv = (ImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.nick);
        mUserNameTv = (TextView) findViewById(R.id.username);
        mUserNameRl = (RelativeLayout) findViewById(R.id.rl_username);
        address = (EditText) findViewById(R.id.address);
        birthdayRl = (RelativeLayout)findViewById(R.id.birthdayRl);
        birthdayTv = (TextView) findViewById(R.id.birthday);
        sex = (Spinner) findViewById(R.id.sex);
        countyrRl = (RelativeLayout)findViewById(R.id.countyrRl);
        country = (TextView) findViewById(R.id.country);
        hobby = (EditText) findViewById(R.id.hobby);
        save = (Button) findViewById(R.id.save);
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void initData() {
        backIv.setOnClickListener(this);
        iconIv.setOnClickListener(this);
        countyrRl.setOnClickListener(this);
        birthdayRl.setOnClickListener(this);
        save.setOnClickListener(this);

        sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the label at the chosen position with both the Chinese and the English
                // word for each sex, so the value sent follows the label text rather than its
                // index.
                String[] texts = getResources().getStringArray(R.array.sex);
                if (texts[position].equals("男") || texts[position].equals("Man") ){
                    sexWeb = 0 ;
                }else if (texts[position].equals("女") || texts[position].equals("Woman")){
                    sexWeb = 1 ;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs after every listener above is attached, so the form is filled only once the
        // handlers are in place.
        initLayout(UserUtils.getInstance().getUser());
    }

    /**
     * Does nothing when no user is cached. An empty user name hides its row, and an empty nickname
     * shows the anonymous label. A sex other than 0 or 1 leaves the spinner where it is.
     */
    public void initLayout(UserBean userBean){
        if(userBean != null){
            GlideUtils.loadHeadPic(this , userBean.getIconUrl() , iconIv);
            if (TextUtils.isEmpty(userBean.getUserName())){
                mUserNameRl.setVisibility(View.GONE);
            }else {
                mUserNameRl.setVisibility(View.VISIBLE);
                mUserNameTv.setText(userBean.getUserName());
            }
            if (TextUtils.isEmpty(userBean.getName())){
                name.setText(R.string.anonymous);
            }else {
                name.setText(userBean.getName());
            }
            address.setText(userBean.getAddress());
            if (userBean.getSex() == 0){
                sex.setSelection(0);
            }else if (userBean.getSex() == 1){
                sex.setSelection(1);
            }
            if (TextUtils.isEmpty(userBean.getCountryName())){
                // An empty country name shows Constant.GPS_CITY. The country name sent to the
                // server, not this label, is what gets written back to the cache after saving.
                country.setText(Constant.GPS_CITY);
            }else {
                country.setText(userBean.getCountryName());
            }
            hobby.setText(userBean.getInterest());
            birthdayTv.setText(userBean.getBirthday());
        }
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break ;
            case R.id.icon:
                showDialog();
                break ;
            case R.id.countyrRl:
                Intent intent = new Intent(MyInformationActivity.this, CheckCountryActivity.class);
                intent.putExtra("where", "CITY");
                // Request code 0 routes the picked city back through onActivityResult.
                startActivityForResult(intent, 0);
                break ;
            case R.id.birthdayRl:
                // mMonth is 0-based, which is the form DatePickerDialog expects.
                new DatePickerDialog(this,mdateListener, mYear, mMonth, mDay).show();
                break ;
            case R.id.save:
                // The checks run in order, and the first failure shows a toast and stops the save.
                // Length counts Java chars, so a 13-character nickname is rejected.
                if (name.getText().toString().length() > 12){
                    ToastUtils.show("昵称不能超过12个字符") ;
                    break ;
                }
                if (!Utils.isText(name.getText().toString())){
                    ToastUtils.show("昵称不能输入特殊符号") ;
                    break ;
                }

                if (address.getText().toString().length() > 50){
                    ToastUtils.show("居住地址不能超过50个字符") ;
                    break ;
                }

                if (hobby.getText().length() > 100){
                    ToastUtils.show("兴趣爱好不能超过100个字符") ;
                    break ;
                }

                // A newly picked avatar must be uploaded first. In that case saveInformation is
                // called from the upload's onNext instead of here.
                if (localPic != null){
                    uploadFile(localPic);
                }else {
                    saveInformation();
                }
                break ;
            // These three ids belong to the popup built in showDialog, which reuses this listener.
            // Each of them dismisses the popup, and dismissing restores the window alpha.
            case R.id.albumTv:
                gallery();
                popupWindow.dismiss();
                break ;
            case R.id.photographTv:
                camera();
                popupWindow.dismiss();
                break ;
            case R.id.cancelTv:
                popupWindow.dismiss();
                break ;
        }
    }

    /**
     * Dims the activity window to half opacity while the bottom popup is shown. The dismiss
     * listener sets the alpha back to 1 however the popup closes.
     */
    private void showDialog(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_icon,null);
        LinearLayout albumTv = view.findViewById(R.id.albumTv);
        albumTv.setOnClickListener(this);
        LinearLayout photographTv = view.findViewById(R.id.photographTv);
        photographTv.setOnClickListener(this);
        LinearLayout cancelTv = view.findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.dialogStyle);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Pads to two digits: 5 gives "05" and 11 gives "11".
     */
    private String formatZero(int p_time) {
        return p_time < 10 ? "0" + p_time : "" + p_time;
    }

    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mYear = year;
            // kept 0-based for the next DatePickerDialog
            mMonth = month;
            mDay = dayOfMonth;
            // The month is 0-based, so month 0 and day 7 produce the suffix "-01-07" after the
            // year.
            String mDate = mYear + "-" + formatZero(mMonth + 1) + "-" + formatZero(mDay);
            birthdayTv.setText(mDate);
        }
    };


    public void camera(){
        // Asks for the camera and storage permission groups before opening the camera. The photo
        // comes back in onActivityResult with request code 909.
        PermissionUtils.permission("android.permission-group.CAMERA" , "android.permission-group.STORAGE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                PictureSelector.create(MyInformationActivity.this)
                        .openCamera(
                                PictureMimeType.ofImage()
                        )
                        .imageFormat(".png")
                        .setOutputCameraPath("/职业教育平台")
                        .compress(true)
                        .minimumCompressSize(100)
                        .forResult(909);
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                // Only a permanent denial shows a toast; an ordinary denial returns silently.
                if (!permissionsDeniedForever.isEmpty()){
                    ToastUtils.show("拍照权限被禁止");
                }
            }
        }).request();
    }

    public void gallery(){
        // Picks a single image, with no camera tile. The result arrives with request code 188,
        // which onActivityResult handles together with 909.
        PictureSelector.create(MyInformationActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .isCamera(false)
                .glideOverride(160, 160)
                .compress(true)
                .minimumCompressSize(100)
                .forResult(188);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent is ignored for every request code, so localPic and the city fields keep
        // their earlier values.
        if (data == null){
            return;
        }
        if (requestCode == 188 || requestCode == 909){
            if (resultCode == RESULT_OK){
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only one image can be picked, so the first entry is the choice. Its compressed
                // path is kept because both pickers enable compress.
                localPic = selectList.get(0).getCompressPath();
                GlideUtils.loadHeadPic(this , localPic , iconIv);
            }
        }else if (requestCode == 0){
             // Both fields are overwritten even with null, and a null value sends saveInformation
             // back to the cached value. The label changes only when a name came back.
             mCityName = data.getStringExtra("city_name");
             mCityCode = data.getStringExtra("city_code");
            if (mCityName != null){
                country.setText(mCityName);
            }
        }
    }

    /**
     * Sends the image file under the key pic, with a progress hint that cannot be cancelled. On
     * success the returned string becomes returnPic and the save continues.
     */
    public void uploadFile(final String imgUrl){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("pic" ,new File(imgUrl));
        UploadPicApi uploadPicApi = new UploadPicApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("上传头像" , result);
                returnPic = result;
                saveInformation();
            }
        }, this , parameter);
        uploadPicApi.setShowProgress(true);
        uploadPicApi.setCancel(false);
        uploadPicApi.setProgressHint("上传中...");
        HttpManager.getInstance().doHttpDeal(uploadPicApi);
    }

    /**
     * Requires a cached user, because the fallbacks below read it without a null check.
     */
    public void saveInformation(){
         final HashMap<String, Object> parameter = new HashMap<>();
         if (returnPic != null){
             parameter.put("iconUrl", returnPic);
         }else {
             parameter.put("iconUrl", UserUtils.getInstance().getUser().getIconUrl());
         }

         parameter.put("name", name.getText().toString());
         parameter.put("address", address.getText().toString());
         // Sex is sent as the string "0" or "1". language, learnYears and school are always sent
         // empty.
         parameter.put("sex", ""+sexWeb);
         parameter.put("language", "");
        parameter.put("learnYears", "");
        parameter.put("school", "");
         parameter.put("interest", hobby.getText().toString());
         parameter.put("birthday", birthdayTv.getText().toString());

         // The name and the code each fall back to the cached value on their own when no picker
         // result set them.
         if (mCityName != null){
             parameter.put("countryName", mCityName);
         }else {
             parameter.put("countryName", UserUtils.getInstance().getUser().getCountryName());
         }
         if (mCityCode != null){
             parameter.put("country", mCityCode);
         }else {
             parameter.put("country", UserUtils.getInstance().getUser().getCountry());
         }

        UpdateUserInfoApi updateUserInfoApi = new UpdateUserInfoApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                // Runs only when the update succeeds. The cached user is changed in place, stored
                // again and announced through UserRefreshEvent before the screen closes.
                ToastUtils.show("保存成功");
                UserBean user = UserUtils.getInstance().getUser();
                if (returnPic != null){
                    user.setIconUrl(returnPic);
                }
                user.setName(name.getText().toString());
                user.setAddress(address.getText().toString());
                user.setSex(sexWeb);
                // The cache takes the country name and code that were sent to the server.
                user.setCountryName((String) parameter.get("countryName"));
                user.setCountry((String) parameter.get("country"));
                user.setInterest(hobby.getText().toString());
                user.setBirthday(birthdayTv.getText().toString());
                UserUtils.getInstance().setUser(user);
                EventBus.getDefault().post(new UserRefreshEvent(user));
                finish();
            }
        }, this , parameter);
        updateUserInfoApi.setShowProgress(true);
        updateUserInfoApi.setCancel(false);
        updateUserInfoApi.setProgressHint("保存中...");
        HttpManager.getInstance().doHttpDeal(updateUserInfoApi);
    }

}
