/*
 * Works through the pause menu and the SMS shop in name order a to h on one running stage, each
 * test starting where the previous left; billing refuses unless a test sets Connection.accept, and
 * results are read from the canvas and record 2.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu, the SMS shop and the purchases, in order in one host. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
	static SContra m;
	static SContra.GameCanvas c;

	@BeforeClass
	public static void launch() throws Exception {
		m = Host.start();
		c = m.canvas;
		Host.toPlay();
	}

	@After
	public void refuseAgain() {
		// accept is static and shared, so each test starts with billing refusing.
		org.microemu.cldc.sms.Connection.accept = false;
	}

	static byte savedFlag(int i) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("contraII", false);
		byte[] flags = rs.getRecord(2);
		rs.closeRecordStore();
		return flags[i];
	}

	static void pauseTo(int entry) throws Exception {
		Host.key("SOFT1");
		Host.waitState(7, 2000);
		Host.moveTo(entry);
		Host.key("SELECT");
	}

	static void send(int status) throws Exception {
		final int want = status;
		Host.waitState(-102, 2000);
		Host.key("SOFT1");
		Host.waitFor(new Host.Cond() { boolean ok() { return c.dialog.status == want && !SmsSender.sendPending; } }, 3000);
		// the dialog applies the result at its next frame
		Thread.sleep(150);
	}

	static void loseLastLifePoint() throws Exception {
		Host.waitFor(new Host.Cond() { boolean ok() { return c.playerTimer == 0 && c.playerState != 8; } }, 8000);
		// With no life points left, the contact record added next is the last loss and opens the
		// continue dialog.
		c.livesLeft = 0;
		c.addRecord(2, c.playerX, c.playerY, 12, true);
	}

	@Test
	public void a_leftSoftKeyPausesAndTheRightOneResumesWhereItWas() throws Exception {
		Object tune = c.musicPlayer;
		Host.key("SOFT1");
		Host.waitState(7, 2000);
		int x = c.playerX, sx = c.scrollX;
		Thread.sleep(100);
		// Pausing replaces the music player within 100 ms.
		assertNotSame(tune, c.musicPlayer);
		int at = c.menuIndex;
		Host.key("UP");
		// The pause menu has three entries and wraps: UP from 0 gives (0 + 2) % 3 = 2.
		assertEquals((at + 2) % 3, c.menuIndex);
		Host.key("DOWN");
		Host.key("SOFT2");
		Host.waitState(5, 2000);
		assertEquals(sx, c.scrollX);
		assertEquals(x, c.playerX);
	}

	@Test
	public void b_theHostPausingTheGameOpensThePauseMenu() throws Exception {
		m.pauseApp();
		Host.waitState(7, 2000);
		Host.moveTo(1);
		Host.key("SELECT");
		Host.waitState(5, 2000);
	}

	@Test
	public void c_aRefusedShotgunGrantsNothing() throws Exception {
		pauseTo(0);
		Host.waitState(-103, 2000);
		Host.key("SELECT");
		send(-1);
		// Dialog mode 1 is the shotgun purchase; weapon 3 is what it grants once accepted.
		assertEquals(1, c.dialogMode);
		assertEquals(0, c.getEquipFlag(1));
		assertFalse(c.weapon == 3);
		Host.key("SOFT1");
		Host.waitState(-103, 2000);
	}

	@Test
	public void d_anAcceptedShotgunIsSavedAndNotSoldTwice() throws Exception {
		org.microemu.cldc.sms.Connection.accept = true;
		Host.key("SELECT");
		send(1);
		assertEquals(1, c.getEquipFlag(1));
		assertEquals(3, c.weapon);
		assertEquals(1, savedFlag(1));
		Host.key("SOFT1");
		Host.waitState(-103, 2000);
		Host.key("SELECT");
		// A second SELECT on the owned shotgun opens no dialog: the shop stays at -103.
		Thread.sleep(200);
		assertEquals(-103, c.screenState);
		Host.key("SOFT2");
		Host.waitState(7, 2000);
		// Leaving the shop returns to the pause menu on entry 1, whose SELECT resumes play.
		assertEquals(1, c.menuIndex);
		Host.key("SELECT");
		Host.waitState(5, 2000);
	}

	@Test
	public void e_anAcceptedContinueRestoresFiveLifePoints() throws Exception {
		loseLastLifePoint();
		Host.waitState(-102, 3000);
		// Dialog mode 3 is the continue offered on losing the last life point.
		assertEquals(3, c.dialogMode);
		org.microemu.cldc.sms.Connection.accept = true;
		send(1);
		assertEquals(5, c.livesLeft);
		Host.key("SOFT1");
		Host.waitState(5, 2000);
	}

	@Test
	public void f_invisibilityHoldsForTheStageOnly() throws Exception {
		pauseTo(0);
		Host.waitState(-103, 2000);
		// The shop's second entry is invisibility: dialog mode 2, equip flag 2.
		Host.key("DOWN");
		org.microemu.cldc.sms.Connection.accept = true;
		Host.key("SELECT");
		send(1);
		assertEquals(2, c.dialogMode);
		assertEquals(1, c.getEquipFlag(2));
		Host.key("SOFT1");
		Host.waitState(-103, 2000);
		Host.key("SOFT2");
		Host.waitState(7, 2000);
	}

	@Test
	public void g_backToMenuReleasesTheStageAndSaves() throws Exception {
		Host.moveTo(2);
		Host.key("SELECT");
		Host.waitState(1, 2000);
		// Returning to the title drops the stage's backdrop and the stage-only invisibility, while
		// the saved shotgun stays.
		assertNull(c.backdropImage);
		assertEquals(0, c.getEquipFlag(2));
		assertEquals(1, savedFlag(1));
	}

	@Test
	public void h_aRefusedContinueEndsTheGame() throws Exception {
		// g_ left the title, so toPlay starts stage 1 again from there.
		Host.toPlay();
		loseLastLifePoint();
		Host.waitState(-102, 3000);
		send(-1);
		assertEquals(-1, c.getEquipFlag(3));
		// back in play, the loss that opened the dialog goes on and ends the game
		Host.key("SOFT1");
		Host.waitState(6, 3000);
	}
}
