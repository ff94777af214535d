package com.solterix.rds.library.model;

import java.util.Date;

/**
 * One song of a playlist or of the played-songs list. The server sends objId as the song id.
 */
public class PlaylistItemDTO extends SingleAudioDTO {

    private String title;
    private String artist;
    private Date datetime;
    private String cover_thumb;
    private String cover_medium;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public Date getDatetime() {
        return datetime;
    }

    public String getCover_thumb() {
        return cover_thumb;
    }

    public String getCover_medium() {
        return cover_medium;
    }
}
