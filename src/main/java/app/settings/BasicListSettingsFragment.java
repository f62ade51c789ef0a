/*
 * Base for settings screens that list rows from a Cursor loader. onCreateView inflates the list
 * layout, takes the adapter and empty text from subclass hooks, hides the header and starts loader
 * 0 with this fragment as its callbacks. onResume restarts that loader, so the data is reloaded
 * each time the screen returns. Each load result is kept in cursor, the adapter is told to
 * refresh, and the empty view is shown when there are no rows.
 */
package app.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.briterix.tsp.R;

public abstract class BasicListSettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public TextView emptyView;
    public TextView headerView;
    public View headerDivider;
    public BaseAdapter adapter;
    public Cursor cursor;

    public BasicListSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_basic_list_settings, container, false);

        ListView listView = (ListView) view.findViewById(R.id.settings_listview);

        // The adapter is assigned before initLoader runs, so it is set before any onLoadFinished
        // call uses it.
        adapter = createAdapter();

        listView.setAdapter(adapter);

        emptyView = (TextView) view.findViewById(R.id.empty_view);

        emptyView.setText(getEmptyText());

        headerView = (TextView) view.findViewById(R.id.settings_header);
        headerDivider = view.findViewById(R.id.settings_header_divider);

        headerView.setText(null);

        headerView.setVisibility(View.GONE);
        headerDivider.setVisibility(View.GONE);

        headerView.setVisibility(View.GONE);
        headerDivider.setVisibility(View.GONE);

        initLoader();

        return view;
    }

    public abstract BaseAdapter createAdapter();

    public void initLoader() {

        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    public String getEmptyText() {
        return getString(getEmptyTextResId());
    }

    public abstract int getEmptyTextResId();

    @Override
    public void onResume() {
        super.onResume();

        // onResume follows onCreateView, so even the first display restarts the loader that
        // initLoader just started; both use id 0, so the restart replaces it.
        destroyLoader();
    }

    public void destroyLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;

        adapter.notifyDataSetChanged();

        // A null cursor counts as zero rows and shows the empty view.
        int count = cursor == null ? 0 : cursor.getCount();

        if (count == 0) {

            emptyView.setVisibility(View.VISIBLE);
        }
        else {

            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // With cursor cleared the count is always 0, so the empty view is shown.
        cursor = null;
        adapter.notifyDataSetChanged();

        int count = cursor == null ? 0 : cursor.getCount();

        if (count == 0) {

            emptyView.setVisibility(View.VISIBLE);
        }
        else {

            emptyView.setVisibility(View.GONE);
        }
    }
}
