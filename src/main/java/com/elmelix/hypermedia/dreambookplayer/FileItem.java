/*
 * A file-list entry holding a name, a type and a path. Sorting puts entries typed "dir" (any case)
 * before all others, then orders by name, ignoring case.
 */
package com.elmelix.hypermedia.dreambookplayer;

/**
 * description：文件列表的一项：名称、类型（"dir" 或 "file"）、路径；文件夹排在文件前，同类按名称排
 */
public class FileItem implements Comparable<FileItem> {
    private String filename;
    private String filetype;
    private String filepath;

    public FileItem() {
    }

    public FileItem(String filename, String filetype, String filepath) {
        this.filename = filename;
        this.filetype = filetype;
        this.filepath = filepath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    @Override
    public int compareTo(FileItem other) {
        // A null or any non-"dir" filetype counts as a file, because equalsIgnoreCase returns
        // false for null.
        boolean dir = "dir".equalsIgnoreCase(filetype);
        if (dir != "dir".equalsIgnoreCase(other.filetype)) {
            // A directory against a file returns -1; a file against a directory returns 1.
            return dir ? -1 : 1;
        }
        // Same kind: for example "Apple" versus "banana" gives a negative result, so Apple comes
        // first. A null filename here throws NullPointerException.
        return filename.compareToIgnoreCase(other.filename);
    }
}
