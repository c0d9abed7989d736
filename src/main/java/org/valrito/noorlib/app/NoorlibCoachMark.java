package org.valrito.noorlib.app;

public class NoorlibCoachMark {
}
