/*
 * Lists the entries of a fixed local folder and starts DBPlayerUpdateTest for the tapped one,
 * passing its name and a server URL made by appending that name to the text in the URL field. The
 * field starts with the URL saved in private preferences, or a built-in default, and the OK button
 * saves the current text back. The list is rebuilt in onCreate and again on every onResume, so
 * entries added meanwhile show up on return.
 */
package com.elmelix.hypermedia.dbstreaming;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elmelix.hypermedia.dreambookplayer.PermissionUtils;
import com.elmelix.hypermedia.dreambookplayer.R;

import java.io.File;

public class UpdateListActivity extends Activity {

	private String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/update_test_local";
	private String[] mfileNames;
	private ListView listView;

	private final String URL_PREFERENCE = "url_preference";
	private final String SAVE_URL = "save_url";
	/**
	 * Used only while no URL has been saved under SAVE_URL.
	 */
	private final String DEFAULT_URL = "http://203.0.113.10:8086/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PermissionUtils.requestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		setContentView(R.layout.updatemain);

		
		listView = (ListView) findViewById(R.id.listView_update);

		updateList();

		SharedPreferences sp = UpdateListActivity.this.getSharedPreferences(URL_PREFERENCE, UpdateListActivity.MODE_PRIVATE);
		final String serverUrl = sp.getString(SAVE_URL, DEFAULT_URL);
		final EditText editText_URL = (EditText) findViewById(R.id.editText_URL);
		editText_URL.setText(serverUrl);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UpdateListActivity.this, DBPlayerUpdateTest.class);

				intent.putExtra(DBPlayerUpdateTest.SELECT_CONTENTS, mfileNames[position]);
				intent.putExtra(DBPlayerUpdateTest.CONTENT_SERVER_URL, editText_URL.getText().toString() + mfileNames[position]);

				startActivity(intent);

			}
		});

		Button button_url_ok = (Button) findViewById(R.id.button_url_ok);
		button_url_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences first_sp = UpdateListActivity.this.getSharedPreferences(URL_PREFERENCE, UpdateListActivity.MODE_PRIVATE);
				SharedPreferences.Editor editor = first_sp.edit();
				editor.putString(SAVE_URL, editText_URL.getText().toString());
				// Taps read the field's text directly, so saving only changes the value the field
				// starts with on a later launch.
				editor.commit();
				Toast.makeText(UpdateListActivity.this, "set save URL ", Toast.LENGTH_LONG).show();
			}
		});

	}

	private void updateList() {
		File parentDir = new File(root);
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}

		// listFiles returns null when the folder cannot be listed; that case becomes an empty
		// list.
		File[] file = parentDir.listFiles();
		if (file == null) {
			file = new File[0];
		}
		// The names are kept in a field so that the click handler can map a list position back to
		// a name.
		mfileNames = new String[file.length];
		for (int i = 0; i < file.length; i++) {
			mfileNames[i] = file[i].getName();
		}

		ArrayAdapter adapter = new ArrayAdapter(UpdateListActivity.this, android.R.layout.simple_list_item_1, mfileNames);

		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}
}
