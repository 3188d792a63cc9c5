// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): the reader's
// application, holding the open book, its model and its text view.
package org.geometerplus.fbreader.fbreader;

import java.io.IOException;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class FBReaderApp extends ZLApplication {
    public volatile BookModel Model;
    private final FBView myTextView = new FBView();
    private final ZLViewWidget myWidget;

    public FBReaderApp(ZLViewWidget widget) {
        myWidget = widget;
    }

    public void openBook(Book book) throws IOException {
        Model = BookModel.load(book);
        myTextView.setModel(Model.TextModel);
    }

    public Book getCurrentBook() {
        return Model != null ? Model.Book : null;
    }

    public FBView getTextView() {
        return myTextView;
    }

    public ZLTextView getCurrentView() {
        return myTextView;
    }

    public ZLViewWidget getViewWidget() {
        return myWidget;
    }
}
