package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

public class ButtonModel {
    private final String name;
    private final int id;

    /** The second argument is "" at every call site and is not kept. */
    public ButtonModel(String name, String unused, int drawableId) {
        this.name = name;
        this.id = drawableId;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
