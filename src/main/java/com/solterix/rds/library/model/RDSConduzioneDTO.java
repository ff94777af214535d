/*
 * Describes one programme: its id, name, image and a single text about its hosts, all read-only,
 * plus a podcast list that the client fills in.
 */
package com.solterix.rds.library.model;

import java.io.Serializable;
import java.util.List;

/**
 * A programme; its podcasts are attached on the client.
 */
public class RDSConduzioneDTO implements Serializable {

    private int conduzioneId;
    private String conduzioneProg;
    private String conduzioneImmagine;
    private String conduzioneConduttoriDescription;
    /**
     * Null until setPodcasts is called; the setter keeps the list reference itself, so later edits
     * to that list show through getPodcasts.
     */
    private List<RDSConduzionePodcastDTO> podcasts;

    public int getConduzioneId() {
        return conduzioneId;
    }

    public String getConduzioneProg() {
        return conduzioneProg;
    }

    public String getConduzioneImmagine() {
        return conduzioneImmagine;
    }

    public String getConduzioneConduttoriDescription() {
        return conduzioneConduttoriDescription;
    }

    public List<RDSConduzionePodcastDTO> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(List<RDSConduzionePodcastDTO> podcasts) {
        this.podcasts = podcasts;
    }
}
