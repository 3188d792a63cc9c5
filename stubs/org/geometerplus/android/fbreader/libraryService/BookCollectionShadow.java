// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): the library
// service's bookmarks, kept in memory for the life of the process.
package org.geometerplus.android.fbreader.libraryService;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;

public class BookCollectionShadow {
    private static final List<Bookmark> ourBookmarks = new ArrayList<>();
    private static long ourNextId = 1;

    public List<Bookmark> bookmarks(BookmarkQuery query) {
        final List<Bookmark> matching = new ArrayList<>();
        synchronized (ourBookmarks) {
            for (Bookmark bookmark : ourBookmarks) {
                if (bookmark.BookId == query.Book.getId()
                        && (query.Type == null || query.Type.equals(bookmark.getType()))) {
                    matching.add(bookmark);
                }
            }
        }
        final int from = Math.min(query.Page * query.Limit, matching.size());
        return new ArrayList<>(matching.subList(from, Math.min(from + query.Limit, matching.size())));
    }

    /** Gives a new bookmark its id; saving a kept one again changes nothing more. */
    public void saveBookmark(Bookmark bookmark) {
        synchronized (ourBookmarks) {
            if (bookmark.getId() == -1) {
                bookmark.setId(ourNextId++);
            }
            if (!ourBookmarks.contains(bookmark)) {
                ourBookmarks.add(bookmark);
            }
        }
    }

    public void deleteBookmark(Bookmark bookmark) {
        synchronized (ourBookmarks) {
            ourBookmarks.remove(bookmark);
        }
    }
}
