/*
 * Binds the shared three-outcome callback to answers listing on-demand podcasts.
 */
package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiPodcastOnDemandResponse;

public interface RDSApiPodcastOnDemandCallback extends RDSApiBaseCallback<RDSApiPodcastOnDemandResponse> {
}
