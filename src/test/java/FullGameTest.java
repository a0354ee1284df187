/*
 * Takes a fresh run to the stage-1 purchase point with billing accepting, then checks the message
 * count, the saved flag and that play goes on past the trial's end.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The full-game purchase at the stage-1 boss, accepted by the billing stand-in: two messages in fee mode 0. */
public class FullGameTest {
	@After
	public void refuseAgain() {
		Connection.accept = false;
	}

	@Test
	public void twoAcceptedMessagesActivateTheFullGame() throws Exception {
		final SContra.GameCanvas c = Host.start().canvas;
		Host.toPlay();
		Host.warp(193, 0, 3148, 176);
		Host.waitState(-102, 15000);
		assertEquals(0, c.dialogMode);
		Connection.accept = true;
		int sent = Connection.sent;
		Host.key("SOFT1");
		Host.waitFor(new Host.Cond() { boolean ok() { return c.getEquipFlag(0) == 2; } }, 5000);
		assertEquals(sent + 2, Connection.sent);
		RecordStore rs = RecordStore.openRecordStore("contraII", false);
		// Record 2's first byte holds the same 2 that getEquipFlag(0) reached.
		assertEquals(2, rs.getRecord(2)[0]);
		rs.closeRecordStore();
		Host.key("SOFT1");
		Host.waitState(5, 2000);
		// Three seconds on, the game must still be in play, state 5; a refused purchase ends in
		// game over instead.
		Thread.sleep(3000);
		assertEquals(5, c.screenState);
	}
}
