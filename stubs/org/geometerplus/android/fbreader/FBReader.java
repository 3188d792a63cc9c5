// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): the reading
// activity. It opens the EPUB at a path as plain text, shows it a page at a time (a tap on the
// left or right third turns the page, one in the middle shows the app's MainMenuPopup), runs the
// menu's actions, and joins the app's NetworkUtil (bookmark and note sync) and
// ReadPercentObservable (reading progress).
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.network.NetworkUtil;
import org.geometerplus.zlibrary.core.network.ReadPercentObservable;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * In this stub the page is plain paragraph text set into a TextView, with a page counter at the
 * bottom right and taps by thirds turning pages or opening the menu. FBReader itself draws styled
 * pages, with images and links, onto its own view. The actions for the table of contents,
 * bookmarks, night and day, page jump, search and exit are lambdas added here. Bookmarks and notes
 * come from NetworkUtil into an in-memory BookCollectionShadow.
 */
public class FBReader extends Activity implements ZLViewWidget {
    static final String BOOK_PATH_KEY = "BookPath";
    /** Kept across readers, as MainMenuPopup keeps its own choice. */
    private static boolean ourNight;

    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private FBReaderApp myFBReaderApp;
    private MainMenuPopup myMainMenuPopup;
    private RelativeLayout myRoot;
    private TextView myPageView;
    private TextView myPositionView;
    private int myShownPage;

    /**
     * Opens the EPUB at path. The user and the book (a number) go to NetworkUtil, which syncs the
     * book's bookmarks and notes with its server (Constant.BASE_URL).
     */
    public static void openBookActivity(Context context, String path, String userId, String bookId, String bookType) {
        NetworkUtil.getInstance().setUserId(userId);
        NetworkUtil.getInstance().setBookId(bookId);
        final Intent intent = new Intent(context, FBReader.class).putExtra(BOOK_PATH_KEY, path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myRoot = new RelativeLayout(this);
        myPageView = new TextView(this);
        myPageView.setPadding(32, 32, 32, 64);
        myPageView.setTextSize(18);
        myRoot.addView(myPageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        myPositionView = new TextView(this);
        myPositionView.setPadding(32, 16, 32, 16);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        myRoot.addView(myPositionView, params);
        setContentView(myRoot);
        setNight(ourNight);

        myFBReaderApp = new FBReaderApp(this);
        myFBReaderApp.setWindow(this);
        myMainMenuPopup = new MainMenuPopup(myFBReaderApp);
        myFBReaderApp.addAction("menu", new ShowMainMenuAction(this, myFBReaderApp));
        addAction("toc", this::showToc);
        addAction("bookmarks", this::showBookmarks);
        addAction("night", () -> setNight(true));
        addAction("day", () -> setNight(false));
        addAction("navigate", () -> ask("跳转到第几页", InputType.TYPE_CLASS_NUMBER, page -> {
            myFBReaderApp.getTextView().gotoPage(Integer.parseInt(page));
            repaint();
        }));
        addAction("search", () -> ask("搜索", InputType.TYPE_CLASS_TEXT, this::search));
        addAction("exit", this::finish);
        myPageView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                final float x = event.getX() / view.getWidth();
                if (x < 1 / 3f) {
                    turnPage(false);
                } else if (x > 2 / 3f) {
                    turnPage(true);
                } else {
                    myFBReaderApp.runAction("menu");
                }
            }
            return true;
        });

        final Book book = new Book(Long.parseLong(NetworkUtil.getInstance().getBookId()), getIntent().getStringExtra(BOOK_PATH_KEY));
        try {
            myFBReaderApp.openBook(book);
        } catch (IOException e) {
            Toast.makeText(this, "无法打开该图书", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        repaint();
        NetworkUtil.getInstance().loadBookmarks(this, book, myCollection);
        NetworkUtil.getInstance().loadUserNotes(this, book, myCollection);
    }

    RelativeLayout getRoot() {
        return myRoot;
    }

    public void mainMenuShow() {
        myMainMenuPopup.runMainMenuShow();
    }

    @Override
    public void reset() {
    }

    /** Shows the current page; a page other than the one shown posts the progress in percent. */
    @Override
    public void repaint() {
        final FBView view = myFBReaderApp.getTextView();
        final ZLTextView.PagePosition position = view.pagePosition();
        myPageView.setText(view.getPageText(position.Current - 1));
        myPositionView.setText(position.Current + "/" + position.Total);
        myMainMenuPopup.update();
        if (myShownPage != 0 && myShownPage != position.Current) {
            ReadPercentObservable.getInstance().post(100f * position.Current / position.Total);
        }
        myShownPage = position.Current;
    }

    private void turnPage(boolean forward) {
        if (myFBReaderApp.getTextView().turnPage(forward)) {
            repaint();
        }
    }

    private void gotoParagraph(int paragraph) {
        myFBReaderApp.getTextView().gotoParagraph(paragraph);
        repaint();
    }

    private void addAction(String id, final Runnable action) {
        myFBReaderApp.addAction(id, new FBAndroidAction(this, myFBReaderApp) {
            @Override
            protected void run(Object... params) {
                action.run();
            }
        });
    }

    private void setNight(boolean night) {
        ourNight = night;
        myRoot.setBackgroundColor(night ? 0xFF1E1E1E : 0xFFFFFFFF);
        myPageView.setTextColor(night ? 0xFFB0B0B0 : 0xFF222222);
        myPositionView.setTextColor(night ? 0xFFB0B0B0 : 0xFF222222);
    }

    private void ask(String title, int inputType, final Consumer<String> then) {
        final EditText input = new EditText(this);
        input.setInputType(inputType);
        new AlertDialog.Builder(this).setTitle(title).setView(input)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (input.length() > 0) {
                        then.accept(input.getText().toString());
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /** Goes to the first page after this one that holds the text, going round to this one last. */
    private void search(String text) {
        final FBView view = myFBReaderApp.getTextView();
        final ZLTextView.PagePosition position = view.pagePosition();
        for (int i = 1; i <= position.Total; i++) {
            final int page = (position.Current - 1 + i) % position.Total;
            if (view.getPageText(page).contains(text)) {
                view.gotoPage(page + 1);
                repaint();
                return;
            }
        }
        Toast.makeText(this, "未找到：" + text, Toast.LENGTH_SHORT).show();
    }

    private void showToc() {
        final List<TOCTree> chapters = myFBReaderApp.Model.TOCTree.subtrees();
        final String[] titles = new String[chapters.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = chapters.get(i).Text;
        }
        new AlertDialog.Builder(this).setTitle("目录")
                .setItems(titles, (dialog, which) -> gotoParagraph(chapters.get(which).getReference().ParagraphIndex))
                .show();
    }

    private void showBookmarks() {
        final List<Bookmark> bookmarks = myCollection.bookmarks(new BookmarkQuery(myFBReaderApp.getCurrentBook(), "1", 500));
        final String[] labels = new String[bookmarks.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = bookmarks.get(i).getChapterName() + "：" + bookmarks.get(i).getOriginalText();
        }
        new AlertDialog.Builder(this).setTitle("书签")
                .setItems(labels, (dialog, which) -> gotoParagraph(bookmarks.get(which).StartParagraph))
                .setPositiveButton("添加书签", (dialog, which) -> addBookmark())
                .setNegativeButton("取消", null).show();
    }

    /**
     * Marks the start of the page, kept here and saved to the server by NetworkUtil. The chapter
     * (counted from 1) and the offsets in it count the chapter's characters as
     * NetworkUtil.insertBookmark does: words and the single spaces between them.
     */
    private void addBookmark() {
        final ZLTextModel model = myFBReaderApp.getTextView().getModel();
        final ZLTextWordCursor start = myFBReaderApp.getTextView().getStartCursor();
        final List<TOCTree> chapters = myFBReaderApp.Model.TOCTree.subtrees();
        int chapter = 0;
        while (chapter + 1 < chapters.size() && chapters.get(chapter + 1).getReference().ParagraphIndex <= start.ParagraphIndex) {
            chapter++;
        }
        int offset = 0;
        for (int p = chapters.get(chapter).getReference().ParagraphIndex; p < start.ParagraphIndex; p++) {
            offset += model.getParagraphText(p).length();
        }
        final String paragraph = model.getParagraphText(start.ParagraphIndex);
        final String[] words = paragraph.split(" ");
        int inParagraph = 0;
        for (int w = 0; w < start.ElementIndex / 2; w++) {
            inParagraph += words[w].length() + 1;
        }
        final String excerpt = paragraph.substring(inParagraph, Math.min(inParagraph + 30, paragraph.length()));
        final Bookmark bookmark = new Bookmark(-1, UUID.randomUUID().toString(), null, myFBReaderApp.getCurrentBook().getId(), "", "", excerpt,
                System.currentTimeMillis(), null, null, null,
                start.ParagraphIndex, start.ElementIndex, 0, start.ParagraphIndex, start.ElementIndex, 0, true, 1);
        bookmark.setType("1");
        bookmark.setChapterIndex(chapter + 1);
        bookmark.setChapterName(chapters.get(chapter).Text);
        bookmark.setChapterStartOffset(offset + inParagraph);
        bookmark.setChapterEndOffset(offset + inParagraph + excerpt.length());
        myCollection.saveBookmark(bookmark);
        NetworkUtil.getInstance().bookmarkSave(this, bookmark, myCollection);
    }
}
