/*
 * Hosts an EGL window surface inside a SurfaceView and drives the native CoreLib document through
 * it. surfaceCreated runs init, which sets up the display, the config and an OpenGL ES 2 context.
 * surfaceChanged rebuilds the window surface, makes it current, stores the size and refreshes the
 * document, and surfaceDestroyed tears EGL down. update reports whether a frame is due, draw
 * renders through CoreLib and swapBuffers presents the frame. The capture methods read the GL
 * framebuffer back, flip it, save it as a JPEG under DCIM and broadcast a media scan, while
 * setAntialiasing and setRenew rebuild the whole EGL stack between CoreLib.uninitDocument and
 * CoreLib.initDocument.
 */
package com.elmelix.hypermedia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Set only in surfaceChanged, so both stay 0 until the first surface change; the capture
	 * methods use them as the read-back size.
	 */
	public int mWidth = 0;
	public int mHeight = 0;

	private int mContentWidth;
	private int mContentHeight;
	
	private float mDpiScale;

	/**
	 * Set by startContent and consumed by the next update, so CoreLib.startDocument runs on the
	 * thread that calls update.
	 */
	private boolean mTriggerContentStart = false;
	/**
	 * Starts true, so the first surfaceChanged already refreshes and initializes the document.
	 */
	private boolean mContentLoaded = true;

	/**
	 * Makes the next update return true exactly once after a resize, which forces a redraw at the
	 * new size.
	 */
	private boolean mSurfaceChanged = false;

	private SurfaceHolder mHolder;

	private EGL10 mEgl = null;
	private EGLDisplay mEglDisplay = null;
	private EGLSurface mEglSurface = null;
	private EGLContext mEglContext = null;
	private EGLConfig mEglconfig = null;

	/**
	 * Chooses whether init tries the multisample and coverage config specs before the plain one.
	 */
	boolean mAntiAliasing = false;
	
	private Activity mActivity = null;
	
	public MGLSurfaceView(Context context, MTopLayout topLayout, float dpiScale) {
		super(context);

		// The context must be an Activity or this cast throws; the activity supplies the package
		// name and the broadcast used by the capture methods.
		mActivity = (Activity)context; 
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		
		mDpiScale = dpiScale;
	}

	public void onDestroy() {
		// The document is released before the CoreLib core it depends on.
		CoreLib.uninitDocument();
		CoreLib.uninit();
	}
	
	public int getContentWidth() {
		return mContentWidth;
	}

	public int getContentHeight() {
		return mContentHeight;
	}

	public boolean isContentLoaded() {
		return mContentLoaded;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		init();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		uninit();
	}

	/**
	 * Any earlier window surface is unbound and destroyed before a new one is created from the
	 * holder. This needs init to have set mEgl, the display, the config and the context.
	 */
	void createSurface(){

		if (mEglSurface != null) {
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		}
		mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglconfig,
				mHolder, null);
		mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w,
			int h) {
		
		// A new window surface is made on every size change, while the context from init is kept.
		createSurface();

		GL10 gl = (GL10) mEglContext.getGL();

		gl.glEnable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		mWidth = w;
		mHeight = h;

	    // refreshContent receives the new size and dpi scale before initDocument rebuilds the
	    // document on the current surface.
	    if (mContentLoaded) {
	    	CoreLib.refreshContent(mWidth, mHeight, mDpiScale);
	    	CoreLib.initDocument();
        }
		mSurfaceChanged = true;
	}

	public void setAntialiasing(boolean value) {
		mAntiAliasing = value;

		// Order matters: the document is released while the old context still exists, init then
		// picks a config under the new flag, and createSurface binds it before initDocument.
		CoreLib.uninitDocument();

		uninit();
		init();
		createSurface();

		CoreLib.initDocument();
	}

	public boolean isAntialiasing() {
		return mAntiAliasing;
	}

	// EGL functions
	private int findConfigAttrib(EGL10 egl, EGLDisplay display,
			EGLConfig configs, int attribute, int defaultValue) {

		int[] value = new int[1];
		if (egl.eglGetConfigAttrib(display, configs, attribute, value)) {
			return value[0];
		}
		return defaultValue;
	}

	public void init() {

		mEgl = (EGL10) EGLContext.getEGL();
		checkEglError();

		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		checkEglError();
		int[] version = new int[2];
		mEgl.eglInitialize(mEglDisplay, version);
		checkEglError();

		final int EGL_COVERAGE_BUFFERS_NV = 0x30E0; //from EGL/eglext.h
		final int EGL_COVERAGE_SAMPLES_NV = 0x30E1; //from EGL/eglext.h

		// List order is preference order. With antialiasing on, index 0 asks for 2-sample
		// multisampling, index 1 for coverage sampling and index 2 for plain; with it off, the
		// plain spec alone sits at index 0.
		ArrayList<int[]> configSpecsList = new ArrayList<int[]>();

		if(mAntiAliasing){
		    configSpecsList.add( new int[] {
		    		        EGL10.EGL_RED_SIZE, 8,
		    		        EGL10.EGL_GREEN_SIZE, 8,
		    		        EGL10.EGL_BLUE_SIZE, 8,
		    		        EGL10.EGL_DEPTH_SIZE, 16,
		    		        EGL10.EGL_STENCIL_SIZE, 8,
		    		        EGL10.EGL_RENDERABLE_TYPE,
		    		        EGL14.EGL_OPENGL_ES2_BIT,
		    		        EGL10.EGL_SAMPLE_BUFFERS, 1,
		    		        EGL10.EGL_SAMPLES, 2,
		    		        EGL10.EGL_NONE
		    });
		    configSpecsList.add( new int[] {
		    		        EGL10.EGL_RED_SIZE, 8,
		    		        EGL10.EGL_GREEN_SIZE, 8,
		    		        EGL10.EGL_BLUE_SIZE, 8,
		    		        EGL10.EGL_DEPTH_SIZE, 16,
		    		        EGL10.EGL_STENCIL_SIZE, 8,
		    		        EGL10.EGL_RENDERABLE_TYPE,
		    		        EGL14.EGL_OPENGL_ES2_BIT,
		    		        EGL_COVERAGE_BUFFERS_NV, 1,
		    		        EGL_COVERAGE_SAMPLES_NV, 2,
		    		        EGL10.EGL_NONE
		    });
		}
		
		configSpecsList.add( new int[] {
	    		        EGL10.EGL_RED_SIZE, 8,
	    		        EGL10.EGL_GREEN_SIZE, 8,
	    		        EGL10.EGL_BLUE_SIZE, 8,
	    		        EGL10.EGL_DEPTH_SIZE, 16,
	    		        EGL10.EGL_STENCIL_SIZE, 8,
	    		        EGL10.EGL_RENDERABLE_TYPE,
	    		        EGL14.EGL_OPENGL_ES2_BIT,
	    		        EGL10.EGL_NONE
	    });
		
		int i = 0;
		mEglconfig = null;
		// Stays -1 when no spec yields a matching config.
		int num_config = -1;

		for(i=0; i<configSpecsList.size(); i++) {
			int[] configSpec = configSpecsList.get(i);

			int[] configNum = new int[1];
			// A null buffer makes this call only count the matches into configNum; the second call
			// fills an array of exactly that size.
			mEgl.eglChooseConfig(mEglDisplay, configSpec, null, 0, configNum);
			checkEglError();

			int size = configNum[0];
			EGLConfig[] configbuf = new EGLConfig[size];
			mEgl.eglChooseConfig(mEglDisplay, configSpec, configbuf, size, configNum);

			// r holds the depth size and g the stencil size. A config must have exactly 8 bits
			// each for red, green and blue, depth of 16 or more and stencil of 8 or more; for
			// example 8/8/8 with depth 24 and stencil 8 passes, while a 5/6/5 config fails.
			for (EGLConfig config : configbuf) {
				int r = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_DEPTH_SIZE, 0);
				int g = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_STENCIL_SIZE, 0);
				int red = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_RED_SIZE, 0);
				int green = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_GREEN_SIZE, 0);
				int blue = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_BLUE_SIZE, 0);
				if ((red == 8) && (green == 8) && (blue == 8) && (r >= 16) && (g >= 8)) {
					mEglconfig = config;
					num_config = i;
					break;
				}
			}
			// The first spec that yields an accepted config ends the search, so later fallbacks
			// are tried only when earlier specs fail.
			if (mEglconfig != null) {
				break;
			}
		}

		// Requests an ES 2 context, matching the EGL_OPENGL_ES2_BIT asked for in every spec.
		int[] contextAttrs = new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglconfig, EGL10.EGL_NO_CONTEXT, contextAttrs);

		checkEglError();

		// num_config is the index of the spec that matched. For example, with antialiasing on, if
		// the multisample spec fails and the coverage spec matches, the index is 1 and
		// setIsTegra(true) is called; index 0, the plain fallback at 2 or antialiasing off all
		// give false.
		if(mAntiAliasing) {
			switch(num_config) {
			case 0: CoreLib.setIsTegra(false);
			break;
			case 1: CoreLib.setIsTegra(true);
			break;
			default: CoreLib.setIsTegra(false);
			break;
			}
		}
		else {
			CoreLib.setIsTegra(false);
		}
	}

	public void uninit() {
		// The surface is unbound before it and the context are destroyed; the nulled handles then
		// make swapBuffers and update return early.
		mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		mEgl.eglDestroyContext(mEglDisplay, mEglContext);
		mEgl.eglTerminate(mEglDisplay);
		mEglDisplay = null;
		mEglSurface = null;
		mEglContext = null;
	}

	public void startContent(String path) {
		// Only raises the flag; the document actually starts on the next update.
		mTriggerContentStart = true;
	}

	public void swapBuffers() {

		// Does nothing before the first surfaceChanged or after uninit, when no surface exists.
		if (mEglSurface == null) {
			return;
		}
		mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	/**
	 * Returns false with no surface, true once after a surface change, and otherwise whatever
	 * CoreLib.update reports.
	 */
	public boolean update() {
		if(mEglSurface == null){
			return false;
		}

		if (mTriggerContentStart) {
			CoreLib.startDocument();

			mContentLoaded = true;
			mTriggerContentStart = false;
		}

		if (mSurfaceChanged) {
			// The flag is cleared before returning so each surface change forces only one frame.
			mSurfaceChanged = false;
	        return true;
		}
		return CoreLib.update();
	}

	/**
	 * Left empty because all rendering goes through EGL, not the Canvas.
	 */
	@Override
	public void onDraw(Canvas canvas) {

	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void draw() {
		CoreLib.draw();
	}

	public String screenCapture() throws IOException {
		return screenCapture(0,0,mWidth,mHeight);
	}

	/**
	 * The whole mWidth by mHeight frame is read at 4 bytes per pixel; for example 1080 by 1920
	 * needs 8,294,400 bytes. GL rows start at the bottom, so the (1, -1) scale flips the image
	 * upright while the requested region is cut out.
	 */
	public String screenCapture(int startX, int startY, int width, int height) throws IOException {
		GL10 gl = (GL10)mEglContext.getGL();
		if (gl != null) 	{
			ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
			gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
			Bitmap direct_bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			direct_bitmap.copyPixelsFromBuffer(buffer);

			Matrix m = new Matrix();

			m.setScale(1, -1);

			Bitmap screen_map = null;
			// A region that falls outside the frame makes createBitmap throw, and the full flipped
			// frame is saved instead.
			try {
				screen_map = Bitmap.createBitmap(direct_bitmap, startX, startY, width, height, m, false);
			} catch (Exception e) {
				e.printStackTrace();
				screen_map =Bitmap.createBitmap(direct_bitmap, 0, 0, direct_bitmap.getWidth(), direct_bitmap.getHeight(), m, false);
			}

			// In Android's DateFormat, kk is the hour from 1 to 24, so the stamp is 14 digits.
			String formatTime = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();

			// The name prefix comes from a string resource looked up by name; if it is missing,
			// the id is 0 and getString throws Resources.NotFoundException.
			int resId = getResources().getIdentifier("screen_capture_filename", "string", mActivity.getPackageName());
			String filename = getResources().getString(resId);

			// Two captures within the same second get the same name, and FileOutputStream
			// overwrites the earlier file.
			File storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), filename + "_" + formatTime + ".jpg");

			FileOutputStream outStream;
			outStream = new FileOutputStream(storageDirectory);

			screen_map.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.close();

			// Only the full read-back is recycled; the cropped bitmap used for the JPEG is left to
			// the garbage collector.
			direct_bitmap.recycle();

			// 화면의 변화를 MediaStore에 반영 시킨다.
			mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(storageDirectory)));

			// CoreLib is told once the file is written and the scan requested, and the caller gets
			// the file's path.
			CoreLib.photoSaveComplete();

			return storageDirectory.getPath();
		}
		// Returns null when the context yields no GL object, and nothing is written.
		return null;
	}

	public Bitmap screenCaptureBitmap() throws IOException {
		return screenCaptureBitmap(0, 0, mWidth, mHeight);
	}

	/**
	 * Runs the same read-back, crop and save as screenCapture, but returns direct_bitmap, the
	 * unflipped full frame, which is not recycled here.
	 */
	public Bitmap screenCaptureBitmap(int startX, int startY, int width, int height) throws IOException {
		GL10 gl = (GL10) mEglContext.getGL();
		if (gl != null) {
			ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
			gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
			Bitmap direct_bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			direct_bitmap.copyPixelsFromBuffer(buffer);

			Matrix m = new Matrix();

			m.setScale(1, -1);

			Bitmap screen_map = null;
			try {
				screen_map = Bitmap.createBitmap(direct_bitmap, startX, startY, width, height, m, false);
			} catch (Exception e) {
				e.printStackTrace();
				screen_map =Bitmap.createBitmap(direct_bitmap, 0, 0, direct_bitmap.getWidth(), direct_bitmap.getHeight(), m, false);
			}

			String formatTime = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();

			int resId = getResources().getIdentifier("screen_capture_filename", "string", mActivity.getPackageName());
			String filename = getResources().getString(resId);

			File storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), filename + "_" + formatTime + ".jpg");

			FileOutputStream outStream;
			outStream = new FileOutputStream(storageDirectory);

			screen_map.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.close();

			// 화면의 변화를 MediaStore에 반영 시킨다.
			mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(storageDirectory)));

			CoreLib.photoSaveComplete();

			return direct_bitmap;
		}
		return null;
	}

	/**
	 * Drains every pending EGL error and logs each in hex; nothing is thrown, so init carries on
	 * after errors.
	 */
	private void checkEglError() {
		int error;
		while ((error = mEgl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e("EGL", String.format("EGL error: 0x%x", error));
		}
	}

	/**
	 * Same rebuild as setAntialiasing, but the antialiasing flag is left unchanged.
	 */
	public void setRenew() {
		CoreLib.uninitDocument();

		uninit();
		init();
		createSurface();

		CoreLib.initDocument();
	}
}
