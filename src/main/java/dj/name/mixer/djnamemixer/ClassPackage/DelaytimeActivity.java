/*
 * Shows seven delay choices, and picking one records it in static fields of MainActivity and
 * AppConfig, then closes the screen. Each choice is paired by index with a raw audio resource. If
 * that resource's file is not already on external storage, the hidden ".Silence" folder under the
 * app-named folder is emptied and the resource is copied there. When rows are bound, the adapter
 * reads AppConfig.delayIndex to decide which row shows the tick.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import dj.name.mixer.djnamemixer.AppConfig;
import dj.name.mixer.djnamemixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DelaytimeActivity extends AppCompatActivity{
    RecyclerView musicList;
    FloatingActionButton fab;
    DelaytimeAdapter adapter;
    /**
     * Parallel to delayLabels: index i here is the resource for label i, and getItemCount uses
     * this array's length, so delayLabels needs at least as many entries in the same order.
     */
    public static int[] sampleResIds= {
            R.raw.raw_1, R.raw.raw_2,
            R.raw.raw_3, R.raw.raw_4,
            R.raw.raw_5, R.raw.raw_6,
            R.raw.raw_7
    };
    public static String[] delayLabels = {"2 Seconds", "5 Seconds", "10 Seconds", "15 Seconds", "20 Seconds", "30 Seconds", "60 Seconds"};

    /**
     * Streams a raw resource to destPath in 1024-byte chunks, overwriting any existing file. Both
     * streams are closed even when opening the file, a read or a write throws.
     */
    private void copyRawResource(int resId, String destPath) throws IOException {
        byte[] buff = new byte[1024];
        int read;
        try (InputStream in = getResources().openRawResource(resId);
             FileOutputStream out = new FileOutputStream(destPath)) {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        }
    }

    /**
     * Deletes each direct child of the directory and ignores each delete result, so a child folder
     * that is not empty stays in place.
     */
    private void clearDirectory(File file) {
        if (file.isDirectory()) {
            for (String child : file.list())
                new File(file, child).delete();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        musicList = findViewById(R.id.musicListRV);
        fab = findViewById(R.id.fab);

        // The adapter reads the static arrays and AppConfig directly, so it needs no data passed
        // in.
        adapter = new DelaytimeAdapter();
        fab.setVisibility(View.GONE);

        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class DelaytimeAdapter extends RecyclerView.Adapter {

        public DelaytimeHolder createHolder(ViewGroup parent, int viewType) {
            return new DelaytimeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        public void bindHolder(DelaytimeHolder holder, @SuppressLint("RecyclerView") int position) {

            // The position indexes both delayLabels and sampleResIds, so row 2 shows "10 Seconds"
            // and its click uses sampleResIds[2].
            holder.titleView.setText(delayLabels[position]);
            holder.row.setBackgroundColor(getResources().getColor(R.color.white));
            // Only the row whose index equals the stored AppConfig.delayIndex shows the tick.
            holder.tickIcon.setVisibility(AppConfig.delayIndex == position ? View.VISIBLE : View.GONE);

            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name is the resource id's integer value plus ".mp3", so the
                    // existence check below only finds a file copied earlier for the same id.
                    MainActivity.silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence" + File.separator + sampleResIds[position] + ".mp3";
                    MainActivity.delayValue = delayLabels[position];

                    // An existing file is reused as is: the folder is neither cleared nor
                    // rewritten.
                    if(!fileExists(MainActivity.silencePath)) {
                        // mkdir creates one level only, so the app folder must exist before the
                        // ".Silence" folder inside it can be made.
                        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!folder.exists()) {
                            folder.mkdir();
                        }

                        // The folder is emptied before the copy, so after a successful copy it
                        // holds just the newly chosen sample.
                        File sampleFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence");
                        if (!sampleFolder.exists()) {
                            sampleFolder.mkdir();
                        }

                        // Clear folder
                        if (sampleFolder.exists()) clearDirectory(sampleFolder);

                        // Copy sample into folder
                        String destFileName = sampleResIds[position] + ".mp3";
                        // If the copy throws, the choice is cleared, so no later step takes a
                        // silencePath that names a file that does not exist.
                        try {
                            // On success the file at silencePath now exists, so a later click on
                            // this row skips the whole copy step.
                            copyRawResource(sampleResIds[position], sampleFolder.getAbsolutePath() + File.separator + destFileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            MainActivity.silencePath = null;
                            MainActivity.delayValue = null;
                        }
                    }

                    // finish() does not end this method. delayIndex is still updated and decides
                    // which row is ticked when the list is next bound.
                    finish();
                    AppConfig.delayIndex = position;
                    // Rebinds every row so the tick follows the new delayIndex.
                    notifyDataSetChanged();
                }

                // Plain existence check on the built path; it does not check the file's size or
                // content.
                private boolean fileExists(String s) {
                    File file = new File(s);
                    return file.exists();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Seven rows, one for each resource in sampleResIds.
            return sampleResIds.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
            bindHolder((DelaytimeHolder) viewHolder, i);
        }

        class DelaytimeHolder extends RecyclerView.ViewHolder {

            android.widget.RelativeLayout row, playPauseButton, moreButton;
            android.widget.TextView titleView;
            android.widget.ImageView thumbnail, tickIcon;

            /**
             * Looks up the row views by id; the thumbnail is hidden because delay rows show only
             * text and the tick.
             */
            DelaytimeHolder(View itemView) {
                super(itemView);
                row = itemView.findViewById(R.id.rel);
                titleView = itemView.findViewById(R.id.pretv);
                playPauseButton = itemView.findViewById(R.id.playPause);
                moreButton = itemView.findViewById(R.id.more);
                tickIcon = itemView.findViewById(R.id.ticked);
                thumbnail = itemView.findViewById(R.id.img);
                thumbnail.setVisibility(View.GONE);
            }
        }
    }
}
