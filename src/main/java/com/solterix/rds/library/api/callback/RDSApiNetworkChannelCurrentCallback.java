/*
 * Binds the shared three-outcome callback to a sister channel's current-song answer.
 */
package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;

public interface RDSApiNetworkChannelCurrentCallback extends RDSApiBaseCallback<RDSApiNetworkChannelCurrentResponse> {
}
