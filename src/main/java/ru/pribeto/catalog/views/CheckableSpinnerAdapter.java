/*
 * Adapts a list of labelled values to a Spinner whose drop-down lets the user tick several values
 * at once. The closed spinner shows only the label of the current position. In the drop-down, the
 * first row is a plain text header and every later row is a checkbox. Ticking or unticking a
 * checkbox adds or removes that row's value directly in the Set passed to the constructor. The
 * caller reads the selection from its own set, not from the adapter.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.utils.MLog;

public class CheckableSpinnerAdapter<T> extends ArrayAdapter<CheckableSpinnerAdapter.SpinnerItem<T>> {

    private List<SpinnerItem<T>> all_items;
    private Set<T> selected_items;
    private Context context;
    private int hint_resource_id;
    private boolean withSearch;

    /**
     * all_items is kept by reference and also handed to ArrayAdapter. selected_items is the
     * caller's own set and is changed in place by the checkbox listeners.
     */
    public CheckableSpinnerAdapter(Context context, boolean withSearch, List<SpinnerItem<T>> all_items, Set<T> selected_items) {
        super(context, R.layout.spinner_item, all_items);
        this.context = context;
        this.withSearch = withSearch;
        this.all_items = all_items;
        this.selected_items = selected_items;
    }

    @Override
    public int getCount() {
        return all_items.size();
    }

    @Override
    public SpinnerItem<T> getItem(int i) {
        return all_items.get(i);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Builds the closed-spinner view. A text-only row is inflated once, and later calls reuse the
     * ViewHolder stored in its tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_filter_item, parent, false);
            holder.mTextView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTextView.setText(all_items.get(position).txt);
        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        MLog.d("Catalog:", "getDropDownView position=" + position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_checkable_item, parent, false);
            holder = new ViewHolder();

            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.mTextView = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 0 is a heading with no checkbox. Both visibilities are set on every pass because a
        // recycled view may last have shown the other kind of row.
        if ((position == 0)) {
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mTextView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(all_items.get(position).txt);
        } else {
            holder.mTextView.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mCheckBox.setText(all_items.get(position).txt);
            final T item = all_items.get(position).item;
            boolean checked = selected_items.contains(item);
            // Removing the old listener first matters for recycled views. Without it, setChecked
            // would fire the listener left from the previous row and add or remove that row's
            // value in selected_items.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(checked);
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Because selected_items is a Set, repeated events do no harm: adding a value
                    // already present or removing an absent one changes nothing.
                    if (isChecked) {
                        selected_items.add(item);
                    } else {
                        selected_items.remove(item);
                    }
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        private CheckBox mCheckBox;
        private TextView mTextView;
    }

    /**
     * Pairs a value with its display label. Whether a row is checked depends on
     * selected_items.contains for the value, so the value's equals decides it, not the label.
     */
    public static class SpinnerItem<T> {
        private T item;
        private String txt;


        public SpinnerItem(T item, String txt) {
            this.item = item;
            this.txt = txt;

        }

        /**
         * Changes only the label. Rows already on screen keep the old text until they are bound
         * again.
         */
        public void setText(String text) {
            this.txt = text;
        }
    }

}
