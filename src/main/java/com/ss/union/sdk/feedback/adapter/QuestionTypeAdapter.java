/*
 * Backs a grid of question-type choices with single selection. setQuestionTypes replaces the list
 * and clears the selection. Each cell is a TextView that, when tapped, records its position as
 * selected, redraws the grid so only that cell gets the highlight colour, and forwards the tap to
 * the listener. Callers read the choice back through getSelectedType or getSelectedTypeName.
 */
package com.ss.union.sdk.feedback.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The question types as a grid of choices; one can be selected.
 */
public class QuestionTypeAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> types = new ArrayList<>();
    /**
     * -1 means nothing is selected; any other value is an index into types.
     */
    private int selected = -1;
    private AdapterView.OnItemClickListener listener;

    public QuestionTypeAdapter(Context context) {
        this.context = context;
    }

    public void setQuestionTypes(List<String> list) {
        types.clear();
        // Copies the given list, so later changes to the caller's list do not reach the grid; a
        // null list throws here.
        types.addAll(list);
        // The selection is cleared because an old index could point at a different type in the new
        // list, or past its end.
        selected = -1;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The selected position, -1 when none. */
    public int getSelectedType() {
        return selected;
    }

    /** The selected type's name, null when none. */
    public String getSelectedTypeName() {
        return selected < 0 ? null : types.get(selected);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView, otherwise a new one is made; every
        // property is set again below because a recycled cell still carries the last item's text
        // and colour.
        TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        item.setText(types.get(position));
        item.setGravity(Gravity.CENTER);
        item.setPadding(8, 16, 8, 16);
        item.setTextColor(Color.parseColor("#333333"));
        item.setBackgroundColor(position == selected ? Color.parseColor("#FFCA00") : Color.parseColor("#F2F2F2"));
        // A new listener is attached on each bind so the captured position matches the item this
        // view now shows.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
                if (listener != null) {
                    // No AdapterView is passed, and the position is also given as the id, matching
                    // getItemId.
                    listener.onItemClick(null, v, position, position);
                }
            }
        });
        return item;
    }
}
