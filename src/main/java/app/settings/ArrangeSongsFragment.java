/*
 * Shows the stored songs as a drag-sortable list, lets the user add songs through a picker
 * activity, delete one song or all of them, and saves the resulting order. A CursorLoader started
 * in onCreateView() queries the songs provider sorted by user_order. onLoadFinished() refills the
 * one songs list that the DynamicListView and SongArrayAdapter were both given. onPause() numbers
 * that list 1..n and hands it to BackgroundWorkService, and delete-all is sent to the same
 * service. onResume() queues a validity check whose result comes back through
 * FragmentValidityCallback.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.MusicPickerActivity;
import com.briterix.tsp.app.BackgroundWorkService;
import com.briterix.tsp.app.TspApplication;
import app.beep.InvalidSongRemover;
import app.beep.SongValidityChecker;
import dialogs.AlertDialogFragment;
import app.callback.FragmentValidityCallback;
import com.briterix.tsp.provider.SongsContentProvider;
import ui.fonts.AppTypefaces;
import app.music.SongTitleFormatter;
import com.briterix.tsp.widget.DynamicListView;
import com.briterix.tsp.widget.TSPActionBar;
import workout.Song;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reorders and deletes tracks. Songs load ordered by user_order, and onPause() writes the current list
 * order back.
 */
public class ArrangeSongsFragment extends BaseProStatusFragment implements LoaderManager.LoaderCallbacks<Cursor>, AlertDialogFragment.ButtonListener {
    public static final String TAG = ArrangeSongsFragment.class.getSimpleName();
    public DynamicListView listView;
    public ActivityResultLauncher<String> permissionLauncher;
    public TextView emptyView;
    public ActivityResultLauncher<Intent> pickSongLauncher;
    public SongArrayAdapter songAdapter;
    /**
     * The one list shared by the list view and the adapter; onLoadFinished() clears and refills it
     * in place rather than replacing it, so both keep holding the same reference.
     */
    public final ArrayList<Song> songs = new ArrayList<>();

    /**
     * Both launchers are registered here because activity-result launchers must be registered
     * before the fragment is started. Picked songs go to PickedSongsCallback, and the permission
     * answer goes to PermissionResultCallback with mode 0.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityResultContracts.StartActivityForResult activityContract = new ActivityResultContracts.StartActivityForResult();
        this.pickSongLauncher = registerForActivityResult(activityContract, new PickedSongsCallback(this));
        ActivityResultContracts.RequestPermission otherContract = new ActivityResultContracts.RequestPermission();
        this.permissionLauncher = registerForActivityResult(otherContract, new PermissionResultCallback(0, this));
    }

    /**
     * Builds the action bar with an add-song button (RowClickListener mode 0) and wires the
     * delete-all button (ActionClickListener mode 0). It then binds the adapter to the songs list
     * and starts loader 0, whose callbacks are this fragment.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_arrange_songs, container, false);
        TSPActionBar tSPActionBar = (TSPActionBar) inflate.findViewById(R.id.action_bar);
        tSPActionBar.setTitle(getString(R.string.activity_name_arrange_songs));
        RowClickListener addSongListener = new RowClickListener(this, 0);
        ImageView imageButton = tSPActionBar.imageButton;
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setImageResource(R.drawable.selector_btn_add_song);
        imageButton.setOnClickListener(addSongListener);
        ((LinearLayout.LayoutParams) imageButton.getLayoutParams()).setMargins(0, 0, tSPActionBar.imageButtonMargin, 0);
        tSPActionBar.showBackButton();
        DynamicListView dynamicListView = (DynamicListView) inflate.findViewById(R.id.fragment_arrange_songs_listview);
        this.listView = dynamicListView;
        dynamicListView.setList(this.songs);
        Button button = (Button) inflate.findViewById(R.id.fragment_arrange_songs_delete_all_button);
        button.setTypeface(AppTypefaces.getInstance(requireActivity()).robotoLight);
        button.setOnClickListener(new ActionClickListener(this, 0));
        SongArrayAdapter songArrayAdapter = new SongArrayAdapter(requireActivity(), this.songs);
        this.songAdapter = songArrayAdapter;
        this.listView.setAdapter(songArrayAdapter);
        // 1 is ListView.CHOICE_MODE_SINGLE, so at most one row is checked at a time.
        this.listView.setChoiceMode(1);
        TextView textView = (TextView) inflate.findViewById(R.id.empty_view);
        this.emptyView = textView;
        textView.setTypeface(AppTypefaces.getInstance(requireActivity()).robotoRegular);
        // initLoader reuses loader 0 if it already exists, and otherwise creates it through
        // onCreateLoader(); either way the rows arrive in onLoadFinished().
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return inflate;
    }

    @Override
    public final String label() {
        return "Arrange tracks screen";
    }

    /**
     * Each song's userOrder is rewritten as its 1-based list position before the list is sent. For
     * example, three songs in the order c, a, b get 1, 2 and 3, so the next load sorted by
     * user_order returns c, a, b.
     */
    @Override
    public final void onPause() {
        for (int i = 0; i < this.songs.size(); i++) {
            this.songs.get(i).userOrder = i + 1;
        }
        ArrayList<Song> arrayList = this.songs;
        int i2 = BackgroundWorkService.jobId;
        Intent intent = new Intent(TspApplication.instance, BackgroundWorkService.class);
        intent.setAction("ACTION_UPDATE_SONGS_USER_ORDER");
        // The renumbered list goes to BackgroundWorkService as a parcelable extra with
        // ACTION_UPDATE_SONGS_USER_ORDER, so the provider write is left to the service rather than
        // done here.
        intent.putParcelableArrayListExtra("EXTRA_PRESETS", arrayList);
        BackgroundWorkService.enqueueWork(requireContext(), intent);
        super.onPause();
    }

    /**
     * Copies every cursor row into a new Song in the cursor's user_order order. It then rebuilds
     * the adapter's id map and switches the empty view; an empty cursor leaves songs empty and
     * shows the empty view.
     */
    @Override
    public final void onLoadFinished(Loader<Cursor> cursorLoader, Cursor obj) {
        Cursor cursor = (Cursor) obj;
        this.songs.clear();
        if (cursor.getCount() > 0) {
            // The do/while reads a row before it moves, so the cursor must be placed on the first
            // row first; the count check keeps an empty cursor out of the loop.
            cursor.moveToFirst();
            do {
                Song song = new Song();
                song.readFromCursor(cursor);
                this.songs.add(song);
            } while (cursor.moveToNext());
        }
        // setSongs() must run after the refill so that getItemId() maps each new Song to its
        // index.
        this.songAdapter.setSongs(this.songs);
        this.songAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Nothing is released, because onLoadFinished() copies each row into a Song and keeps no
     * reference to the cursor.
     */
    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * A null selection returns every song row with Song.COLUMNS, sorted ascending by the
     * user_order values that onPause() writes.
     */
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(requireActivity(), SongsContentProvider.CONTENT_URI, Song.COLUMNS, null, null, "user_order");
    }

    /**
     * Shows exactly one of the empty view and the list, depending on whether songs is empty; it
     * runs after each load and on resume.
     */
    public final void updateEmptyState() {
        if (this.songs.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The picker's result is handled by the PickedSongsCallback registered in onCreate().
     */
    public final void openMusicPicker() {
        this.pickSongLauncher.launch(new Intent(requireActivity(), MusicPickerActivity.class));
    }

    /**
     * Acts only for the dialog tagged "Delete All Songs" with button -1, which is
     * DialogInterface.BUTTON_POSITIVE. The whole current list is then sent to the service with
     * ACTION_DELETE_SONGS, and any other tag or button is ignored.
     */
    @Override
    public final void onDialogButton(AlertDialogFragment dialogFragment, DialogInterface dialog, int buttonId) {
        String tag = dialogFragment.getTag();
        if (tag.equals("Delete All Songs") && buttonId == -1) {
            ArrayList<Song> arrayList = this.songs;
            int i = BackgroundWorkService.jobId;
            Intent intent = new Intent(TspApplication.instance, BackgroundWorkService.class);
            intent.setAction("ACTION_DELETE_SONGS");
            intent.putParcelableArrayListExtra("EXTRA_PRESETS", arrayList);
            BackgroundWorkService.enqueueWork(requireContext(), intent);
        }
    }

    /**
     * Refreshes which of the list and the empty view is visible from the current songs before the
     * background validity check is queued.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateEmptyState();
        final SongValidityChecker instance = SongValidityChecker.getInstance();
        FragmentValidityCallback callback = new FragmentValidityCallback(this);
        instance.getClass();
        // The check is queued on the checker's executor, and the result goes to
        // FragmentValidityCallback.
        instance.executor.execute(new InvalidSongRemover(instance, callback));
    }

    /**
     * Caches a row's child views; getView() stores it as the row's tag so that a recycled row
     * skips the findViewById lookups.
     */
    public static final class RowViewHolder {
        public ImageView thumbnail;
        public TextView titleView;
        public TextView subtitleView;
        public View dragHandle;
    }

    /**
     * Adapter over the fragment's songs list that gives each Song an id equal to the index it had
     * at the last setSongs() call.
     */
    public final class SongArrayAdapter extends ArrayAdapter<Song> {
        /**
         * Each Song maps to its index from the last setSongs() call. The map changes only there,
         * so a song's id stays the same after it moves in the list until setSongs() runs again.
         */
        public final HashMap<Song, Integer> positionById = new HashMap<>();
        // Gives row listeners access to the owning fragment.
        public final ArrangeSongsFragment fragment = ArrangeSongsFragment.this;

        /**
         * The layout resource is passed as 0 because getView() inflates its own row layout.
         */
        public SongArrayAdapter(Context context, ArrayList arrayList) {
            super(context, 0, arrayList);
            setSongs(arrayList);
        }

        /**
         * Clears the map and refills it, so [a, b, c] gives a→0, b→1, c→2; for entries the map
         * treats as equal, the later index wins.
         */
        public final void setSongs(ArrayList arrayList) {
            this.positionById.clear();
            for (int i = 0; i < arrayList.size(); i++) {
                this.positionById.put((Song) arrayList.get(i), Integer.valueOf(i));
            }
        }

        /**
         * Positions outside 0..size-1 return -1. For example, with three songs, position 3 returns
         * -1, and position 1 returns its song's stored index, which is 1 until the list is
         * reordered.
         */
        @Override // android.widget.ArrayAdapter, android.widget.Adapter
        public final long getItemId(int pos) {
            if (pos >= 0 && pos < this.positionById.size()) {
                return this.positionById.get((Song) getItem(pos)).intValue();
            }
            return -1L;
        }

        /**
         * A new row is inflated and set up only when no recycled view is supplied; on reuse, the
         * holder comes from the view's tag.
         */
        @Override // android.widget.ArrayAdapter, android.widget.Adapter
        public final View getView(int position, View view, ViewGroup viewGroup) {
            RowViewHolder rowViewHolder;
            Song song = (Song) getItem(position);
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_draggable_title_and_subtitle, (ViewGroup) null);
                rowViewHolder = new RowViewHolder();
                view.setBackground(null);
                ImageView imageView = (ImageView) view.findViewById(R.id.row_settings_icon);
                rowViewHolder.thumbnail = imageView;
                imageView.setImageResource(R.drawable.selector_btn_delete);
                View findViewById = view.findViewById(R.id.icon_draggable);
                rowViewHolder.dragHandle = findViewById;
                findViewById.setVisibility(View.VISIBLE);
                TextView textView = (TextView) view.findViewById(R.id.row_settings_title);
                rowViewHolder.titleView = textView;
                textView.setTypeface(AppTypefaces.getInstance(getContext()).robotoRegular);
                TextView textView2 = (TextView) view.findViewById(R.id.row_settings_subtitle);
                rowViewHolder.subtitleView = textView2;
                textView2.setTypeface(AppTypefaces.getInstance(getContext()).robotoLight);
            } else {
                rowViewHolder = (RowViewHolder) view.getTag();
            }
            // The delete listener is built again on every bind because a recycled row shows a
            // different song and position each time.
            rowViewHolder.thumbnail.setOnClickListener(new DeleteSongClickListener(this, song, position));
            rowViewHolder.titleView.setText(SongTitleFormatter.formatSongTitle(ArrangeSongsFragment.this.requireActivity(), song.artist, song.title));
            TextView textView3 = rowViewHolder.subtitleView;
            Context context = ArrangeSongsFragment.this.requireActivity();
            String str = song.album;
            // A null or empty album falls back to the unknown-album string.
            if (TextUtils.isEmpty(str)) {
                str = context.getString(R.string.arrange_songs_unknown_album);
            }
            textView3.setText(str);
            // The tag is set on every bind so that a freshly inflated row carries its holder for
            // the next reuse.
            view.setTag(rowViewHolder);
            return view;
        }
    }

    /**
     * Confirmation dialog built from the "song" and "position" arguments that
     * DeleteSongClickListener supplies. Remove goes to SongDeleteClickListener, and Cancel has no
     * listener, so it only closes the dialog.
     */
    public static class DeleteSongDialog extends DialogFragment {
        public static final int DEFAULT_MODE = 0;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Song song = (Song) requireArguments().getParcelable("song");
            int i = requireArguments().getInt("position");
            String format = String.format(getString(R.string.arrange_songs_dialog_song_deletion), song.title);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setMessage(format);
            SongDeleteClickListener deleteListener = new SongDeleteClickListener(this, song, i);
            builder.setPositiveButton(R.string.Remove, deleteListener);
            builder.setNeutralButton(R.string.Cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogButtonColorListener(dialog, 0));
            return dialog;
        }
    }
}
