package com.solterix.rds.library.media.player;

import java.io.Serializable;

/**
 * The item the media service plays; attached to each of its broadcasts.
 */
public class RDSMediaPlayerItemDTO implements Serializable {

    private final String url;
    private final int contentType;
    private final String streamId;

    public RDSMediaPlayerItemDTO(String url, int contentType, String streamId) {
        this.url = url;
        this.contentType = contentType;
        this.streamId = streamId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 2 = live stream, 3 = podcast.
     */
    public int getContentType() {
        return contentType;
    }

    public String getStreamId() {
        return streamId;
    }
}
