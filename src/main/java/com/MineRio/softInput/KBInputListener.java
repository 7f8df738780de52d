package com.MineRio.softInput;

import android.text.TextWatcher;

/**
 * Follows the typing in a keyboard dialog's field and hears how the entry ended: true when it was
 * completed, false when it was dismissed without completing.
 */
public interface KBInputListener extends TextWatcher {
	void onTextCompleted(boolean actionSuccess);
}
