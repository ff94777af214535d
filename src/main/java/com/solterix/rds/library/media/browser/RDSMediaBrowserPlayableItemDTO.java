package com.solterix.rds.library.media.browser;

import com.solterix.rds.library.model.SingleAudioDTO;

/**
 * A playable leaf of the media browser tree: the live stream or a podcast.
 */
public class RDSMediaBrowserPlayableItemDTO extends RDSMediaBrowserItemDTO {

    private String itemUrl;
    private int contentType;
    private SingleAudioDTO singleAudio;

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    /**
     * 2 = live stream, 3 = podcast, as the media service's "contentType".
     */
    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setSingleAudio(SingleAudioDTO singleAudio) {
        this.singleAudio = singleAudio;
    }
}
