package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.MusicLogDTO;

/**
 * The song on air on a sister channel, with the one before and the one after.
 */
public class RDSApiNetworkChannelCurrentResponse extends RDSApiResponse {

    private MusicLogDTO currentSong;
    private MusicLogDTO previousSong;
    private MusicLogDTO nextSong;

    public MusicLogDTO getCurrentSong() {
        return currentSong;
    }

    public MusicLogDTO getPreviousSong() {
        return previousSong;
    }

    public MusicLogDTO getNextSong() {
        return nextSong;
    }
}
