/*
 * Lets the user pick English or Chinese, and reflects the current locale in two radio buttons when
 * it opens. A language click calls switchLanguage to change the app's resource locale and save the
 * language code. It then restarts HomeActivity in a fresh task so screens are rebuilt with the new
 * text. The back icon just finishes.
 */
package com.pelnevo.farmer.activity.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.Locale;

/**
 * 语言设置类
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton english;
    private RadioButton chinese;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        ImageView backIv = findViewById(R.id.backIv);
        english = findViewById(R.id.englishBtn);
        chinese = findViewById(R.id.chineseBtn);

        backIv.setOnClickListener(this);
        english.setOnClickListener(this);
        chinese.setOnClickListener(this);

        // The checked button follows the locale currently applied.
        boolean isEnglish = Locale.ENGLISH.getLanguage().equals(getResources().getConfiguration().locale.getLanguage());
        english.setChecked(isEnglish);
        chinese.setChecked(!isEnglish);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(LanguageActivity.this, HomeActivity.class);
        // The intent is used only by the two language cases, and each must switch the locale
        // before startActivity so that HomeActivity is created under it.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.chineseBtn:
                switchLanguage(Locale.CHINESE);
                english.setChecked(false);
                chinese.setChecked(true);
                // CLEAR_TASK combined with NEW_TASK discards every activity in the current task,
                // this one included, so no screen inflated under the old locale stays on the back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.englishBtn:
                switchLanguage(Locale.ENGLISH);
                english.setChecked(true);
                chinese.setChecked(false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    /**
     * Changes the locale in this app's Resources configuration in place, and stores the choice,
     * which BaseActivity applies to each screen it creates.
     */
    private void switchLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Locale temp = configuration.locale;
        // The Configuration returned by getConfiguration is modified here and then handed back
        // through updateConfiguration, so later resource lookups in this process use the new
        // locale.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        // The stored value is the bare language code under the key sp_language: "en" for
        // Locale.ENGLISH or "zh" for Locale.CHINESE.
        SPUtils.putString(this, "sp_language", locale.getLanguage());
    }

}
