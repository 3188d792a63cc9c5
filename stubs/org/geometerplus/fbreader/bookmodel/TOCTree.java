// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a book's table of
// contents, a root with one entry per chapter.
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.List;

public class TOCTree {
    public final String Text;
    private final Reference myReference;
    private final List<TOCTree> mySubtrees = new ArrayList<>();

    public TOCTree() {
        Text = null;
        myReference = null;
    }

    public TOCTree(TOCTree parent, String text, int paragraphIndex) {
        Text = text;
        myReference = new Reference(paragraphIndex);
        parent.mySubtrees.add(this);
    }

    public Reference getReference() {
        return myReference;
    }

    public List<TOCTree> subtrees() {
        return mySubtrees;
    }

    /** The n-th entry counted in order from the root (0), so 1 is the first chapter; null past the end. */
    public TOCTree getTreeByParagraphNumber(int n) {
        if (n == 0) {
            return this;
        }
        return n > 0 && n <= mySubtrees.size() ? mySubtrees.get(n - 1) : null;
    }

    public static class Reference {
        public final int ParagraphIndex;

        Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }
}
