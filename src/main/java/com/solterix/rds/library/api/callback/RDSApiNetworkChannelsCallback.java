/*
 * Binds the shared three-outcome callback to answers listing the sister channels.
 */
package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;

public interface RDSApiNetworkChannelsCallback extends RDSApiBaseCallback<RDSApiNetworkChannelsResponse> {
}
