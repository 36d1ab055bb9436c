/*
 * Holds one public array of nineteen consecutive integer attribute ids, shared by every caller
 * that reads it.
 */
package uxcam.util;

/** Attribute resource ids. */
public final class AttrIds {
    public static final int[] attrIds = {
        2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
        2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
        2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
    };
}
