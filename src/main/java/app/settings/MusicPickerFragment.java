/*
 * Three-tab music picker for songs, playlists and a folder, built on a ViewPager with tabs.
 * onCreate reads the stored music source folder and turns it into a display name for the folder
 * tab's title. updateFolderName refreshes the titles whenever the adapter exists. onCreateView
 * sets up the action bar with a folder button, the pager with its tabs, and a page listener that
 * shows the button only on the folder page. The adapter records the fragment tags of the playlist
 * and folder pages as they are instantiated.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.briterix.tsp.R;
import com.briterix.tsp.widget.TSPActionBar;

import java.io.File;

import app.core.AppTracker;
import app.core.Settings2;
import dialogs.ActionClickListener;

public class MusicPickerFragment extends Fragment implements AppTracker.LabelSource {

    public static final int defaultPageIndex = 0;
    /**
     * Holds the tag of the playlist page at position 1, not a path.
     */
    public String musicSourceFolder;
    public String folderName;
    /**
     * Holds the tag of the folder page at position 2.
     */
    public String previousFolder;
    public MusicPickerPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String folder = Settings2.getInstance().prefs.getString("music_source_folder", null);

        updateFolderName(folder);
    }

    /**
     * Keeps the last path segment: "/storage/Music/Rock" gives "Rock", and "/a/b/" gives "b"
     * because split drops trailing empty strings. Null or empty gives null, so the tab falls back
     * to its default title.
     */
    public void updateFolderName(String folder) {
        String name;

        if (TextUtils.isEmpty(folder)) {
            name = null;
        }
        else if (folder.contains(File.separator)) {
            String[] parts = folder.split(File.separator);

            name = parts[parts.length - 1];
        }
        else {
            name = folder;
        }

        folderName = name;

        // Null when called from onCreate before the view exists; the tabs then read folderName
        // when they are first set up.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_music_picker, container, false);

        TSPActionBar actionBar = (TSPActionBar) view.findViewById(R.id.action_bar);

        actionBar.setTitle(R.string.music_picker_action_bar_title);
        actionBar.showBackButton();

        ActionClickListener actionClickListener = new ActionClickListener(1, this);

        ImageView imageButton = actionBar.imageButton;

        imageButton.setVisibility(View.VISIBLE);
        imageButton.setImageResource(R.drawable.ic_folder_orange);
        imageButton.setOnClickListener(actionClickListener);
        ((LinearLayout.LayoutParams) imageButton.getLayoutParams()).setMargins(0, 0, actionBar.imageButtonMargin, 0);

        // the folder button starts hidden; the page listener shows it on its page
        imageButton.setVisibility(View.GONE);

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

        pagerAdapter = new MusicPickerPagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(pager);

        // ViewPager does not call onPageSelected for the first page shown, which is why the button
        // was hidden above.
        pager.addOnPageChangeListener(new MusicPickerPageListener(actionBar));

        AppTracker.getInstance();

        return view;
    }

    /**
     * Label this fragment supplies as an AppTracker.LabelSource.
     */
    @Override
    public String label() {
        return "Music picker screen";
    }

    final public class MusicPickerPagerAdapter extends FragmentPagerAdapter {

        public MusicPickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, so positions run from 0 to 2 and the default branches below
            // stand for position 2.
            return 3;
        }

        /**
         * The folder page must stay at index 2: MusicPickerPageListener shows the folder button
         * on that page.
         */
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position;
            // pages restored by the child fragment manager are reused instead.
            switch (position) {
                case 0:
                    return new SongsPickerFragment();
                case 1:
                    return new PlaylistPickerFragment();
                default:
                    return new FolderMusicPickerFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.music_picker_tab_songs);
                case 1:
                    return getString(R.string.music_picker_tab_playlists);
                default:
                    // The chosen folder names its tab once one is stored.
                    return folderName != null ? folderName : getString(R.string.music_picker_tab_folder);
            }
        }

        /**
         * Keeps the tags of the playlist and folder pages, under which MusicPickerActivity and
         * the folder button look them up in the child fragment manager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing page when the fragment manager already holds it, so the
            // tags are recorded for new and reused pages alike.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            if (position == 1) {
                musicSourceFolder = page.getTag();
            } else if (position == 2) {
                previousFolder = page.getTag();
            }
            return page;
        }
    }
}
