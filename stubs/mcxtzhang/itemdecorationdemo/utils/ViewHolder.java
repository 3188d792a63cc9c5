/*
 * Stand-in for the SuspensionIndexBar demo's ViewHolder (mcxtzhang.itemdecorationdemo), which no
 * registry serves.
 */
package mcxtzhang.itemdecorationdemo.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * description：a holder that sets its views by id
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }
}
