/*
 * Stand-in for the Avocarrot ad SDK, which can't be had: it contacts nothing and places no ads
 * in the list. It shows the wrapped adapter's rows unchanged and passes on its change notices.
 */
package com.avocarrot.androidsdk;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class AvocarrotInstream extends BaseAdapter {

    private final ListAdapter adapter;

    public AvocarrotInstream(ListAdapter adapter, Context context, String apiKey, String placementKey) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setSandbox(boolean sandbox) {
    }

    public void setLogger(boolean enabled, String level) {
    }

    public void setFrequency(int firstPosition, int interval) {
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }
}
