package com.solterix.rds.library.media.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tree the media service shows to media browsers (Android Auto): the root's children are
 * currentItems, built by a subclass in updateData, each registered with addItem.
 */
public class RDSMediaBrowser {

    protected Context context;
    protected String defaultMediaImage;
    protected List<RDSMediaBrowserItemDTO> currentItems;
    protected int playerState;

    private final Map<String, RDSMediaBrowserItemDTO> itemsById = new HashMap<>();

    protected RDSMediaBrowser(Context ctx) {
        this.context = ctx;
    }

    /**
     * Rebuilds the tree; the service calls it before it lists the root.
     */
    public void updateData(int userStatus, boolean proxyUp) {
    }

    protected void addItem(RDSMediaBrowserItemDTO item) {
        itemsById.put(item.getItemId(), item);
    }

    public RDSMediaBrowserItemDTO getItemById(String itemId) {
        return itemsById.get(itemId);
    }

    /**
     * The first playable item of the tree whose title contains the text, ignoring case, or whose
     * title the text contains; a folder matching that way stands for its first playable item.
     * An empty text gives the first playable item. Null when nothing matches.
     */
    public RDSMediaBrowserItemDTO getItemByTitle(String title) {
        if (title == null || currentItems == null) {
            return null;
        }
        return findByTitle(currentItems, title.trim().toLowerCase());
    }

    private RDSMediaBrowserItemDTO findByTitle(List<RDSMediaBrowserItemDTO> items, String query) {
        for (RDSMediaBrowserItemDTO item : items) {
            String itemTitle = item.getTitle() == null ? "" : item.getTitle().toLowerCase();
            boolean match = itemTitle.contains(query) || (itemTitle.length() > 0 && query.contains(itemTitle));
            if (match && item instanceof RDSMediaBrowserPlayableItemDTO) {
                return item;
            }
            // a matching folder searches all of its subtree
            RDSMediaBrowserItemDTO found = findByTitle(item.getChildren(), match ? "" : query);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The title the media session shows for what is playing; null lets the service use its own.
     */
    public String getCurrentTitle() {
        return null;
    }

    public String getCurrentSubtitle() {
        return null;
    }

    /**
     * The children of a node (the root's for null) as media browser items; empty when unknown.
     */
    public List<MediaBrowserCompat.MediaItem> getMediaItems(String parentId) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        List<RDSMediaBrowserItemDTO> children = currentItems;
        if (parentId != null) {
            RDSMediaBrowserItemDTO parent = getItemById(parentId);
            children = parent != null ? parent.getChildren() : null;
        }
        if (children != null) {
            for (RDSMediaBrowserItemDTO item : children) {
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId(item.getItemId())
                        .setTitle(item.getTitle())
                        .setSubtitle(item.getSubtitle())
                        .setIconUri(getArtworkUri(item.getArtworkImageName()))
                        .build();
                int flags = item instanceof RDSMediaBrowserPlayableItemDTO ? MediaBrowserCompat.MediaItem.FLAG_PLAYABLE : MediaBrowserCompat.MediaItem.FLAG_BROWSABLE;
                mediaItems.add(new MediaBrowserCompat.MediaItem(description, flags));
            }
        }
        return mediaItems;
    }

    private Uri getArtworkUri(String artwork) {
        if (artwork == null || artwork.length() == 0) {
            artwork = defaultMediaImage;
        }
        if (artwork == null) {
            return null;
        }
        if (artwork.contains("://")) {
            return Uri.parse(artwork);
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(context.getPackageName())
                .appendPath("drawable").appendPath(artwork).build();
    }
}
