/*
 * Stand-in for the SuspensionIndexBar demo's DividerItemDecoration (mcxtzhang.itemdecorationdemo),
 * which no registry serves: hands on to the support library's DividerItemDecoration (the theme's
 * list divider between the items).
 */
package mcxtzhang.itemdecorationdemo.decoration;

import android.content.Context;

/**
 * description：a divider between a list's items
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /** @param orientation 1: a vertical list, 0: a horizontal one */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
