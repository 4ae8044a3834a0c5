/*
 * Base for tests that run the app under Robolectric against real host tools. Before each test it
 * resets the static track selection and echo settings that the app keeps across screens. After
 * each test it hides the shared loading dialog. waitFor pumps the main looper until a condition
 * holds, for work that runs on other threads or processes. run starts a host command and fails on
 * a non-zero exit, and seconds and tone build on it. registerMedia tells Robolectric's media
 * shadows how long a file is, since they read no audio themselves.
 */
package dj.name.mixer.djnamemixer;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dj.name.mixer.djnamemixer.ClassPackage.MainActivity;
import dj.name.mixer.djnamemixer.ClassPackage.TextToSpeechActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test on the app as Robolectric hosts it; the app's static selection starts empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    @Before
    public void clearSelection() {
        MainActivity.music1Path = MainActivity.music2Path = MainActivity.silencePath = null;
        MainActivity.music1Name = MainActivity.music2Name = MainActivity.delayValue = null;
        // Both indexes return to 0, the first entry of their lists.
        AppConfig.delayIndex = AppConfig.musicIndex = 0;
        AppConfig.echoDecay = "0.5";
        AppConfig.inGain = AppConfig.outGain = "0.6";
        AppConfig.echoDelay = "110";
        // Rate and pitch of 1 are the normal speed and pitch, which the host engine maps to
        // espeak-ng's defaults.
        TextToSpeechActivity.speechRate = TextToSpeechActivity.pitch = 1f;
    }

    /** The shared loading dialog belongs to this test's host. */
    @After
    public void hideLoading() {
        // The dialog is held statically, so if it stayed up it would reach into the next test.
        LoadingDialog.hideLoading();
    }

    protected static String appDir() {
        // The app's folder on external storage, named by the app_name string.
        return Environment.getExternalStorageDirectory() + "/" + RuntimeEnvironment.getApplication().getString(R.string.app_name);
    }

    /** Runs the main looper until done holds, while ffmpeg, espeak-ng or the server work. */
    protected static void waitFor(BooleanSupplier done) {
        // The condition is checked before each pump, so one that already holds returns at once;
        // otherwise the test fails after 60 seconds.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs the tasks posted to the main thread, such as callbacks that background threads
            // post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives background threads and child processes time between pumps.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The row of a list at a position, once the list has laid it out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll takes effect only when the looper runs; until the row is laid out,
        // findViewByPosition gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** FFMPEG_Application's loadBinary copies the ffmpeg asset in the background. */
    protected static void waitForFfmpeg() {
        // Waits until the copied file can be run, not just until it exists.
        waitFor(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "ffmpeg").canExecute());
    }

    protected static String run(String... command) {
        try {
            // Error output joins standard output, so one read drains both and a failure message
            // shows both.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // All output is read before waitFor, so a process that fills its pipe cannot block.
            String output = new String(process.getInputStream().readAllBytes());
            // The command's output becomes the failure message when the exit code is not 0.
            assertEquals(output, 0, process.waitFor());
            return output;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static double seconds(String path) {
        // With the csv=p=0 format, ffprobe prints only the duration in seconds, with no key or
        // header.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** Makes a tone of the given length and tells the host's media shadows its real duration. */
    protected static String tone(String name, double seconds) {
        File file = new File(appDir() + "/test/" + name + ".mp3");
        file.getParentFile().mkdirs();
        // -nostdin keeps ffmpeg off the test's input, -y overwrites an earlier file, and lavfi's
        // sine source makes a 440 Hz tone.
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return registerMedia(file.getPath());
    }

    protected static String registerMedia(String path) {
        // The real length in milliseconds, rounded: a file of 1.5 seconds gives 1500.
        return registerMedia(path, (int) Math.round(seconds(path) * 1000));
    }

    protected static String registerMedia(String path, int ms) {
        // The retriever shadow finds metadata by a data source built from the context and Uri, so
        // the key is built the same way.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), METADATA_KEY_DURATION, "" + ms);
        // The player shadow finds media by a plain path source; MediaInfo gives the duration and a
        // preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return path;
    }
}
