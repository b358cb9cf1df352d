/*
 * Each chapter row's single child is an inner ExpandableListView driven by that chapter's
 * CourseCatalogSunAdapter. bindData is the only place sub-adapters are created or refilled: it
 * reshapes each chapter's section objects into title and free_num maps plus one lesson list per
 * section, then rebinds the sub-adapter stored under the chapter's position. getChildView only
 * attaches that sub-adapter to a reused or new list and expands its groups, so bindData must run
 * before chapters are shown. getCourseCatalogSunAdapter splits the unbinding of the sub-adapters'
 * service connections between itself and its caller.
 */
package com.soldedor.buzhigk.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.CourseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程大纲：组为章，每章只有一个子项——一个完全展开的嵌套列表，由 CourseCatalogSunAdapter 显示该章的节和课
 */
public class CourseCatalogAdapter extends BaseExpandableListAdapter {

    private CourseActivity context;
    private List<String> group = new ArrayList<>();
    private List<List<JSONObject>> child = new ArrayList<>();
    /**
     * Kept as given and passed on to every sub-adapter; this adapter does not read them itself.
     */
    private int cid, uid, buy_auth;
    /** 每章一个子适配器，按章的位置保存 */
    private SparseArray<CourseCatalogSunAdapter> sunAdapters = new SparseArray<>();

    public CourseCatalogAdapter(CourseActivity context) {
        this.context = context;
    }

    public void bindData(List<String> group, List<List<JSONObject>> child, int cid, int uid, int buy_auth) {
        this.group = group;
        this.child = child;
        this.cid = cid;
        this.uid = uid;
        this.buy_auth = buy_auth;
        // 节 → {title, free_num}，节下的课在 "_child"；每章的子适配器在这里换数据并刷新
        for (int g = 0; g < child.size(); g++) {
            List<Map<String, String>> sections = new ArrayList<>();
            List<List<JSONObject>> lessons = new ArrayList<>();
            for (JSONObject section : child.get(g)) {
                Map<String, String> map = new HashMap<>();
                map.put("title", section.optString("title"));
                // A section without free_num gets "0".
                map.put("free_num", section.optString("free_num", "0"));
                sections.add(map);
                List<JSONObject> list = new ArrayList<>();
                JSONArray arr = section.optJSONArray("_child");
                // A section without _child gets an empty lesson list, and non-object entries are
                // added as null by optJSONObject.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    list.add(arr.optJSONObject(i));
                }
                lessons.add(list);
            }
            CourseCatalogSunAdapter sunAdapter = sunAdapters.get(g);
            // Created once per chapter position and reused on later binds, so a refresh refills
            // the same adapter an inner list may already hold.
            if (sunAdapter == null) {
                sunAdapter = new CourseCatalogSunAdapter(context);
                sunAdapters.put(g, sunAdapter);
            }
            // The chapter index g goes along with the data.
            sunAdapter.bindData(sections, lessons, cid, uid, buy_auth, g);
            sunAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 大纲关闭时调用：解绑除返回的这一个以外所有子适配器的下载服务，返回的由调用方解绑
     */
    public CourseCatalogSunAdapter getCourseCatalogSunAdapter() {
        // Starts at 1 because index 0, the lowest chapter key in SparseArray's ascending order, is
        // the one returned.
        for (int i = 1; i < sunAdapters.size(); i++) {
            context.unbindService(sunAdapters.valueAt(i).getSerConn());
        }
        // Null when bindData has never added a chapter.
        return sunAdapters.size() > 0 ? sunAdapters.valueAt(0) : null;
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child: the inner list that holds the whole chapter.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the chapter's whole section list whatever childPosition is.
        return child.get(groupPosition);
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_course_catalog_group, parent, false);
        }
        ((TextView) view.findViewById(R.id.item_course_catalog_group_text)).setText(group.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        CourseCatalogSunAdapter sunAdapter = sunAdapters.get(groupPosition);
        // A recycled inner list is reused. A new one measures its height with AT_MOST and
        // Integer.MAX_VALUE >> 2, the largest size a MeasureSpec's size bits can carry, so it
        // reports its full content height instead of scrolling inside the outer list.
        ExpandableListView listView = convertView instanceof ExpandableListView
                ? (ExpandableListView) convertView : new ExpandableListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 嵌套在外层列表里：高度按全部内容测量
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        // The adapter and the click handler are set only when the list holds another adapter or
        // none yet, so the inner list is not reset on every bind.
        if (listView.getExpandableListAdapter() != sunAdapter) {
            listView.setGroupIndicator(null);
            listView.setAdapter(sunAdapter);
            // 节和章一样始终展开
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the click, so the list's default collapse never
                    // runs.
                    return true;
                }
            });
        }
        // Expanded on every call, since a reused list may have just been given another chapter or
        // new sections.
        for (int i = 0; i < sunAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        return listView;
    }
}
