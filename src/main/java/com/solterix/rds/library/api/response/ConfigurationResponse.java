/*
 * Adds stream and display settings to the common answer's fields. It has no setters and no
 * constructor arguments, so only deserialisation fills it; a value absent from the answer stays
 * null, or false for the flag.
 */
package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.RDSContestDTO;

/**
 * The app's remote configuration: stream addresses, backstage video, contest and logo.
 */
public class ConfigurationResponse extends RDSApiResponse {

    private String streamUrlAudio;
    /**
     * Each video feed comes as a pair, a normal address and a Low one, for both the main stream
     * and the backstage stream.
     */
    private String streamUrlVideo;
    private String streamUrlVideoLow;
    /**
     * The flag is read separately from the backstage addresses, which may be present even while it
     * is false.
     */
    private boolean showDietroLeQuinteRDSNext;
    private String streamUrlVideoDietroLeQuinte;
    private String streamUrlVideoDietroLeQuinteLow;
    private RDSContestDTO concorso;
    private String streamLogo;

    public String getStreamUrlAudio() {
        return streamUrlAudio;
    }

    public String getStreamUrlVideo() {
        return streamUrlVideo;
    }

    public String getStreamUrlVideoLow() {
        return streamUrlVideoLow;
    }

    public boolean isShowDietroLeQuinteRDSNext() {
        return showDietroLeQuinteRDSNext;
    }

    public String getStreamUrlVideoDietroLeQuinte() {
        return streamUrlVideoDietroLeQuinte;
    }

    public String getStreamUrlVideoDietroLeQuinteLow() {
        return streamUrlVideoDietroLeQuinteLow;
    }

    public RDSContestDTO getConcorso() {
        return concorso;
    }

    public String getStreamLogo() {
        return streamLogo;
    }
}
