package com.solterix.rds.library.media.player;

/**
 * Extra flags of the stream, from its EXTR metadata field (Gson).
 */
public class RDSExtrMetadataDTO {

    private boolean videoOn;

    /**
     * True while the studio video stream is on air.
     */
    public boolean isVideoOn() {
        return videoOn;
    }
}
