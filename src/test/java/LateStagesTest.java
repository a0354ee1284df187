/*
 * Plays stages 5 to 8 one after another, each test relying on the one before having loaded its
 * stage: it warps near the boss with invisibility on, zeroes the boss's hit points once it is up,
 * and waits for the next stage or victory.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stages 5 to 8 in one run, from stage select behind the stage-1 purchase point, each reached by
 * clearing the one before, then the victory screen. Each test puts the player near the stage's
 * boss (with the level bottom that stage keeps there) and, once the boss is up, takes its hit
 * points, so the boss's own death and the stage's exit run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LateStagesTest {
	static SContra.GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Host.start().canvas;
		Host.toMenu();
		// After toMenu, since it needs the store, and before toStage, whose four DOWN presses need
		// stage 5 open.
		Host.unlock(5);
		Host.toStage(5);
	}

	static void toBoss(int stage, int[] warp, int bottom) throws Exception {
		Host.waitState(5, 20000);
		assertEquals(stage, c.levelId);
		// Equip flag 2 is the invisibility that PurchaseTest buys.
		c.setEquipFlag(2, 1);
		synchronized (c) {
			Host.warp(warp[0], warp[1], warp[2], warp[3]);
			c.maxScrollY = bottom;
		}
	}

	static void killBoss(final int slot, final int type) throws Exception {
		// Entity records are ten bytes per slot: byte 0 is the type, byte 6 the hit points zeroed
		// below; byte 8 must be non-negative first.
		Host.waitFor(new Host.Cond() { boolean ok() { return c.entities[slot * 10] == type && c.entities[slot * 10 + 8] >= 0; } }, 30000);
		c.entities[slot * 10 + 6] = 0;
	}

	static void cleared(final int stage) throws Exception {
		// The level-change alternative keeps the wait from missing a clear that already moved on.
		Host.waitFor(new Host.Cond() { boolean ok() { return c.bossDefeated && !c.bossFight || c.levelId != stage; } }, 30000);
		Host.waitFor(new Host.Cond() { boolean ok() { return c.levelId == stage + 1; } }, 30000);
	}

	@Test
	public void stage5() throws Exception {
		toBoss(5, new int[] { 0, 28, 48, 648 }, 688);
		killBoss(0, 57);
		cleared(5);
	}

	@Test
	public void stage6() throws Exception {
		toBoss(6, new int[] { 0, 0, 120, 136 }, 240);
		killBoss(0, 59);
		Host.waitFor(new Host.Cond() { boolean ok() { return c.entities[0] == 60 && c.entities[8] == 1; } }, 30000);
		killBoss(0, 60);
		cleared(6);
	}

	@Test
	public void stage7() throws Exception {
		toBoss(7, new int[] { 0, 189, 128, 3248 }, 3264);
		killBoss(0, 62);
		killBoss(1, 63);
		cleared(7);
	}

	@Test
	public void stage8ThenVictory() throws Exception {
		toBoss(8, new int[] { 310, 18, 5100, 488 }, 528);
		// Clearing stage 8 is what raises levelsUnlocked to 8.
		assertTrue(c.levelsUnlocked < 8);
		killBoss(0, 65);
		Host.waitState(8, 30000);
		assertEquals(8, c.levelsUnlocked);
		Host.key("SELECT");
		Thread.sleep(200);
		// SELECT just after the victory screen appears is ignored; after 3.6 s more it leads to
		// loading stage 1.
		assertEquals(8, c.screenState);
		Thread.sleep(3600);
		Host.key("SELECT");
		Host.waitState(4, 3000);
		assertEquals(1, c.levelId);
	}
}
