package me.mark.work;

/** A field type of the main screens; nothing draws it yet. */
public class ProgressCir {
}
