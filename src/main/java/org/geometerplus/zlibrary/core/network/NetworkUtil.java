/*
 * Synchronizes a reader's bookmarks and user notes between the local book collection and a remote
 * JSON service, through a lazily created singleton that holds the user id and book id sent with
 * the requests. The load methods page through the stored records, turn each into a data bean with
 * the chapter index lowered by one, join them into a JSON array string and pass it to the matching
 * synchronous method. That method posts the array, and its response handler starts a purge of
 * local records whose guid is 0, then handles each entry of addList, of updateList (notes only)
 * and of deleteList, each helper on its own thread. Inserting turns the server's chapter-relative
 * character offsets back into paragraph and element positions by walking the text view of the
 * current reader app instance. The save, update and delete methods post a single change, and the
 * two save methods store the returned server id as the record's guid.
 */
package org.geometerplus.zlibrary.core.network;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.pelnevo.farmer.constant.Constant;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.fbreader.network.auth.ActivityNetworkContext;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;
import org.geometerplus.zlibrary.text.view.ZLTextControlElement;
import org.geometerplus.zlibrary.text.view.ZLTextElement;
import org.geometerplus.zlibrary.text.view.ZLTextHyperlinkControlElement;
import org.geometerplus.zlibrary.text.view.ZLTextStyleElement;
import org.geometerplus.zlibrary.text.view.ZLTextWord;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton service object: the request methods read the shared userId and bookId fields, so one
 * instance carries the current user and book for every request it sends.
 */
public class NetworkUtil implements Serializable {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile NetworkUtil networkUtil;
    /**
     * Base folder under external storage, ending with a separator, built once when the class
     * loads.
     */
    public static String ROOT_FILE_DIR = Environment.getExternalStorageDirectory() + File.separator + "epub" + File.separator;
    public static String BOOK_STATE_FILE_NAME_DIR = "BookState";
    /**
     * Sent as the userId post field by every sync, save, update and delete request, and stays "0"
     * until setUserId is called.
     */
    private String userId = "0";
    /**
     * Sent as bookId by every request and also parsed with Long.parseLong when insertBookmark
     * builds a record, so a non-numeric value makes that insert throw and drop the entry.
     */
    private String bookId = "0";
    /**
     * The regex strips one or more trailing slashes, so a base ending in "api//" is stored as
     * ending in "api"; setServerUrl stores its argument as given, without this stripping.
     */
    private String serverUrl = Constant.BASE_URL.replaceAll("/+$", "");
    /**
     * Sent as the platform value on each uploaded bean and on both save requests.
     */
    private final String PLATFORM = "android";
    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static NetworkUtil getInstance() {
        if (networkUtil == null) {
            synchronized (NetworkUtil.class) {
                if (networkUtil == null) {
                    networkUtil = new NetworkUtil();
                }
            }
        }
        return networkUtil;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Runs on the caller's thread: all pages of stored type "1" records are read and serialized
     * before any network work is handed off.
     */
    public void loadBookmarks(final Activity activity, final Book book, final BookCollectionShadow bookCollectionShadow) {
        List<BookmarkModel.DataBean> bookmarkList = new ArrayList<>();
        // Only records of type "1" are read, the type insertBookmark gives to the bookmarks it
        // builds.
        BookmarkQuery query = new BookmarkQuery(book, "1");
        // The loop ends only when bookmarks returns an empty page, so query.next must eventually
        // lead to one.
        while (true) {
            final List<Bookmark> bookmarks = bookCollectionShadow.bookmarks(query);
            if (bookmarks.isEmpty()) {
                break;
            }

            for (Bookmark bookmark : bookmarks) {
                BookmarkModel.DataBean b = new BookmarkModel.DataBean();
                b.setGuid(bookmark.getGuid());
                b.setChapterName(bookmark.getChapterName());
                b.setIs_delete(bookmark.getIsDelete());
                // Local chapter indexes are one higher than the server's; insertBookmark adds the
                // 1 back, so a local index of 3 goes out as 2 and comes back as 3.
                b.setChapter_index(bookmark.getChapterIndex() - 1);
                b.setStartChapterOffset(bookmark.getChapterStartOffset());
                b.setEndChapterOffset(bookmark.getChapterEndOffset());
                b.setSummary_content(bookmark.getOriginalText());
                b.setNote_content(bookmark.getText());
                b.setPlatform(PLATFORM);
                bookmarkList.add(b);
            }
            query = query.next("1");
        }

        // Builds a JSON array by string concatenation, with a comma after every element but the
        // last: no records give "[]", and two give "[a,b]", where a and b are each bean's
        // bookmarkToString output.
        String cList = "[";
        if (bookmarkList.size() > 0) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                BookmarkModel.DataBean bookmarkString = bookmarkList.get(i);
                if (i == bookmarkList.size() - 1) {
                    cList = cList + bookmarkString.bookmarkToString();
                } else {
                    cList = cList + bookmarkString.bookmarkToString() + ",";
                }
            }
        }

        // The closing bracket is added here, so the string passed on is always a complete array.
        bookmarkSynchronous(activity, cList + "]", book, bookCollectionShadow);
    }

    /**
     * Uploads the local list as cList and lets the server's reply drive local changes: guid-0
     * records are purged, addList entries inserted and deleteList entries removed.
     */
    public void bookmarkSynchronous(
            final Activity activity,
            final String cList,
            final Book thisBook,
            final BookCollectionShadow bookCollectionShadow) {

        // The network context is built from the activity on the caller's thread and captured by
        // the runnable that performs the request.
        final ActivityNetworkContext networkContext = new ActivityNetworkContext(activity);
        // Building and performing the request both happen inside the runnable handed to UIUtil's
        // executor, and a ZLNetworkException from either is only printed.
        UIUtil.createExecutor(activity, "tryConnect").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Anonymous JsonRequest: processResponse receives the parsed reply as a Map,
                    // which is wrapped in a JSONObject so its arrays can be read by key; doAfter
                    // does nothing.
                    JsonRequest jsonRequest = new JsonRequest(NetworkUrl.BOOKMARK_SYNCHRONOUS_URL) {
                        @Override
                        public void processResponse(Object o) {
                            Map result = (Map)o;
                            JSONObject jsonObject = new JSONObject(result);
                            try {
                                // Each helper called here starts its own thread and returns at
                                // once, so the purge, inserts and deletes proceed concurrently
                                // rather than in the order written.
                                NetworkUtil.this.bookmarkSyncDeleteGuid(thisBook, bookCollectionShadow);
                                // getJSONArray throws when the key is missing or not an array; the
                                // catch below then skips every later step, so a reply without
                                // addList also leaves deleteList unprocessed.
                                JSONArray addList = jsonObject.getJSONArray("addList");
                                for (int i = 0; i < addList.length(); i++) {
                                    JSONObject item = addList.getJSONObject(i);
                                    NetworkUtil.this.insertBookmark(bookCollectionShadow, item, "1");
                                }

                                JSONArray deleteList = jsonObject.getJSONArray("deleteList");
                                for (int i = 0; i < deleteList.length(); i++) {
                                    JSONObject item = deleteList.getJSONObject(i);
                                    NetworkUtil.this.bookmarkSyncDelete(item, thisBook, bookCollectionShadow);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void doAfter(boolean b) {

                        }
                    };

                    // userId and bookId are read from the singleton when the runnable runs, not
                    // when this method was called, so a setter call in between changes what is
                    // sent.
                    jsonRequest.addPostParameter("cList", cList);
                    jsonRequest.addPostParameter("userId", userId);
                    jsonRequest.addPostParameter("bookId", bookId);
                    // If perform throws, the exception is printed and no local record is changed.
                    networkContext.perform(jsonRequest);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Supplies a fresh random UUID string to each Bookmark built in insertBookmark.
     */
    private String newUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Turns one server entry into a local record on a new thread: type "1" builds a bookmark, and
     * any other type builds a note that also carries note_content. The chapter-relative character
     * offsets are converted into paragraph and element positions by walking the text of the model
     * and view held by the current reader app instance.
     */
    void insertBookmark(final BookCollectionShadow bookCollectionShadow, final JSONObject jsonObject, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults only; the JSON values replace them before any record is built, and any
                // exception jumps to the catch, so no record is saved with them.
                String chapterName = "";
                int guid = -1;
                int isDelete = -1;
                try {
                    // The server index is one lower than the local one; every upload
                    // subtracts 1 before sending. For example, a server chapter_index
                    // of 0 is looked up as paragraph 1 in the TOC tree.
                    int currentChapterIndex = jsonObject.getInt("chapter_index") + 1;
                    int currentChapterStartOffset = jsonObject.getInt("startChapterOffset");
                    int currentChapterEndOffset = jsonObject.getInt("endChapterOffset");
                    String currentText = jsonObject.getString("summary_content");
                    chapterName = jsonObject.getString("chapterName");
                    guid = jsonObject.getInt("id");
                    isDelete = jsonObject.getInt("is_delete");
                    // The book walked is whatever the current FBReaderApp instance has loaded, not
                    // one passed in by the caller.
                    FBReaderApp reader = (FBReaderApp) ZLApplication.Instance();
                    FBView textView = reader.getTextView();

                    Log.d("insert", "toc tree ");
                    TOCTree treeByParagraph =
                            reader.Model.TOCTree.getTreeByParagraphNumber(currentChapterIndex);
                    Log.d("insert", "toc tree null?");
                    // With no TOC entry or reference for that index, nothing is saved.
                    if (treeByParagraph == null || treeByParagraph.getReference() == null) {
                        return;
                    }

                    // cursor(0) is used only to reach the model, whose paragraph count bounds both
                    // scans below.
                    final ZLTextPlainModel chapterModel = (ZLTextPlainModel)textView.cursor(0).Model;
                    // First paragraph of the chapter, taken from the TOC entry's reference; both
                    // scans start here, so their character counts are relative to the chapter
                    // start.
                    int currentParagraphNumber = treeByParagraph.getReference().ParagraphIndex;
                    int lastParagraphNumber = chapterModel.getParagraphsNumber();
                    Log.d("bookmark", "paragraph number " + lastParagraphNumber);

                    // find the paragraph and element where the chapter start offset is passed
                    int startCharOffset = 0;
                    // Element index within the start paragraph where the start is found; it stays
                    // 0 if the scan runs past the end.
                    int currentParagraphOffset = 0;
                    // Remembers the last paragraph scanned, so a start paragraph exists even when
                    // the offset lies beyond the counted text.
                    int lastScannedParagraph = 0;
                    boolean startFound = false;
                    // The running character count is not reset between paragraphs; the loop ends
                    // when the start is found or the model runs out of paragraphs.
                    for (int i = currentParagraphNumber; i < lastParagraphNumber && !startFound; i++) {
                        ArrayList<ZLTextElement> elements = textView.cursor(i).getMyElements();

                        // Counts spaces whose character is held back because a non-hyperlink
                        // control element follows; reset for each paragraph and used to cancel a
                        // later trailing space in the same paragraph.
                        int controlOffset = 0;
                        for (int j = 0; j < elements.size(); j++) {
                            ZLTextElement element = elements.get(j);
                            // A word adds its Length, and only HSpace or NBSpace elements can add
                            // anything else; control, style and all other elements add nothing.
                            if (element instanceof ZLTextWord) {
                                startCharOffset += ((ZLTextWord) element).Length;
                            } else if (!(element instanceof ZLTextControlElement)
                                    && !(element instanceof ZLTextStyleElement)
                                    && !element.equals(ZLTextElement.StyleClose)
                                    && (element.equals(ZLTextElement.HSpace) || element.equals(ZLTextElement.NBSpace))) {
                                // A space counts as one character when a word or other
                                // non-control, non-style element follows: for "ab", space, "cd"
                                // the count runs 2, 3, 5.
                                if (j + 1 < elements.size()) {
                                    ZLTextElement nextElement = elements.get(j + 1);
                                    // Before a control element, the element two ahead decides: a
                                    // hyperlink control there makes the space count, and anything
                                    // else holds it back in controlOffset. A space before a style
                                    // element or null adds nothing, and so does a space before a
                                    // control element in the last slot.
                                    if (nextElement == null || (nextElement instanceof ZLTextControlElement) || nextElement instanceof ZLTextStyleElement) {
                                        if (nextElement instanceof  ZLTextControlElement) {
                                            int k = j + 2;
                                            if (k < elements.size()) {
                                                ZLTextElement nextKelement = elements.get(k);
                                                if (nextKelement instanceof  ZLTextHyperlinkControlElement) {
                                                    startCharOffset += 1;
                                                } else {
                                                    controlOffset += 1;
                                                }
                                            }
                                        }
                                    } else {
                                        startCharOffset += 1;
                                    }

                                } else {
                                    // A space ending the paragraph counts unless it follows a
                                    // control element while a held-back space is pending, in which
                                    // case it cancels one held-back space instead; with no
                                    // predecessor it always counts.
                                    ZLTextElement lastElement = j > 0 ? elements.get(j - 1) : null;
                                    if (!(lastElement instanceof ZLTextControlElement)) {
                                        startCharOffset += 1;
                                    } else {
                                        if (controlOffset > 0) {
                                            controlOffset -= 1;
                                        } else {
                                            startCharOffset += 1;
                                        }
                                    }
                                }
                            }

                            // The test is strictly greater, so the match is the element that
                            // carries the count past the start offset: with "Hello", space,
                            // "world" and a start offset of 5, the count is 5 after "Hello", and
                            // the scan stops on the space at element 1 with a count of 6.
                            if (startCharOffset > currentChapterStartOffset) {
                                currentParagraphNumber = i;
                                currentParagraphOffset = j;
                                startFound = true;
                                break;
                            }
                        }

                        lastScannedParagraph = i;
                    }
                    // If the offset is never passed, the start falls back to the last paragraph
                    // scanned with an element index of 0.
                    if (!startFound) {
                        currentParagraphNumber = lastScannedParagraph;
                    }

                    // walk on from the start position until the chapter end offset is reached
                    int endCharOffset = currentChapterStartOffset;
                    // Counts elements visited in the paragraph where the end is found; it is
                    // zeroed on each new paragraph, so it ends as a figure within one paragraph.
                    int totalParagraphOffset = 0;
                    int currentParagraphIndex = currentParagraphNumber;
                    int lastEndParagraph = 0;
                    boolean endFound = false;
                    // Counting starts from the requested start offset, not from the first scan's
                    // total, and includes the start element; in the example above the space takes
                    // the count from 5 to 6.
                    for (int i = currentParagraphNumber; i < lastParagraphNumber && !endFound; i++) {
                        ArrayList<ZLTextElement> elements = textView.cursor(i).getMyElements();
                        if (i > currentParagraphNumber) {
                            totalParagraphOffset = 0;
                        }
                        // The start paragraph is entered at the start element, and later
                        // paragraphs at element 0.
                        for (int j = i == currentParagraphNumber ? currentParagraphOffset : 0; j < elements.size(); j++) {
                            ZLTextElement elem = elements.get(j);
                            // Words add their length and one visited element; hyperlink and other
                            // control elements add no characters but still count as one visited
                            // element.
                            if (elem instanceof ZLTextWord) {
                                endCharOffset += ((ZLTextWord) elem).Length;
                                totalParagraphOffset += 1;
                            } else if (elem instanceof ZLTextHyperlinkControlElement) {
                                Log.d("insert", "this is hyperlink control element " + j);
                                totalParagraphOffset += 1;
                            } else if (elem instanceof ZLTextControlElement) {
                                Log.d("insert", "this is control?" + ((ZLTextControlElement) elem).Kind);
                                totalParagraphOffset += 1;
                            } else if (!(elem instanceof ZLTextStyleElement) && !elem.equals(ZLTextElement.StyleClose)) {
                                if (elem.equals(ZLTextElement.HSpace) || elem.equals(ZLTextElement.NBSpace)) {
                                    endCharOffset += 1;
                                }
                                totalParagraphOffset += 1;
                                if (j + 1 < elements.size()) {
                                    ZLTextElement nextElement = elements.get(j + 1);
                                    if (nextElement != null && nextElement instanceof ZLTextControlElement) {
                                        // When the next element is both a ZLTextControlElement and
                                        // a ZLTextStyleElement, one character and one element are
                                        // taken back.
                                        if (nextElement instanceof  ZLTextStyleElement) {
                                            endCharOffset -= 1;
                                            totalParagraphOffset -= 1;
                                        }
                                    }
                                }
                            }

                            // Inclusive test, unlike the start scan: the element that reaches the
                            // end offset is the last one included.
                            if (endCharOffset >= currentChapterEndOffset) {
                                // In the start paragraph the count began at the start element, so
                                // adding its index gives a position from the paragraph's first
                                // element. Continuing the example with an end offset of 11,
                                // "world" brings the count to 11; two elements were counted, and
                                // adding the start index 1 gives 3.
                                if (i == currentParagraphNumber) {
                                    totalParagraphOffset += currentParagraphOffset;
                                }
                                currentParagraphIndex = i;
                                endFound = true;
                                break;
                            }
                        }

                        lastEndParagraph = i;
                    }
                    // If the end offset is never reached, the end falls back to the last paragraph
                    // walked, keeping the element count that paragraph reached.
                    if (!endFound) {
                        currentParagraphIndex = lastEndParagraph;
                    }

                    Bookmark bookmark = null;
                    // Type "1" passes empty strings in the two text slots after the book id, with
                    // the server summary as the next argument.
                    if (TextUtils.equals(type, "1")) {
                        Log.d("network util", "insert bookmark type 1");
                        // For local chapter index 1, which is server index 0, the first position
                        // argument is 0 instead of the paragraph found by the first scan.
                        if (currentChapterIndex == 1) {
                            bookmark = new Bookmark(
                                    -1,
                                    newUUID(),
                                    null,
                                    Long.parseLong(bookId),
                                    "",
                                    "",
                                    currentText,
                                    System.currentTimeMillis(),
                                    null,
                                    null,
                                    null,
                                    0,
                                    currentParagraphOffset,
                                    0,
                                    currentParagraphIndex,
                                    totalParagraphOffset,
                                    0,
                                    true, 1);
                        } else {
                            bookmark = new Bookmark(
                                    -1,
                                    newUUID(),
                                    null,
                                    Long.parseLong(bookId),
                                    "",
                                    "",
                                    currentText,
                                    System.currentTimeMillis(),
                                    null,
                                    null,
                                    null,
                                    currentParagraphNumber,
                                    currentParagraphOffset,
                                    0,
                                    currentParagraphIndex,
                                    totalParagraphOffset,
                                    0,
                                    true, 1);
                        }
                        // Matches the "1" that loadBookmarks and the bookmark sync helpers pass to
                        // their queries.
                        bookmark.setType("1");
                    } else {
                        Log.d("insert", "summary content " + currentText + "/" + currentText.length());
                        Log.d("insert", "paragraph offset " + currentParagraphOffset + "/" + totalParagraphOffset + "/" + currentText.length());
                        // For notes the end element count is adjusted by summary length: a
                        // one-character summary sets it to the start element index, and a longer
                        // one lowers it by one, so the example's 3 becomes 2; an empty summary
                        // leaves it unchanged.
                        if (currentText.length() == 1) {
                            totalParagraphOffset = currentParagraphOffset;
                        }

                        if (currentText.length() > 1) {
                            totalParagraphOffset -= 1;
                        }

                        // note_content is read only for notes; a missing key throws, and the entry
                        // is not saved.
                        String noteContent = jsonObject.getString("note_content");
                        bookmark = new Bookmark(
                                -1,
                                newUUID(),
                                null,
                                Long.parseLong(bookId),
                                "",
                                noteContent,
                                currentText,
                                System.currentTimeMillis(),
                                null,
                                null,
                                null,
                                currentParagraphNumber,
                                currentParagraphOffset,
                                0,
                                currentParagraphIndex,
                                totalParagraphOffset,
                                0,
                                true, 1);
                    }
                    // The chapter index stored is the local one, already raised by 1, while both
                    // offsets are kept exactly as the server sent them.
                    bookmark.setChapterIndex(currentChapterIndex);
                    bookmark.setChapterStartOffset(currentChapterStartOffset);
                    bookmark.setChapterEndOffset(currentChapterEndOffset);
                    // The server's id becomes the local guid, which bookmarkSyncDelete,
                    // userNoteSyncUpdate and userNoteSyncDelete later compare against to find this
                    // record.
                    bookmark.setGuid(guid);
                    bookmark.setIsDelete(isDelete);
                    bookmark.setChapterName(chapterName);
                    bookCollectionShadow.saveBookmark(bookmark);

                    Log.d("insert", "current chapter index " + currentChapterIndex);
                    Log.d("insert", "start/end " + currentText + "/" + currentChapterStartOffset + "/" + currentChapterEndOffset);
                    // This query only supplies the count for the log line below; its result is not
                    // otherwise used.
                    Book book = reader.getCurrentBook();
                    BookmarkQuery query = new BookmarkQuery(book, "1", 500);
                    final List<Bookmark> bookmarks = bookCollectionShadow.bookmarks(query);
                    Log.d("insert", "bookmark size " + bookmarks.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("insert", "exception bookmark");
                }
            }
        }).start();
    }

    /**
     * Pages through all local type "1" records on a new thread and deletes every one whose guid
     * equals the entry's id, not just the first.
     */
    private void bookmarkSyncDelete(final JSONObject jsonObject, final Book thisBook, final BookCollectionShadow bookCollectionShadow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int id = 0;
                try {
                    id = jsonObject.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BookmarkQuery query = new BookmarkQuery(thisBook, "1");
                while (true) {
                    final List<Bookmark> bookmarks = bookCollectionShadow.bookmarks(query);
                    if (bookmarks.isEmpty()) {
                        break;
                    }

                    for (Bookmark bookmark : bookmarks) {
                        if (bookmark.getGuid() == id) {
                            bookCollectionShadow.deleteBookmark(bookmark);
                        }
                    }

                    query = query.next("1");
                }
            }
        }).start();
    }

    /**
     * Deletes every local type "1" record whose guid is 0, on its own thread; matches are
     * collected across all pages and deleted only after paging ends, so the pages read are not
     * changed mid-scan.
     */
    private void bookmarkSyncDeleteGuid(final Book thisBook, final BookCollectionShadow bookCollectionShadow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookmarkQuery query = new BookmarkQuery(thisBook, "1");
                final List<Bookmark> toDelete = new ArrayList<>();
                while (true) {
                    final List<Bookmark> bookmarks = bookCollectionShadow.bookmarks(query);
                    if (bookmarks.isEmpty()) {
                        break;
                    }

                    for (Bookmark bookmark : bookmarks) {
                        if (bookmark.getGuid() == 0) {
                            toDelete.add(bookmark);
                        }
                    }

                    query = query.next("1");
                }
                for (Bookmark bookmark : toDelete) {
                    bookCollectionShadow.deleteBookmark(bookmark);
                }
            }
        }).start();
    }

    /**
     * Uploads one new bookmark; when the reply arrives, the server id is stored as the bookmark's
     * guid and the bookmark is saved again locally, so later sync deletes can match it by guid.
     */
    public void bookmarkSave(final Activity activity, final Bookmark bookmark, final BookCollectionShadow bookCollectionShadow) {
        final ActivityNetworkContext networkContext = new ActivityNetworkContext(activity);
        UIUtil.createExecutor(activity, "tryConnect").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonRequest jsonRequest = new JsonRequest(NetworkUrl.BOOKMARK_SAVE_URL) {
                        @Override
                        public void processResponse(Object o) {
                            Map result = (Map)o;
                            JSONObject jsonObject = new JSONObject(result);
                            try {
                                // A reply without an integer id throws here, and the bookmark
                                // keeps its previous guid.
                                int id = jsonObject.getInt("id");
                                bookmark.setGuid(id);
                                bookCollectionShadow.saveBookmark(bookmark);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void doAfter(boolean b) {

                        }
                    };

                    // The local chapter index is lowered by one for the server, the same shift the
                    // load methods apply.
                    int currentChapterIndex = bookmark.getChapterIndex() - 1;
                    jsonRequest.addPostParameter("userId", userId);
                    jsonRequest.addPostParameter("bookId", bookId);
                    jsonRequest.addPostParameter("chapterName", bookmark.getChapterName());
                    jsonRequest.addPostParameter("chapterIndex", "" + currentChapterIndex);
                    // Offsets are sent unchanged; only the chapter index is shifted.
                    jsonRequest.addPostParameter("startchapteroffset", "" + bookmark.getChapterStartOffset());
                    jsonRequest.addPostParameter("endchapteroffset", "" + bookmark.getChapterEndOffset());
                    jsonRequest.addPostParameter("summaryContent", bookmark.getOriginalText());
                    jsonRequest.addPostParameter("platform", PLATFORM);
                    networkContext.perform(jsonRequest);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Asks the server to delete the bookmark with this guid; the local collection is not touched
     * here, and the reply is parsed and then discarded.
     */
    public void bookmarkDelete(final Activity activity, final Bookmark bookmark) {
        final ActivityNetworkContext networkContext = new ActivityNetworkContext(activity);
        UIUtil.createExecutor(activity, "tryConnect").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonRequest jsonRequest = new JsonRequest(NetworkUrl.BOOKMARK_DELETE_URL) {
                        @Override
                        public void processResponse(Object o) {
                            Map result = (Map)o;
                            new JSONObject(result);
                        }

                        @Override
                        public void doAfter(boolean b) {

                        }
                    };

                    jsonRequest.addPostParameter("userId", userId);
                    jsonRequest.addPostParameter("bookId", bookId);
                    jsonRequest.addPostParameter("guid", bookmark.getGuid() + "");
                    networkContext.perform(jsonRequest);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Same flow as loadBookmarks but for notes: the first query is built from the book and 500
     * with no type string, each bean is serialized with userNoteToString, and the array goes to
     * userNoteSynchronous; later pages are still requested with query.next("1").
     */
    public void loadUserNotes(final Activity activity, final Book book, final BookCollectionShadow bookCollectionShadow) {
        List<BookmarkModel.DataBean> bookmarkList = new ArrayList<>();
        BookmarkQuery query = new BookmarkQuery(book,500);
        while (true) {
            final List<Bookmark> bookmarks = bookCollectionShadow.bookmarks(query);
            if (bookmarks.isEmpty()) {
                break;
            }

            for (Bookmark bookmark : bookmarks) {
                BookmarkModel.DataBean b = new BookmarkModel.DataBean();
                b.setChapterName(bookmark.getChapterName());
                b.setGuid(bookmark.getGuid());
                b.setIs_delete(bookmark.getIsDelete());
                // Same one-lower chapter index as for bookmarks, undone by insertBookmark.
                b.setChapter_index(bookmark.getChapterIndex() - 1);
                b.setStartChapterOffset(bookmark.getChapterStartOffset());
                b.setEndChapterOffset(bookmark.getChapterEndOffset());
                b.setSummary_content(bookmark.getOriginalText());
                b.setNote_content(bookmark.getText());
                b.setPlatform(PLATFORM);
                bookmarkList.add(b);
            }
            query = query.next("1");
        }

        String cList = "[";
        if (bookmarkList.size() > 0) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                BookmarkModel.DataBean bookmarkString = bookmarkList.get(i);
                if (i == bookmarkList.size() - 1) {
                    cList = cList + bookmarkString.userNoteToString();
                } else {
                    cList = cList + bookmarkString.userNoteToString() + ",";
                }
            }
        }

        userNoteSynchronous(activity, cList + "]", book, bookCollectionShadow);
    }

    /**
     * Note counterpart of bookmarkSynchronous, with an extra updateList whose entries replace the
     * note text of matching local records.
     */
    public void userNoteSynchronous(
            final Activity activity,
            final String cList,
            final Book thisBook,
            final BookCollectionShadow bookCollectionShadow) {
        Log.d(NetworkUtil.class.toString(), "user note synchronous");
        final ActivityNetworkContext networkContext = new ActivityNetworkContext(activity);
        UIUtil.createExecutor(activity, "tryConnect").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonRequest jsonRequest = new JsonRequest(NetworkUrl.USERNOTE_SYNCHRONOUS_URL) {

                        @Override
                        public void processResponse(Object o) {
                            Map result = (Map)o;
                            JSONObject jsonObject = new JSONObject(result);
                            try {
                                // As with bookmarks, each helper below starts its own thread, and
                                // a JSONException on any list key stops the remaining lists from
                                // being read.
                                NetworkUtil.this.userNoteSyncDeleteGuid(thisBook, bookCollectionShadow);
                                JSONArray addList = jsonObject.getJSONArray("addList");
                                for (int i = 0; i < addList.length(); i++) {
                                    JSONObject item = addList.getJSONObject(i);
                                    // Type "0" makes insertBookmark build a note carrying
                                    // note_content instead of a bookmark.
                                    NetworkUtil.this.insertBookmark(bookCollectionShadow, item, "0");
                                }

                                JSONArray updateList = jsonObject.getJSONArray("updateList");
                                for (int i = 0; i < updateList.length(); i++) {
                                    JSONObject item = updateList.getJSONObject(i);
                                    NetworkUtil.this.userNoteSyncUpdate(item, thisBook, bookCollectionShadow);
                                }

                                JSONArray deleteList = jsonObject.getJSONArray("deleteList");
                                for (int i = 0; i < deleteList.length(); i++) {
                                    JSONObject item = deleteList.getJSONObject(i);
                                    NetworkUtil.this.userNoteSyncDelete(item, thisBook, bookCollectionShadow);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void doAfter(boolean b) {

                        }
                    };

                    jsonRequest.addPostParameter("cList", cList);
                    jsonRequest.addPostParameter("userId", userId);
                    jsonRequest.addPostParameter("bookId", bookId);
                    networkContext.perform(jsonRequest);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Finds local records whose guid equals the entry's id and replaces their note text, saving
     * each match; a JSON error before the loop leaves every record unchanged.
     */
    private void userNoteSyncUpdate(final JSONObject jsonObject, final Book thisBook, final BookCollectionShadow bookCollectionShadow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int id = jsonObject.getInt("id");
                    String noteContent = jsonObject.getString("note_content");
                    BookmarkQuery query = new BookmarkQuery(thisBook, 500);
                    while (true) {
                        final List<Bookmark> bookmarks = bookCollectionShadow.bookmarks(query);
                        if (bookmarks.isEmpty()) {
                            break;
                        }

                        for (Bookmark bookmark : bookmarks) {
                            if (bookmark.getGuid() == id) {
                                bookmark.setText(noteContent);
                                bookCollectionShadow.saveBookmark(bookmark);
                            }
                        }

                        query = query.next("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes every local record whose guid equals the entry's id, paging with the same query form
     * as loadUserNotes.
     */
    private void userNoteSyncDelete(final JSONObject jsonObject, final Book thisBook, final BookCollectionShadow bookCollectionShadow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int id = 0;
                try {
                    id = jsonObject.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BookmarkQuery query = new BookmarkQuery(thisBook, 500);
                while (true) {
                    final List<Bookmark> bookmarks = bookCollectionShadow.bookmarks(query);
                    if (bookmarks.isEmpty()) {
                        break;
                    }

                    for (Bookmark bookmark : bookmarks) {
                        if (bookmark.getGuid() == id) {
                            bookCollectionShadow.deleteBookmark(bookmark);
                        }
                    }

                    query = query.next("1");
                }
            }
        }).start();
    }

    /**
     * Note-side purge of guid-0 records, collecting matches across all pages before deleting them,
     * as bookmarkSyncDeleteGuid does.
     */
    private void userNoteSyncDeleteGuid(final Book thisBook, final BookCollectionShadow bookCollectionShadow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookmarkQuery query = new BookmarkQuery(thisBook, 500);
                final List<Bookmark> toDelete = new ArrayList<>();
                while (true) {
                    final List<Bookmark> bookmarks = bookCollectionShadow.bookmarks(query);
                    if (bookmarks.isEmpty()) {
                        break;
                    }

                    for (Bookmark bookmark : bookmarks) {
                        if (bookmark.getGuid() == 0) {
                            toDelete.add(bookmark);
                        }
                    }

                    query = query.next("1");
                }
                for (Bookmark bookmark : toDelete) {
                    bookCollectionShadow.deleteBookmark(bookmark);
                }
            }
        }).start();
    }

    /**
     * Uploads one note and, like bookmarkSave, stores the returned server id as its guid and saves
     * it locally.
     */
    public void userNoteSave(final Activity activity, final Bookmark bookmark, final BookCollectionShadow bookCollectionShadow) {
        final ActivityNetworkContext networkContext = new ActivityNetworkContext(activity);
        UIUtil.createExecutor(activity, "tryConnect").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonRequest jsonRequest = new JsonRequest(NetworkUrl.USERNOTE_SAVE_URL) {

                        @Override
                        public void processResponse(Object o) {
                            Map result = (Map)o;
                            JSONObject jsonObject = new JSONObject(result);
                            try {
                                int id = jsonObject.getInt("id");
                                bookmark.setGuid(id);
                                bookCollectionShadow.saveBookmark(bookmark);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void doAfter(boolean b) {

                        }
                    };

                    int currentChapterIndex = bookmark.getChapterIndex() - 1;
                    jsonRequest.addPostParameter("userId", userId);
                    jsonRequest.addPostParameter("bookId", bookId);
                    jsonRequest.addPostParameter("chapterName", bookmark.getChapterName());
                    jsonRequest.addPostParameter("chapterIndex", "" + currentChapterIndex);
                    jsonRequest.addPostParameter("startchapteroffset", "" + bookmark.getChapterStartOffset());
                    jsonRequest.addPostParameter("endchapteroffset", "" + bookmark.getChapterEndOffset());
                    jsonRequest.addPostParameter("summaryContent", bookmark.getOriginalText());
                    // Note text passes through AndroidUtils.replaceBlank before sending, while
                    // summaryContent goes as stored.
                    jsonRequest.addPostParameter("noteContent", AndroidUtils.replaceBlank(bookmark.getText()));
                    jsonRequest.addPostParameter("platform", PLATFORM);
                    jsonRequest.addPostParameter("chapterName", bookmark.getChapterName());

                    networkContext.perform(jsonRequest);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Posts changed note text for a server id; only the request is sent, the local record is left
     * as it is, and the reply is parsed and discarded.
     */
    public void userNoteUpdate(final Activity activity, final int id, final String noteContent) {
        final ActivityNetworkContext networkContext = new ActivityNetworkContext(activity);
        UIUtil.createExecutor(activity, "tryConnect").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonRequest jsonRequest = new JsonRequest(NetworkUrl.USERNOTE_SAVE_URL) {
                        @Override
                        public void processResponse(Object o) {
                            Map result = (Map)o;
                            new JSONObject(result);
                        }

                        @Override
                        public void doAfter(boolean b) {

                        }
                    };

                    jsonRequest.addPostParameter("userId", userId);
                    jsonRequest.addPostParameter("bookId", bookId);
                    jsonRequest.addPostParameter("id", id + "");
                    jsonRequest.addPostParameter("noteContent", noteContent);

                    networkContext.perform(jsonRequest);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Asks the server to delete the note with this guid; like bookmarkDelete, it sends userId,
     * bookId and guid and does not touch the local collection.
     */
    public void userNoteDelete(final Activity activity, final Bookmark bookmark) {
        final ActivityNetworkContext networkContext = new ActivityNetworkContext(activity);
        UIUtil.createExecutor(activity, "tryConnect").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonRequest jsonRequest = new JsonRequest(NetworkUrl.USERNOTE_DELETE_URL) {
                        @Override
                        public void processResponse(Object o) {
                            Map result = (Map)o;
                            new JSONObject(result);
                        }

                        @Override
                        public void doAfter(boolean b) {

                        }
                    };

                    jsonRequest.addPostParameter("userId", userId);
                    jsonRequest.addPostParameter("bookId", bookId);
                    jsonRequest.addPostParameter("guid", bookmark.getGuid() + "");
                    networkContext.perform(jsonRequest);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
