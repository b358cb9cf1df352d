/*
 * Generic BaseAdapter that leaves only the row layout and the binding of one item to subclasses.
 * getView inflates a row only when no recycled view is offered and then calls fill in every case.
 * Because of this, fill must set every view it touches, including click listeners.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：每行一个 T，行布局由 layout() 给出，fill 填充
 */
public abstract class RowAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list = new ArrayList<>();

    /** 行布局 */
    protected abstract int layout();

    /** 用第 position 行的数据填充 view */
    protected abstract void fill(View view, T row, int position);

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing here.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout(), parent, false);
        }
        fill(view, list.get(position), position);
        return view;
    }
}
