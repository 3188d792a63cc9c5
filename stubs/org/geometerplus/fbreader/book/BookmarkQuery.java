// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): one page of a
// book's bookmarks of a type (any type when null).
package org.geometerplus.fbreader.book;

public class BookmarkQuery {
    public final Book Book;
    public final String Type;
    public final int Limit;
    public final int Page;

    public BookmarkQuery(Book book, String type) {
        this(book, type, 20);
    }

    public BookmarkQuery(Book book, int limit) {
        this(book, null, limit);
    }

    public BookmarkQuery(Book book, String type, int limit) {
        this(book, type, limit, 0);
    }

    private BookmarkQuery(Book book, String type, int limit, int page) {
        Book = book;
        Type = type;
        Limit = limit;
        Page = page;
    }

    /** The following page, of the given type. */
    public BookmarkQuery next(String type) {
        return new BookmarkQuery(Book, type, Limit, Page + 1);
    }
}
