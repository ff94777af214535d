package com.solterix.rds.library.radio.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Looper;

import com.solterix.rds.library.model.SingleAudioDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RDSAudioRecorderManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
                        recorder = shadowOf((MediaRecorder) field.get(manager));
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }

                @Override
                public void onAudioRecorderUpdate(int count, int elapsedTime) {
                    events.add(count + "/" + elapsedTime);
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

    private void advanceSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void recordsToTheGivenPathAndStopsByItselfAtTheLimit() {
        String path = new File(folder.getRoot(), "voice.3gp").getPath();
        manager = new RDSAudioRecorderManager(path, 3, listener);

        manager.start();
        manager.start();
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

        advanceSeconds(2);
        assertEquals(List.of("started", "1/2", "2/1", "3/0"), events);
        assertTrue(manager.isRecording());

        advanceSeconds(1);
        assertEquals("stopped", events.get(events.size() - 1));
        assertFalse(manager.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(path, stoppedAudio.getObjUrl());
        assertEquals("1", stoppedAudio.getObjId());
    }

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

        manager.cancel();
        advanceSeconds(5);
        assertEquals(List.of("started", "1/59", "2/58", "cancelled"), events);
        assertFalse(file.exists());
        assertFalse(manager.isRecording());

        // A stop with no recording running keeps nothing either.
        manager.stop();
        assertEquals("cancelled", events.get(events.size() - 1));
    }
}
