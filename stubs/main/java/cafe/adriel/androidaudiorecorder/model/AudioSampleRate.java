// Stand-in for the AndroidAudioRecorder library, which no registry here serves: a small working
// replacement with only the members that the app calls.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    /**
     * One rate here; the library offers more.
     */
    HZ_48000(48000);

    final int sampleRate;

    AudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
