/*
 * Reader action that asks the host activity to show its main menu. The action counts as visible
 * only when the current view's text model exists and has at least one paragraph.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;

class ShowMainMenuAction extends FBAndroidAction {
	ShowMainMenuAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public boolean isVisible() {
		// The cast assumes the current view is a ZLTextView, and any other view type throws a
		// ClassCastException here.
		final ZLTextView view = (ZLTextView)Reader.getCurrentView();
		final ZLTextModel textModel = view.getModel();
		return textModel != null  &&  textModel.getParagraphsNumber() != 0;
	}

	@Override
	protected void run(Object ... params) {
        BaseActivity.mainMenuShow();
	}
}
