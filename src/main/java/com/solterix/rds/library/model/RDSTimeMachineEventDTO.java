package com.solterix.rds.library.model;

/**
 * A time-machine event (onDMPoi). No member is used.
 */
public class RDSTimeMachineEventDTO {
}
