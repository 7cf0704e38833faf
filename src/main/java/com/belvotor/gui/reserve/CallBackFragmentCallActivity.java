/*
 * Declares a single callback that hands one String message to its implementer.
 */
package com.belvotor.gui.reserve;

public interface CallBackFragmentCallActivity {
	void message(String message);
}
