package com.solterix.rds.library.model;

import java.util.List;

/**
 * A playlist: the current one or the songs already played.
 */
public class PlaylistDTO {

    private List<PlaylistItemDTO> list;

    public List<PlaylistItemDTO> getList() {
        return list;
    }
}
