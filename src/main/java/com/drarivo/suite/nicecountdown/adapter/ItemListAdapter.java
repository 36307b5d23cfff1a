/*
 * Base list adapter that works on its own copy of the given items, or an empty list when given
 * null. getView inflates getLayoutId() when no recycled row is supplied and stores a ViewHolder as
 * the row's tag. It then passes the position, row and holder to the subclass's bindView.
 * ViewHolder caches findViewById results by id, so rebinding a recycled row skips repeat lookups.
 */
package com.drarivo.suite.nicecountdown.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public abstract View bindView(int i, View view, ItemListAdapter<T>.ViewHolder viewHolder);

    public abstract int getLayoutId();

    public ItemListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return position >= this.items.size() ? null : this.items.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Ids are list positions, so they change when items are reordered.
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(this.context, getLayoutId(), null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return bindView(position, convertView, viewHolder);
    }

    public class ViewHolder {
        private SparseArray<View> viewCache = new SparseArray<>();
        private View root;

        public ViewHolder(View root) {
            this.root = root;
        }

        public <T extends View> T findView(int id) {
            View view = this.viewCache.get(id);
            if (view == null) {
                view = this.root.findViewById(id);
                // A missing view is stored as null, which SparseArray reads back as absent, so the
                // id is looked up again on the next call.
                this.viewCache.put(id, view);
            }
            // This cast is unchecked. If the caller's declared type does not match the view, the
            // caller gets a ClassCastException where it assigns the result.
            return (T) view;
        }
    }
}
