/*
 * Runs the title menu's entries in name order a to h on one shared MIDlet, each test starting on
 * the screen the previous left; the last selects exit, after which Host.start keeps returning the
 * ended MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The title menu and its jobs, run in order in one host: the last one exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static SContra m;
	static SContra.GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		m = Host.start();
		c = m.canvas;
		Host.toMenu();
	}

	static void select(int entry) throws Exception {
		Host.select(entry);
	}

	static void waitState(int state) throws Exception {
		Host.waitState(state, 3000);
	}

	@Test
	public void a_menuWrapsOverFiveEntries() throws Exception {
		assertEquals(0, c.menuIndex);
		Host.key("UP");
		// UP from entry 0 wraps to the last, 4.
		assertEquals(4, c.menuIndex);
		Host.key("DOWN");
		assertEquals(0, c.menuIndex);
	}

	@Test
	public void b_optionsToggleMusicAndSaveIt() throws Exception {
		boolean before = c.musicEnabled;
		select(2);
		waitState(3);
		Host.key("SELECT");
		assertEquals(!before, c.musicEnabled);
		Host.key("DOWN");
		Host.key("SELECT");
		waitState(1);
		RecordStore rs = RecordStore.openRecordStore("contraII", false);
		// Record 1's first byte holds the music setting: 1 on, 0 off.
		assertEquals(before ? 0 : 1, rs.getRecord(1)[0]);
		rs.closeRecordStore();
		// what the next launch's loading step reads
		assertEquals(!before, c.loadRecord());
	}

	@Test
	public void c_helpReturnsOnTheRightSoftKey() throws Exception {
		select(3);
		waitState(2);
		Host.key("SOFT2");
		waitState(1);
		// Leaving help keeps the cursor on the help entry, 3.
		assertEquals(3, c.menuIndex);
	}

	@Test
	public void d_moreGamesOnlyLogsARefusedRequest() throws Exception {
		select(1);
		Thread.sleep(300);
		assertEquals(1, c.screenState);
		// Still the title, with stateTimer at the 75 toMenu left it at.
		assertEquals(75, c.stateTimer);
	}

	@Test
	public void e_titleCodeNeedsEachKeyInTime() throws Exception {
		Host.key("RIGHT");
		Host.key("LEFT");
		assertEquals(2, c.scoreStep);
		// 15 frames of 70 ms without the next key reset the code
		Thread.sleep(1300);
		assertEquals(0, c.scoreStep);
		Host.key("RIGHT");
		Host.key("UP");
		// A wrong second key drops the code to 0: RIGHT reaches step 1, then UP is not LEFT.
		assertEquals(0, c.scoreStep);
	}

	@Test
	public void f_titleCodeThenStartGivesFiveLifePoints() throws Exception {
		String[] code = { "RIGHT", "LEFT", "DOWN", "UP", "ASTERISK", "POUND" };
		for (int i = 0; i < code.length; i++) {
			Host.key(code[i]);
		}
		assertEquals(6, c.scoreStep);
		select(0);
		Host.waitFor(new Host.Cond() { boolean ok() { return c.screenState == 9; } }, 8000);
		assertEquals(5, c.livesLeft);
	}

	@Test
	public void g_withMusicOffNoScreenStartsATune() throws Exception {
		// Music is off only if b_ found it on, since b_ flips it once.
		assertFalse(c.musicEnabled);
		// f_ left stage select open on stage 1, so SELECT starts it.
		Host.key("SELECT");
		Host.waitState(5, 8000);
		Host.key("SOFT1");
		Host.waitState(7, 2000);
		assertNull(c.musicPlayer);
		Host.moveTo(2);
		Host.key("SELECT");
		waitState(1);
	}

	@Test
	public void h_exitEndsTheMidlet() throws Exception {
		// Key 5 first, as toMenu does, to skip the title intro before the menu is used.
		Host.key("5");
		select(4);
		Host.waitFor(new Host.Cond() { boolean ok() { return MIDletBridge.getCurrentMIDlet() != m; } }, 3000);
		assertTrue(c.quitting);
	}
}
