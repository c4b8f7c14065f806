/*
 * Fills one row of the file list from a FileBean. It inflates the layout given to the constructor
 * only when the list offers no recycled row, then writes the bean's three strings into the row as
 * they are.
 */
package com.alderix.videompthree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alderix.videompthree.R;
import com.alderix.videompthree.model.FileBean;

import java.util.ArrayList;

/**
 * Shows each file's name, size and date in the given row layout.
 */
public class AdapterFileList extends ArrayAdapter<FileBean> {

    /**
     * Kept so that getView inflates the same layout that was given to the constructor.
     */
    private final int resource;

    public AdapterFileList(Context context, int resource, ArrayList<FileBean> beans) {
        super(context, resource, beans);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a scrolled-off row when the ListView offers one, so rows are inflated only as
        // needed.
        View row = convertView;
        if (row == null) {
            // attachToRoot is false because the ListView adds the row itself.
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        FileBean bean = getItem(position);
        ((TextView) row.findViewById(R.id.txt_name)).setText(bean.getName());
        ((TextView) row.findViewById(R.id.txt_size)).setText(bean.getSize());
        ((TextView) row.findViewById(R.id.txt_date)).setText(bean.getDate());
        return row;
    }
}
