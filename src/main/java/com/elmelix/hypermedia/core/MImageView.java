/*
 * A view that stretches a bitmap over its whole bounds, or fills those bounds with opaque black
 * when no bitmap is set. setImageBitmap stores the bitmap along with a source rect and a clip
 * rect. onDraw scales the whole bitmap into a destination rect that is resized to the view on
 * every draw, and dispatchDraw clips the canvas to srcRect.
 */
package com.elmelix.hypermedia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

public class MImageView extends View {
	private Bitmap mBitmap = null;
	private Rect srcRect;
	private Rect rect;
	private Paint mPaint;
	private Rect dstRect;

	MImageView(Context c) {
		super(c);

		mPaint = new Paint();

		mPaint.setFilterBitmap(true);
		// Opaque black is used only for the fallback fill, and filtering smooths the scaled
		// bitmap.
		mPaint.setARGB(255, 0, 0, 0);

		dstRect = new Rect();
		dstRect.top = 0;
		dstRect.left = 0;
	}

	public void setImageBitmap(Bitmap b) {
		// A null bitmap is ignored and the previous one is kept.
		if (b != null) {
			mBitmap = b;
			srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
	}

	public void setImageBitmap(Bitmap b, int left, int top, int right, int bottom) {
		if (b != null) {
			mBitmap = b;
			// These bounds are used only as the clip in dispatchDraw; onDraw still scales the full
			// bitmap through rect.
			srcRect = new Rect(left, top, right, bottom);

			rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on every draw so the image follows any resize.
		dstRect.right = getWidth();
		dstRect.bottom = getHeight();

		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, rect, dstRect, mPaint);
		} else {
			canvas.drawRect(dstRect, mPaint);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mBitmap != null && srcRect != null) {
			// From API 28, region ops that widen the clip, such as REPLACE, are rejected, so
			// REPLACE is used only on older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {       //Android 9.0
				canvas.clipRect(srcRect);
			} else {
				canvas.clipRect(srcRect, Region.Op.REPLACE);
			}
		}
	}
}
