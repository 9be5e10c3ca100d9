package app.frames;

import android.annotation.SuppressLint;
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

/**
 * Shows every file saved under Pictures/Christmas Greetings as a grid; tapping a cell opens that
 * file in FullScreenActivity.
 */
public class GreetingFragment extends Fragment {

    /**
     * Static, so all instances share it. Each adapter construction replaces it with a fresh list,
     * and it stays null until the first adapter is built.
     */
    public static ArrayList<String> savedPaths;
    GridView gridView;
    TextView emptyText;
    GreetingAdapter adapter;


    LocaleHelper localeHelper;

    @Override
    public void onResume() {
        super.onResume();
        // Recreate the adapter so it reloads the saved files.
         adapter = new GreetingAdapter();
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter constructor and onCreateView both read localeHelper, so it must exist first;
        // onCreate runs before onCreateView and onResume.
        localeHelper=new LocaleHelper(getActivity());
    }


    @Override
    @SuppressLint("MissingInflatedId")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_files_greeting, container, false);

        gridView=inflate.findViewById(R.id.grid);
        emptyText = inflate.findViewById(R.id.text_empty);
         // Must come after emptyText is found, because the constructor writes to it. It also fills
         // savedPaths, which the check below reads.
         adapter = new GreetingAdapter();
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);

        if (savedPaths.size() == 0) {

            emptyText.setText(localeHelper.getLocalizedString(R.string.no_saved_files));
            emptyText.setVisibility(View.VISIBLE);


        } else {
            emptyText.setVisibility(View.GONE);

        }
        return inflate;
    }

    class GreetingAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        GreetingAdapter() {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            this.inflater = (LayoutInflater) GreetingFragment.this.getActivity().getSystemService("layout_inflater");
            savedPaths = new ArrayList<>();

            // External storage root, then Pictures, then the folder name. If the folder is missing
            // or is a plain file, the list stays empty.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Christmas Greetings");
            if (file.isDirectory()) {
                // listFiles returns null on an I/O error. Every entry, subdirectories included, is
                // added in file system order.
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File path : listFiles) {
                        savedPaths.add(path.getAbsolutePath());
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
        public Object getItem(int i) {
            // Returns the position, not the path; the path is read from savedPaths by index.
            return Integer.valueOf(i);
        }


        @Override
        public long getItemId(int i) {
            return (long) i;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            GreetingViewHolder viewHolder = new GreetingViewHolder();
            if (view == null) {
                // With a null parent, the layout_ attributes on the item's root element are not
                // applied.
                view = inflater.inflate(R.layout.w_frame_item, null);

                viewHolder.image = view.findViewById(R.id.ivImage);
                view.setTag(viewHolder);
            }else {
                // A recycled view carries its holder as its tag, so the holder created above is
                // replaced.
                viewHolder= (GreetingViewHolder) view.getTag();
            }
            Glide.with(GreetingFragment.this.getActivity()).load(new File((String) savedPaths.get(position))).into(viewHolder.image);
            // Set on every bind so that a recycled view opens the file it now shows.
            view.setOnClickListener(view1 -> onItemClick(position, view1));
            return view;
        }

        /**
         * Passes the absolute path as "image" and the string "0" as "key".
         */
        private void onItemClick(final int i,View view) {
            GreetingFragment.this.startActivity(
                    new Intent(GreetingFragment.this.getActivity(), FullScreenActivity.class)
                            .putExtra("image", savedPaths.get(i))
                            .putExtra("key", "0")
            );
        }

        class GreetingViewHolder {

            RoundedImageView image;
        }
    }


}
