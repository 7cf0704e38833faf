/*
 * Declares one no-argument, no-result callback, doBack, for implementers to supply.
 */
package com.belvotor.gui.reserve;

public interface OnBackPressedListener {
    public void doBack();
}
