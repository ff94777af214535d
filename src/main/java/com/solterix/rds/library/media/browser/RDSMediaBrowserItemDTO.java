/*
 * Holds one node of the browse tree: an id, display texts, an artwork name and a mutable list of
 * children. RDSMediaBrowser walks that list for title searches and for listings.
 */
package com.solterix.rds.library.media.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * A browsable node of the media browser tree (a tab or a folder).
 */
public class RDSMediaBrowserItemDTO {

    private String itemId;
    private String title;
    private String subtitle;
    private String artworkImageName;
    /**
     * Starts as an empty list, so a leaf can be iterated directly. findByTitle walks children
     * without a null check, so setChildren must not be given null.
     */
    private List<RDSMediaBrowserItemDTO> children = new ArrayList<>();

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * A drawable name or an image URL.
     */
    public String getArtworkImageName() {
        return artworkImageName;
    }

    public void setArtworkImageName(String artworkImageName) {
        this.artworkImageName = artworkImageName;
    }

    public List<RDSMediaBrowserItemDTO> getChildren() {
        return children;
    }

    public void setChildren(List<RDSMediaBrowserItemDTO> children) {
        this.children = children;
    }

    /**
     * Empties the current list in place, so a list handed to setChildren earlier is emptied as
     * well.
     */
    public void clear() {
        children.clear();
    }
}
