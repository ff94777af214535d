package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.RDSLikeGroupDTO;

/**
 * The user's likes, grouped by kind.
 */
public class RDSApiLikesResponse extends RDSApiResponse {

    private RDSLikeGroupDTO likes;

    public RDSLikeGroupDTO getLikes() {
        return likes;
    }
}
