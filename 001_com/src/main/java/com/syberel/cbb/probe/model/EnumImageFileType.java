/*
 * Enumerates the upgrade image types an image record can have.
 */
package com.syberel.cbb.probe.model;

public enum EnumImageFileType {
    PROBE,
    ATOM;
}
