/*
 * Robolectric tests that drive MainActivity through its taps and follow each tap into the screen
 * it opens. The screens are MusicFilesActivity, DelaytimeActivity, AudioRecorderActivity and
 * RecordedAudioActivity, and each is built from the intent MainActivity started. A fake media
 * store provider answers the content queries, while the tone and registerMedia helpers of
 * HostTestBase give tracks known lengths. Track choices live in static fields of MainActivity and
 * AppConfig, so tests both set those fields directly and assert on them. openMain builds a fresh,
 * resumed MainActivity before every test.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;

import dj.name.mixer.djnamemixer.AppConfig;
import dj.name.mixer.djnamemixer.HostTestBase;
import dj.name.mixer.djnamemixer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends HostTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The device's media store, holding audio rows 0, 1, ... at the given paths. */
    static class MediaStore extends ContentProvider {
        private final String[] paths;

        MediaStore(String... paths) {
            this.paths = paths;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String id = args != null ? args[0] : uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                // Ids are compared as strings, so the row index i is turned into text before the
                // comparison.
                if (id != null && !id.equals("" + i)) continue;
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals("_data") ? paths[i] : projection[c].equals("title") ? new File(paths[i]).getName() : i;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void openMain() {
        // setup takes the activity through create, start and resume, so its views and listeners
        // are ready for clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Opens the options panel of the second track and returns its row at the given position. The
     * tests use 0 for None, 2 for picking a file and 3 for recording.
     */
    private View option(int position) {
        main.findViewById(R.id.music2Lay).performClick();
        return row(main.findViewById(R.id.musiclistRecyclerView), position);
    }

    private String nextStarted(Activity activity) {
        // getNextStartedActivity consumes the intent, so a second call returns the intent started
        // after it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstTrackIsPickedFromTheMediaStoreAndShown() {
        // The provider is registered under the "media" authority. Both the list query and
        // FilePathResolver's lookups are answered by it.
        ShadowContentResolver.registerProviderInternal("media", new MediaStore("/music/a.mp3", "/music/b.mp3"));
        main.findViewById(R.id.music1Lay).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicFilesActivity.class.getName(), open.getComponent().getClassName());
        MusicFilesActivity files = Robolectric.buildActivity(MusicFilesActivity.class, open).setup().get();
        RecyclerView list = files.findViewById(R.id.musicListRV);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 carries the tick before any pick, so AppConfig.musicIndex is 0 when this test
        // starts.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ticked).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ticked).getVisibility());

        row(list, 1).performClick();
        assertEquals("/music/b.mp3", MainActivity.music1Path);
        assertEquals(1, AppConfig.musicIndex);
        assertTrue(files.isFinishing());
        // Pausing and resuming makes MainActivity show the name kept in the static fields.
        controller.pause().resume();
        assertEquals("b.mp3", text(R.id.music1));
    }

    @Test
    public void musicListIsEmptyWithoutAMediaStoreAnswer() {
        // No provider is registered here, so the query answers null and the list has no rows.
        MusicFilesActivity files = Robolectric.buildActivity(MusicFilesActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) files.findViewById(R.id.musicListRV)).getAdapter().getItemCount());
    }

    @Test
    public void optionNoneClearsTheSecondTrack() {
        // The second track is set first so the test can show that None clears both its path and
        // its name.
        MainActivity.music2Path = "/music/name.mp3";
        MainActivity.music2Name = "name.mp3";
        View none = option(0);
        // preReLay is the options panel that option() opened. Picking None must also hide it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.preReLay).getVisibility());
        none.performClick();
        assertNull(MainActivity.music2Path);
        assertNull(MainActivity.music2Name);
        assertEquals("None", text(R.id.music2));
        assertEquals(View.GONE, main.findViewById(R.id.preReLay).getVisibility());
    }

    @Test
    public void optionFileTakesThePickedFileOrItsMediaStorePath() {
        ShadowContentResolver.registerProviderInternal("media", new MediaStore("/music/a.mp3", "/music/b.mp3"));
        option(2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());

        // Three picks are delivered in turn. A file Uri is used as its own path. The media
        // documents id "audio:1" resolves to row 1. The plain content Uri with id 0 resolves to
        // row 0.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/Download/name.mp3"))));
        assertEquals("/sdcard/Download/name.mp3", MainActivity.music2Path);
        assertEquals("name.mp3", text(R.id.music2));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "audio:1")));
        assertEquals("/music/b.mp3", MainActivity.music2Path);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/0")));
        assertEquals("/music/a.mp3", MainActivity.music2Path);
    }

    @Test
    public void optionRecordRecordsTheMicrophoneThenPlaysTheRecording() throws Exception {
        // The fake microphone fills every buffer with 42 and sleeps 10 ms per read. This gives the
        // recording known content at a steady pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                Arrays.fill(audioData, offset, offset + size, (byte) 42);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        option(3).performClick();
        ShadowActivity.IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, record.requestCode);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, record.intent).setup().get();
        // The first child of the recorder's content view is the record button. It is tapped once
        // to start and again 200 ms later to stop.
        View recordButton = ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0);
        recordButton.performClick();
        Thread.sleep(200);
        recordButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String path = appDir() + "/.Recordings/RecordedAudio.mp3";
        byte[] wav = Files.readAllBytes(Paths.get(path));
        // The file ends in .mp3 but starts with a RIFF header, so it holds WAV data. The last byte
        // being 42 shows that the fake microphone's samples reached the end of the file.
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(42, wav[wav.length - 1]);

        // The result comes back with no data. MainActivity shows the recording's name and opens
        // RecordedAudioActivity with the recording's path in the "path" extra.
        shadowOf(main).receiveResult(record.intent, Activity.RESULT_OK, null);
        assertEquals("RecordedAudio.mp3", text(R.id.music2));
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(path, review.getStringExtra("path"));
        // The recording is registered as media so that the play tap can actually start the player.
        registerMedia(path);
        RecordedAudioActivity recording = Robolectric.buildActivity(RecordedAudioActivity.class, review).setup().get();
        assertEquals("RecordedAudio.mp3", ((TextView) recording.findViewById(R.id.pretv)).getText().toString());
        recording.findViewById(R.id.playPause).performClick();
        assertTrue(recording.mediaPlayer.isPlaying());
        recording.findViewById(R.id.playPause).performClick();
        assertFalse(recording.mediaPlayer.isPlaying());

        // A cancelled recording is reported with a toast.
        shadowOf(main).receiveResult(record.intent, Activity.RESULT_CANCELED, null);
        assertEquals("No audio is recorded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silenceGapCopiesTheSampleOfEachLengthAndMovesTheTick() {
        main.findViewById(R.id.delayLay).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DelaytimeActivity.class.getName(), open.getComponent().getClassName());
        RecyclerView list = Robolectric.buildActivity(DelaytimeActivity.class, open).setup().get().findViewById(R.id.musicListRV);
        // Each of the seven rows writes the label into delayValue and the copied sample's path
        // into silencePath. The sample's length must match the number that starts the label,
        // within 0.25 s; for example, "60 Seconds" must give about 60 s.
        for (int i = 0; i < 7; i++) {
            row(list, i).performClick();
            String label = DelaytimeActivity.delayLabels[i];
            assertEquals(label, MainActivity.delayValue);
            assertEquals(appDir() + "/.Silence/" + DelaytimeActivity.sampleResIds[i] + ".mp3", MainActivity.silencePath);
            assertEquals(Integer.parseInt(label.split(" ")[0]), seconds(MainActivity.silencePath), 0.25);
        }
        // After the loop the tick sits on row 6, the last one clicked, and has left row 0.
        assertEquals(View.VISIBLE, row(list, 6).findViewById(R.id.ticked).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ticked).getVisibility());
        controller.pause().resume();
        assertEquals("60 Seconds", text(R.id.delaytime));
    }

    @Test
    public void aSilenceGapThatCannotBeCopiedIsNotKept() throws Exception {
        // A plain file is put where the .Silence folder would go, so the folder cannot be made.
        // The copy then fails, and silencePath must stay null.
        File folder = new File(appDir(), ".Silence");
        for (File sample : folder.listFiles()) sample.delete();
        folder.delete();
        folder.createNewFile(); // storage where the folder cannot be made
        main.findViewById(R.id.delayLay).performClick();
        RecyclerView list = Robolectric.buildActivity(DelaytimeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.musicListRV);
        row(list, 1).performClick();
        assertNull(MainActivity.silencePath);
        controller.pause().resume();
        assertEquals("None", text(R.id.delaytime));
    }

    @Test
    public void previewPlaysBothTracksTheShorterTakingTurnsWithTheGap() {
        main.findViewById(R.id.play).performClick();
        // With no tracks chosen, play shows an alert with the music_path_empty message instead of
        // starting anything.
        assertEquals(main.getString(R.string.music_path_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        MainActivity.music1Path = tone("long", 4);
        MainActivity.music2Path = tone("short", 1);
        registerMedia(MainActivity.silencePath);
        main.findViewById(R.id.play).performClick();
        assertTrue(main.music1Player.isPlaying());
        assertTrue(main.music2Player.isPlaying());
        assertFalse(main.silencePlayer.isPlaying());
        // Timeline for the 4 s and 1 s tracks. At 1.1 s the short track has ended and the gap is
        // playing. At 3.3 s the gap has ended and the short track plays again. At 4.3 s, past the
        // long track's end, all three players are released and set to null.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(main.music2Player.isPlaying());
        assertTrue(main.silencePlayer.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertTrue(main.music2Player.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(main.music1Player);
        assertNull(main.music2Player);
        assertNull(main.silencePlayer);
    }

    @Test
    public void volumeBarSetsTheMusicStreamVolume() {
        AudioManager audio = main.getSystemService(AudioManager.class);
        SeekBar volume = main.findViewById(R.id.volumeSB);
        // The bar's maximum matches the music stream's maximum volume, so a progress value can be
        // used directly as a volume step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backFirstClosesTheOptionsThenHomeClearsTheSelectionAndFinishes() {
        MainActivity.music1Path = "/music/a.mp3";
        MainActivity.music1Name = "a.mp3";
        main.findViewById(R.id.music2Lay).performClick();
        // Back first closes the open options panel without finishing the screen or touching the
        // selection.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.preReLay).getVisibility());
        assertFalse(main.isFinishing());
        assertEquals("/music/a.mp3", MainActivity.music1Path);
        // The home button clears the track and gap selections, resets the labels and finishes.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertNull(MainActivity.music1Path);
        assertNull(MainActivity.silencePath);
        assertEquals("None", text(R.id.music1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void repeatCountCoversTheLongerTrackWithTheShorterAndTheGap() {
        MainActivity.silencePath = registerMedia("/music/gap.mp3", 2000);
        MainActivity.music1Path = registerMedia("/music/long.mp3", 30000);
        MainActivity.music2Path = registerMedia("/music/short.mp3", 8000);
        // computeRepeatCount is private, so it is called by reflection. The results agree with
        // longer / (shorter + gap) + 1: 30000 / (8000 + 2000) + 1 = 4. With two 30 s tracks it
        // gives 30000 / 32000 + 1 = 1. music2Longer records which of the two tracks was the longer
        // one.
        assertEquals(4, (int) ReflectionHelpers.callInstanceMethod(main, "computeRepeatCount"));
        assertFalse(main.music2Longer);
        MainActivity.music1Path = "/music/short.mp3";
        MainActivity.music2Path = "/music/long.mp3";
        assertEquals(4, (int) ReflectionHelpers.callInstanceMethod(main, "computeRepeatCount"));
        assertTrue(main.music2Longer);
        MainActivity.music1Path = "/music/long.mp3";
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(main, "computeRepeatCount"));
        assertFalse(main.music2Longer);
    }
}
