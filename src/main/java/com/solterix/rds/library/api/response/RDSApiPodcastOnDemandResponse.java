package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.RDSConduzionePodcastDTO;

import java.util.List;

/**
 * The podcasts of one programme or of one host.
 */
public class RDSApiPodcastOnDemandResponse extends RDSApiResponse {

    private List<RDSConduzionePodcastDTO> podcast;

    public List<RDSConduzionePodcastDTO> getPodcast() {
        return podcast;
    }
}
