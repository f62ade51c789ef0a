/*
 * Shows a list of string values as rows with a coloured dot beside each checked row, and lets the
 * user check rows in single-choice or multi-choice mode. Setup comes from the fragment arguments
 * built by ArgsBuilder. Checked positions are held in one list that the adapter reads when drawing
 * rows and changes on each row click. The list is saved in onSaveInstanceState, and onCreate
 * prefers that saved copy over the arguments when the fragment is recreated. A registered Listener
 * is told the position of every clicked row after the list has been updated.
 */
package com.briterix.tsp.fragment.picker;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.util.Utils;
import com.briterix.util.FontStorage;

import java.util.ArrayList;
import java.util.List;

public class ListValuePickerFragment extends Fragment {
    protected static final String ARG_CHECKED_ITEMS = "ARG_CHECKED_ITEMS";
    protected static final String ARG_ELEMENTS_COLOR_REF = "ARG_ELEMENTS_COLOR_REF";
    protected static final String ARG_MODE = "ARG_MODE";
    protected static final String ARG_VALUES = "ARG_VALUES";
    /**
     * Margin on both sides of the selection dot, in dp; onCreate converts it to pixels once.
     */
    protected static final int DEFAULT_SELECTION_DOT_MARGIN_DP = 10;
    protected static final String INSTANCE_STATE_CHECKED_ITEMS = "INSTANCE_STATE_CHECKED_ITEMS";
    protected static final int MODE_VALUE_MULTICHOICE = 1;
    protected static final int MODE_VALUE_SINGLECHOICE = 0;
    private static final String TAG = "ValuePicker";

    private ListViewAdapter adapter;
    private int defaultSelectionDotMargin;
    protected int elementsColor;
    private Listener listener;
    private int mode;
    protected String[] values;

    /**
     * Holds row positions, not values; the adapter shows a dot for every position in this list.
     */
    protected List<Integer> checkedItems = new ArrayList<>();

    /**
     * Returns the first checked position, so in single-choice mode it is the selected row; the
     * list must not be empty, or get(0) throws.
     */
    public int getCheckedItem() {
        return checkedItems.get(0);
    }


    public int[] getCheckedItems() {
        return convertToPrimitivesArray();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mode and values from the arguments without a null check, so the fragment must
        // be created with a Bundle such as ArgsBuilder.build().
        this.mode = getArguments().getInt(ARG_MODE);
        this.values = getArguments().getStringArray(ARG_VALUES);
        if (getArguments().containsKey(ARG_ELEMENTS_COLOR_REF)) {
            // The argument holds a colour resource id, which is resolved to a colour value here.
            this.elementsColor = getResources().getColor(getArguments().getInt(ARG_ELEMENTS_COLOR_REF));
        } else {
            this.elementsColor = getResources().getColor(R.color.value_pickers_elements_color_default);
        }
        int[] checkedItems;
        // After recreation the saved checks win over the arguments, so the user's clicks are kept;
        // the chosen array must not be null, because the conversion iterates over it.
        if (savedInstanceState != null) {
            checkedItems = savedInstanceState.getIntArray(INSTANCE_STATE_CHECKED_ITEMS);
        } else {
            checkedItems = getArguments().getIntArray(ARG_CHECKED_ITEMS);
        }
        this.checkedItems = convertFromPrimitivesArray(checkedItems);

        defaultSelectionDotMargin = (int) Utils.convertDpToPixels(getActivity(), DEFAULT_SELECTION_DOT_MARGIN_DP);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView settingsListView = (ListView) inflater.inflate(R.layout.fragment_list_value_picker, container, false);
        this.adapter = new ListViewAdapter();
        settingsListView.setAdapter(adapter);
        return settingsListView;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putIntArray(INSTANCE_STATE_CHECKED_ITEMS, convertToPrimitivesArray());
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the checks and redraws the list; adapter is created in onCreateView, so call this
     * only after the view exists.
     */
    public void setCheckedItems(int[] checkedItems) {
        this.checkedItems = convertFromPrimitivesArray(checkedItems);
        adapter.notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copies the ints in order and keeps duplicates, e.g. {2, 2, 4} becomes [2, 2, 4].
     */
    private ArrayList<Integer> convertFromPrimitivesArray(int[] ints) {
        ArrayList<Integer> integers = new ArrayList<>();
        for (int anInt : ints) {
            integers.add(anInt);
        }
        return integers;
    }

    private int[] convertToPrimitivesArray() {
        int[] ints = new int[checkedItems.size()];
        for (int i = 0; i < checkedItems.size(); i++) {
            ints[i] = checkedItems.get(i);
        }
        return ints;
    }

    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // No values argument gives an empty list instead of a crash.
            return values == null ? 0 : values.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Each new row gets its own mutated dot drawable, colour and margins; recycled
                // rows keep these and only have their text and dot visibility updated below.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_settings_title_and_subtitle, null);

                holder = new ViewHolder();
                holder.additionalImageView = (ImageView) convertView.findViewById(R.id.row_settings_additional_button);
                // mutate() gives this row its own drawable state, so setting its colour does not
                // change other drawables loaded from the same resource.
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_value_picker_checked).mutate();
                drawable.setColor(elementsColor);
                holder.additionalImageView.setImageDrawable(drawable);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.additionalImageView.getLayoutParams();
                // Only the left and right margins are replaced; the top and bottom margins from
                // the layout are kept.
                marginLayoutParams.setMargins(defaultSelectionDotMargin, marginLayoutParams.topMargin, defaultSelectionDotMargin, marginLayoutParams.bottomMargin);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.row_settings_title);
                holder.titleTextView.setTypeface(FontStorage.getInstance(getActivity()).getRobotoRegular());
                convertView.findViewById(R.id.row_settings_subtitle).setVisibility(View.GONE);
                convertView.findViewById(R.id.row_settings_icon).setVisibility(View.GONE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTextView.setText(values[position]);

            // INVISIBLE rather than GONE keeps room for the dot, so titles stay aligned whether or
            // not a row is checked.
            if (checkedItems.contains(position)) {
                holder.additionalImageView.setVisibility(View.VISIBLE);
            } else {
                holder.additionalImageView.setVisibility(View.INVISIBLE);
            }
            // The holder is stored on the row so a recycled convertView can find its views without
            // further lookups.
            convertView.setTag(holder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    Integer clickedPosition = position;
                    // Single choice replaces the whole list with the clicked row. Multi-choice
                    // toggles the row. Any other mode value changes nothing but still redraws and
                    // notifies.
                    if (mode == MODE_VALUE_SINGLECHOICE) {
                        checkedItems.clear();
                        checkedItems.add(position);
                    } else if (mode == MODE_VALUE_MULTICHOICE) {
                        if (checkedItems.contains(clickedPosition)) {
                            // The boxed cast makes remove() drop the value rather than the item at
                            // that index; with [3, 5] and row 3 clicked, the result is [5],
                            // whereas remove(3) would throw.
                            checkedItems.remove((Integer) position);
                        } else {
                            checkedItems.add(clickedPosition);
                        }
                    }
                    // Redraw before notifying, so a listener that reads getCheckedItems() sees the
                    // updated state.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onValuePickerRowClicked(position);
                    }
                }
            });
            return convertView;
        }
    }

    public static class ArgsBuilder {
        protected Bundle args = new Bundle();

        /**
         * Single choice is the default until enableMultichoice() is called.
         */
        public ArgsBuilder() {
            args.putInt(ARG_MODE, MODE_VALUE_SINGLECHOICE);
        }

        public Bundle build() {
            return args;
        }

        public ArgsBuilder enableMultichoice() {
            args.putInt(ARG_MODE, MODE_VALUE_MULTICHOICE);
            return this;
        }

        public ArgsBuilder setCheckedItems(int[] checkedItems) {
            args.putIntArray(ARG_CHECKED_ITEMS, checkedItems);
            return this;
        }

        /**
         * Takes a colour resource id; when it is not set, onCreate uses the default picker colour.
         */
        public ArgsBuilder setElementsColorRef(int elements_color_default) {
            args.putInt(ARG_ELEMENTS_COLOR_REF, elements_color_default);
            return this;
        }

        public ArgsBuilder setValues(String[] values) {
            args.putStringArray(ARG_VALUES, values);
            return this;
        }
    }

    private static class ViewHolder {
        public ImageView additionalImageView;
        public TextView titleTextView;
    }

    public interface Listener {
        void onValuePickerRowClicked(int position);
    }
}
