/*
 * Checks that the MIDlet shows its canvas within 10 s and that the canvas then leaves the logo
 * state, -101, for a non-negative state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void startsOnTheCanvasAndLeavesTheLogoForLoading() throws Exception {
		final SContra m = Host.start();
		Host.waitFor(new Host.Cond() { boolean ok() { return Display.getDisplay(m).getCurrent() == m.canvas; } }, 10000);
		Host.waitFor(new Host.Cond() { boolean ok() { return m.canvas.screenState != -101; } }, 10000);
		assertTrue(m.canvas.screenState >= 0);
	}
}
