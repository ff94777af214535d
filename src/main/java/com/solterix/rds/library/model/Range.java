package com.solterix.rds.library.model;

/**
 * A part of a text: start index and length. Location -1 means not found.
 */
public class Range {

    private int location;
    private int length;

    public Range(int location, int length) {
        this.location = location;
        this.length = length;
    }

    public int getLocation() {
        return location;
    }

    public int getLength() {
        return length;
    }
}
