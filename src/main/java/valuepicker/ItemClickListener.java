/*
 * Handles a click on one picker row. It updates the fragment's checked positions according to
 * mode, redraws the list and passes the row position to the selection listener if one is set.
 */
package valuepicker;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public final ValuePickerFragment.ValueAdapter outer;
    public final int position;

    public ItemClickListener(ValuePickerFragment.ValueAdapter outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        Integer index = position;
        ValuePickerFragment vp = outer.fragment;
        if (vp.mode == 0) {
            // radio mode (only one selection)
            vp.checkedItems.clear();
            // Radio mode always leaves exactly one entry, the clicked row.
            vp.checkedItems.add(Integer.valueOf(position));
        } else if (vp.mode == 1) {
            // checkbox mode (multiple selection)
            if (vp.checkedItems.contains(index)) {
                // Integer.valueOf makes this remove the matching value rather than the element at
                // index position.
                vp.checkedItems.remove(Integer.valueOf(position));
            } else {
                vp.checkedItems.add(index);
            }
        }
        // Modes other than 0 and 1 leave the selection unchanged but still refresh and notify.
        vp.adapter.notifyDataSetChanged();
        ValuePickerFragment.SelectionListener listener = vp.listener;
        if (listener != null) {
            listener.onSelected(position);
        }
    }

}
