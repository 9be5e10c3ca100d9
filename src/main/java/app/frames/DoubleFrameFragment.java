/*
 * Shows the files saved under the public Pictures folder's "Christmas Double Frame" directory as a
 * grid of thumbnails, and opens a tapped one in FullScreenActivity. The inner adapter scans that
 * folder when it is constructed, fills the static savedPaths list and sets the empty-state text,
 * so the fragment builds a new adapter in both onCreateView and onResume to pick up files added
 * since. onCreate must run before any adapter is built because the constructor reads localeHelper,
 * and emptyText must already be bound because the constructor writes to it.
 */
package app.frames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;
import com.gardatix.christmasphotoeditor.FullScreenActivity;
import com.gardatix.christmasphotoeditor.R;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class DoubleFrameFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it; each adapter construction replaces it
     * with a fresh list, and getCount, getView and clicks all read whichever list was assigned
     * last.
     */
    public static ArrayList<String> savedPaths;
    GridView gridView;
    DoubleFrameAdapter adapter;
    TextView emptyText;

    LocaleHelper localeHelper;



    @Override
    public void onResume() {
        super.onResume();
        // Recreate the adapter so it reloads the saved files.
        adapter = new DoubleFrameAdapter();
        adapter.notifyDataSetChanged();
        // Attaching the new adapter makes the grid drop its old rows and rebind from the list that
        // was just scanned.
        gridView.setAdapter(adapter);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localeHelper=new LocaleHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_files_double, container, false);
        gridView=rootView.findViewById(R.id.grid);
        emptyText = rootView.findViewById(R.id.text_empty);

        // emptyText is looked up before this construction because the adapter constructor
        // dereferences it to show or hide the no-files message.
        adapter = new DoubleFrameAdapter();
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);

        // Repeats the visibility choice the constructor already made; the localized no-files text
        // itself was set there, not here.
        if (savedPaths.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);


        } else {
            emptyText.setVisibility(View.GONE);

        }
        return rootView;
    }

    class DoubleFrameAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        DoubleFrameAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new list on every construction means a rescan never keeps entries from an earlier
            // scan, so a deleted file disappears and nothing is listed twice.
            savedPaths = new ArrayList<>();

            // Builds external storage root, then Pictures, then the fixed folder name; if that
            // folder does not exist, isDirectory is false and the list stays empty.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Christmas Double Frame");
            if (folder.isDirectory()) {
                // listFiles returns null on an I/O error and promises no order, so grid order is
                // whatever the file system returns; subdirectories are included because no filter
                // is applied.
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        savedPaths.add(file.getAbsolutePath());
                    }
                }
            }
            if (savedPaths.size() == 0) {
                emptyText.setText(localeHelper.getLocalizedString(R.string.no_saved_files));

                emptyText.setVisibility(View.VISIBLE);


            } else {
                emptyText.setVisibility(View.GONE);

            }
        }

        @Override
        public int getCount() {
            return savedPaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the path; code that needs the file must index
            // savedPaths itself.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A holder is created on every call but only kept when a row is newly inflated; a
            // recycled row uses the holder stored in its tag instead.
            DoubleFrameViewHolder doubleFrameViewHolder  = new DoubleFrameViewHolder();
            if (view == null) {
                view = this.inflater.inflate(R.layout.p_frame_item, parent, false);
                doubleFrameViewHolder.image = view.findViewById(R.id.ivImage);
                view.setTag(doubleFrameViewHolder);
            }else {
                doubleFrameViewHolder= (DoubleFrameViewHolder) view.getTag();
            }
            // Glide loads the file asynchronously into the recycled view and replaces any request
            // still pending on that view, so a fast scroll does not show an older thumbnail.
            Glide.with(getActivity()).load(new File(savedPaths.get(position))).into(doubleFrameViewHolder.image);
            // The listener is set again on every bind so a recycled row opens the file at its
            // current position, not the one it was first inflated for.
            view.setOnClickListener(clickedView -> onItemClick(position,clickedView));
            return view;
        }

        private void onItemClick(int position,View view) {
            // Sends the absolute path as the "image" extra and the string "0" as "key".
            DoubleFrameFragment.this.startActivity(
                    new Intent(DoubleFrameFragment.this.getActivity(), FullScreenActivity.class)
                            .putExtra("image", savedPaths.get(position))
                            .putExtra("key", "0"));

        }
        class DoubleFrameViewHolder {

            RoundedImageView image;
        }
    }
}
