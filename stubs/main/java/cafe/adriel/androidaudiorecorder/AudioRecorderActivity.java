// Stand-in for the AndroidAudioRecorder library's recording screen (the library is not served
// here): records the microphone with AudioRecord and writes it, as WAV data, to the path given.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A tap starts recording (at once with auto start), the next tap stops it, writes the file and
 * returns RESULT_OK. Leaving without that returns RESULT_CANCELED.
 */
public class AudioRecorderActivity extends Activity {
    static final String EXTRA_FILE_PATH = "filePath";
    static final String EXTRA_COLOR = "color";
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_CHANNEL = "channel";
    static final String EXTRA_SAMPLE_RATE = "sampleRate";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";

    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private volatile boolean recording;
    private AudioRecord audioRecord;
    private Thread recordingThread;
    private Button button;
    private AudioChannel channel;
    private AudioSampleRate sampleRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Unlike the library's recording screen, with its wave visualizer and its record, pause,
        // play and restart controls, this one shows a single button that only starts and stops.
        button = new Button(this);
        button.setText("Record");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(intent.getIntExtra(EXTRA_COLOR, Color.DKGRAY));
        button.setOnClickListener(v -> {
            if (recording) stopRecording();
            else startRecording();
        });
        setContentView(button);
        if (intent.getBooleanExtra(EXTRA_AUTO_START, false)) startRecording();
    }

    private void startRecording() {
        Intent intent = getIntent();
        AudioSource source = (AudioSource) intent.getSerializableExtra(EXTRA_SOURCE);
        channel = (AudioChannel) intent.getSerializableExtra(EXTRA_CHANNEL);
        sampleRate = (AudioSampleRate) intent.getSerializableExtra(EXTRA_SAMPLE_RATE);
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate.getSampleRate(), channel.getChannelConfig(), AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(source.getSource(), sampleRate.getSampleRate(), channel.getChannelConfig(), AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        recording = true;
        recordingThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) pcm.write(buffer, 0, read);
            }
        });
        recordingThread.start();
        button.setText("Stop");
    }

    private void endRecording() {
        recording = false;
        try {
            recordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
    }

    private void stopRecording() {
        endRecording();
        try {
            writeWav(getIntent().getStringExtra(EXTRA_FILE_PATH));
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    private void writeWav(String path) throws IOException {
        byte[] data = pcm.toByteArray();
        int channels = channel.getChannelCount();
        int rate = sampleRate.getSampleRate();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(data.length);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            out.write(data);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving in the middle of a recording drops it; the result stays RESULT_CANCELED.
        if (recording) endRecording();
        super.onDestroy();
    }
}
