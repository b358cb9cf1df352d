/*
 * Backs an expandable FAQ list with two parallel lists: group holds category names and child holds
 * the question objects of the category at the same index. Group and child views are inflated once
 * and reused through convertView, and each child row shows a question's title and content
 * together.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.soldedor.buzhigk.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 常见问题：组为分类名，子项为该分类的问题 {title, content}
 */
public class HelpInfoAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> group;
    private List<List<JSONObject>> child;

    /**
     * group and child must have the same length and order, because getGroupCount counts group
     * while getChildrenCount and getChildView index child by the same position; both lists are
     * kept as given.
     */
    public HelpInfoAdapter(Context context, List<String> group, List<List<JSONObject>> child) {
        this.context = context;
        this.group = group;
        this.child = child;
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so tapping a question does nothing; its content is always
        // shown under its title.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_help_group, parent, false);
        }
        ((TextView) view.findViewById(R.id.item_help_group_text)).setText(group.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_help_child, parent, false);
        }
        // optString shows empty text for a missing title or content.
        JSONObject problem = child.get(groupPosition).get(childPosition);
        ((TextView) view.findViewById(R.id.item_help_child_title)).setText(problem.optString("title"));
        ((TextView) view.findViewById(R.id.item_help_child_content)).setText(problem.optString("content"));
        return view;
    }
}
