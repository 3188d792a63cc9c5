/*
 * Scales and positions views from design-unit values to the current screen, using static state
 * that every caller shares. The first call that finds either rate at NONE runs init, which
 * measures the display and derives widthRate and heightRate against a 1200x720 landscape or
 * 720x1200 portrait design size; later calls reuse those values. setLayoutParam writes scaled size
 * and margins into a view's FrameLayout params and applies them. The getLayoutParam overloads
 * compute x, y and size into the view's MTopLayout params and return that same object, and call
 * setLayoutParam to place the arrow children of selection views.
 */
package android.os;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmelix.hypermedia.core.CoreLib;
import com.elmelix.hypermedia.core.MTopLayout;

public class ViewLayout {
	
	/**
	 * Sentinel meaning "leave this value unchanged" for sizes and margins, and also the
	 * not-yet-measured marker for both rates, so a real argument of -1234 is treated as absent.
	 */
	public static final int NONE = -1234;
	private static float widthRate = NONE;
	private static float heightRate = NONE;
	/**
	 * Set by init when the screen is wider than tall; getLayoutParam uses it to pick which screen
	 * side centres which axis.
	 */
	private static Boolean deviceOrientationHor = false;
	/**
	 * Display size captured by init; it stays 0 until init has run.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Holds the y that the 5-argument getLayoutParam saw before it moved the view.
	 */
	private static int saveSize;
	
	/**
	 * Both flag and isAbsPositionLeft are false, so every non-NONE value is scaled by the rates
	 * and nothing is clamped.
	 */
	public static void setLayoutParam(Activity activity, View view, int width, int height, int left, int top ){
		setLayoutParam(activity, view, width, height, left, top, false, false);
	}	
	
	/**
	 * Each non-NONE design value is scaled by its axis rate and rounded by adding 0.5f and
	 * truncating, e.g. width 100 at widthRate 0.9 becomes (int)(90.0+0.5) = 90. The view's params
	 * must already be FrameLayout.LayoutParams or the cast fails. With isAbsPositionLeft, left is
	 * taken as raw pixels; with flag, the margins are recomputed and clamped to the screen.
	 */
	public static void setLayoutParam(Activity activity, View view, int width, int height, int left, int top, boolean flag, boolean isAbsPositionLeft ){
		if (getWidthRate() == NONE || getHeightRate() == NONE) {
			init(activity);
		} 

		FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();

		if(width != NONE){
			layoutParams.width = (int) ((width * getWidthRate()) + 0.5f);
		}
		if(height != NONE){
			layoutParams.height = (int) ((height * getHeightRate()) + 0.5f);
		}
		if(top != NONE){
			layoutParams.topMargin = (int) ((top * getHeightRate()) + 0.5f);
		}
		if(isAbsPositionLeft) {
			if(left != NONE){
				layoutParams.leftMargin = left;
			}
		} else {
			if(left != NONE){
				layoutParams.leftMargin = (int) ((left * getWidthRate()) + 0.5f);
			}
		}
		
		
		// Taken after the new size is set, so the clamps below use the scaled width and height;
		// negative when the view is larger than the screen.
		int widthRemaining = screenWidth - layoutParams.width;
		int heightRemaining = screenHeight - layoutParams.height;
		
		if(flag) {
			// A view in the lower half is pushed down by 55 design units, but this survives only
			// when top is NONE, because otherwise topMargin is recomputed below.
			if(layoutParams.topMargin > screenHeight / 2) {
				layoutParams.topMargin = layoutParams.topMargin + (int) (55 * getHeightRate() + 0.5f);
			} 

			// keep the view inside the screen
			if(left != NONE){
				layoutParams.leftMargin = (int) (left * getWidthRate() + 0.5f);
				// Only the right edge is clamped: a screen 1080 px wide and a width of 300 give
				// widthRemaining 780, so a scaled left of 900 becomes 780.
				if( layoutParams.leftMargin > widthRemaining) {
					layoutParams.leftMargin = widthRemaining;
				}
			}
			if(top != NONE){
				layoutParams.topMargin = (int) (top * getHeightRate() + 0.5f);
				if(layoutParams.topMargin < 0) {
					layoutParams.topMargin = 0;
				} else if(layoutParams.topMargin > heightRemaining) {
					layoutParams.topMargin = heightRemaining;
				}
			}
		} 
		
		view.setLayoutParams(layoutParams);

	}
	
	/**
	 * The longer side is matched to 1200 design units and the shorter to 720, e.g. a 1920x1080
	 * landscape display gives widthRate 1.6 and heightRate 1.5. A square display takes the
	 * portrait branch.
	 */
	private static void init(Activity activity) {
		screenHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();

		// On API levels HONEYCOMB through HONEYCOMB_MR2 the measured height is replaced by a fixed
		// 1232 before the rates are derived.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenHeight = 1232;
		}

		if (screenWidth > screenHeight) {

			deviceOrientationHor = true;
			setWidthRate(screenWidth / 1200.0f);
			setHeightRate(screenHeight / 720.0f);
		} else {
			deviceOrientationHor = false;
			setWidthRate(screenWidth / 720.0f);
			setHeightRate(screenHeight / 1200.0f);
		}
		
	}	
	
	/**
	 * Setting a rate to anything but NONE suppresses the lazy init, so screenWidth and
	 * screenHeight stay unmeasured unless init has already run.
	 */
	public static void setWidthRate(float widthRate) {
		ViewLayout.widthRate = widthRate;
	}

	public static float getWidthRate() {
		return widthRate;
	}

	public static void setHeightRate(float heightRate) {
		ViewLayout.heightRate = heightRate;
	}

	public static float getHeightRate() {
		return heightRate;
	}
	
	
	/**
	 * Delegates with every offset at 0.0 and isMemoView false.
	 */
	public static ViewGroup.LayoutParams getLayoutParam(final Activity activity, final View view, final int viewWidth, final int viewHeight, final int topMargin, final int leftMargin,
												final boolean isSelectionView, final int viewWidthUsable, final int viewHeightUsable, final boolean centerDivider) {
		return getLayoutParam(activity, view, viewWidth, viewHeight, topMargin, leftMargin, isSelectionView, viewWidthUsable, viewHeightUsable, centerDivider,
				0.0, 0.0, 0.0, 0.0, false);
	}
	
	
	/**
	 * Moves y only when it lies below moveY_top - moveY_bottom, to y - moveY_bottom + moveY_top -
	 * MTopLayout.getContentHeight(). For example, y 500, top 300, bottom 100 and content height
	 * 400 give 300. The params are changed in place and returned, not applied.
	 */
	public static ViewGroup.LayoutParams getLayoutParam(final Activity activity, final View view, final int moveY_top, final int moveY_bottom, final boolean isVirtual){
		ViewGroup.LayoutParams rtnLayoutParams;
		// With a null activity init is skipped, and the rates and screen size stay as they were.
		if ((getWidthRate() == NONE || getHeightRate() == NONE) && activity != null)
			init(activity);

		final MTopLayout.LayoutParams viewLayoutParams = (MTopLayout.LayoutParams) view.getLayoutParams();
		
		if(viewLayoutParams.y > moveY_top - moveY_bottom) {
			saveSize = viewLayoutParams.y;
			viewLayoutParams.y =
					(int) ( (viewLayoutParams.y - moveY_bottom) + ((double) moveY_top - MTopLayout.getContentHeight()) );
		}
		
		rtnLayoutParams = viewLayoutParams;
		return rtnLayoutParams;
	}
	
	
	/**
	 * topMargin drives x and leftMargin drives y. When both are set, viewWidth and viewHeight are
	 * raw pixels capped near the offsets; otherwise they are scaled by the rates. Selection views
	 * are then placed against the selected text reported by CoreLib, and other views are centred
	 * on the screen.
	 */
	public static ViewGroup.LayoutParams getLayoutParam(final Activity activity, final View view, final int viewWidth, final int viewHeight, final int topMargin, final int leftMargin, 
												final boolean isSelectionView, final int viewWidthUsable, final int viewHeightUsable, final boolean centerDivider,
												final double centerDividerMoveCriticalPointX, final double viewBottomOffset, final double viewRightOffset, final double doubleTapMemoScrollPaddingTop, final boolean isMemoView) {
		ViewGroup.LayoutParams rtnLayoutParams;
		if ((getWidthRate() == NONE || getHeightRate() == NONE) && activity != null)
			init(activity);

		// Half the gap between the critical point and the right offset: 1000 and 200 give 400, so
		// topMargin 50 yields calculatedX 450.
		final int addedXpoint = (int) ( (centerDividerMoveCriticalPointX - viewRightOffset) / 2 );
		final int calculatedX = topMargin + addedXpoint;
		final int calculatedY = (int) ( (viewBottomOffset - doubleTapMemoScrollPaddingTop) / 2 ) + leftMargin;
		
		
		final MTopLayout.LayoutParams viewLayoutParams = (MTopLayout.LayoutParams) view.getLayoutParams();

		// Raw-pixel branch, with each size capped 10 px inside its limit, e.g. a width of 800
		// against a critical point of 700 becomes 690.
		if( topMargin != NONE && leftMargin != NONE) {
			if(viewWidth != NONE) {
				viewLayoutParams.width = viewWidth;
			}
			if(viewHeight != NONE) {
				viewLayoutParams.height = viewHeight;
			}
			
			if(viewLayoutParams.width > centerDividerMoveCriticalPointX && viewWidth != NONE) {
				viewLayoutParams.width = (int) centerDividerMoveCriticalPointX - 10;
			}
			if(viewLayoutParams.height > viewBottomOffset && viewHeight != NONE) {
				viewLayoutParams.height = (int) viewBottomOffset - 10;
			}
		} else {
			if(viewWidth != NONE){
				viewLayoutParams.width = (int) ((viewWidth * getWidthRate()) + 0.5f);
			}
			if(viewHeight != NONE){
				viewLayoutParams.height = (int) ((viewHeight * getHeightRate()) + 0.5f);
			}
		}
		
		// A NONE margin pins its axis to 0 rather than keeping the old value.
		if(topMargin != NONE){
			viewLayoutParams.x = calculatedX;
		} else {
			viewLayoutParams.x = 0;
		}
		
		if(leftMargin != NONE){
			viewLayoutParams.y = calculatedY;
		} else {
			viewLayoutParams.y = 0;
		}
		
		if(isSelectionView) {
			
			if(topMargin != NONE) {
				// With viewWidth 200, halfViewWidth is 100 and arrowLeftMargin is (int)(100 -
				// 22.5) = 77.
				final int halfViewWidth = viewWidth / 2;
				// left margin that centers the arrow images under the view
				final int arrowLeftMargin = (int) (halfViewWidth - 22.5);
				final float selectedTextHalfWidth = (CoreLib.getSelectedTextBoundEndPositionX() - CoreLib.getSelectedTextBoundStartPositionX()) / 2;

				// When CoreLib.getCheckedSelectedTextLine() is true, the view is centred from its
				// earlier x on the midpoint of the selected text's x span; otherwise it is centred
				// on the selected object's start plus half its bound width and addedXpoint.
				if(CoreLib.getCheckedSelectedTextLine()) {
					viewLayoutParams.x = viewLayoutParams.x
							+ (CoreLib.getSelectedTextBottomPosX() - CoreLib.getSelectedTextPosX()) / 2 - halfViewWidth;
				} else {
					viewLayoutParams.x = CoreLib.getSelectedTextObjectStartPositionX() + addedXpoint + (int) selectedTextHalfWidth - halfViewWidth;
				}
				
				// Keeps a 23 px margin on both sides; if the view is too wide for both, the
				// right-edge rule wins.
				if( (viewLayoutParams.x + viewWidth) > (centerDividerMoveCriticalPointX - 23.0) ) {
					viewLayoutParams.x = (int) centerDividerMoveCriticalPointX - 23 - viewWidth;
				} else  if( viewLayoutParams.x < 23 ) {
					viewLayoutParams.x = 23;
				}

				// The arrow children are looked up by resource name, so the layout must define
				// these ids, and their params must be FrameLayout ones. Each gets arrowLeftMargin
				// as an absolute left margin, with its other values unchanged.
				if(isMemoView) {
					setLayoutParam(activity, view.findViewById(view.getResources().getIdentifier("imageView_memo_arrow_down", "id", activity.getPackageName())), NONE, NONE, arrowLeftMargin, NONE, false, true);
					setLayoutParam(activity, view.findViewById(view.getResources().getIdentifier("imageView_memo_arrow_up", "id", activity.getPackageName())), NONE, NONE, arrowLeftMargin, NONE, false, true);
				} else {
					setLayoutParam(activity, view.findViewById(view.getResources().getIdentifier("imageView_text_handler_arrow_down", "id", activity.getPackageName())), NONE, NONE, arrowLeftMargin, NONE, false, true);
					setLayoutParam(activity, view.findViewById(view.getResources().getIdentifier("imageView_text_handler_arrow_up", "id", activity.getPackageName())), NONE, NONE, arrowLeftMargin, NONE, false, true);
				}
			}
			
			if(leftMargin != NONE) {
				// Raises the view by its own height above the anchor y.
				viewLayoutParams.y -= viewLayoutParams.height;

				// In every branch below, both arrow images end up INVISIBLE. A raised view that
				// would come within 20 px of the top is dropped back and centred vertically on the
				// selected text.
				if ( viewBottomOffset <  ( 
													CoreLib.getSelectedTextBottomPosY() + viewLayoutParams.height + 80 ) ) {
					if( ( viewLayoutParams.y - (0+20) ) < 0 ) {

						if(isMemoView) {
							view.findViewById(view.getResources().getIdentifier("imageView_memo_arrow_down", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
							view.findViewById(view.getResources().getIdentifier("imageView_memo_arrow_up", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
						} else {
							view.findViewById(view.getResources().getIdentifier("imageView_text_handler_arrow_down", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
							view.findViewById(view.getResources().getIdentifier("imageView_text_handler_arrow_up", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
						}
						
						// For example, raised y 10, height 100, text bottom 300 and top 260, and
						// viewHeight 100 give 10 + 100 + 20 - 50 = 80.
						viewLayoutParams.y += viewLayoutParams.height;
						viewLayoutParams.y += (CoreLib.getSelectedTextBottomPosY() - CoreLib.getSelectedTextPosY()) / 2;
						viewLayoutParams.y -= viewHeight / 2;

					} else {

						if(isMemoView) {
							view.findViewById(view.getResources().getIdentifier("imageView_memo_arrow_down", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
							view.findViewById(view.getResources().getIdentifier("imageView_memo_arrow_up", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
						} else {
							view.findViewById(view.getResources().getIdentifier("imageView_text_handler_arrow_down", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
							view.findViewById(view.getResources().getIdentifier("imageView_text_handler_arrow_up", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
						}

					}
				} else {

					if(isMemoView) {
						view.findViewById(view.getResources().getIdentifier("imageView_memo_arrow_down", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
						view.findViewById(view.getResources().getIdentifier("imageView_memo_arrow_up", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
						// A raised view at or above the top edge is moved back down by its height.
						if( viewLayoutParams.y <= 0 ) {
							viewLayoutParams.y += viewLayoutParams.height;
						}
					} else {
						view.findViewById(view.getResources().getIdentifier("imageView_text_handler_arrow_down", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
						view.findViewById(view.getResources().getIdentifier("imageView_text_handler_arrow_up", "id", activity.getPackageName())).setVisibility(View.INVISIBLE);
						if( viewLayoutParams.y <= 0 ) {
							viewLayoutParams.y += viewLayoutParams.height;
						}
					}
					
				}
			}
			
		} else {
			
			// A view tagged "selectedImageView" is shifted up by its height, and left by its width
			// only when x is past addedXpoint.
			if(view.getTag() != null && view.getTag().toString().contentEquals("selectedImageView")) {
				
				if(topMargin != NONE) {
					if(viewLayoutParams.x > addedXpoint) {
						viewLayoutParams.x -= viewLayoutParams.width;
					}
				} 
				
				if(leftMargin != NONE) {
					viewLayoutParams.y -= viewLayoutParams.height;
				}
			}
			
			// Centring overwrites the x and y computed above. With centerDivider, the view's sides
			// are swapped against the screen axes; without it, landscape swaps the screen axes.
			// For example, a portrait 720x1280 screen and a 200x100 view give x 260 and y 590.
			if ( centerDivider ) {
				if (deviceOrientationHor) {
					viewLayoutParams.x = (screenWidth - viewLayoutParams.height)/2;
					viewLayoutParams.y = (screenHeight - viewLayoutParams.width)/2;
				} else {
					viewLayoutParams.x = (screenHeight - viewLayoutParams.height)/2;
					viewLayoutParams.y = (screenWidth - viewLayoutParams.width)/2;
				}
			} else {
				if (deviceOrientationHor) {
					viewLayoutParams.x = (screenHeight - viewLayoutParams.width)/2;
					viewLayoutParams.y = (screenWidth - viewLayoutParams.height)/2;
				} else {
					viewLayoutParams.x = (screenWidth - viewLayoutParams.width)/2;
					viewLayoutParams.y = (screenHeight - viewLayoutParams.height)/2;
				}
			}
		}
		
		System.out.println(":" + viewLayoutParams.x + "/y:" + viewLayoutParams.y);

		rtnLayoutParams = viewLayoutParams;
		return rtnLayoutParams;
	}
	
}
