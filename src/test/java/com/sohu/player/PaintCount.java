/*
 * Reads the native running count of paints, which callers compare before and after a draw.
 */
package com.sohu.player;

/** How many paints the native stand-in carried out (see stubs/native/sohuplayer.c). */
class PaintCount {
    static native int get();
}
