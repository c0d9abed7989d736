package org.valrito.noorlib;

/**
 * bottomNavigationItemView groups eight consecutive attribute ids, while the other arrays hold one
 * or two.
 */
public final class R$styleable {
    public static final int[] bottomNavigationItemView = {
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130968963,
            2130968964,
            2130968965,
            2130968966
    };
    public static final int[] floatingactionbutton_fabLayoutSettings = {
            2130969460
    };
    public static final int[] roundimageview_round = {
            2130968819
    };
    public static final int[] swipingrefreshview_refreshLayout = {
            2130969869,
            2130970099
    };
}
