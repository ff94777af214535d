/*
 * Holds the song on air; RDSMediaUtil fills it through Gson from a JsonObject whose keys are these
 * field names, taken from a JSI3 item.
 */
package com.solterix.rds.library.model;

import java.io.Serializable;

/**
 * The song on air.
 */
public class MusicLogDTO implements Serializable {

    private String music_log_title;
    private String music_log_artist;
    private String music_log_cover_200x200;
    private String music_log_cover_full;
    private String lyrics;
    /**
     * Stays 0 when the JSI3 id is missing or not a number, since that key is then left out.
     */
    private long music_log_idmusicdb;

    public String getMusic_log_title() {
        return music_log_title;
    }

    public String getMusic_log_artist() {
        return music_log_artist;
    }

    public String getMusic_log_cover_200x200() {
        return music_log_cover_200x200;
    }

    public String getMusic_log_cover_full() {
        return music_log_cover_full;
    }

    public String getLyrics() {
        return lyrics;
    }

    public long getMusic_log_idmusicdb() {
        return music_log_idmusicdb;
    }
}
