// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a text cut into
// pages of about PAGE_CHARS characters, and the page being read.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public abstract class ZLTextView {
    /** A page's size in characters; each paragraph fills its last line of LINE_CHARS. */
    static final int PAGE_CHARS = 600;
    static final int LINE_CHARS = 30;

    private ZLTextModel myModel;
    private final List<ZLTextWordCursor> myPageStarts = new ArrayList<>();
    private int myPage;

    public void setModel(ZLTextModel model) {
        myModel = model;
        myPage = 0;
        myPageStarts.clear();
        myPageStarts.add(new ZLTextWordCursor(0, 0));
        int used = 0;
        for (int p = 0; p < model.getParagraphsNumber(); p++) {
            final String[] words = model.getParagraphText(p).split(" ");
            for (int w = 0; w < words.length; w++) {
                if (used > 0 && used + words[w].length() > PAGE_CHARS) {
                    myPageStarts.add(new ZLTextWordCursor(p, 2 * w));
                    used = 0;
                }
                used += words[w].length() + 1;
            }
            used += LINE_CHARS - used % LINE_CHARS;
        }
    }

    public ZLTextModel getModel() {
        return myModel;
    }

    public void gotoHome() {
        myPage = 0;
    }

    /** Pages count from 1; a number out of range goes to the first or last page. */
    public void gotoPage(int page) {
        myPage = Math.max(0, Math.min(page, myPageStarts.size()) - 1);
    }

    /** Goes to the page that holds the paragraph. */
    public void gotoParagraph(int paragraph) {
        int page = 0;
        while (page + 1 < myPageStarts.size() && myPageStarts.get(page + 1).ParagraphIndex <= paragraph) {
            page++;
        }
        myPage = page;
    }

    /** False at the first or last page. */
    public boolean turnPage(boolean forward) {
        final int page = myPage + (forward ? 1 : -1);
        if (page < 0 || page >= myPageStarts.size()) {
            return false;
        }
        myPage = page;
        return true;
    }

    public ZLTextWordCursor getStartCursor() {
        return myPageStarts.get(myPage);
    }

    public PagePosition pagePosition() {
        return new PagePosition(myPage + 1, myPageStarts.size());
    }

    /** The text of a page (counted from 0), its paragraphs on separate lines. */
    public String getPageText(int page) {
        final ZLTextWordCursor start = myPageStarts.get(page);
        final ZLTextWordCursor end = page + 1 < myPageStarts.size()
                ? myPageStarts.get(page + 1) : new ZLTextWordCursor(myModel.getParagraphsNumber(), 0);
        final StringBuilder text = new StringBuilder();
        for (int p = start.ParagraphIndex; p < end.ParagraphIndex || (p == end.ParagraphIndex && end.ElementIndex > 0); p++) {
            final List<String> words = Arrays.asList(myModel.getParagraphText(p).split(" "));
            final int from = p == start.ParagraphIndex ? start.ElementIndex / 2 : 0;
            final int to = p == end.ParagraphIndex ? end.ElementIndex / 2 : words.size();
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(String.join(" ", words.subList(from, to)));
        }
        return text.toString();
    }

    public static class PagePosition {
        public final int Current;
        public final int Total;

        PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }
}
