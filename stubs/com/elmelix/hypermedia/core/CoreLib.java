/*
 * Stand-in for the DreamBook player's native engine (a renderer reached through JNI), whose
 * library is not part of this project. It keeps the opened content in plain Java: the articles
 * and scenes read from the content folder, the current scene, bookmarks, memos and highlights
 * (saved in UserData.txt), text search over the scenes' text, drawn thumbnails, and the scene
 * objects it hands to AudioManager and VideoManager. It draws a plain frame: the scene's
 * background colour.
 *
 * The content folder, as this stand-in reads it:
 *   document.dbplayer   the book (document.dbx or document.st are read the same way)
 *   Version.txt         the content's version, an integer (ContentsUpdate)
 *   ResourceList.xml    the resources the book needs (ResUpdater): MaterialResource/resource/
 *                       file id="..." holding Object_Path, Object_CheckSum, Object_FileSize
 *   other.zip           an archive unpacked into the folder when the book is opened
 *   DBR File/, Font/, Model/, Script/   resources; DBR File/BackGround.mp3 is the background music
 *   Thumb/<n>.png       scene thumbnails, n counting scenes in reading order (drawn if missing)
 *   Thumb_App/          thumbnail copies the views read
 *   record/             recordings (AudioManager)
 *   UserData.txt        bookmarks and memos, written by this stand-in
 *
 * document.dbplayer is UTF-8 text, one item a line: a keyword, then values split by single
 * spaces, the last value running to the end of the line. '#' starts a comment line.
 *   title <title>
 *   size <width> <height>          design size of a scene (default 1200 720)
 *   orientation <0|1|2>            0 landscape, 1 portrait, 2 either (default 2)
 *   advert <0|1>                   show the publisher's advert before the content
 *   background <path>              the book has background music
 *   article <name>                 starts an article: a column of scenes
 *   scene                          starts a scene (a page) of the current article
 *   text <line>                    a line of the scene's text
 *   image <path>                   a picture of the scene
 *   thumb <path>                   the scene's own thumbnail
 *   audio <id> <volume> <repeat 0|1> <path>          plays while the scene shows
 *   video <id> <x> <y> <w> <h> <controls 0|1> <path or URL>   a video region
 *   photo <id> <x> <y> <w> <h>     a question answered with a photo from the gallery
 *   camera <id> <x> <y> <w> <h>    a question answered with a photo taken by the camera
 * Positions are in design pixels. Text lines sit LINE_HEIGHT apart from TEXT_TOP, between the
 * side margins; a long press selects the line under the finger.
 */
package com.elmelix.hypermedia.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Files_Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreLib {

    static final String[] DOCUMENT_FILES = {"document.dbplayer", "document.dbx", "document.st"};
    static final String USER_DATA = "UserData.txt";
    static final int MARGIN = 60;
    static final int TEXT_TOP = 140;
    static final int LINE_HEIGHT = 60;
    static final int THUMB_WIDTH = 240;
    /** The five highlight colours of the select bar, in the order of the memo colour codes 1 to 5. */
    static final int[][] COLORS = {{203, 32, 33}, {45, 142, 191}, {94, 175, 98}, {103, 68, 140}, {233, 158, 21}};

    static class SceneObject {
        String type;
        int id, x, y, w, h;
        float volume = 1f;
        boolean flag;
        String path;

        boolean contains(float px, float py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    static class Scene {
        final List<String> texts = new ArrayList<>();
        final List<String> images = new ArrayList<>();
        final List<SceneObject> objects = new ArrayList<>();
        String thumb;
    }

    static class Article {
        String name;
        final List<Scene> scenes = new ArrayList<>();
    }

    /** A highlight on one text line; a memo is a highlight with text. */
    static class Mark {
        int article, scene, line;
        int r, g, b, a;
        String text = "";
        long date;
    }

    private static String sDir;
    private static String sTitle = "";
    private static int sWidth = 1200, sHeight = 720, sOrientation = 2;
    private static boolean sAdvert;
    private static String sBackground = "";
    private static final List<Article> sArticles = new ArrayList<>();
    private static int sCurArticle, sCurScene;
    private static boolean sStarted;
    private static boolean sDirty;
    private static boolean sVideoActive;
    private static float sScale = 1f;
    private static final List<long[]> sBookmarks = new ArrayList<>();
    private static final List<Mark> sMarks = new ArrayList<>();
    private static final List<Mark> sMemoList = new ArrayList<>();
    private static final List<SearchListData> sHits = new ArrayList<>();
    /** article, scene, line of the selected text, or null. */
    private static int[] sSelection;
    private static SceneObject sQuestion;
    private static final Map<Integer, String> sMediaState = new HashMap<>();
    private static boolean sStopLoading;
    private static boolean sIsTegra;

    // ---- content ---------------------------------------------------------------------------

    /**
     * Reads the content folder. False when it holds no document file.
     */
    public static synchronized boolean init(String dir) {
        uninit();
        File doc = null;
        for (String name : DOCUMENT_FILES) {
            if (new File(dir, name).isFile()) {
                doc = new File(dir, name);
                break;
            }
        }
        if (doc == null) {
            return false;
        }
        sDir = dir;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(doc), "UTF-8"))) {
            Article article = null;
            Scene scene = null;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int space = line.indexOf(' ');
                String key = space < 0 ? line : line.substring(0, space);
                String rest = space < 0 ? "" : line.substring(space + 1);
                String[] v = rest.split(" ");
                switch (key) {
                    case "title": sTitle = rest; break;
                    case "size": sWidth = Integer.parseInt(v[0]); sHeight = Integer.parseInt(v[1]); break;
                    case "orientation": sOrientation = Integer.parseInt(rest); break;
                    case "advert": sAdvert = "1".equals(rest); break;
                    case "background": sBackground = rest; break;
                    case "article":
                        article = new Article();
                        article.name = rest;
                        sArticles.add(article);
                        scene = null;
                        break;
                    case "scene":
                        if (article == null) {
                            article = new Article();
                            article.name = sTitle;
                            sArticles.add(article);
                        }
                        scene = new Scene();
                        article.scenes.add(scene);
                        break;
                    default:
                        if (scene != null) {
                            readSceneItem(scene, key, rest, v);
                        }
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            uninit();
            return false;
        }
        loadUserData();
        return true;
    }

    private static void readSceneItem(Scene scene, String key, String rest, String[] v) {
        SceneObject o = new SceneObject();
        o.type = key;
        switch (key) {
            case "text": scene.texts.add(rest); return;
            case "image": scene.images.add(rest); return;
            case "thumb": scene.thumb = rest; return;
            case "audio":
                o.id = Integer.parseInt(v[0]);
                o.volume = Float.parseFloat(v[1]);
                o.flag = "1".equals(v[2]);
                o.path = tail(rest, 3);
                break;
            case "video":
                o.id = Integer.parseInt(v[0]);
                o.x = Integer.parseInt(v[1]);
                o.y = Integer.parseInt(v[2]);
                o.w = Integer.parseInt(v[3]);
                o.h = Integer.parseInt(v[4]);
                o.flag = "1".equals(v[5]);
                o.path = tail(rest, 6);
                break;
            case "photo":
            case "camera":
                o.id = Integer.parseInt(v[0]);
                o.x = Integer.parseInt(v[1]);
                o.y = Integer.parseInt(v[2]);
                o.w = Integer.parseInt(v[3]);
                o.h = Integer.parseInt(v[4]);
                break;
            default:
                return;
        }
        scene.objects.add(o);
    }

    /** The line after its first n values. */
    private static String tail(String rest, int n) {
        int at = 0;
        for (int i = 0; i < n; i++) {
            at = rest.indexOf(' ', at) + 1;
        }
        return rest.substring(at);
    }

    public static synchronized void uninit() {
        sDir = null;
        sTitle = "";
        sWidth = 1200;
        sHeight = 720;
        sOrientation = 2;
        sAdvert = false;
        sBackground = "";
        sArticles.clear();
        sCurArticle = 0;
        sCurScene = 0;
        sStarted = false;
        sVideoActive = false;
        sBookmarks.clear();
        sMarks.clear();
        sMemoList.clear();
        sHits.clear();
        sSelection = null;
        sQuestion = null;
        sMediaState.clear();
    }

    public static ContentInfo getContentInfo(ContentInfo info) {
        info.orientation = sOrientation;
        info.width = sWidth;
        info.height = sHeight;
        info.advert = sAdvert;
        return info;
    }

    /** The resources a scene uses, as paths inside the content folder. */
    public static synchronized String[] getSceneResList(int article, int scene) {
        List<String> list = new ArrayList<>();
        Scene s = scene(article, scene);
        if (s != null) {
            list.addAll(s.images);
            for (SceneObject o : s.objects) {
                if (o.path != null && !o.path.startsWith("http")) {
                    list.add(o.path);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    private static Scene scene(int article, int scene) {
        if (article < 0 || article >= sArticles.size()) {
            return null;
        }
        List<Scene> scenes = sArticles.get(article).scenes;
        return scene < 0 || scene >= scenes.size() ? null : scenes.get(scene);
    }

    // ---- renderer --------------------------------------------------------------------------

    public static void refreshContent(int width, int height, float dpi) {
        sScale = sWidth > 0 && width > 0 ? (float) width / sWidth : 1f;
        sDirty = true;
    }

    public static void initDocument() {
        sDirty = true;
    }

    /** Starts the current scene: background music and the scene's audio and video. */
    public static void startDocument() {
        sStarted = true;
        AudioManager.startBackGroundMusic();
        startScene();
    }

    /** Stops the scene's media and keeps the reader's marks. */
    public static void uninitDocument() {
        if (sStarted) {
            stopScene();
            AudioManager.stopBackGroundMusic();
        }
        sStarted = false;
        saveUserData();
    }

    public static boolean update() {
        boolean dirty = sDirty;
        sDirty = false;
        return dirty;
    }

    public static void draw() {
        GLES20.glClearColor(0.96f, 0.94f, 0.88f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void setIsTegra(boolean isTegra) {
        sIsTegra = isTegra;
    }

    /** A screen capture has been saved; the engine has nothing more to do for it. */
    public static void photoSaveComplete() {
    }

    public static void setStopLoading(boolean stop) {
        sStopLoading = stop;
    }

    // ---- navigation ------------------------------------------------------------------------

    public static int getMagazineDocumentTemplateCurArticle() {
        return sCurArticle;
    }

    public static int getMagazineDocumentTemplateCurScene() {
        return sCurScene;
    }

    public static int getMagazineDocumentTemplateTotalArticles() {
        return sArticles.size();
    }

    public static int getMagazineDocumentTemplateArticlePages(int article) {
        return article >= 0 && article < sArticles.size() ? sArticles.get(article).scenes.size() : 0;
    }

    /**
     * Shows another scene: the old scene's media stop, the new one's start (once the document
     * has started), and the host is told.
     */
    public static void magazineDocumentTemplateSceneChangeTo(int article, int scene) {
        if (scene(article, scene) == null || (article == sCurArticle && scene == sCurScene)) {
            return;
        }
        stopScene();
        sCurArticle = article;
        sCurScene = scene;
        sSelection = null;
        sDirty = true;
        startScene();
        MTopLayout.onSceneChanged();
    }

    /** The home button: the engine asks the host to close the content. */
    public static void onClickHome() {
        MTopLayout.requestClose();
    }

    private static void startScene() {
        Scene s = scene(sCurArticle, sCurScene);
        if (!sStarted || s == null) {
            return;
        }
        for (SceneObject o : s.objects) {
            if ("audio".equals(o.type)) {
                AudioManager.playAudio(o.id, o.path, o.flag, 0, false, "");
            } else if ("video".equals(o.type)) {
                sVideoActive = true;
                VideoManager.activateRegion(o.id, o.path, (int) (o.x * sScale), (int) (o.y * sScale),
                        (int) (o.w * sScale), (int) (o.h * sScale), o.path.startsWith("http"), o.flag, 0f);
            }
        }
    }

    private static void stopScene() {
        if (!sStarted) {
            return;
        }
        AudioManager.stopAllAudio();
        if (sVideoActive) {
            sVideoActive = false;
            VideoManager.deactivate();
        }
    }

    // ---- thumbnails ------------------------------------------------------------------------

    /**
     * The thumbnail of the n-th scene in reading order, as a path in the content folder. A scene
     * without its own thumbnail gets one drawn into Thumb/.
     */
    public static synchronized String getThumbFileName(int n) {
        for (int a = 0; a < sArticles.size(); a++) {
            List<Scene> scenes = sArticles.get(a).scenes;
            if (n < scenes.size()) {
                return thumbFor(a, n);
            }
            n -= scenes.size();
        }
        return "";
    }

    private static String thumbFor(int article, int scene) {
        Scene s = scene(article, scene);
        if (s.thumb != null) {
            return s.thumb;
        }
        int n = scene;
        for (int a = 0; a < article; a++) {
            n += sArticles.get(a).scenes.size();
        }
        String path = "Thumb/" + n + ".png";
        File file = new File(sDir, path);
        if (!file.exists()) {
            drawThumbnail(article, scene, file);
        }
        return path;
    }

    /** A plain frame of the scene: its article's name and its text lines on the page colour. */
    private static void drawThumbnail(int article, int scene, File file) {
        float scale = (float) THUMB_WIDTH / sWidth;
        Bitmap bitmap = Bitmap.createBitmap(THUMB_WIDTH, Math.max(1, (int) (sHeight * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(245, 240, 224));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(40, 40, 40));
        paint.setTextSize(40 * scale);
        canvas.drawText(sArticles.get(article).name, MARGIN * scale, 90 * scale, paint);
        List<String> texts = scene(article, scene).texts;
        for (int i = 0; i < texts.size(); i++) {
            canvas.drawText(texts.get(i), MARGIN * scale, (TEXT_TOP + (i + 1) * LINE_HEIGHT - 15) * scale, paint);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stand-in's thumbnails are plain PNG files, so there is nothing to decode. */
    public static void thumbailDecode(String path) {
    }

    // ---- contents and bookmarks ------------------------------------------------------------

    public static int getContentsArticlesListDataInit() {
        return sArticles.size();
    }

    public static ContentsArticleListData getContentsArticleListData(ContentsArticleListData item, int i) {
        item.articleIndex = i;
        item.contentsArticleListName = sArticles.get(i).name;
        return item;
    }

    /** Bookmarks or un-bookmarks the scene showing. */
    public static synchronized void onClickBookmark() {
        if (pageHasBookmark(sCurArticle, sCurScene)) {
            removeBookmark(sCurArticle, sCurScene);
            return;
        }
        sBookmarks.add(new long[]{sCurArticle, sCurScene, System.currentTimeMillis() / 1000});
        Collections.sort(sBookmarks, new Comparator<long[]>() {
            @Override
            public int compare(long[] x, long[] y) {
                return x[0] != y[0] ? Long.compare(x[0], y[0]) : Long.compare(x[1], y[1]);
            }
        });
        saveUserData();
    }

    public static synchronized boolean pageHasBookmark(int article, int scene) {
        for (long[] b : sBookmarks) {
            if (b[0] == article && b[1] == scene) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void removeBookmark(int article, int scene) {
        for (int i = sBookmarks.size() - 1; i >= 0; i--) {
            if (sBookmarks.get(i)[0] == article && sBookmarks.get(i)[1] == scene) {
                sBookmarks.remove(i);
            }
        }
        saveUserData();
    }

    public static synchronized int getBookmarksListDataInit() {
        return sBookmarks.size();
    }

    /** Puts each bookmarked scene's thumbnail into Thumb_App, where the list reads it. */
    public static synchronized int getBookmarksThumbnailListDataInit() {
        new File(sDir, "Thumb_App").mkdirs();
        for (long[] b : sBookmarks) {
            String thumb = thumbFor((int) b[0], (int) b[1]);
            String name = thumb.substring(thumb.lastIndexOf('/') + 1);
            Files_Util.copyFile(sDir + "/" + thumb, sDir + "/Thumb_App/" + name);
        }
        return sBookmarks.size();
    }

    public static synchronized BookmarkListData getBookmarksListData(BookmarkListData item, int i) {
        long[] b = sBookmarks.get(i);
        item.articleIndex = (int) b[0];
        item.pageIndex = (int) b[1];
        item.thumbnailFileName = thumbFor((int) b[0], (int) b[1]);
        item.bookmarkListName = sArticles.get((int) b[0]).name;
        item.date = b[2];
        return item;
    }

    // ---- search ----------------------------------------------------------------------------

    /**
     * Finds every occurrence of the keyword in the scenes' text. textSize is the occurrence's
     * position in its line.
     */
    public static synchronized int search(String keyword) {
        sHits.clear();
        if (keyword == null || keyword.isEmpty()) {
            return 0;
        }
        for (int a = 0; a < sArticles.size(); a++) {
            List<Scene> scenes = sArticles.get(a).scenes;
            for (int s = 0; s < scenes.size(); s++) {
                for (String text : scenes.get(s).texts) {
                    for (int at = text.indexOf(keyword); at >= 0; at = text.indexOf(keyword, at + 1)) {
                        SearchListData hit = new SearchListData();
                        hit.searchListName = sArticles.get(a).name;
                        hit.searchText = text;
                        hit.textSize = at;
                        hit.articleIndex = a;
                        hit.pageIndex = s;
                        sHits.add(hit);
                    }
                }
            }
        }
        return sHits.size();
    }

    public static synchronized SearchListData getSearchsListData(SearchListData item, int i) {
        SearchListData hit = sHits.get(i);
        item.searchListName = hit.searchListName;
        item.searchText = hit.searchText;
        item.textSize = hit.textSize;
        item.articleIndex = hit.articleIndex;
        item.pageIndex = hit.pageIndex;
        return item;
    }

    public static void gotoSearch(int index, int keywordLength) {
        SearchListData hit;
        synchronized (CoreLib.class) {
            if (index < 0 || index >= sHits.size()) {
                return;
            }
            hit = sHits.get(index);
        }
        magazineDocumentTemplateSceneChangeTo(hit.articleIndex, hit.pageIndex);
    }

    // ---- text selection, highlights and memos ----------------------------------------------

    /**
     * Selects the text line under a point of the content area (in screen pixels) and puts its
     * text into the support info. False when no line is there.
     */
    public static synchronized boolean selectText(int x, int y, MTopLayout.SupportInfo info) {
        Scene s = scene(sCurArticle, sCurScene);
        float dx = x / sScale, dy = y / sScale;
        int line = (int) Math.floor((dy - TEXT_TOP) / LINE_HEIGHT);
        if (s == null || dy < TEXT_TOP || line >= s.texts.size() || dx < MARGIN || dx > sWidth - MARGIN) {
            return false;
        }
        sSelection = new int[]{sCurArticle, sCurScene, line};
        info.strSelectedTextPart = s.texts.get(line);
        sDirty = true;
        return true;
    }

    public static synchronized void clearTextSelect() {
        sSelection = null;
        sDirty = true;
    }

    private static int selectionTop() {
        return sSelection == null ? 0 : TEXT_TOP + sSelection[2] * LINE_HEIGHT;
    }

    public static int getSelectedTextPosX() {
        return (int) (MARGIN * sScale);
    }

    public static int getSelectedTextPosY() {
        return (int) (selectionTop() * sScale);
    }

    public static int getSelectedTextBottomPosX() {
        return (int) ((sWidth - MARGIN) * sScale);
    }

    public static int getSelectedTextBottomPosY() {
        return (int) ((selectionTop() + LINE_HEIGHT) * sScale);
    }

    public static int getSelectedTextBoundStartPositionX() {
        return getSelectedTextPosX();
    }

    public static int getSelectedTextBoundEndPositionX() {
        return getSelectedTextBottomPosX();
    }

    public static int getSelectedTextObjectStartPositionX() {
        return getSelectedTextPosX();
    }

    /** A selection is always one whole line here. */
    public static boolean getCheckedSelectedTextLine() {
        return true;
    }

    private static Mark markAtSelection() {
        if (sSelection == null) {
            return null;
        }
        for (Mark m : sMarks) {
            if (m.article == sSelection[0] && m.scene == sSelection[1] && m.line == sSelection[2]) {
                return m;
            }
        }
        return null;
    }

    /**
     * Whether the selected line is highlighted (with or without a memo). The stand-in writes
     * memos at once and keeps no temporary one, so the flag asks the same either way.
     */
    public static synchronized boolean checkSelectedMemos(boolean withTemp) {
        return markAtSelection() != null;
    }

    /** Copies the selected line's memo, colour code (1 to 5) and date into the support info. */
    public static synchronized void frontMemosCheck(MTopLayout.SupportInfo info) {
        Mark m = markAtSelection();
        if (m == null) {
            info.strSelectedMemo = "";
            info.dateSelectedMemo = 0;
            return;
        }
        info.strSelectedMemo = m.text;
        info.dateSelectedMemo = m.date;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i][0] == m.r && COLORS[i][1] == m.g && COLORS[i][2] == m.b) {
                info.colorSelectedMemo = i + 1;
            }
        }
    }

    public static synchronized void setMemo(String text, int r, int g, int b, int a) {
        Mark m = markSelection(r, g, b, a);
        if (m != null) {
            m.text = text == null ? "" : text;
            saveUserData();
        }
    }

    public static synchronized void setHighlight(int r, int g, int b, int a) {
        if (markSelection(r, g, b, a) != null) {
            saveUserData();
        }
    }

    /** The selected line's mark in the given colour, made if it has none. */
    private static Mark markSelection(int r, int g, int b, int a) {
        if (sSelection == null) {
            return null;
        }
        Mark m = markAtSelection();
        if (m == null) {
            m = new Mark();
            m.article = sSelection[0];
            m.scene = sSelection[1];
            m.line = sSelection[2];
            m.date = System.currentTimeMillis() / 1000;
            sMarks.add(m);
        }
        m.r = r;
        m.g = g;
        m.b = b;
        m.a = a;
        sDirty = true;
        return m;
    }

    public static synchronized void removeHighlight() {
        Mark m = markAtSelection();
        if (m != null) {
            sMarks.remove(m);
            sDirty = true;
            saveUserData();
        }
    }

    /** Memos are written at once, so there is no temporary memo to drop. */
    public static void clearTempMemo() {
    }

    /** Lists the memos (highlights with text) in reading order; returns how many. */
    public static synchronized int getMemos() {
        sMemoList.clear();
        for (Mark m : sMarks) {
            if (!m.text.isEmpty()) {
                sMemoList.add(m);
            }
        }
        Collections.sort(sMemoList, new Comparator<Mark>() {
            @Override
            public int compare(Mark x, Mark y) {
                if (x.article != y.article) return x.article - y.article;
                return x.scene != y.scene ? x.scene - y.scene : x.line - y.line;
            }
        });
        return sMemoList.size();
    }

    public static synchronized MemoListData getMemosListData(MemoListData item, int i) {
        Mark m = sMemoList.get(i);
        item.articleIndex = m.article;
        item.pageIndex = m.scene;
        item.memoText = m.text;
        item.memoListName = sArticles.get(m.article).name;
        item.date = m.date;
        return item;
    }

    public static synchronized void deleteMemoList(int i) {
        if (i >= 0 && i < sMemoList.size()) {
            sMarks.remove(sMemoList.remove(i));
            saveUserData();
        }
    }

    public static void gotoMemo(int i) {
        Mark m;
        synchronized (CoreLib.class) {
            if (i < 0 || i >= sMemoList.size()) {
                return;
            }
            m = sMemoList.get(i);
        }
        magazineDocumentTemplateSceneChangeTo(m.article, m.scene);
    }

    private static void loadUserData() {
        File file = new File(sDir, USER_DATA);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] v = line.split(" ", 10);
                if ("bookmark".equals(v[0])) {
                    sBookmarks.add(new long[]{Long.parseLong(v[1]), Long.parseLong(v[2]), Long.parseLong(v[3])});
                } else if ("memo".equals(v[0])) {
                    Mark m = new Mark();
                    m.article = Integer.parseInt(v[1]);
                    m.scene = Integer.parseInt(v[2]);
                    m.line = Integer.parseInt(v[3]);
                    m.r = Integer.parseInt(v[4]);
                    m.g = Integer.parseInt(v[5]);
                    m.b = Integer.parseInt(v[6]);
                    m.a = Integer.parseInt(v[7]);
                    m.date = Long.parseLong(v[8]);
                    m.text = v.length > 9 ? v[9].replace("\\n", "\n") : "";
                    sMarks.add(m);
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static synchronized void saveUserData() {
        if (sDir == null) {
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(sDir, USER_DATA)), "UTF-8")) {
            for (long[] b : sBookmarks) {
                out.write("bookmark " + b[0] + " " + b[1] + " " + b[2] + "\n");
            }
            for (Mark m : sMarks) {
                out.write("memo " + m.article + " " + m.scene + " " + m.line + " " + m.r + " " + m.g + " " + m.b
                        + " " + m.a + " " + m.date + " " + m.text.replace("\n", "\\n") + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- questions -------------------------------------------------------------------------

    /**
     * A tap on the content area (screen pixels). A question's photo box asks the host for a
     * photo; false when the tap hit no object.
     */
    public static boolean touchObject(int x, int y) {
        Scene s = scene(sCurArticle, sCurScene);
        if (s == null) {
            return false;
        }
        for (SceneObject o : s.objects) {
            if (("photo".equals(o.type) || "camera".equals(o.type)) && o.contains(x / sScale, y / sScale)) {
                sQuestion = o;
                MTopLayout.requestPhoto("camera".equals(o.type));
                return true;
            }
        }
        return false;
    }

    /** The photo picked from the gallery for the question asked. */
    public static void photoSetFileName(String path) {
        answerQuestion(path);
    }

    /** The photo the camera took for the question asked; empty when none was taken. */
    public static void setQuestionPhotoPath(String path) {
        answerQuestion(path);
    }

    private static void answerQuestion(String path) {
        SceneObject question = sQuestion;
        sQuestion = null;
        if (question == null || path == null || path.isEmpty()) {
            return;
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("question", question.id);
            answer.put("article", sCurArticle);
            answer.put("scene", sCurScene);
            answer.put("photo", path);
            MTopLayout.onQuestionJson(answer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- media -----------------------------------------------------------------------------

    public static float getAudioVolume(int id) {
        Scene s = scene(sCurArticle, sCurScene);
        if (s != null) {
            for (SceneObject o : s.objects) {
                if ("audio".equals(o.type) && o.id == id) {
                    return o.volume;
                }
            }
        }
        return 1f;
    }

    public static String getBKGround() {
        return sBackground;
    }

    public static void notifyAudioPlayed(int id) {
        sMediaState.put(id, "played");
    }

    public static void notifyAudioPaused(int id) {
        sMediaState.put(id, "paused");
    }

    public static void notifyAudioResumed(int id) {
        sMediaState.put(id, "resumed");
    }

    public static void notifyAudioStopped(int id) {
        sMediaState.put(id, "stopped");
    }

    public static void notifyVideoPlayed(int id) {
        sMediaState.put(id, "played");
    }

    public static void notifyVideoResume(int id) {
        sMediaState.put(id, "resumed");
    }

    public static void notifyVideoStopped() {
        sVideoActive = false;
    }

    public static void notifyVideoStoppedById(int id) {
        sMediaState.put(id, "stopped");
    }
}
