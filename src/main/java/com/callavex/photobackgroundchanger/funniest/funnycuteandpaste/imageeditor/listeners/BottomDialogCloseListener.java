/*
 * Callback with no arguments, fired to signal a close event.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.listeners;

public interface BottomDialogCloseListener {
    void OnBottomDialogClosed();
}
