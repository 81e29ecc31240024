package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.editor;

/**
 * Kind of view added to the editor, as reported to OnEditorListener.
 */
public enum ViewType {
    IMAGE,
    EMOJI
}
