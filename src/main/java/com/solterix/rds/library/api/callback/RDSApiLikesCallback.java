/*
 * Binds the shared three-outcome callback to grouped likes answers.
 */
package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiLikesResponse;

public interface RDSApiLikesCallback extends RDSApiBaseCallback<RDSApiLikesResponse> {
}
