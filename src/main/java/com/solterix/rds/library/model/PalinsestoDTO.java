/*
 * Read-only record of one schedule slot: the programme name, its hosts as one display string and
 * as a list, and the start and end times as unparsed text. RDSDataManager gives its listener one
 * of these for the slot on air and a list of them for a day's schedule.
 */
package com.solterix.rds.library.model;

import java.util.List;

/**
 * A schedule slot: programme, hosts and start/end time ("HH:mm").
 */
public class PalinsestoDTO {

    private String conduzioneProg;
    private String conduttoriNomeCompleto;
    private String oraInizio;
    private String oraFine;
    private int conduttoriId;
    private List<RDSConduttoreDTO> conduttori;

    public String getConduzioneProg() {
        return conduzioneProg;
    }

    public String getConduttoriNomeCompleto() {
        return conduttoriNomeCompleto;
    }

    public String getOraInizio() {
        return oraInizio;
    }

    public String getOraFine() {
        return oraFine;
    }

    public int getConduttoriId() {
        return conduttoriId;
    }

    public List<RDSConduttoreDTO> getConduttori() {
        return conduttori;
    }
}
