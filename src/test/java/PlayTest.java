import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage select, stage loading and play on stage 1, in order in one host. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static SContra.GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Host.start().canvas;
		Host.toMenu();
	}

	@Test
	public void a_stageSelectOffersOnlyStageOneOnANewStore() throws Exception {
		Host.select(0);
		Host.waitState(9, 8000);
		Host.key("DOWN");
		assertEquals(0, c.menuIndex);
		Host.key("SOFT2");
		Host.waitState(1, 2000);
		Host.key("5");
		Host.select(0);
		Host.waitState(9, 8000);
		Host.key("SELECT");
		Host.waitState(4, 2000);
		assertEquals(1, c.levelId);
		Host.waitState(5, 5000);
	}

	@Test
	public void b_entranceThenWalkRightScrolls() throws Exception {
		Host.waitFor(new Host.Cond() { boolean ok() { return !c.gameOver; } }, 15000);
		int x = c.playerX, sx = c.scrollX;
		Host.hold("RIGHT", 3000);
		assertTrue(c.playerX > x);
		assertTrue(c.scrollX > sx);
	}
}
