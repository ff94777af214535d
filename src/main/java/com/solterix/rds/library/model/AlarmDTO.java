package com.solterix.rds.library.model;

/**
 * An alarm (onDMAlarmsChanged). No member is used.
 */
public class AlarmDTO {
}
