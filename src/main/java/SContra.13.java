import com.nokia.mid.ui.FullCanvas;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet
{
	GameCanvas canvas = new GameCanvas(this);
	Thread gameThread;

class GameCanvas extends FullCanvas implements Runnable
{

	byte[][] spriteFrames;
	byte[][] busAnimations;
	short[] spawnTable;
	boolean running;
	int playerX, playerY;
	boolean airborne;
	byte difficulty;
	short frameCounter;
	byte[] levelMap;
	int scrollX, scrollY;
	byte actorCount;
	// Entity records of 10 bytes each; [8] holds the state, [7] the animation frame, [5] the direction.
	byte[] entities;
	private String statusText;
	String labelText;
	int cursor;

	/**
	 * Handlers receive the record's slot and current position; a move takes effect only where
	 * setPosition is called. These methods only reset or set the counter in [9].
	 */
	public void updateTurret2(int slot, int tileIdx, int x, int y, int param)
	{
		int off = slot * 10;
		// Each frame index lasts 3 counter ticks; for example, counter values 12 to 14 all give
		// frame index 4.
		int frameIdx = entities[off + 9] / 3;
		switch (entities[off + 8])
		{
		case 0:
			if (frameIdx == 3)
			{
				entities[off + 7] = 1;
			}
			else if (frameIdx == 4 || frameIdx == 8 || frameIdx == 12)
			{
				// When nextRandom(8) returns 0, the counter jumps to 27 (frame index 9) and that
				// part of the cycle replays instead of entering state 1.
				if ((frameIdx == 12) && nextRandom(8) == 0)
				{
					entities[off + 9] = 27;
					entities[off + 7] = 1;
				}
				else
				{
					entities[off + 8] = 1;
					entities[off + 7] = 2;
				}
			}
			else
			{
				if (frameIdx == 17)
				{
					entities[off + 7] = 0;
				}
				else if (frameIdx == 16)
				{
					entities[off + 0] = 0;
				}
			}
			break;

		case 1:
			// State 1 shows frames 3, 2, 1 over three frame indexes and then returns to state 0,
			// where the next index (8, 12 or 16) decides again.
			if ((frameIdx != 5) && ((frameIdx != 9) && (frameIdx != 13)))
			{
				if ((frameIdx != 6) && ((frameIdx != 10) && (frameIdx != 14)))
				{
					if ((frameIdx == 7) || ((frameIdx == 11) || (frameIdx == 15)))
					{
						entities[off + 8] = 0;
						entities[off + 7] = 1;
					}
				}
				else
				{
					entities[off + 7] = 2;
				}
			}
			else
			{
				entities[off + 7] = 3;
			}
			break;

		// Every update method here handles state 17 the same way: byte [0] becomes 0x62 and the
		// frame goes back to 0.
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
			break;
		default:
			break;

		}
	}

	public void updateRunner(int slot, int tileIdx, int x, int y, int param)
	{
		int off = slot * 10;


		switch (entities[off + 8])
		{
		case 0:

			if (entities[off + 5] == 0x12)
			{
				entities[off + 7] = 4;
			}
			else
			{
				entities[off + 7] = 0;
			}

			int dir = directionIndex(x, y, playerX, playerY - 16);
			x += ((cosValue(dir) * 8) / 1000);
			y -= ((sinValue(dir) * 8) / 1000);
			int distX = x - playerX;
			int distY = y - playerY + 16;


			// 4096 is 64 squared, so within 64 units of the point 16 above the player the runner
			// starts circling.
			if (((distX * distX) + (distY * distY)) < 4096)
			{
				entities[off + 8] = 16;
				entities[off + 5] = (byte) dir;
			}
			break;

		case 1:
			x -= (cosValue(entities[off + 5]) * 8) / 1000;
			y += (sinValue(entities[off + 5]) * 8) / 1000;
			if ((x > scrollX) || (x < 0) || (y > scrollY) || (y < (scrollY - 240)))
			{
				entities[off + 0] = 0;
			}
			break;

		case 16:
			// Direction indexes run from 0 to 23. The orbit steps back one index per tick and
			// wraps from 0 to 23.
			entities[off + 5]--;

			if (entities[off + 5] < 0)
			{
				entities[off + 5] = 23;
			}

			// This places the runner on a circle of radius 64 around the point 16 above the
			// player, opposite the direction it came in on.
			x = playerX-((cosValue(entities[off+5])*64)/1000);
			y = playerY-16+((sinValue(entities[off+5])*64)/1000);
			if(entities[off+5]==4||entities[off+5]==10)
			{
				entities[off+7]=1;
			}
            else if (entities[off + 5] == 1|| entities[off + 5] == 13)
			{
			entities[off + 7] = 2;
			}
			else if (entities[off + 5] == 22|| entities[off + 5] == 16)
			{
			entities[off + 7] = 3;
			}
			else if (entities[off + 5] == 19)
			{
			entities[off + 7] = 4;
			}
			else
			{
			if(entities[off+5]==7)
				{
				entities[off+7]=0;
				}

			}
			// Once the player is at or above y 0x4c0, the runner leaves along its last angle and
			// is cleared outside x 0 to scrollX or the 240 rows above scrollY.
			if (playerY <= 0x4c0)
			{
				entities[off + 8] = 1;
			}
			break;
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
		break;
		default: break;
		}
		// This runs in every state, so state 17 also writes back the incoming position.
		setPosition(slot,x, y);
	}

	public void updateDiver(int slot, int tileIdx, int x, int y, int param)
	{
		int off = slot * 10;
		switch (entities[off + 8])
		{
		case 0:  break;
		case 1:
			x += (cosValue(entities[off + 5]) * 8) / 1000;
			y -= (sinValue(entities[off + 5]) * 8) / 1000;
			setPosition(slot, x, y);
			if(cosValue(entities[off + 5]) > 0)
			{
				if(x > 0xdc)
				{
				entities[off + 0] = 0;
				}
			}
			else
			{
				if(x<0x24)
				{
				entities[off + 0] = 0;
				}
			}

			break;
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
			// State 17 and the default return here, skipping the launch check and the frame toggle
			// below.
			return;
		default:
			return;
		}

		// The diver launches once the counter passes 15. State 1 is excluded so the heading is
		// kept. The heading depends on the player's side and on bands 32 above and below the
		// player.
		if ((entities[off + 9] >0x0f) && (entities[off + 8] != 1))
		{
			entities[off + 8] = 1;

			if (x > playerX)
			{
				if (y < (playerY - 32))
				{
					entities[off + 5] = 0xd;
				}
				else
				{
					if (y > (playerY + 32))
					{
						entities[off + 5] = 0xb;

					}
					else
					{
						entities[off + 5] = 0xc;
					}

				}
			}
			else
			{
				if (y < (playerY - 32))
				{
					entities[off + 5] = 0x17;
				}
				else
				{
					if (y > (playerY + 32))
					{
						entities[off + 5] = 1;
					}
					else
					{
						entities[off + 5] = 0;
					}

				}
			}
		}
		entities[off + 7] = (byte) (entities[off + 7] ^ 1);
	}

	public void updateClimber(int slot, int tileIdx, int x, int y, int param, int param2, int param3, int param4, int param5)
	        {

		int off = slot * 10;
		int frameIdx;
		entities[off + 7] = (byte) (entities[off + 7] ^ 1);
		switch (entities[off + 8])
		{
		case 0:
			y += 4;
			x += (cosValue(entities[off + 5]) * 3) / 1000;
			if (tileAt(x, y) == 0)
			{
				entities[off + 8] = 1;
				entities[off + 5] = (byte) directionIndex(x, y, playerX, playerY - 16);
			}
			break;

		case 1:
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			y -= (sinValue(entities[off + 5]) * 4) / 1000;
			entities[off + 5] = (byte) directionIndex(x, y, playerX, playerY);
			if ((abs(x - playerX) < 10) && (abs(y - playerY) < 10))
			{
				entities[off + 8] = 2;
			}
			break;

		case 2:
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			y -= (sinValue(entities[off + 5]) * 4) / 1000;
			if (abs(x - playerX) > 16)
			{
				entities[off + 8] = 3;
				entities[off + 5] = 0;
				entities[off + 9] = 0;
			}
			break;

		case 3:
			// In this state frameIdx holds a direction index, not a frame.
			frameIdx = entities[off + 5];
			int dx = (cosValue(frameIdx) * 5) / 1000;
			int dy = -(sinValue(frameIdx) * 4) / 1000;
			x += dx;
			y += dy;
			// x already includes dx, so this probes one more step ahead; with dx 5 it tests 10
			// past the old x. On a hit the step is undone and the direction turns to 6 or 0x12.
			if (tileAt(x + dx, y) == 1 && dx != 0)
			{
				if (dx > 0)
				{
					frameIdx = 6;
				}
				else
				{
					frameIdx = 0x12;
				}
				x-= dx;
				// Setting the counter to 1 delays the next one-step turn, which otherwise happens
				// every 6 ticks.
				entities[off + 9] = 1;
			}
			if (tileAt(x, y + dy) == 1 && dy != 0)
			{
				if (dy > 0)
				{
					frameIdx = 0;
				}
				else
				{
					frameIdx = 0xc;
				}
				y -= dy;
				entities[off + 9] = 1;
			}
			if (y == (scrollY - 32))
			{
				frameIdx = 0;
			}
			if ((entities[off + 9] %6) == 0)
			{
				frameIdx = (frameIdx + 1) % 24;
			}
			entities[off + 5] = (byte) frameIdx;
			// Straying more than 128 across or 112 vertically switches to homing in state 4, which
			// returns here once within 40.
			if ((abs(x - playerX) > 128) || (abs(y - playerY) > 112))
			{
				entities[off + 8] = 4;
			}
			break;

		case 4:
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			y -= (sinValue(entities[off + 5]) * 4) / 1000;
			entities[off + 5] = (byte) directionIndex(x, y, playerX, playerY - 16);
			if ((abs(x - playerX) < 40) && (abs(y - playerY) < 40))
			{
				entities[off + 8] = 3;
				entities[off + 9] = 0;
			}
			break;
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
			// This is the only handler shown that lowers frameCounter.
			frameCounter--;
			break;
		default:
			break;
		}
		// The clamp keeps y at most scrollY - 32. State 3 resets the direction to 0 when the
		// climber sits on that line.
		if (y > scrollY - 32) y = scrollY - 32;
		setPosition(slot, x, y);
	}

	public void updateGunner(int slot, int tileIdx, int x, int y, int param)
	{
		int off = slot * 10;

		entities[off + 7] = (byte) (entities[off + 7] ^ 1);
		switch (entities[off + 8])
		{
		case -1:
			y += 4;
			if (tileAt(x, y + 32) != 0)
			{
				entities[off + 8] = 16;
			}
			setPosition(slot, x, y);
			break;

		case 0:
			// The gunner waits until it is at least 40 above scrollY, then falls.
			if (scrollY >= (y + 40)) entities[off + 8] = -1;
			break;

		case 1:
			if (playerX > x)
			{
				entities[off + 5] = 0;
			}
			else
			{
				entities[off + 5] = 12;
			}
			if ((entities[off + 9] % 2) == 0)
			{
				x += cosValue(entities[off + 5]) / 1000;
			}
			if (entities[off + 9] > 12)
			{
				entities[off + 8] = 16;
			}
		// There is no break above: state 1 falls through into the ground check of state 16 and
		// then into case 10, so states 1, 16 and 10 all fire and call setPosition.
		case 16:
			if (tileAt(x, y + 32) == 0)
			{
				if (tileAt(x, y + 64) == 0)
				{
					entities[off + 8] = 10;
				}
				else
				{
					y++;
				}
			}
			else
			{
				if (tileAt(x, y + 24) == 2)
				{
					y--;
				}
			}
		case 10:
			// This checks the state itself because states 1 and 16 fall through into this case;
			// only state 10 keeps dropping 4 per tick.
			if (entities[off + 8] == 10)
			{
				if (tileAt(x, y + 32) != 0)
				{
					entities[off + 8] = 16;
				}
				else
				{
					y += 4;
				}
			}
			if (entities[off + 9] % 8 == 0)
			{
				// Every 8 ticks the gunner spawns record 0x4e, 8 units in front and 16 above.
				setRecord(findFreeSlot(0x4e, false), 0x4e, x + ((entities[off + 5] == 0) ? 8 : -8), y - 16, entities[off + 5], 0,3+nextRandom(3), 0);
					}
			setPosition(slot, x, y);
			break;
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
		break;
		default: break;

		}
	}

	public void updateHopper2(int slot, int tileIdx, int x, int y, int param)
	{
		int off = slot * 10;
		switch (entities[off + 8])
		{
		case 0:
			if ((entities[off + 9] % 2) == 0)
				{
				entities[off + 7] = (byte) (entities[off + 7] ^ 1);
				}
			if (y <= playerY)
			{
				entities[off + 8] = 1;
				entities[off + 9] = 0;
			}
			break;

		case 1:
			if ((entities[off + 9] % 2) == 0)
			{
				entities[off + 7] = (byte) (entities[off + 7] ^ 1);
			}
			// This uses ==, so the wait depends on the counter being 0 on entry to state 1.
			if (entities[off + 9] == 20)
			{
				entities[off + 9] = 0;
				entities[off + 8] = 16;
				entities[off + 7] = 1;
			}
			break;

		case 16:
			if (entities[off + 9] == 5)
			{
				entities[off + 7] = 2;
				int dir_16;
				if(x>playerX)
				{
				dir_16 = 0xc;
				}
				else
				{
				dir_16 = 0;
				}
				// Record 0x28 spawns 24 above the hopper, facing the player. A negative slot means
				// no record was added; otherwise the new record gets frame 2 and state 1 or 2.
				int projSlot = addRecord(0x28, x, y - 24, dir_16, true);
				if (projSlot >= 0)
				{
					entities[projSlot * 10 + 7] = 2;
					entities[projSlot * 10 + 8] = (byte) (1 + nextRandom(2));


				}
			}
			else
			{
				if (entities[off + 9] >= 10)
				{
					entities[off + 9] = 0;
					entities[off + 8] = 1;
					entities[off + 7] = 1;
				}
			}
			break;
			case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
			setPosition(slot,x,y-12);
		break;
		default: break;
		}
	}

	public void updateFaller(int slot, int tileIdx, int x, int y, int param)
	{
		int off = slot * 10;


		switch (entities[off + 8])
		{
		case 0:
			entities[off + 7] = (byte) (entities[off + 7] ^ 1);
			x += (cosValue(entities[off + 5]) * 6) / 1000;
			if (tileAt(x, y) == 0)
			{
				entities[off + 7] = 2;
				entities[off + 8] = 10;
				entities[off + 9] = 0;
			}
			break;

		case 1:
			y -= 4;
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			// This state check is always true. After more than 3 rising ticks, state 1 becomes 3
			// and state 2 becomes 4.
			if ((entities[off + 9] > 3) && (entities[off + 8] == 1))
			{
				entities[off + 8] = 3;
			}
			break;

		case 2:
			x += (cosValue(entities[off + 5]) * 8) / 1000;
			y -= 4;
			if ((entities[off + 9] > 3) && (entities[off + 8] == 2))
			{
				entities[off + 8] = 4;
			}
			break;

		// The net descent is 4 per tick (down 8, up 4), and these tail steps still run on the
		// landing tick.
		case 3:
			y += 8;
			if (tileAt(x, y) == 1)
			{
				entities[off + 8] = 0;
				entities[off + 7] = 0;
				if (x > playerX)
				{
					entities[off + 5] = 12;
				}
				else
				{
					entities[off + 5] = 0;
				}
			}
			y -= 4;
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			if ((entities[off + 9] > 3) && (entities[off + 8] == 1))
			{
				entities[off + 8] = 3;
			}
			break;

		case 4:
			y += 8;
			if (tileAt(x, y) == 1)
			{
				entities[off + 8] = 0;
				entities[off + 7] = 0;
				if (x > playerX)
				{
					entities[off + 5] = 12;
				}
				else
				{
					entities[off + 5] = 0;
				}
			}
			x += (cosValue(entities[off + 5]) * 8) / 1000;
			y -= 4;
			if ((entities[off + 9] > 3) && (entities[off + 8] == 2))
			{
				entities[off + 8] = 4;
			}
			break;
			case 10:
				y+=4;
				if(entities[off+9]>6)
				{
				// The fall speeds up over time; at counter 12 it drops 4 + 2*2 = 8 per tick.
				y+=((entities[off+9])/6)*2;
				}
				x+=cosValue(entities[off+5])/1000;
			if(tileAt(x,y)==1)
			{
				// After landing, the faller backs up 2 units at a time until the tile above reads
				// 0.
				while(tileAt(x,y-2)!=0)
				{
				y-=2;
				}
			entities[off+8]=0;
			entities[off+7]=0;
			if(x>playerX)
			{
			entities[off+5]=0xc;
			}
			else
			{
			entities[off+5]=0;
			}
			}
			break;
			case 0x11:
				entities[off+0]=0x62;
				entities[off+7]=0;
				y-=8;
			break;
			default: break;
		}
		setPosition(slot, x, y  );
	}

	public void updateBlinker(int slot, int tileIdx, int x, int y, int param)
	{

		int off = slot * 10;

			entities[off + 7] = (byte) (++entities[off + 7] >= 4 ? 0 : entities[off + 7]);

		switch (entities[off + 8])
		{
		case 0:
			if (entities[off + 9] > 7)
			{
				entities[off + 8] = 1;
			}
			break;

		case 1:
			x += (cosValue(entities[off + 5]) * 8) / 1000;
			y -= (sinValue(entities[off + 5]) * 8) / 1000;
			setPosition(slot, x, y);
			break;
			case 0x11:
				entities[off+0]=0x62;
				entities[off+7]=0;
		break;
		default: break;
		}
	}

	public void updateSweeper(int slot, int tileIdx, int x, int y, int param)
	{
		int off = slot * 10;

		switch (entities[off + 8])
		{
		case 0:
			if ((entities[off + 7] != 2) && (entities[off + 9] % 2) == 0)
			{
				entities[off + 7]++;
				y += 8;
			}
			else
			{
				if (entities[off + 7] == 2)
				{
					y += 4;
					if (y >= 3104)
					{
						entities[off + 7] = 6;
						entities[off + 8] = 1;
						entities[off + 9] = 0;
					}
				}
			}
			break;

		case 1:
			if (entities[off + 7] == 6)
			{
				entities[off + 7] = 8;
			}
			else
			{
				entities[off + 7] = 6;
				// It moves only on ticks that set frame 6, which is every other tick. When the
				// counter modulo 12 is 10 or 11, it steps backwards.
				if ((entities[off + 9] % 12) > 9)
				{
					x -= (cosValue(entities[off + 5]) * 3) / 1000;
				}
				else
				{
					x += (cosValue(entities[off + 5]) * 3) / 1000;
				}
			}

			if (entities[off + 9] % 12 == 0)
			{
				if (x > playerX)
				{
					entities[off + 5] = 12;
				}
				else
				{
					entities[off + 5] = 0;
				}
			}
			// Two lanes split at x 128: 164 to 224 and 32 to 92. Reaching an end turns it around.
			if (x > 128)
			{
				if (x > 224)
				{
					x = 224;
					entities[off + 5] = 12;
				}
				else
				{
					if (x < 164)
					{
						x = 164;
						entities[off + 5] = 0;
					}

				}
			}
			else
			{
				if (x > 92)
				{
					x = 92;
					entities[off + 5] = 12;
				}
				else
				{
					if (x < 32)
					{
						x = 32;
						entities[off + 5] = 0;
					}
				}
			}

			// After 36 ticks, the stop points 208, 172, 192, 48, 84 and 64 catch it and start the
			// drop in state 10.
			if (entities[off + 9] > 36)
			{
				if (abs(x - 208) < 8)
				{
					x = 208;
					entities[off + 8] = 10;
				}
				if (abs(x - 172) < 4)
				{
					x = 172;
					entities[off + 8] = 10;
				}
				if (abs(x - 192) < 4)
				{
					x = 192;
					entities[off + 8] = 10;
				}
				if (abs(x - 48) < 8)
				{
					x = 48;
					entities[off + 8] = 10;
				}
				if (abs(x - 84) < 4)
				{
					x = 84;
					entities[off + 8] = 10;
				}
				if (abs(x - 64) < 4)
				{
					x = 64;
					entities[off + 8] = 10;
				}
			}
			break;

		case 2:

			if (entities[off + 7] == 7)
			{
				entities[off + 7] = 9;
			}
			else
			{
				entities[off + 7] = 7;
			}
			x += (cosValue(entities[off + 5]) * 6) / 1000;
			break;

		case 10:
			if (x > 128)
			{
				entities[off + 5] = 0;
			}
			else
			{
				entities[off + 5] = 12;
			}
			if (entities[off + 7] > 5)
			{
				entities[off + 7] = 3;
				entities[off + 9] = 0;
			}
			// Each stepping tick lifts 8 to cancel the drop below, so frames 3 to 5 hold height.
			// Frame 6 wraps to 2, which ends the stepping.
			if ((entities[off + 9] % 2) == 0 && (entities[off + 9] != 0) && (entities[off + 7] != 2))
			{
				entities[off + 7]++;
				y -= 8;
				if (entities[off + 7] == 6)
				{
					entities[off + 7] = 2;
				}
			}
			y += 8;
			if (y >= 3252)
			{
				y = 3252;
				entities[off + 8] = 2;
				if (x > playerX)
				{
					entities[off + 5] = 12;
				}
				else
				{
					entities[off + 5] = 0;
				}
				entities[off + 7] = 7;
			}
			break;
			case 0x11:
					entities[off+0]=0x62;
					entities[off+7]=0;
			break;
			default: break;
				}
		setPosition(slot, x, y);
	}

	public void updateBoss2(int slot, int tileIdx, int x, int y, int param)
	{
		int off = slot * 10;

		switch (entities[off + 8])
		{
		case 0:
			// Facing 12, it waits until it is more than 16 left of scrollX and below scrollY -
			// 240.
			if (entities[off + 5] == 12)
			{
				if (x < (scrollX - 16))
				{
					if (y > scrollY - 240)
					{
						entities[off + 8] = 1;
						entities[off + 9] = 0;
					}
				}
			}
			break;

		case 1:
			if ((entities[off + 9] % 2) == 0)
			{
				entities[off + 7] = (byte) (entities[off + 7] ^ 1);
			}
			if (entities[off + 9] == 30)
			{
				entities[off + 8] = 12;
				entities[off + 9] = 0;
			}
			break;

		case 12:
			// Attack timing by counter: frame 2 at 2 and 6; at 4, frame 3 and record 80 aimed at
			// the player; at 8, back to state 1.
			if ((entities[off + 9] == 2) || (entities[off + 9] == 6))
			{
				entities[off + 7] = 2;
			}
			else
			{
				if (entities[off + 9] == 4)
				{
					entities[off + 7] = 3;
					addRecord(80, x, y - 4, directionIndex(x, y, playerX, playerY), true);
				}
				else
				{
					if (entities[off + 9] == 8)
					{
						entities[off + 7] = 1;
						entities[off + 8] = 1;
						entities[off + 9] = 0;
					}
				}
			}
			break;
			case 0x11:
						entities[off+0]=0x62;
						entities[off+7]=0;
		break;
		default:
		break;
		}

	}

}
}
