/*
 * Tests saving a mix from MainActivity. A name is entered in the rename dialog, ffmpeg joins
 * copies of the shorter track, and the mix must appear as Merged/<name>.mp3 with the expected
 * length. The ffmpeg arguments are read back from the "ffmpegCommand" log tag. The success
 * dialog's OK button leads to MyAlbumActivity, while a failed write shows a toast and keeps the
 * selection. openMain waits for ffmpeg to be ready before any save is tried.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.app.Dialog;
import android.widget.EditText;

import dj.name.mixer.djnamemixer.HostTestBase;
import dj.name.mixer.djnamemixer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save: AudioMerger repeats the shorter track with ffmpeg and mixes it with the longer one. */
public class SaveTest extends HostTestBase {
    private MainActivity main;
    private String music1, music2, gap;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForFfmpeg();
    }

    /**
     * Opens the rename dialog, types the name and confirms. The dialog is returned so a test can
     * inspect its error or whether it is still showing.
     */
    private Dialog saveAs(String name) {
        main.findViewById(R.id.save).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText(name);
        rename.findViewById(R.id.okay).performClick();
        return rename;
    }

    /** Saves a mix of tones of the given lengths over the 2 s gap; returns the mix's path. */
    private String mix(double music1Seconds, double music2Seconds) {
        MainActivity.music1Path = music1 = tone("music1", music1Seconds);
        MainActivity.music2Path = music2 = tone("music2", music2Seconds);
        gap = registerMedia(MainActivity.silencePath);
        saveAs("my mix");
        // Saving completes asynchronously, so the test waits until the success dialog with its OK
        // button is showing.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null && ShadowDialog.getLatestDialog().isShowing());
        return appDir() + "/Merged/my mix.mp3";
    }

    private static String concatCommand() {
        // The first entry under this tag is the argument list, printed with ", " between items.
        return ShadowLog.getLogsForTag("ffmpegCommand").get(0).msg;
    }

    @Test
    public void aLongerFirstTrackGetsTheSecondTrackAndGapRepeatedThenOkOpensTheAlbum() {
        // 8000 / (1000 + 2160) + 1 = 3 passes of the second track and the gap, 9.5 s: the mix ends with music1.
        String mix = mix(8, 1);
        assertEquals(8, seconds(mix), 0.3);
        // One pair is music2 followed by the gap. Three pairs make six inputs, which concat n=6
        // joins in input order.
        String pair = "-i, " + music2 + ", -i, " + gap;
        assertTrue(concatCommand(), concatCommand().startsWith("[" + pair + ", " + pair + ", " + pair
                + ", -filter_complex, [0:0][1:0][2:0][3:0][4:0][5:0]concat=n=6:v=0:a=1[out], -map, [out], "));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(main.isFinishing());
        assertEquals(MyAlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongerSecondTrackGetsTheFirstTrackRepeated() {
        // 5000 / (2160 + 1000) + 1 = 2 copies of music1, 2 s: the mix ends with them.
        String mix = mix(1, 5);
        assertEquals(2, seconds(mix), 0.3);
        // When the second track is longer, music1 is repeated without a gap, so two copies give
        // two inputs and n=2.
        assertTrue(concatCommand(), concatCommand().startsWith("[-i, " + music1 + ", -i, " + music1
                + ", -filter_complex, [0:0][1:0]concat=n=2:v=0:a=1[out], -map, [out], "));
    }

    @Test
    public void aSingleCopyIsMixedDirectly() {
        // 3000 / (2000 + 2160) + 1 = 1: no concat pass, music2 is mixed as it is.
        String mix = mix(3, 2);
        assertEquals(2, seconds(mix), 0.3);
        // No entry under the tag means no concat pass ran.
        assertTrue(ShadowLog.getLogsForTag("ffmpegCommand").isEmpty());
    }

    @Test
    public void aMixFfmpegCannotWriteIsReportedAndTheSelectionKept() {
        MainActivity.music1Path = music1 = tone("music1", 3);
        MainActivity.music2Path = tone("music2", 2);
        registerMedia(MainActivity.silencePath);
        // The name contains a folder, mixes, inside Merged, and ffmpeg cannot write into it here.
        // The save ends with the save_failed toast and the dialog closed, and music1Path is left
        // as it was.
        saveAs("mixes/my mix");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(music1, MainActivity.music1Path);
    }

    @Test
    public void aBlankNameIsRefused() {
        MainActivity.music1Path = registerMedia("/music/a.mp3", 3000);
        MainActivity.music2Path = registerMedia("/music/b.mp3", 1000);
        registerMedia(MainActivity.silencePath, 2000);
        // A name of only spaces sets the error_name error on the field and keeps the dialog open.
        // No file is written.
        Dialog rename = saveAs("   ");
        assertEquals(main.getString(R.string.error_name), ((EditText) rename.findViewById(R.id.editText)).getError().toString());
        assertTrue(rename.isShowing());
        assertFalse(new File(appDir() + "/Merged/   .mp3").exists());
    }
}
