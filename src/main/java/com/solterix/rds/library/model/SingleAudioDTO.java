package com.solterix.rds.library.model;

import java.io.Serializable;

/**
 * A playable audio item (song, podcast, channel stream) as lists, feeds and the recorder see it.
 */
public class SingleAudioDTO implements Serializable {

    public enum AudioType {
        SONG,
        PODCAST_ITEM
    }

    private String objId;
    private int objType;
    private String objUrl;
    private boolean playing;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getObjUrl() {
        return objUrl;
    }

    public void setObjUrl(String objUrl) {
        this.objUrl = objUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Fills the generic fields from a subclass's own fields. This class has nothing to copy.
     */
    public void normalize() {
    }
}
