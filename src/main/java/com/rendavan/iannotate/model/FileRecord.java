/*
 * Mutable holder of a name, a long timestamp and an enabled flag, with no behaviour.
 */
package com.rendavan.iannotate.model;

public final class FileRecord {
    public long timestamp;
    public boolean enabled;
    public String name;
}
