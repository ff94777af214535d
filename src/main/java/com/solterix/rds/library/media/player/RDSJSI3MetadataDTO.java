package com.solterix.rds.library.media.player;

/**
 * The item on air, from the stream's JSI3 metadata field (Gson).
 */
public class RDSJSI3MetadataDTO {

    private String metadataType;
    private String idMasterControl;
    private String title;
    private String artist;
    private String cover;
    private String coverFull;
    private String lyrics;

    /**
     * "song" for music; anything else is a programme.
     */
    public String getMetadataType() {
        return metadataType;
    }

    /**
     * The song id as text.
     */
    public String getIdMasterControl() {
        return idMasterControl;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Cover URL, 200x200.
     */
    public String getCover() {
        return cover;
    }

    /**
     * Cover URL, full size.
     */
    public String getCoverFull() {
        return coverFull;
    }

    public String getLyrics() {
        return lyrics;
    }
}
