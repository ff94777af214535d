/*
 * Records mono AAC audio from the microphone into a 3GPP file at a fixed local path, capped at a
 * maximum length in seconds, and reports progress through a listener. start() builds and prepares
 * a MediaRecorder, starts it, and posts a countdown runnable that ticks once per second on a
 * Handler. stop(), cancel() and the countdown reaching the limit all end in stopRecording. That
 * method releases and nulls the recorder and handler and resets the count, so the next start()
 * begins fresh. A normal stop reports a SingleAudioDTO pointing at the file. A cancel, or a stop()
 * that throws, deletes the file instead.
 */
package com.solterix.rds.library.radio.manager;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.solterix.rds.library.model.SingleAudioDTO;

import java.io.File;
import java.io.IOException;

public class RDSAudioRecorderManager {

    // [ Log ] .................................................................................
    private static final String TAG = "RDSAudioRecorderManager";

    // [ Recorder ] ............................................................................
    private MediaRecorder mediaRecorder;
    /**
     * Set true only after MediaRecorder.start() succeeds and reset in stopRecording; isRecording()
     * also requires a non-null recorder.
     */
    private boolean started;

    // [ Recording Info ] ......................................................................
    private String audioMessageLocalPath;
    private int samplingRate = 44100;
    private int bitRate = 128000;
    /**
     * Maximum recording length in seconds, because the countdown runnable ticks every 1000 ms;
     * both constructors overwrite this default.
     */
    private int vocalMessageDuration = 120;

    // [ Interface ] ...........................................................................
    private RDSAudioRecorderManagerListener listener;

    // [ Handler ] .............................................................................
    private Handler handler;

    // [ Count Down ] ..........................................................................
    private int remainingTime = 0;
    /**
     * Seconds elapsed as last reported to the listener; stopRecording resets it to 0 so each
     * recording counts from zero.
     */
    private int count = 0;

    // [ Count Down Runnable ] .................................................................
    private Runnable countDownRunnable = new Runnable() {
        public void run() {
            // With a duration of 120, the first run happens at once and reports (1, 119). The run
            // at about 119 s reports (120, 0), and the next run, at about 120 s, stops the
            // recording.
            if (count < vocalMessageDuration) {
                count++;
                remainingTime = vocalMessageDuration - count;
                if (listener != null) listener.onAudioRecorderUpdate(count, remainingTime);
                // Reschedules itself; stopRecording removes this callback so no tick survives a
                // stop.
                handler.postDelayed(this, 1000);
            } else {
                // Automatic stop at the limit; the DTO is reported through onAudioRecorderStopped
                // exactly as for a manual stop.
                stopRecording(false);
            }
        }
    };

    // [ Current Audio ] .......................................................................
    private SingleAudioDTO currentAudio;

    // [ Constructor ] .........................................................................
    public RDSAudioRecorderManager(String audioMessageLocalPath, int vocalMessageDuration, RDSAudioRecorderManagerListener listener) {
        // Uses 44100 Hz and 128000 bps; the other constructor takes both as arguments.
        this.audioMessageLocalPath = audioMessageLocalPath;
        this.vocalMessageDuration = vocalMessageDuration;
        this.listener = listener;
        this.samplingRate = 44100;
        this.bitRate = 128000;
        this.started = false;
    }

    // [ Constructor ] .........................................................................
    public RDSAudioRecorderManager(String audioMessageLocalPath, int vocalMessageDuration, RDSAudioRecorderManagerListener listener, int samplingRate, int bitRate) {
        this.audioMessageLocalPath = audioMessageLocalPath;
        this.vocalMessageDuration = vocalMessageDuration;
        this.listener = listener;
        this.samplingRate = samplingRate;
        this.bitRate = bitRate;
        this.started = false;
    }

    // [ Listeners ] ...........................................................................
    public interface RDSAudioRecorderManagerListener {
        void onAudioRecorderStarted();
        void onAudioRecorderUpdate(int count, int remainingTime);
        /**
         * audioDTO is null when starting fails.
         */
        void onAudioRecorderStopped(SingleAudioDTO audioDTO);
        void onAudioRecorderCancelled();
    }

    // [ Manage media recorder ] ................................................
    private boolean initMediaRecorder() {
        Log.d(TAG, "initMediaRecorder");
        // A non-null recorder means one is already active, so start() does nothing rather than
        // open a second recorder on the same file.
        if (mediaRecorder == null) {
            // Init MediaRecorder
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source before output format, and format before
            // encoder and output file, all before prepare().
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setAudioSamplingRate(samplingRate);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(audioMessageLocalPath);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(bitRate);
            try {
                mediaRecorder.prepare();
                return true;
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
                // Released and nulled so that a later start() can build a new recorder.
                mediaRecorder.release();
                mediaRecorder = null;
                return false;
            }
        } else return false;
    }

    // [ Start recording ] ......................................................................
    private void startRecording() {
        Log.d(TAG, "startRecording");
        try {
            if (mediaRecorder != null) {
                mediaRecorder.start();
                started = true;
                Log.d(TAG, "start registration");

                // [ Set count down ] ------------------------------------------------
                if (handler == null) {
                    handler = new Handler();
                    // A zero delay makes the first tick, count 1, arrive right after start.
                    handler.postDelayed(countDownRunnable, 0);
                }
                // --------------------------------------------------------------------

                // [ Notify ] --------------------------------------------------------
                if (listener != null) listener.onAudioRecorderStarted();
                // --------------------------------------------------------------------
            } else {
                if (listener != null) listener.onAudioRecorderStopped(null);
            }
        } catch (Exception e) {
            // Any failure in start() is reported as a stop with a null DTO. The recorder is
            // released and nulled so that a later start() can build a new one.
            e.printStackTrace();
            started = false;
            if (mediaRecorder != null) mediaRecorder.release();
            mediaRecorder = null;
            if (listener != null) listener.onAudioRecorderStopped(null);
        }
    }

    // -----------------------------------------------------------------------------------------------------

    /**
     * Prepare to record
     */
    public void prepareToRecord() {

    }

    /**
     * Start registration
     */
    public void start() {
        // Recording starts only when initMediaRecorder built and prepared a new recorder; a failed
        // prepare or an already active recorder gives no callback.
        if (initMediaRecorder()) {
            startRecording();
        }
    }

    /**
     * Stop Registration
     */
    public void stop() {
        stopRecording(false);
    }

    /**
     * Cancel Registration
     */
    public void cancel() {
        stopRecording(true);
    }

    /**
     * Check if recording is in progress
     */
    public boolean isRecording() {
        return ((mediaRecorder != null) && started);
    }

    // [ Stop registration ] ................................................................
    private void stopRecording(boolean cancel) {
        Log.d(TAG, "stopRecording cancelled=" + cancel);

        // [ Reset count ] -------------------------------------
        this.count = 0;
        // -----------------------------------------------------

        // [ Reset Handler ] -----------------------------------
        if (handler != null) {
            // Removed first so a pending tick cannot call stopRecording again while this stop
            // runs.
            handler.removeCallbacks(countDownRunnable);
            handler = null;
        }
        // -----------------------------------------------------

        // [ Stop ] --------------------------------------------
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            } else if (!cancel) {
                // Without a recorder there is nothing to stop: an earlier stop, such as the
                // automatic one, already reported the file, so it is kept and nothing is reported
                // again. A cancel still deletes the file and fires onAudioRecorderCancelled.
                return;
            }
            // If stop() throws, the file holds no valid recording: the catch turns the stop into
            // a cancel, so the file is deleted and onAudioRecorderCancelled fires.
            if (!cancel) {
                // [ Set Current audio ] -----------------------------------------------------------------------
                currentAudio = new SingleAudioDTO();
                // Each normal stop builds a new DTO with the fixed id "1" and the PODCAST_ITEM
                // ordinal as its type; only the URL varies with the path.
                currentAudio.setObjId("1");
                currentAudio.setObjType(SingleAudioDTO.AudioType.PODCAST_ITEM.ordinal());
                currentAudio.setObjUrl(audioMessageLocalPath);
                Log.d(TAG, "Registration stopped");
                // ---------------------------------------------------------------------------------------------
            } else Log.d(TAG, "Registration cancelled");
        } catch (Exception e) {
            Log.e(TAG, "Error during stop " + e.getMessage());
            cancel = true;
        } finally {
            // Release sits in its own try so started is still reset and the recorder nulled when
            // release() throws.
            try {
                if (mediaRecorder != null) mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e) {

            } finally {
                mediaRecorder = null;
            }
            started = false;
        }
        // -----------------------------------------------------

        // [ Notify stop ] -------------------------------------
        if (!cancel) {
            if (listener != null) {
                listener.onAudioRecorderStopped(currentAudio);
            }
        } else {
            checkIfFileExist(true, audioMessageLocalPath);
            if (listener != null) {
                listener.onAudioRecorderCancelled();
            }
        }
        // -----------------------------------------------------
    }

    // [ Check if file exists ] .................................................................
    private boolean checkIfFileExist(boolean delete, String path) {
        // Returns whether the file existed before any delete; the result of delete() is ignored.
        File file = new File(path);
        if (file.exists()) {
            if (delete) file.delete();
            return true;
        } else return false;
    }

}
