/*
 * Drives RDSAudioRecorderManager under Robolectric with DeviceMediaRecorder installed as the
 * MediaRecorder shadow, so prepare, start and stop can fail. Each test builds a manager for a file
 * in a temporary folder and calls start, stop or cancel. advanceSeconds moves the main looper's
 * clock, and the test then compares the listener's event list and the file on disk. The static
 * microphone field is shared by every recorder instance and outlives each test, which is why
 * freeMicrophone clears it first. The listener reads the manager's private recorder inside
 * onAudioRecorderStarted, so recorder is set only after a start has succeeded.
 */
package com.solterix.rds.library.radio.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;

import com.solterix.rds.library.model.SingleAudioDTO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RDSAudioRecorderManagerTest.DeviceMediaRecorder.class)
public class RDSAudioRecorderManagerTest {

    /**
     * The recorder as a device runs it: prepare opens the output file, start fails while another
     * recorder holds the microphone, and stop fails when nothing was recorded since start.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        /**
         * The recorder holding the microphone, static so that one instance's start sees another's;
         * stop and release clear it only when the caller is the holder, so releasing some other
         * recorder leaves it held.
         */
        private static DeviceMediaRecorder microphone;
        /**
         * Uptime in milliseconds at start; stop compares against it, so a stop with no looper time
         * passed since start counts as an empty recording.
         */
        private long startedAt;

        @Implementation
        protected void prepare() {
            try {
                // Opening in "rw" mode creates the file when absent and throws an IOException when
                // its folder does not exist, which is how
                // startWorksOnceTheFolderThatFailedPrepareExists makes prepare fail.
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                // sneakyThrow rethrows the checked IOException although this prepare declares no
                // throws clause.
                throw Util.sneakyThrow(e);
            }
            super.prepare();
        }

        @Implementation
        protected void start() {
            // A start while any recorder holds the microphone fails before taking it, which is how
            // startWhileTheMicrophoneIsBusyFailsButALaterStartRecords makes the manager's start
            // fail.
            if (microphone != null) throw new IllegalStateException("start failed");
            microphone = this;
            startedAt = SystemClock.uptimeMillis();
            super.start();
        }

        @Implementation
        protected void stop() {
            // The microphone is freed before the emptiness check, so even a stop that throws
            // leaves it free for the next start.
            if (microphone == this) microphone = null;
            // The main looper's clock only moves when a test idles it for time, so start at, say,
            // 100 ms followed by stop with no advanceSeconds still reads 100 and throws.
            if (SystemClock.uptimeMillis() == startedAt) throw new RuntimeException("stop failed");
            super.stop();
        }

        @Implementation
        protected void release() {
            if (microphone == this) microphone = null;
            super.release();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listener callbacks in call order: "started", "count/remaining" for each update, "stopped"
     * and "cancelled".
     */
    private final List<String> events = new ArrayList<>();
    private SingleAudioDTO stoppedAudio;
    private ShadowMediaRecorder recorder;
    private RDSAudioRecorderManager manager;

    private final RDSAudioRecorderManager.RDSAudioRecorderManagerListener listener =
            new RDSAudioRecorderManager.RDSAudioRecorderManagerListener() {
                @Override
                public void onAudioRecorderStarted() {
                    events.add("started");
                    try {
                        Field field = RDSAudioRecorderManager.class.getDeclaredField("mediaRecorder");
                        field.setAccessible(true);
                        // Reads the manager's mediaRecorder field through reflection at the moment
                        // of the start callback; tests read the recorder's settings and state from
                        // this shadow.
                        recorder = shadowOf((MediaRecorder) field.get(manager));
                    } catch (ReflectiveOperationException e) {
                        // A renamed or missing field fails the test at once instead of leaving
                        // recorder null.
                        throw new AssertionError(e);
                    }
                }

                @Override
                public void onAudioRecorderUpdate(int count, int remainingTime) {
                    // In these tests count plus remaining equals the limit, e.g. "1/2" with a
                    // limit of 3.
                    events.add(count + "/" + remainingTime);
                }

                @Override
                public void onAudioRecorderStopped(SingleAudioDTO audioDTO) {
                    events.add("stopped");
                    stoppedAudio = audioDTO;
                }

                @Override
                public void onAudioRecorderCancelled() {
                    events.add("cancelled");
                }
            };

    @Before
    public void freeMicrophone() {
        // microphone is static, so a recorder left holding it by an earlier test would make every
        // start here fail.
        DeviceMediaRecorder.microphone = null;
    }

    private void advanceSeconds(int seconds) {
        // Runs every main-looper task that falls due as the clock moves forward by whole seconds;
        // SystemClock uptime moves with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * With a 3-second limit, expects a mic, 3GPP, AAC mono recorder at 44100 Hz and 128000 bps,
     * four events after 2 seconds, and an automatic stop and release at 3 seconds.
     */
    @Test
    public void recordsToTheGivenPathAndStopsByItselfAtTheLimit() {
        String path = new File(folder.getRoot(), "voice.3gp").getPath();
        manager = new RDSAudioRecorderManager(path, 3, listener);

        manager.start();
        // The second start while recording is expected to change nothing: the event list later
        // holds a single "started".
        manager.start();
        // Runs what start posted without moving the clock, so no countdown tick is due yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isRecording());
        assertEquals(path, recorder.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(1, recorder.getAudioChannels());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(128000, recorder.getAudioEncodingBitRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        // Two seconds in, updates 1/2, 2/1 and 3/0 have all arrived, yet recording goes on; the
        // stop comes only with the next second.
        advanceSeconds(2);
        assertEquals(List.of("started", "1/2", "2/1", "3/0"), events);
        assertTrue(manager.isRecording());

        advanceSeconds(1);
        assertEquals("stopped", events.get(events.size() - 1));
        assertFalse(manager.isRecording());
        // STATE_RELEASED rather than STATE_STOPPED shows the manager also releases the recorder
        // after the automatic stop.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(path, stoppedAudio.getObjUrl());
        assertEquals("1", stoppedAudio.getObjId());

        // The user's stop after the automatic one keeps the saved file and reports nothing more.
        manager.stop();
        assertTrue(new File(path).exists());
        assertEquals(List.of("started", "1/2", "2/1", "3/0", "stopped"), events);
    }

    /**
     * With a 60-second limit, a cancel one second in is expected to delete the file and end the
     * updates even though five more seconds pass.
     */
    @Test
    public void cancelDeletesTheFileAndEndsTheCountdown() throws Exception {
        File file = new File(folder.getRoot(), "voice.3gp");
        manager = new RDSAudioRecorderManager(file.getPath(), 60, listener, 22050, 64000);
        manager.start();
        advanceSeconds(1);
        // What the recorder has written so far.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24});
        }

        // The file holds data at this point, yet cancel is expected to report "cancelled", not
        // "stopped", and remove it.
        manager.cancel();
        advanceSeconds(5);
        assertEquals(List.of("started", "1/59", "2/58", "cancelled"), events);
        assertFalse(file.exists());
        assertFalse(manager.isRecording());

        // A stop with no recording running reports nothing more.
        manager.stop();
        assertEquals(List.of("started", "1/59", "2/58", "cancelled"), events);
    }

    /**
     * The output folder does not exist, so prepare throws and the first start is expected to
     * record nothing and report no event; once the folder exists, the same manager starts.
     */
    @Test
    public void startWorksOnceTheFolderThatFailedPrepareExists() {
        File dir = new File(folder.getRoot(), "messages");
        manager = new RDSAudioRecorderManager(new File(dir, "voice.3gp").getPath(), 30, listener);
        manager.start();
        assertFalse(manager.isRecording());

        assertTrue(dir.mkdir());
        manager.start();
        assertTrue(manager.isRecording());
        assertEquals(List.of("started"), events);
    }

    /**
     * Another MediaRecorder takes the microphone first, so the manager's start fails; that failed
     * start is expected to report "stopped" and no "started", and a start after the other recorder
     * is released records normally.
     */
    @Test
    public void startWhileTheMicrophoneIsBusyFailsButALaterStartRecords() throws Exception {
        MediaRecorder other = new MediaRecorder();
        other.setOutputFile(folder.newFile("other.3gp").getPath());
        other.prepare();
        other.start();
        manager = new RDSAudioRecorderManager(new File(folder.getRoot(), "voice.3gp").getPath(), 30, listener);
        manager.start();
        assertEquals(List.of("stopped"), events);
        assertFalse(manager.isRecording());

        // release frees the microphone because other holds it.
        other.release();
        manager.start();
        assertTrue(manager.isRecording());
        assertEquals(List.of("stopped", "started"), events);
    }

    /**
     * start and stop with no looper time between them make DeviceMediaRecorder.stop throw; the
     * manager is expected to report "cancelled" and delete the file that prepare created.
     */
    @Test
    public void stopRightAfterStartDeletesTheUnusableFile() {
        File file = new File(folder.getRoot(), "voice.3gp");
        manager = new RDSAudioRecorderManager(file.getPath(), 30, listener);
        manager.start();
        // prepare already created the file, so its absence after stop shows the manager deleted
        // it.
        assertTrue(file.exists());

        manager.stop();
        assertEquals(List.of("started", "cancelled"), events);
        assertFalse(file.exists());
    }
}
