/*
 * Feeds an ExpandableListView whose groups are FAQ questions, each opening onto one answer row.
 * Both arrays start empty, so the list shows nothing until loadData reads them and notifies the
 * view. Rows are then built by the shared row helper from the two arrays at the same index.
 */
package com.proxy.shadowsocks.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.proxy.shadowsocks.base.BaseApplication;

import free.vpn.unblock.proxy.tianmavpn.R;

/**
 * FAQ list: each question is a group whose single child is its answer. Both come from the string
 * arrays shipped in res/values/faq.xml, matched by index.
 */
public class FaqAdapter extends BaseExpandableListAdapter {

    /**
     * Empty rather than null, so getGroupCount is zero before loadData runs.
     */
    private String[] questions = new String[0];
    private String[] answers = new String[0];

    /**
     * Reads through the application's resources, so no context is needed; answers must have at
     * least as many entries as questions, since each group indexes both arrays.
     */
    public void loadData() {
        Resources res = BaseApplication.getInstance().getResources();
        questions = res.getStringArray(R.array.faq_questions);
        answers = res.getStringArray(R.array.faq_answers);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return questions.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one child, so the child position is always 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answers[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // As the only child, this id is always 0; ids are positions, which is why hasStableIds
        // reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_expandable_list_item_1, convertView, parent, questions[groupPosition]);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_list_item_1, convertView, parent, answers[groupPosition]);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are plain text, so tapping one does nothing.
        return false;
    }

    /**
     * Both row layouts are a single TextView, so a recycled row is reused as is.
     */
    private View row(int layout, View convertView, ViewGroup parent, String text) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
