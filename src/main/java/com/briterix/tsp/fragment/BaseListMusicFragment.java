/*
 * Base for the music picker's list pages. It inflates a list with an optional header and an
 * empty-state text, attaches the adapter a subclass supplies, and keeps the current cursor from
 * loader 0. Subclasses supply the adapter, the empty text and, optionally, a header title, and
 * they also build the loader, since onCreateLoader is left to them. The loader starts when the
 * view is made and restarts on every resume. Each result passes through reload, which stores the
 * cursor, notifies the adapter and switches between the empty text and the header.
 */
package com.briterix.tsp.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.MusicPickerActivity;

public abstract class BaseListMusicFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private TextView headerTextView;
    private View headerDivider;
    protected ListView listView;
    /**
     * Holds the latest loaded cursor, or null before the first load and after a reset;
     * getItemsCount treats null as zero rows.
     */
    protected Cursor cursor;
    protected TextView emptyView;

    private BaseAdapter adapter;

    protected abstract BaseAdapter getAdapter();

    protected abstract int getEmptyViewStringResId();

    /**
     * Null by default, which keeps the header hidden.
     */
    protected String getHeaderTitle() {
        return null;
    }

    private void hideHeader() {
        headerTextView.setVisibility(View.GONE);
        headerDivider.setVisibility(View.GONE);
    }

    private void initHeader(View mainView) {
        headerTextView = (TextView) mainView.findViewById(R.id.settings_header);
        headerDivider = mainView.findViewById(R.id.settings_header_divider);

        headerTextView.setText(getHeaderTitle());

        if (getHeaderTitle() != null) {
            showHeaderIfNeeded();
        } else {
            hideHeader();
        }
    }

    private void showHeaderIfNeeded() {
        // Does nothing without a title, so reload can call it for any subclass.
        if (getHeaderTitle() != null) {
            headerTextView.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.VISIBLE);
        }
    }

    protected int getItemsCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    protected MusicPickerActivity getMusicPickerActivity() {
        // The cast requires the host activity to be a MusicPickerActivity.
        return (MusicPickerActivity) getActivity();
    }

    protected void initLoaders() {
        getLoaderManager().initLoader(0, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_basic_list_settings, container, false);

        listView = (ListView) mainView.findViewById(R.id.settings_listview);
        // The adapter from getAdapter is kept in a field so reload notifies the same instance the
        // list uses.
        listView.setAdapter(adapter = getAdapter());

        emptyView = (TextView) mainView.findViewById(R.id.empty_view);
        emptyView.setText(getEmptyViewStringResId());

        // The header is set up and then hidden at once, so it appears only after a load returns
        // rows.
        initHeader(mainView);
        hideHeader();

        initLoaders();

        return mainView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        reload(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the cursor is dropped, which reload treats as zero rows, so the empty text
        // shows.
        reload(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting here reloads the list each time the page comes back, not only when it is
        // first created.
        restartLoaders();
    }

    protected void reload(Cursor cursor) {
        this.cursor = cursor;

        adapter.notifyDataSetChanged();
        // With zero rows the empty text shows and the header hides; with rows the empty text hides
        // and the header shows if there is a title.
        if (getItemsCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            hideHeader();
        } else {
            emptyView.setVisibility(View.GONE);
            showHeaderIfNeeded();
        }
    }

    protected void restartLoaders() {
        getLoaderManager().restartLoader(0, null, this);
    }
}
