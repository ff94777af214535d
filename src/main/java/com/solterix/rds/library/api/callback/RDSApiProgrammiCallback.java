/*
 * Binds the shared three-outcome callback to on-demand programme list answers.
 */
package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiProgrammiResponse;

public interface RDSApiProgrammiCallback extends RDSApiBaseCallback<RDSApiProgrammiResponse> {
}
