/*
 * Builds NFC tags in memory and checks the text NdefReaderTask hands to its callback. ndefTag
 * wraps a message as an NDEF-tech mock tag's extras, and textRecord encodes a Text record by hand.
 * read runs the task, waits and idles the main looper so that the callback and the progress bar
 * change both land.
 */
package com.solterix.rds.library.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NdefReaderTaskTest {

    /**
     * Reset before each read; the one-element array tells a callback that delivered null from none
     * at all, since result[0] then throws.
     */
    private String[] result;

    /** A tag as the system hands it over on discovery: NDEF tech, with the cached message. */
    private static Tag ndefTag(NdefMessage message) {
        Bundle extras = new Bundle();
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        return Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {extras}, 0);
    }

    /** NFC Forum Text record: status byte (bit 7 = UTF-16, bits 0-5 = language length), language, text. */
    private static NdefRecord textRecord(String language, String text, boolean utf16) {
        Charset charset = utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8;
        byte[] lang = language.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // Status byte: 0x80 flags UTF-16 and the low bits hold the language length, so "it-IT" in
        // UTF-16 gives 0x85 and "it" in UTF-8 gives 2.
        payload.write((utf16 ? 0x80 : 0) | lang.length);
        payload.write(lang, 0, lang.length);
        // Java's UTF_16 charset writes a byte-order mark before the text, and the test still
        // expects the plain text back.
        byte[] body = text.getBytes(charset);
        payload.write(body, 0, body.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload.toByteArray());
    }

    private String read(Tag tag, ProgressBar progressBar) throws Exception {
        result = null;
        new NdefReaderTask(progressBar, text -> result = new String[] {text}).execute(tag).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void readsTheFirstTextRecordAfterTheLanguageCode() throws Exception {
        NdefRecord uri = NdefRecord.createUri("https://radio.example/");
        ProgressBar progressBar = new ProgressBar(RuntimeEnvironment.getApplication());

        assertEquals("Ciao radio", read(ndefTag(new NdefMessage(uri, textRecord("it", "Ciao radio", false),
                textRecord("en", "second", false))), progressBar));
        // The progress bar passed in is expected to be hidden once reading ends; the next read
        // passes null and must still work.
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals("Città è", read(ndefTag(new NdefMessage(textRecord("it-IT", "Città è", true))), null));
    }

    @Test
    public void noTextRecordNoNdefOrNoMessageGivesNull() throws Exception {
        assertNull(read(ndefTag(new NdefMessage(NdefRecord.createUri("https://radio.example/"),
                NdefRecord.createMime("text/plain", "plain".getBytes(StandardCharsets.UTF_8)))), null));
        // A tag with only NFC-A tech offers no NDEF to read.
        Tag notNdef = Tag.createMockTag(new byte[] {1}, new int[] {TagTechnology.NFC_A}, new Bundle[] {new Bundle()}, 0);
        assertNull(read(notNdef, null));
        // An NDEF tag whose cached message extra is null.
        assertNull(read(ndefTag(null), null));
    }
}
