/*
 * Holds one programme episode with its ids, date, titles, image and links; normalize copies its
 * id, type and audio link into the SingleAudioDTO fields used for playing.
 */
package com.solterix.rds.library.model;

import java.io.Serializable;

/**
 * One podcast episode of a programme.
 */
public class RDSConduzionePodcastDTO extends SingleAudioDTO implements Serializable {

    private int podcastId;
    private int conduzioneId;
    private String palinsestoData;
    private String conduzioneNome;
    private String conduzioneTitolo;
    private String conduzioneImmagine;
    private String audioUrl;
    private String videoUrl;
    private String shareAudioUrl;
    private String shareVideoUrl;

    public int getPodcastId() {
        return podcastId;
    }

    public int getConduzioneId() {
        return conduzioneId;
    }

    public String getPalinsestoData() {
        return palinsestoData;
    }

    public String getConduzioneNome() {
        return conduzioneNome;
    }

    public String getConduzioneTitolo() {
        return conduzioneTitolo;
    }

    public String getConduzioneImmagine() {
        return conduzioneImmagine;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShareAudioUrl() {
        return shareAudioUrl;
    }

    public String getShareVideoUrl() {
        return shareVideoUrl;
    }

    /**
     * The episode is played and liked through the generic fields.
     */
    @Override
    public void normalize() {
        // Turns the numeric id into text, e.g. podcastId 42 gives objId "42"; until normalize
        // runs, the generic id, type and url are unset.
        setObjId(String.valueOf(podcastId));
        // Stores the enum position, 1 for PODCAST_ITEM after SONG, so reordering AudioType changes
        // the stored type.
        setObjType(AudioType.PODCAST_ITEM.ordinal());
        // Only the audio link is used; a null audioUrl leaves objUrl null.
        setObjUrl(audioUrl);
    }
}
