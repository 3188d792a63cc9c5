/*
 * Lists importable documents with a checkbox on each row and records the checked state of each
 * position in a HashMap that callers read through getSelectedTag. Both the constructor and setList
 * seed the map with false for every index. onBindViewHolder depends on that seeding, because it
 * unboxes the map value for each bound position.
 */
package com.pelnevo.farmer.adapter.bookCase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.bean.DocBean;

import java.util.HashMap;
import java.util.List;

public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ShoppingViewHolder> {
    private Context context;
    private List<DocBean> list;

    /**
     * Keyed by adapter position, not by DocBean, so an entry describes whichever document sits at
     * that index in the current list.
     */
    private HashMap<Integer, Boolean> selectedTag;

    public ImportAdapter(Context context, List<DocBean> list) {
        this.context = context;
        this.list = list;

        selectedTag = new HashMap<Integer, Boolean>();

        // A null or empty list leaves the map empty.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < this.list.size(); i++) {
                getSelectedTag().put(i, false);
            }
        }
    }

    @NonNull
    @Override
    public ShoppingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShoppingViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_import, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShoppingViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        //这里我是用的checkbox，这里通过position去储存checkbox的选中与反选
        holder.check.setChecked(selectedTag.get(position));
        // A tap on the box itself flips the stored flag without a rebind, because the CheckBox has
        // already toggled its own checked state.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedTag.get(position)) {
                    selectedTag.put(position, true);
                } else {
                    selectedTag.put(position, false);
                }
            }
        });

        holder.tvImportName.setText(list.get(position).getFullName());
        holder.tvImportPath.setText(list.get(position).getPath());

        // A tap elsewhere on the row flips the same flag, then notifyDataSetChanged rebinds the
        // rows so the CheckBox shows the new value.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedTag.get(position)) {
                    selectedTag.put(position, true);
                } else {
                    selectedTag.put(position, false);
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the live map, so a caller reads the current selection and any change it makes shows
     * up on the next bind.
     */
    public HashMap<Integer, Boolean> getSelectedTag() {
        return selectedTag;
    }

    public class ShoppingViewHolder extends RecyclerView.ViewHolder {

        private CheckBox check;
        private TextView tvImportName;
        private TextView tvImportPath;
        private LinearLayout ll;
        public ShoppingViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.check);
            tvImportName = (TextView) itemView.findViewById(R.id.tv_import_name);
            tvImportPath = (TextView) itemView.findViewById(R.id.tv_import_path);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    /**
     * Resets keys 0 to size-1 to false but leaves higher keys from a longer earlier list in place:
     * going from 5 documents to 3 keeps keys 3 and 4. It also does not call notifyDataSetChanged.
     */
    public void setList(List<DocBean> list) {
        this.list = list;

        if (list != null && list.size() > 0) {
            for (int i = 0; i < this.list.size(); i++) {
                getSelectedTag().put(i, false);
            }
        }
    }
}
