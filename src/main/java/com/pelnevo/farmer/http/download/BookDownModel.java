/*
 * Holds one book download record as a greenDAO entity: identity, owner, book details, local path,
 * byte counters and a state kept as a plain int. getState and setState translate between that int
 * and DownState, so callers work with the enum while the table keeps a number. The full
 * constructor builds a record in one step; the empty one lets it be filled field by field.
 */
package com.pelnevo.farmer.http.download;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * description：书籍下载记录（greenDAO 实体，表 BOOK_DOWN_MODEL），状态存为 stateInte
 */
@Entity
public class BookDownModel {
    /**
     * Left null on new records so greenDAO assigns the next autoincremented row id on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    /** FileDownloader 的任务 id */
    private Long downloadId;
    private String userId;
    private String bookIcon;
    private String bookId;
    private String bookName;
    private String bookUrl;
    /** 下载文件的本地地址 */
    private String bookPath;
    /** 正式资源、试读资源或配套资源 */
    private String bookType;
    /**
     * Boxed Long, so a record made with the empty constructor has both counters null; unboxing
     * them without a check throws NullPointerException.
     */
    private Long startBytes;
    private Long totalBytes;
    /** DownState 的整数值 */
    private int stateInte;

    public BookDownModel(Long id, Long downloadId, String userId, String bookIcon, String bookId, String bookName,
            String bookUrl, String bookPath, String bookType, Long startBytes, Long totalBytes, int stateInte) {
        this.id = id;
        this.downloadId = downloadId;
        this.userId = userId;
        this.bookIcon = bookIcon;
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookUrl = bookUrl;
        this.bookPath = bookPath;
        this.bookType = bookType;
        this.startBytes = startBytes;
        this.totalBytes = totalBytes;
        this.stateInte = stateInte;
    }

    /**
     * Leaves every field at its default: id and counters null, and stateInte 0, which getState
     * reads as START.
     */
    public BookDownModel() {
    }

    /**
     * Scans every constant for the one whose number equals stateInte: 5 gives FINISH, while a
     * number no constant has, such as 9, falls back to START.
     */
    public DownState getState() {
        for (DownState state : DownState.values()) {
            if (state.getState() == stateInte) {
                return state;
            }
        }
        return DownState.START;
    }

    /**
     * Stores only the enum's number; a null state throws NullPointerException.
     */
    public void setState(DownState state) {
        this.stateInte = state.getState();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public Long getStartBytes() {
        return startBytes;
    }

    public void setStartBytes(Long startBytes) {
        this.startBytes = startBytes;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(Long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getStateInte() {
        return stateInte;
    }

    /**
     * Bypasses the enum, so any int can be stored; getState still maps unknown values to START.
     */
    public void setStateInte(int stateInte) {
        this.stateInte = stateInte;
    }
}
