package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.RDSConduzioneDTO;

import java.util.List;

/**
 * The programmes that have on-demand podcasts. The app also stores its list in this shape.
 */
public class RDSApiProgrammiResponse extends RDSApiResponse {

    private List<RDSConduzioneDTO> data;

    public List<RDSConduzioneDTO> getData() {
        return data;
    }

    public void setData(List<RDSConduzioneDTO> data) {
        this.data = data;
    }
}
