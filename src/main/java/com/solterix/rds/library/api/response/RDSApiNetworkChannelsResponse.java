/*
 * Adds the sister channel list, named items, to the common answer; it has no setter, so only
 * deserialisation fills it.
 */
package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.RDSNetworkChannelDTO;

import java.util.List;

/**
 * The sister channels of the network.
 */
public class RDSApiNetworkChannelsResponse extends RDSApiResponse {

    private List<RDSNetworkChannelDTO> items;

    public List<RDSNetworkChannelDTO> getItems() {
        return items;
    }
}
