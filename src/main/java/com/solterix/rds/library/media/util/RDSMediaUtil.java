package com.solterix.rds.library.media.util;

import android.util.Log;

import com.google.gson.JsonObject;
import com.solterix.rds.library.media.player.RDSExtrMetadataDTO;
import com.solterix.rds.library.media.player.RDSJSI3MetadataDTO;
import com.solterix.rds.library.media.player.RDSRadioMetadata;
import com.solterix.rds.library.model.MusicLogDTO;
import com.solterix.rds.library.util.GsonUtil;

/**
 * Decoders of the live stream's metadata.
 *
 * The stream is MPEG audio over HTTP with ICY metadata: the player asks with "Icy-MetaData: 1",
 * the server answers "icy-metaint: N" and puts a metadata block after every N bytes of audio
 * (one length byte L, then 16*L bytes of UTF-8 text padded with zeros; L = 0 for none).
 * ExoPlayer hands each block to the media service as an IcyInfo; the service turns each one that
 * differs from the last into an RDSRadioMetadata. A block reads:
 *
 *   StreamTitle='Artist - Title';JSI3='{...}';EXTR='{...}';StreamNext='id - artist - title';
 *
 * - StreamTitle: the plain now-playing text, for any ICY player.
 * - JSI3: the item on air, JSON. A song:
 *   {"metadataType":"song","idMasterControl":"1234","title":"...","artist":"...",
 *    "cover":"<200x200 url>","coverFull":"<full-size url>","lyrics":"..."}
 *   a programme: {"metadataType":"program","title":"<programme>"}.
 * - EXTR: extra flags, JSON: {"videoOn":true} while the studio video stream is on air.
 * - StreamNext: the next song as "id - artist - title"; empty when none is known.
 * No value holds "';" (the JSON writes ' as \u0027), and a block stays within 16*255 bytes (the
 * server shortens the lyrics when it must).
 */
public class RDSMediaUtil {

    private static final String TAG = "RDSMediaUtil";

    /**
     * The EXTR flags of the metadata, or null when absent or unreadable.
     */
    public static RDSExtrMetadataDTO getExtrMetadata(RDSRadioMetadata metadata) {
        return fromField(metadata, "EXTR", RDSExtrMetadataDTO.class);
    }

    /**
     * The JSI3 item of the metadata, or null when absent or unreadable.
     */
    public static RDSJSI3MetadataDTO getJSI3Metadata(RDSRadioMetadata metadata) {
        return fromField(metadata, "JSI3", RDSJSI3MetadataDTO.class);
    }

    /**
     * The song of a JSI3 item as a music log (title, artist, covers, lyrics, id); null for null.
     */
    public static MusicLogDTO getMusicLogFromJSI3Metadata(RDSJSI3MetadataDTO jsi3) {
        if (jsi3 == null) {
            return null;
        }
        JsonObject musicLog = new JsonObject();
        musicLog.addProperty("music_log_title", jsi3.getTitle());
        musicLog.addProperty("music_log_artist", jsi3.getArtist());
        musicLog.addProperty("music_log_cover_200x200", jsi3.getCover());
        musicLog.addProperty("music_log_cover_full", jsi3.getCoverFull());
        musicLog.addProperty("lyrics", jsi3.getLyrics());
        try {
            musicLog.addProperty("music_log_idmusicdb", Long.parseLong(jsi3.getIdMasterControl().trim()));
        } catch (Exception e) {
            Log.w(TAG, "song id " + jsi3.getIdMasterControl());
        }
        return GsonUtil.fromJson(musicLog.toString(), MusicLogDTO.class);
    }

    private static <T> T fromField(RDSRadioMetadata metadata, String field, Class<T> type) {
        if (metadata == null) {
            return null;
        }
        String json = metadata.getField(field);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GsonUtil.fromJson(json, type);
        } catch (Exception e) {
            Log.w(TAG, field + " unreadable: " + e.getMessage());
            return null;
        }
    }
}
