/*
 * Checks that with billing fee mode 1 the pause shop's second entry leads straight back to the
 * pause menu, and that the stage-1 boss purchase sends exactly one message.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.qq.sms.QQSMS;

/** Fee mode 1: the shop has no invisibility entry and the full game takes one message. */
public class FeeModeOneTest {
	@After
	public void refuseAgain() {
		Connection.accept = false;
	}

	@Test
	public void oneMessageAndAShopWithoutInvisibility() throws Exception {
		QQSMS.feeMode = 1;
		final SContra.GameCanvas c = Host.start().canvas;
		Host.toPlay();
		assertTrue(c.fullscreen);
		Host.key("SOFT1");
		Host.waitState(7, 2000);
		Host.moveTo(0);
		Host.key("SELECT");
		Host.waitState(-103, 2000);
		Host.key("DOWN");
		Host.key("SELECT");
		Host.waitState(7, 2000);
		Host.moveTo(1);
		Host.key("SELECT");
		Host.waitState(5, 2000);
		Host.warp(193, 0, 3148, 176);
		Host.waitState(-102, 15000);
		Connection.accept = true;
		int sent = Connection.sent;
		Host.key("SOFT1");
		Host.waitFor(new Host.Cond() { boolean ok() { return c.getEquipFlag(0) == 2; } }, 5000);
		// The half-second pause gives any second message time to go out, so the count below tells
		// one message from two.
		Thread.sleep(500);
		assertEquals(sent + 1, Connection.sent);
	}
}
