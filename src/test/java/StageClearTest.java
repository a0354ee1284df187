/*
 * Plays stages 2 to 4 in name order, each test usually finding its stage already running after the
 * previous clear; with invisibility set it warps toward the boss, steers with held keys where
 * needed and waits for the next stage. A paused stage-3 test calls the scene update directly on
 * hand-built tables, then restores them.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stages 2, 3 and 4 from stage select, behind the stage-1 purchase point: each plays to its boss,
 * the boss dies, and the next stage loads. The stage's invisibility purchase keeps the player
 * alive; the player fights with the game's own auto-fire.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageClearTest {
	static SContra.GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		c = Host.start().canvas;
		Host.toMenu();
		// Opens stages up to 4 in stage select; it needs the store toMenu has by then.
		Host.unlock(4);
	}

	static int bossHp() {
		// Byte 6 of slot 0's ten-byte record, the boss's hit points.
		return c.entities[6];
	}

	/** Plays the stage from the title until the boss of type bossType is up. */
	static void toBoss(int stage, int bossType, int[] warp) throws Exception {
		// a stage the previous test cleared is already playing; otherwise it is picked in stage select
		if (c.levelId != stage) {
			// Off the title, the pause menu's entry 2 leads back to it before stage select.
			if (c.screenState != 1) {
				Host.key("SOFT1");
				Host.waitState(7, 2000);
				Host.moveTo(2);
				Host.key("SELECT");
				Host.toMenu();
			}
			Host.toStage(stage);
		}
		Host.waitState(5, 10000);
		assertEquals(stage, c.levelId);
		c.setEquipFlag(2, 1);
		Host.warp(warp[0], warp[1], warp[2], warp[3]);
	}

	static void waitNextStage(final int stage, long millis) throws Exception {
		Host.waitFor(new Host.Cond() { boolean ok() { return c.levelId == stage + 1; } }, millis);
		Host.waitState(5, 10000);
	}

	@Test
	public void stage2ClimbsToItsBossAndThroughTheDoorAbove() throws Exception {
		toBoss(2, 49, new int[] { 0, 15, 152, 440 });
		// the view's bottom, as loadLevel sets it with stage 2's first screen
		c.maxScrollY = c.scrollY;
		final int top = c.scrollY;
		Host.set("UP", true);
		// UP stays held across the waits, since set sends no release.
		Host.waitFor(new Host.Cond() { boolean ok() { return c.entities[0] == 49; } }, 10000);
		assertTrue(c.scrollY <= top);
		final int hp = bossHp();
		Host.waitFor(new Host.Cond() { boolean ok() { return c.playerY <= 208; } }, 10000);
		Host.set("UP", false);
		Host.waitFor(new Host.Cond() { boolean ok() { return bossHp() < hp; } }, 10000);
		Host.waitFor(new Host.Cond() { boolean ok() { return c.bossDefeated && !c.bossFight; } }, 30000);
		int y = c.playerY;
		waitNextStage(2, 20000);
		assertTrue(y > 40);
		assertEquals(3, c.levelId);
	}

	/**
	 * With stage 3 paused, the scene runs once on controllers and records set up here: an edge
	 * spawner (109) that finds no ground on either edge, a turret controller (119) at its first
	 * shot, and a gunner waking with the soldier slots full. Then stage 3 goes on as it was.
	 */
	@Test
	public void stage3AnEdgeSpawnerATurretAndAGunnerOnAFullTable() throws Exception {
		Host.waitState(5, 20000);
		assertEquals(3, c.levelId);
		Host.key("SOFT1");
		Host.waitState(7, 2000);
		// entities is cloned because the same array is refilled in place; tileFlags and spawnTable
		// are replaced below, so keeping their old references is enough.
		byte[] entities = c.entities.clone(), flags = c.tileFlags;
		short[] table = c.spawnTable;
		byte actors = c.actorCount, spawnIndex = c.spawnIndex;
		int frame = c.tickCount;
		try {
			java.util.Arrays.fill(c.entities, (byte) 0);
			// no ground anywhere, but tile value 2 under record 15 (the type 109 spawns)
			c.tileFlags = new byte[flags.length];
			int x = c.scrollX - 120, y = c.scrollY - 100;
			// Tiles are 16 px and rows mapWidth long: x 200, y 100 gives index 12 + 6 * mapWidth.
			c.tileFlags[(x >> 4) + (y >> 4) * c.mapWidth] = (byte) 0xAA;
			c.setRecord(15, 2, x, y, 0, 0, 0, 0);
			// Records 0 to 9 all taken, the full soldier slots.
			for (int i = 0; i < 10; i++) {
				c.setRecord(i, 2, x, y, 0, 0, 0, 0);
			}
			c.actorCount = c.spawnIndex = 0;
			c.tickCount = 600;
			// 119 with bit 8 clear and the count at 49
			c.spawnTable = new short[] { 0x4000, 109, (short) (c.scrollX + 100), 0,
					0x4000, (short) (119 + (49 << 9)), (short) x, (short) (c.scrollY - 200) };
			// Spawn entries are four shorts; the second packs the type with a count from bit 9 up:
			// 119 + (49 << 9) = 25207.
			c.updateScene();
			// Indices are record * 10 + byte: 157 is record 15 byte 7; 200 and 205 are record 20.
			assertEquals(0, c.entities[157]);
			assertEquals(21, c.entities[200]);
			assertEquals(0, c.entities[205]);
			c.setRecord(25, 26, x, y, 0, 1, 0, 0);
			c.updateRotatingGun(25, x, y, 0, 26);
			assertEquals(1, c.entities[258]);
		} finally {
			System.arraycopy(entities, 0, c.entities, 0, entities.length);
			c.tileFlags = flags;
			c.spawnTable = table;
			c.actorCount = actors;
			c.spawnIndex = spawnIndex;
			c.tickCount = frame;
			// Resuming in finally keeps later tests in play even when an assertion fails.
			Host.key("SOFT2");
		}
		Host.waitState(5, 2000);
	}

	/** Walks the player toward x (within 4 px), holding UP too when up is set. */
	static void steer(int x, boolean up) {
		// Uses set, so repeated calls send no extra events: x 110 holds RIGHT at playerX 100 and
		// releases it at 107.
		Host.set("RIGHT", c.playerX < x - 4);
		Host.set("LEFT", c.playerX > x + 4);
		Host.set("UP", up);
	}

	static void release() {
		Host.set("RIGHT", false);
		Host.set("LEFT", false);
		Host.set("UP", false);
	}

	@Test
	public void stage3BreaksTheGateThenItsBossRisesAndFalls() throws Exception {
		// Name order runs the edge-spawner test first, so stage 3 is usually loaded already and
		// toBoss skips stage select.
		toBoss(3, 53, new int[] { 224, 0, 3700, 160 });
		try {
			Host.waitFor(new Host.Cond() { boolean ok() {
				if (c.entities[0] == 52) {
					// Bytes 1 and 2 form the gate's x, high byte first: 0x13 and 0x88 give 5000,
					// steered to 4940.
					steer((c.entities[1] << 8 | c.entities[2] & 0xff) - 60, false);
				} else if (c.entities[0] == 53) {
					steer(4896, true);
				} else if (c.playerX >= c.scrollX - 24 && c.scrollX < 5024 && !c.bossFight) {
					// at the view's right edge after the gate froze the view: a step left lets it scroll again
					steer(c.playerX - 16, false);
				} else {
					steer(5100, false);
				}
				return c.bossDefeated && !c.bossFight;
			} }, 90000);
		} finally {
			// Leaves no key held for the next wait or test.
			release();
		}
		waitNextStage(3, 30000);
	}

	@Test
	public void stage4ClimbsToItsBossWithItsNineParts() throws Exception {
		toBoss(4, 56, new int[] { 48, 3, 930, 200 });
		Host.set("UP", true);
		try {
			Host.waitFor(new Host.Cond() { boolean ok() { return c.entities[0] == 56; } }, 20000);
			int parts = 0;
			for (int i = 1; i < 10; i++) {
				// Records 1 to 9 hold the boss's parts, type 24 each.
				if (c.entities[i * 10] == 24) parts++;
			}
			assertEquals(9, parts);
			Host.waitFor(new Host.Cond() { boolean ok() { return c.bossDefeated && !c.bossFight; } }, 60000);
		} finally {
			release();
		}
		waitNextStage(4, 30000);
	}
}
