/*
 * Binds the shared three-outcome callback to answers listing the contacts.
 */
package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiContactsResponse;

public interface RDSApiContactsCallback extends RDSApiBaseCallback<RDSApiContactsResponse> {
}
