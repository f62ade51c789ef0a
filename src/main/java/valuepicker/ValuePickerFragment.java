/*
 * Fragment that lists the strings from its arguments in a ListView and marks checked rows with a
 * tinted check-mark drawable. The checked positions live in checkedItems, which row clicks update.
 * The list is saved across recreation and read back through getCheckedItems. The arguments supply
 * mode, values, optional color resource and initial checked positions. The adapter is created in
 * onCreateView and stored so click handlers can refresh it.
 */
package valuepicker;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.briterix.tsp.R;

import ui.fonts.AppTypefaces;

import java.util.ArrayList;

public class ValuePickerFragment extends Fragment {

    public ValueAdapter adapter;
    /**
     * Boxed Integer row positions; clicks edit this list, and its contents decide which rows show
     * the mark.
     */
    public ArrayList checkedItems = new ArrayList<>();
    public int elementsColor;
    public SelectionListener listener;
    public int mode;
    public int marginPx;
    public String[] values;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ARG_MODE, ARG_VALUES and ARG_CHECKED_ITEMS are expected in the arguments; a missing
        // checked-items array fails in the loop below.
        mode = requireArguments().getInt("ARG_MODE");
        values = requireArguments().getStringArray("ARG_VALUES");
        if (requireArguments().containsKey("ARG_ELEMENTS_COLOR_REF")) {
            elementsColor = getResources().getColor(requireArguments().getInt("ARG_ELEMENTS_COLOR_REF"));
        } else {
            elementsColor = getResources().getColor(R.color.value_pickers_elements_color_default);
        }
        int[] checkedItemsArray;
        // Saved state wins over the arguments, so selections made before recreation survive.
        if (savedInstanceState != null) {
            checkedItemsArray = savedInstanceState.getIntArray("INSTANCE_STATE_CHECKED_ITEMS");
        } else {
            checkedItemsArray = requireArguments().getIntArray("ARG_CHECKED_ITEMS");
        }
        ArrayList checkedItemsList = new ArrayList<>();
        for (int item : checkedItemsArray) {
            // A value not found among the choices arrives as -1 and checks the first row instead.
            checkedItemsList.add(Integer.valueOf(Math.max(item, 0)));
        }
        checkedItems = checkedItemsList;
        // 10dp margin around the check mark
        marginPx = (int) TypedValue.applyDimension(1, 10.0f, getActivity().getResources().getDisplayMetrics());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_value_picker, container, false);
        ((ListView) rootView.findViewById(R.id.listview)).setAdapter(this.adapter = new ValueAdapter());
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle out) {
        out.putIntArray("INSTANCE_STATE_CHECKED_ITEMS", getCheckedItems());
    }

    public final int[] getCheckedItems() {
        // Unboxes in list order; an empty selection gives an empty array.
        int[] ret = new int[checkedItems.size()];
        for (int i = 0; i < checkedItems.size(); i++) {
            ret[i] = (Integer) checkedItems.get(i);
        }
        return ret;
    }

    public static final class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    public final class ValueAdapter extends BaseAdapter {

        // Outer fragment, read by ItemClickListener.
        final ValuePickerFragment fragment = ValuePickerFragment.this;

        @Override
        public final int getCount() {
            // No values means an empty list rather than a failure.
            if (values == null) {
                return 0;
            }
            return values.length;
        }

        @Override
        public final Object getItem(int index) {
            return null;
        }

        @Override
        public final long getItemId(int index) {
            return 0L;
        }

        @Override
        public final View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a fresh row is set up: holder, tinted check mark, margins, typeface and hidden
            // subtitle and icon. Recycled rows keep all of this and only get rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_settings_title_and_subtitle, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.row_settings_additional_button);
                Resources resources = getResources();
                Resources.Theme theme = getActivity().getTheme();
                int i = R.drawable.shape_value_picker_checked;
                // mutate() gives this row its own drawable state, so setColor does not change
                // other users of the same resource.
                GradientDrawable d = (GradientDrawable) ResourcesCompat.getDrawable(resources, i, theme).mutate();
                d.setColor(elementsColor);
                holder.icon.setImageDrawable(d);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
                // Only the left and right margins are replaced; top and bottom keep their layout
                // values.
                lp.setMargins(marginPx, lp.topMargin, marginPx, lp.bottomMargin);
                holder.title = (TextView) convertView.findViewById(R.id.row_settings_title);
                holder.title.setTypeface(AppTypefaces.getInstance(getActivity()).robotoRegular);
                convertView.findViewById(R.id.row_settings_subtitle).setVisibility(View.GONE);
                convertView.findViewById(R.id.row_settings_icon).setVisibility(View.GONE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(values[index]);
            // INVISIBLE rather than GONE keeps the mark's space, so titles stay aligned whether or
            // not a row is checked.
            holder.icon.setVisibility(checkedItems.contains(Integer.valueOf(index)) ? View.VISIBLE : View.INVISIBLE);
            // The holder is stored on the row so the recycled branch above can fetch it.
            convertView.setTag(holder);
            // A new listener is attached on every bind, so a recycled row reports its current
            // index, not the one it was created for.
            convertView.setOnClickListener(new ItemClickListener(this, index));
            return convertView;
        }
    }

    public interface SelectionListener {
        void onSelected(int index);
    }

}
