/*
 * Drives TextToSpeechActivity the way a user reaches it and checks what the screen leaves behind.
 * Setup opens MainActivity, taps the second-track slot and the row at position 1 of its music
 * list, then builds TextToSpeechActivity from the intent MainActivity started, so the screen gets
 * the same extras as a real launch. The tests type text and tap Next or the speak button, then
 * pump the main looper until the activity finishes or its player plays. They then check the static
 * second-track fields of MainActivity and the real length of the files under the app folder's
 * .TextToSpeech directory.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dj.name.mixer.djnamemixer.HostTestBase;
import dj.name.mixer.djnamemixer.LoadingDialog;
import dj.name.mixer.djnamemixer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

/** The second track as text to speech, with or without the echo filter. */
public class TextToSpeechTest extends HostTestBase {
    /**
     * Kept beside the activity so tests can drive its lifecycle: destroy it in one test, and pause
     * and resume it in another.
     */
    private ActivityController<TextToSpeechActivity> controller;
    private TextToSpeechActivity tts;
    private String speech, echo;

    @Before
    public void openFromTheSecondTrackOptions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.music2Lay).performClick();
        row(main.findViewById(R.id.musiclistRecyclerView), 1).performClick();
        // getNextStartedActivity hands back the intent that the row tap started, and removes it
        // from the shadow's queue.
        controller = Robolectric.buildActivity(TextToSpeechActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        tts = controller.get();
        speech = appDir() + "/.TextToSpeech/SpeechAudio.mp3";
        echo = appDir() + "/.TextToSpeech/EchoTextToSpeech.mp3";
        // Waits for the background copy of the ffmpeg binary, because the echo path runs ffmpeg as
        // soon as Next is tapped.
        waitForFfmpeg();
    }

    /**
     * Returns the field itself so that a caller can read the error set on it as well as type into
     * it.
     */
    private EditText text(String typed) {
        EditText text = tts.findViewById(R.id.speech_text);
        text.setText(typed);
        return text;
    }

    @Test
    public void nextWithEchoMakesTheEchoedSpeechTheSecondTrack() {
        text("Alice");
        shadowOf(tts).clickMenuItem(R.id.action_next);
        waitFor(tts::isFinishing);
        // The echo switch is on unless a test turns it off, so the echoed file becomes the track.
        assertEquals(echo, MainActivity.music2Path);
        assertEquals("EchoTextToSpeech.mp3", MainActivity.music2Name);
        // The echo filter adds delayed copies of the sound, so the echoed file must outlast the
        // plain speech.
        assertTrue(seconds(echo) > seconds(speech));
        // The filter is built from the defaults that HostTestBase sets before each test: in gain
        // 0.6, out gain 0.6, delay 110 and decay 0.5.
        assertEquals("aecho=0.6:0.6:110:0.5", tts.echoFilter);
    }

    @Test
    public void nextWithoutEchoTakesTheSpeechAsItIsAndEmptyTextIsRefused() {
        shadowOf(tts).clickMenuItem(R.id.action_next);
        // Next was tapped before any text was typed, so the refusal shows as the error of the text
        // field.
        assertEquals(tts.getString(R.string.error_text), text("").getError().toString());

        ((SwitchCompat) tts.findViewById(R.id.echoswitch)).setChecked(false);
        assertEquals(View.GONE, tts.findViewById(R.id.echoParams).getVisibility());
        text("Bob");
        shadowOf(tts).clickMenuItem(R.id.action_next);
        waitFor(tts::isFinishing);
        assertEquals(speech, MainActivity.music2Path);
        // A minimum length for one short word, which shows that real speech was written and not an
        // empty file.
        assertTrue(seconds(speech) > 0.3);
        // Shows that the echo step did not run at all when the switch is off.
        assertFalse(new File(echo).exists());
    }

    @Test
    public void aTextTheEngineRefusesClosesTheLoadingDialog() {
        // One character over the engine's limit, which the host engine reports as an error.
        text("a".repeat(TextToSpeech.getMaxSpeechInputLength() + 1));
        shadowOf(tts).clickMenuItem(R.id.action_next);
        // The latest dialog is the loading dialog that the Next tap opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // After the error the screen stays open and no second track is chosen.
        assertFalse(tts.isFinishing());
        assertNull(MainActivity.music2Path);
    }

    @Test
    public void theLoadingDialogOfAClosedScreenIsNotShownOnTheNext() {
        // The loading dialog is shared, so it is opened once on the first screen before that
        // screen is destroyed.
        LoadingDialog.showLoading(tts);
        controller.pause().stop().destroy();
        TextToSpeechActivity next = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        LoadingDialog.showLoading(next);
        // A Dialog's context wraps the activity it was made for; the base context must be the new
        // screen and not the destroyed one.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void eachEchoRowListsItsValuesTicksTheCurrentOneAndThePickedOneLandsInTheFilter() {
        int[] rows = {R.id.ingain_rel, R.id.outgain_rel, R.id.delay_rel, R.id.decay_rel};
        int[] titles = {R.string.in_gain, R.string.out_gain, R.string.delay, R.string.decay};
        // The number of values that each parameter list offers.
        int[] counts = {10, 10, 181, 10};
        int[] ticked = {5, 5, 1, 4};   // 0.6, 0.6, 110 and 0.5
        int[] picked = {2, 8, 40, 1};  // 0.3, 0.9, 500 and 0.2
        for (int p = 0; p < 4; p++) {
            tts.findViewById(rows[p]).performClick();
            // Each row tap starts EchoParamActivity, which the test builds from that very intent.
            Intent open = shadowOf(tts).getNextStartedActivity();
            EchoParamActivity values = Robolectric.buildActivity(EchoParamActivity.class, open).setup().get();
            assertEquals(tts.getString(titles[p]), values.getSupportActionBar().getTitle());
            RecyclerView list = values.findViewById(R.id.recyclerView);
            assertEquals(counts[p], list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, row(list, ticked[p]).findViewById(R.id.ticked).getVisibility());
            assertEquals(View.GONE, row(list, picked[p]).findViewById(R.id.ticked).getVisibility());
            row(list, picked[p]).performClick();
            // Picking a value closes the list screen at once.
            assertTrue(values.isFinishing());
        }
        // The screen shows the picked values only once it has been left and shown again, so the
        // test replays a pause and a resume.
        controller.pause().resume();
        assertEquals("0.3", ((TextView) tts.findViewById(R.id.ingain_tv)).getText().toString());
        assertEquals("500", ((TextView) tts.findViewById(R.id.delay_tv)).getText().toString());
        // The filter takes the four values in the order in gain, out gain, delay and decay.
        assertEquals("aecho=0.3:0.9:500:0.2", tts.echoFilter);
    }

    @Test
    public void speakPlaysTheEchoedSpeechOrWithoutEchoSpeaksTheText() {
        // The echo file does not exist yet, so the overload with a fixed length is used; the other
        // one would run ffprobe on the file.
        registerMedia(echo, 1000);
        text("Carol");
        tts.findViewById(R.id.speakbtn).performClick();
        // Waits through the echo step, since the player starts only once the echoed file is
        // written.
        waitFor(() -> tts.mediaPlayer.isPlaying());
        assertTrue(new File(echo).exists());
        assertFalse(tts.isFinishing());

        ((SwitchCompat) tts.findViewById(R.id.echoswitch)).setChecked(false);
        tts.findViewById(R.id.speakbtn).performClick();
        // Without echo, speak hands the text straight to the engine; the shadow records it, and
        // EspeakTextToSpeech extends ShadowTextToSpeech, so the cast holds.
        assertEquals("Carol", ((ShadowTextToSpeech) extract(tts.tts)).getLastSpokenText());
    }
}
