/*
 * Plays stage 1 on a fresh record store in name order a to f: stage select and loading, walking,
 * shooting, a contact hit, the refused purchase at the boss, and game over back to the title.
 */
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
		// This holds only if no class earlier in the JVM has unlocked stages, as Host.unlock does.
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
		Host.waitFor(new Host.Cond() { boolean ok() { return !c.levelIntro; } }, 15000);
		// the entrance lands the player on the floor: solid (flag 1) under the feet, free above
		assertEquals(1, c.tileAt(c.playerX, c.playerY));
		assertEquals(0, c.tileAt(c.playerX, c.playerY - 4));
		int x = c.playerX, sx = c.scrollX;
		Host.hold("RIGHT", 3000);
		assertTrue(c.playerX > x);
		assertTrue(c.scrollX > sx);
	}

	@Test
	public void c_shotsKillASoldierAndTheScoreRises() throws Exception {
		Host.waitFor(new Host.Cond() { boolean ok() throws Exception {
			// ok() itself walks right 300 ms per poll while the score is 0, letting the game's
			// auto-fire meet soldiers.
			if (c.score == 0) Host.hold("RIGHT", 300);
			return c.score > 0;
		} }, 20000);
	}

	@Test
	public void d_contactCostsALifePointAndRespawns() throws Exception {
		// Waits out any earlier respawn, state 8, before adding the hit.
		Host.waitFor(new Host.Cond() { boolean ok() { return c.playerTimer == 0 && c.playerState != 8; } }, 8000);
		int hp = c.livesLeft;
		c.addRecord(2, c.playerX, c.playerY, 12, true);
		Host.waitFor(new Host.Cond() { boolean ok() { return c.playerState == 8; } }, 3000);
		assertEquals(hp - 1, c.livesLeft);
		// The respawn puts the player 180 px left of scrollX: scrollX 400 gives playerX 220.
		assertEquals(c.scrollX - 180, c.playerX);
		assertTrue(c.playerTimer > 0);
	}

	@Test
	public void e_theBossStopsTheTrialAtThePurchasePoint() throws Exception {
		assertEquals(0, c.getEquipFlag(0));
		Host.warp(193, 0, 3148, 176);
		Host.waitFor(new Host.Cond() { boolean ok() { return c.screenState == -102; } }, 15000);
		assertEquals(0, c.dialogMode);
		// Slot 0 holds the stage-1 boss, type 46.
		assertEquals(46, c.entities[0]);
		Host.waitState(-102, 2000);
		Host.key("SOFT1");
		// With billing refusing, the dialog ends at status -1 and equip flag 0 at -1.
		Host.waitFor(new Host.Cond() { boolean ok() { return c.dialog.status == -1 && c.getEquipFlag(0) == -1; } }, 3000);
		Host.key("SOFT1");
		Host.waitState(6, 3000);
	}

	@Test
	public void f_gameOverReturnsToTheTitleAfterFiftyFrames() throws Exception {
		Host.key("SELECT");
		assertEquals(6, c.screenState);
		// Fifty frames of 70 ms are 3500 ms; 3600 ms clears them.
		Thread.sleep(3600);
		Host.key("SELECT");
		Host.waitState(1, 2000);
	}
}
