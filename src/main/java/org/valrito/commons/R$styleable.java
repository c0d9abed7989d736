package org.valrito.commons;

/**
 * Five of these arrays hold the same single attribute id; only adjustablePadding_usePadding lists
 * three ids.
 */
public final class R$styleable {
    public static final int[] adjustablePadding_longSideRatio = {
            2130969960
    };
    public static final int[] adjustablePadding_shortSideRatio = {
            2130969960
    };
    public static final int[] adjustablePadding_sideRatio = {
            2130969960
    };
    public static final int[] adjustablePadding_topBottomSideRatio = {
            2130969960
    };
    public static final int[] adjustablePadding_usePadding = {
            2130969974,
            2130969975,
            2130969976
    };
    public static final int[] adjustablePadding_yRatio = {
            2130969960
    };
}
