/*
 * Shows one image from the "url" extra full screen in a zoomable PhotoView, with a loading dialog
 * while Glide fetches it. The close icon and the back key both finish the activity with a
 * slide-to-bottom animation.
 */
package com.pelnevo.farmer.activity.bookCity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.LoadingDailog;
import com.pelnevo.farmer.utils.ToastUtils;

public class PhotoViewActivity extends BaseActivity {

	private LoadingDailog dialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoviewer);

		ImageView closeIv = findViewById(R.id.iv_close);
		final PhotoView photoView = findViewById(R.id.photoView);

		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});

		// The attacher is kept so that update() can be called once the image is ready, which
		// brings its zoom matrix in line with the new drawable.
		final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);

		dialog = new LoadingDailog.Builder(this)
				.setMessage("加载中")
				.setCancelable(true)
				.setCancelOutside(true)
				.create();

		String url = getIntent().getStringExtra("url");

		// Both the memory cache and the disk cache are skipped, so every open downloads the image
		// again.
		RequestOptions options = new RequestOptions();
		options.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE);

		dialog.show();

		Glide.with(this).load(url)
				.apply(options)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						ToastUtils.show("加载失败");
						dialog.dismiss();
						// Returning false leaves the failure unhandled here, so Glide still passes
						// it on to the target.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// The drawable is set by hand so update() can follow at once; returning
						// false still lets Glide set it on the target as well.
						photoView.setImageDrawable(resource);
						attacher.update();
						dialog.dismiss();
						return false;
					}
				})
				.into(photoView);
	}

	@Override
	public void onBackPressed() {
		onClickBack();
	}

	private void onClickBack() {
		// The transition override comes after finish() so it applies to this exit: the screen
		// below stays put while this one slides to the bottom.
		finish();
		overridePendingTransition(R.anim.pelnevo_page_stay, R.anim.pelnevo_page_to_bottom);
	}
}
