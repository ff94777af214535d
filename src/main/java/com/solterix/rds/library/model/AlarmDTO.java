package com.solterix.rds.library.model;

/**
 * An alarm (onDMAlarmsChanged). No member is used yet.
 */
public class AlarmDTO {
}
