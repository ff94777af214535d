/*
 * Binds the shared three-outcome callback to the plain common answer.
 */
package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiResponse;

public interface RDSApiCallback extends RDSApiBaseCallback<RDSApiResponse> {
}
