/*
 * Adds a contacts list, named data, to the common answer; it has no setter.
 */
package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.RDSContactDTO;

import java.util.List;

/**
 * The station's contacts.
 */
public class RDSApiContactsResponse extends RDSApiResponse {

    private List<RDSContactDTO> data;

    public List<RDSContactDTO> getData() {
        return data;
    }
}
