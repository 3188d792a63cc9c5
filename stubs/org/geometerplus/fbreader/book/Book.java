// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a book file.
package org.geometerplus.fbreader.book;

public class Book {
    private final long myId;
    private final String myPath;

    public Book(long id, String path) {
        myId = id;
        myPath = path;
    }

    public long getId() {
        return myId;
    }

    public String getPath() {
        return myPath;
    }
}
