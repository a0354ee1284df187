// Stand-in for Nokia UI API com.nokia.mid.ui.FullCanvas: a full-screen Canvas.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands are allowed here; Nokia's FullCanvas throws on addCommand.
 */
public abstract class FullCanvas extends Canvas {
    /** Left soft key: MicroEmulator's SOFT1 button sends -6. */
    public static final int KEY_SOFTKEY1 = -6;
    /** Right soft key: MicroEmulator's SOFT2 button sends -7. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
