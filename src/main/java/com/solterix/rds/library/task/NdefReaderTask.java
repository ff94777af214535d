/*
 * Reads the text of the first NDEF Text record on an NFC tag in the background and passes it to a
 * callback on the main thread. An optional progress bar is shown while the task runs.
 * doInBackground uses only the tag's cached message, and returns null when the tag has no NDEF
 * support, no cached message, or no Text record it can decode. readText strips the status byte and
 * language code from the payload; the progress bar and callback may each be null.
 */
package com.solterix.rds.library.task;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NdefReaderTask extends AsyncTask<Tag, Void, String> {

    public interface NdefReaderTaskCallback {
        void onNdefReaderTaskComplete(String ndefStringRead);
    }

    private static final String TAG = "NdefReaderTask";
    private NdefReaderTaskCallback mCallback;
    private ProgressBar mProgressBar;

    public NdefReaderTask(ProgressBar _progressBar, NdefReaderTaskCallback _callback) {
        mProgressBar = _progressBar;
        mCallback = _callback;
    }

    @Override
    protected String doInBackground(Tag... params) {
        // Only the first tag given to execute is read, so execute must be called with at least one
        // tag.
        Tag tag = params[0];

        // Ndef.get returns null for tags that do not support NDEF.
        Ndef ndef = Ndef.get(tag);

        if (ndef == null) {
            return null;
        }

        NdefMessage ndefMessage = ndef.getCachedNdefMessage();
        // A formatted tag that holds no message has none cached; null reaches the callback too.
        if (ndefMessage == null) {
            return null;
        }
        NdefRecord[] records = ndefMessage.getRecords();
        // Records are scanned in order and the first well-known Text record that decodes wins; if
        // decoding throws, the loop tries the next record.
        for (NdefRecord ndefRecord : records) {
            if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                try {
                    return readText(ndefRecord);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "Unsupported Encoding", e);
                }
            }
        }
        return null;
    }

    private String readText(NdefRecord record) throws UnsupportedEncodingException {
        byte[] payload = record.getPayload();
        // Status byte: bit 7 selects the encoding, bits 0-5 hold the language code length
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
        int languageCodeLength = payload[0] & 0x3F;
        // Example: a status byte of 0x02 selects UTF-8 and a two-byte language code such as "en",
        // so the text starts at offset 3 and spans payload.length - 3 bytes.
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }

    @Override
    protected void onPreExecute() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mCallback != null) {
            mCallback.onNdefReaderTaskComplete(result);
        }

        super.onPostExecute(result);
    }
}
