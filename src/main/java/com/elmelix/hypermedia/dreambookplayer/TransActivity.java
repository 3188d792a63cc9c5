/*
 * Passes the text in the SearchManager.QUERY extra to any app handling the
 * "android.intent.action.TRANSLATE" action and then closes at once. If no app handles it, a long
 * toast says so.
 */
package com.elmelix.hypermedia.dreambookplayer;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * description：翻译选中的文字：交给手机上的翻译应用，没有则提示
 */
public class TransActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        // The query goes in EXTRA_TEXT; a null query is passed on as null.
        Intent intent = new Intent("android.intent.action.TRANSLATE");
        intent.putExtra(Intent.EXTRA_TEXT, query);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的翻译应用", Toast.LENGTH_LONG).show();
        }
        // Runs on both paths, so this activity never stays on screen.
        finish();
    }
}
