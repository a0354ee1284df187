import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.qq.sms.QQSMS;

import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {

	GameCanvas canvas = new GameCanvas(this);

	Thread gameThread;

	class GameCanvas extends FullCanvas implements Runnable {

		int screenWidth;

		int canvasHeight;

		int offsetX;

		int offsetY;

		int keyMask;

		int frameCounter3;

		Image backBuffer;

		Graphics backGraphics;

		Image frameImage;

		Graphics backGraphics2;

		public DirectGraphics directGraphics;

		Image titleImage;

		boolean musicEnabled;

		boolean pauseRequested;

		byte dirState;

		boolean paused;

		boolean gameOver;

		boolean bossActive2;

		boolean blockedRight;

		boolean ended;

		boolean paused2;

		boolean paused3;

		int introTimer;

		int frameCounter2;

		int playerX;

		int playerY;

		boolean dirty;

		byte stage;

		byte direction;

		byte animFrame;

		boolean dirty2;

		boolean airborne;

		byte difficulty;

		short frameCounter;

		byte dirX;

		byte deathCount;

		long seed;

		boolean bossIntro;

		byte[] tileData;

		byte[] tileFlags;

		byte[] levelData;

		int mapWidth;

		int scrollX;

		int scrollY;

		// cosine of 0..90 degrees in 15 degree steps, scaled by 1000
		short[] enemyX = new short[] { 1000, 966,
				866, 707, 500, 259, 0 };

		short[] spawnTable;

		/**
		 * Records of 10 bytes each, so 600 bytes hold 60 of them. In every update method, byte 8
		 * is the state that is switched on and byte 9 is a tick count that is reset to 0 on each
		 * state change.
		 */
		byte[] entities;

		byte actorCount;

		short[] bulletX;

		byte[][] spriteFrames;

		byte[][] bulletFrames;

		byte[][] busAnimations;

		byte[][] offsetTable;

		public SContra midlet;

		public boolean fullscreen = false;

		private String statusText;

		int tick;

		int cursor;

		int delayTicks;

		int bonus;

		int elapsed;

		Image gameLogo;

		Image copyrightImage;

		Image centerImage;

		Image enemyImage;

		Image titleFrameImage;

		Image bossImage;

		Image itemImage;

		String labelText;

		private final String adUrl = "http://games.example/g/s?aid=g_cp_adver&brand=Nokia&series=N73";

		public Player musicPlayer;

		String helperText;

		private final SContra outer;

		/**
		 * Boss state machine. States 1 and 12 swap every 30 ticks, 17 to 19 play the death
		 * sequence, and the rest do nothing.
		 */
		public void updateExplosion(int index, int x, int y, int extra1, int extra2) {
			// While the boss is alive and record 1's state byte is nonzero, every 30th increment
			// of frameCounter fires one record from each side of the screen.
			if ((entities[index * 10 + 8] < 17) && (entities[18] != 0) && (++frameCounter % 30 == 0)) {
				addRecord(42, 58, y + 36,
						12, true);
				addRecord(42, 198, y + 36, 0, true);
			}
			switch (entities[index * 10 + 8]) {
				case 0:
					// Byte 10 is record 1's type byte. The fight starts only after that record has
					// been cleared.
					if (entities[10] == 0) {
						entities[index * 10 + 8] = 1;
						entities[index * 10 + 9] = 0;
					}
					break;
				case 1:
					entities[index * 10 + 7] = 2;
					if (entities[index * 10 + 9] >= 30) {
						entities[index * 10 + 8] = 12;
						entities[index * 10 + 9] = 0;
						entities[index * 10 + 7] = 1;
					}
					break;
				case 12:
					// Byte 7 is set to 1 on entry to state 12 and cleared just below, so the
					// three-shot spread fires once per visit, not every tick.
					if (entities[index * 10 + 7] == 1) {
						int aimDir = directionIndex(x, y, playerX, playerY);
						addRecord(79, x, y + 56, aimDir, true);
						addRecord(79, x, y + 56, aimDir - 3, true);
						addRecord(79, x, y + 56, aimDir + 3, true);
					}
					entities[index * 10 + 7] = 0;
					if (entities[index * 10 + 9] >= 30) {
						entities[index * 10 + 8] = 1;
						entities[index * 10 + 9] = 0;
						entities[index * 10 + 7] = 1;
					}
					break;
				case 17:
					clearSprites();
					addFlaggedRecord(99, x - 8, y + 56, true);
					addFlaggedRecord(99, x + 32, y + 48, true);
					addFlaggedRecord(99, x - 48, y + 48, true);
					entities[index * 10 + 8]++;
					entities[index * 10 + 9] = 0;
					break;
				case 18:
					if (entities[index * 10 + 9] > 10) {
						entities[index * 10 + 8]++;
						addFlaggedRecord(99, x,
								y + 56, true);
						entities[index * 10 + 9] = 0;
					}
					break;
				// Stages 7 and 8 keep their number once the boss is gone. Any other stage except 6
				// is reset to 0, and stage 6 skips this teardown entirely.
				case 19:
					if (entities[index * 10 + 9] > 20) {
						if (stage != 6) {
							entities[index * 10] = 0;
							bossIntro = true;
							bossActive2 = false;
							blockedRight = false;
							if (stage != 7) {
								if (stage != 8) {
									if (stage != 6) {
										stage = 0;
									}
								}
							}
							dirty = false;
							animFrame = 0;
						}
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 13:
				case 14:
				case 15:
				case 16:
				default:
					break;
			}
		}

		/**
		 * Byte 7 alternates between 1 and 2 with the state. State 12 fires one aimed shot only on
		 * the tick it is entered, aiming 16 px above the player.
		 */
		public void updateEnemy(int index, int x, int y, int extra1, int extra2) {
			switch (entities[index * 10 + 8]) {
				case 0:
					// This needs an exact match, so the enemy wakes only if scrollY lands on 3264
					// exactly.
					if (scrollY == 3264) {
						bossActive2 = true;
						entities[index * 10 + 8] = 1;
						entities[index * 10 + 9] = 0;
					}
					break;
				case 1:
					entities[index * 10 + 7] = 1;
					if (entities[index * 10 + 9] >= 30) {
						entities[index * 10 + 8] = 12;
						entities[index * 10 + 9] = 0;
						entities[index * 10 + 7] = 2;
					}
					break;
				case 12:
					if (entities[index * 10 + 7] == 2) {
						addRecord(41, x, y + 96, directionIndex(x, y, playerX,
								playerY - 16), true);
					}
					entities[index * 10 + 7] = 0;
					if (entities[index * 10 + 9] >= 30) {
						entities[index * 10 + 8] = 1;
						entities[index * 10 + 9] = 0;
						entities[index * 10 + 7] = 2;
					}
					break;
				case 17:
					// On death the record turns into type 98 and moves 96 px down. No other state
					// is changed here.
					entities[index * 10] = 98;
					entities[index * 10 + 7] = 0;
					setPosition(index, x, y + 96);
					break;
				case 10:
				case 11:
				case 13:
				case 14:
				case 15:
				case 16:
				default:
					break;
			}
		}

		/**
		 * A platform that moves 8 px per update and rewrites the collision flags under itself as
		 * it goes.
		 */
		public void updateHopper(int index, int x, int y, int extra1, int extra2) {
			switch (entities[index * 10 + 8]) {
				case 0:
					if (scrollX > 4980) {
						entities[index * 10] = 0;
					}
					break;
				case 1:
					if (entities[index * 10 + 9] > 30) {
						entities[index * 10 + 8] = 10;
					}
					break;
				case 9:
					setPosition(index, x, y - 8);
					// This walks the 16 tile columns of the 256 px view that ends at scrollX. For
					// example, scrollX 320 covers columns 20 down to 5.
					for (int col = scrollX / 16; col > (scrollX - 256) / 16; col--) {
						if ((y - 8) % 16 == 0) {
							tileFlags[(y / 16) * mapWidth
									+ col] = 80;
						} else {
							tileFlags[(y / 16) * mapWidth
									+ col] = 0;
						}
					}
					if (y - 8 <= 80) {
						entities[index * 10 + 8] = 0;
						// When the platform is back at the top it spawns six records in mirrored
						// pairs. Their x is scrollX-120 plus or minus 16, 48 and 80, and their y
						// is 88, 96 and 104.
						for (int col = 0; col < 6; col++) {
							int spawned = addRecord(81, scrollX - 120
									+ (col % 2 == 0 ? 1 : -1) * (16 + col / 2 * 32), 88 + col / 2 * 8,
									18, true);
							// A returned index above 41 is cleared at once. Lower ones start in
							// state 16.
							if (spawned > 41) {
								entities[spawned * 10] = 0;
							} else {
								entities[spawned * 10 + 8] = 16;
							}
						}
					}
					break;
				case 10:
					setPosition(index, x, y + 8);
					for (int col = scrollX / 16; col > (scrollX - 256) / 16; col--) {
						if (y % 16 == 0) {
							tileFlags[(y / 16) * mapWidth
									+ col] = 80;
						} else {
							tileFlags[(y / 16) * mapWidth
									+ col] = 85;
						}
					}
					// This carries the player down with the platform when the player stands within
					// reach of its new top edge.
					if (playerY - 18 <= y + 8) {
						playerY += 8;
					}
					if (y + 8 >= 208) {
						entities[index * 10 + 8] = 16;
						entities[index * 10 + 9] = 0;
					}
					break;
				case 16:
					if (entities[index * 10 + 9] > 30) {
						entities[index * 10 + 8] = 9;
						setPosition(index, x, 208);
						for (int col = scrollX / 16; col > (scrollX - 256) / 16; col--) {
							tileFlags[((y - 8) / 16)
									* mapWidth + col] = 85;
						}
					} else {
						// shake the platform while it waits at the bottom
						int phase = (entities[index * 10 + 9] - 1) % 4;
						int yOffset;
						if (phase == 1) {
							yOffset = -4;
						} else if (phase == 3) {
							yOffset = 0;
						} else {
							yOffset = -2;
						}
						setPosition(index, x, 208 + yOffset);
					}
					break;
				case 17:
					entities[index * 10 + 8] = 0;
					entities[index * 10 + 6] = -1;
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				default:
					break;
			}
		}

		/**
		 * Each step of 8 px moves the solid tile flags on columns 329 to 337 along with the boss.
		 * A half-tile offset writes 5 or 0 and a tile-aligned row writes 85 or 5.
		 */
		public void updateBoss3(int index, int x, int y, int extra1, int extra2) {
			switch (entities[index * 10 + 8]) {
				case -1:
					// The intro lasts 121 ticks. On every 6th tick an 8 px black band is painted
					// into the back buffer. For example, tick 1 gives (0+8)%32*16/2 = 64.
					if (entities[index * 10 + 9] >= 121) {
						entities[index * 10 + 8] = 0;
						entities[index * 10 + 9] = 0;
					} else {
						if (entities[index * 10 + 9] % 6 == 1) {
							backGraphics.setClip(0, 0, 256, 256);
							backGraphics.setColor(0);
							backGraphics.fillRect(0, (entities[index * 10 + 9] / 6 + 8)
									% 32 * 16 / 2, 256, 8);
						}
						if (entities[index * 10 + 9] % 2 == 0) {
							// Spawn x alternates 5396, 5388, 5404 on even ticks, stepping y down
							// by 8 px every 6 ticks from 324.
							int startX = 5396;
							if (entities[index * 10 + 9] % 6 == 2) {
								startX -= 8;
							} else if (entities[index * 10 + 9] % 6 == 4) {
								startX += 8;
							}
							addRecord(85, startX, (entities[index * 10 + 9] - 1) / 6
									* 8 + 324, 12, true);
						}
					}
					break;
				case 0:
					// The boss rises 2 px per update until it reaches y 392. y is the position
					// before this move.
					if (y > 392) {
						setPosition(index, x, y - 2);
						if (y % 8 == 0) {
							// Only the local copy is shifted to find the tile row. The record
							// itself keeps the position set above.
							y -= 40;
							int row = y / 16;
							if (y % 16 != 0) {
								tileFlags[row * mapWidth + 334] = 5;
								tileFlags[row * mapWidth + 335] = 5;
								tileFlags[row * mapWidth + 336] = 5;
								tileFlags[row * mapWidth + 337] = 5;
							} else {
								tileFlags[row * mapWidth + 334] = 85;
								tileFlags[row * mapWidth + 335] = 85;
								tileFlags[row * mapWidth + 336] = 85;
								tileFlags[row * mapWidth + 337] = 85;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 3) * mapWidth + 333] = 5;
							} else {
								tileFlags[(row + 3) * mapWidth + 333] = 85;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 5) * mapWidth + 331] = 5;
								tileFlags[(row + 5) * mapWidth + 332] = 5;
							} else {
								tileFlags[(row + 5) * mapWidth + 331] = 85;
								tileFlags[(row + 5) * mapWidth + 332] = 85;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 6) * mapWidth + 330] = 5;
							} else {
								tileFlags[(row + 6) * mapWidth + 330] = 85;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 7) * mapWidth + 329] = 5;
							} else {
								tileFlags[(row + 7) * mapWidth + 329] = 85;
							}
						}
					} else {
						entities[index * 10 + 8] = 1;
						entities[index * 10 + 7] = 1;
						// frameCounter is reused by this boss. State 12 stores the aim direction
						// in it, so its value here only matters until then.
						frameCounter = 1000;
					}
					addRecord(85, 5404
							- nextRandom(16) * 8, 476, 12, true);
					addRecord(85, 5404
							- nextRandom(16) * 8, 476, 12, true);
					break;
				case 1:
					// Byte 7 cycles 1, 1, 2, 3, 3, 2 over each 6 ticks.
					switch (entities[index * 10 + 9] % 6) {
						case 0:
						case 1:
							entities[index * 10 + 7] = 1;
							break;
						case 2:
						case 5:
							entities[index * 10 + 7] = 2;
							break;
						case 3:
						case 4:
						default:
							entities[index * 10 + 7] = 3;
							break;
					}

					// Random shots are tried on even ticks 8 to 28 and skipped whenever
					// nextRandom(8) returns 0.
					if ((entities[index * 10 + 9] >= 8)
							&& (entities[index * 10 + 9] <= 28)
							&& (entities[index * 10 + 9] % 2 == 0)
							&& (nextRandom(8) != 0)) {
						addRecord(84, x + 20, y + 64,
								23 + nextRandom(9), true);
					}
					if (entities[index * 10 + 9] > 38) {
						entities[index * 10 + 8] = 12;
						entities[index * 10 + 9] = 0;
					}
					break;
				case 12:
					// The aim is fixed on tick 1, and all six shots on ticks 5 to 10 use that same
					// direction.
					if (entities[index * 10 + 9] == 1) {
						frameCounter = (short) directionIndex(x + 16, y
								- 16, playerX, playerY - 16);
					}
					if ((entities[index * 10 + 9] >= 5)
							&& (entities[index * 10 + 9] <= 10)) {
						addRecord(83, x + 16, y - 16,
								frameCounter, true);
					}
					if (entities[index * 10 + 9] == 15) {
						entities[index * 10 + 8] = 1;
						entities[index * 10 + 9] = 0;
					}
					break;
				case 17:
					addFlaggedRecord(99, x, y, true);
					addFlaggedRecord(99, x + 24, y + 4, true);
					clearSprites();
					entities[index * 10 + 8]++;
					break;
				case 18:
					// The boss sinks 2 px per update until y 456. At y 420 a second pair of
					// explosions is added.
					if (y < 456) {
						setPosition(index, x, y + 2);
						if (y == 420) {
							addFlaggedRecord(99, x, y, true);
							addFlaggedRecord(99, x + 24, y + 4, true);
						}
						if (y % 8 == 0) {
							y -= 32;
							int row = y / 16;
							if (y % 16 != 0) {
								tileFlags[row * mapWidth + 334] = 0;
								tileFlags[row * mapWidth + 335] = 0;
								tileFlags[row * mapWidth + 336] = 0;
								tileFlags[row * mapWidth + 337] = 0;
							} else {
								tileFlags[row * mapWidth + 334] = 5;
								tileFlags[row * mapWidth + 335] = 5;
								tileFlags[row * mapWidth + 336] = 5;
								tileFlags[row * mapWidth + 337] = 5;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 3) * mapWidth + 333] = 0;
							} else {
								tileFlags[(row + 3) * mapWidth + 333] = 5;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 5) * mapWidth + 331] = 0;
								tileFlags[(row + 5) * mapWidth + 332] = 0;
							} else {
								tileFlags[(row + 5) * mapWidth + 331] = 5;
								tileFlags[(row + 5) * mapWidth + 332] = 5;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 6) * mapWidth + 330] = 0;
							} else {
								tileFlags[(row + 6) * mapWidth + 330] = 5;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 7) * mapWidth + 329] = 0;
							} else {
								tileFlags[(row + 7) * mapWidth + 329] = 5;
							}
							// Row 30, columns 329 to 332, is set back to 5 on each step, however
							// far the boss has sunk.
							tileFlags[30 * mapWidth + 329] = 5;
							tileFlags[(30 * mapWidth)
									+ 330] = 5;
							tileFlags[(30 * mapWidth)
									+ 331] = 5;
							tileFlags[(30 * mapWidth)
									+ 332] = 5;

							frameCounter++;
							// deathCount moves by -2, 0 or 2, and dirX becomes -1, 0 or 1,
							// depending on the counters modulo 3.
							deathCount += (frameCounter2
									% 3 - 1) * 2;
							dirX = (byte) (frameCounter
									% 3 - 1);
						}
					} else {
						deathCount = 0;
						dirX = 0;
						int row;
						for (row = 26; row < 30; row++) {
							tileFlags[row * mapWidth + 333] = 0;
							tileFlags[row * mapWidth + 334] = 0;
							tileFlags[row * mapWidth + 335] = 0;
							tileFlags[row * mapWidth + 336] = 0;
							tileFlags[row * mapWidth + 337] = 0;
						}
						// After the loop, row is 30. Rows 26 to 29 are cleared and row 30 becomes
						// 5.
						tileFlags[row * mapWidth + 333] = 5;
						tileFlags[row * mapWidth + 334] = 5;
						tileFlags[row * mapWidth + 335] = 5;
						tileFlags[row * mapWidth + 336] = 5;
						tileFlags[row * mapWidth + 337] = 5;

						entities[index * 10 + 8]++;
					}
					break;
				case 19:
					if ((entities[index * 10 + 9] > 20) && (stage == 0)) {
						entities[index * 10] = 0;
						bossIntro = true;
						bossActive2 = false;
						animFrame = 1;
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 13:
				case 14:
				case 15:
				case 16:
				default:
					break;
			}
		}

		/**
		 * State 400 is Player.STARTED and 200 is Player.REALIZED. A started player is stopped and
		 * a realized one is prefetched. Exceptions are ignored.
		 */
		public void stopMusic() {
			try {
				if (musicPlayer != null) {
					if (musicPlayer.getState() == 400) {
						musicPlayer.stop();
					} else if (musicPlayer.getState() == 200) {
						musicPlayer.prefetch();
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * This does nothing when music is off. The old player is closed before the new one is
		 * created. Any failure is ignored and can leave musicPlayer null.
		 */
		public void playMusic(int track, String name) {
			if (!musicEnabled) {
				return;
			}
			helperText = name;
			try {
				if (musicPlayer != null) {
					if (musicPlayer.getState() == 400) {
						musicPlayer.stop();
						musicPlayer.deallocate();
						musicPlayer.close();
						musicPlayer = null;
					} else {
						musicPlayer.close();
						musicPlayer = null;
					}
				}
				musicPlayer = null;
				System.gc();
				// The resource path is "/" + name + "_" + track + ".mid". For example, name "bg"
				// with track 2 gives "/bg_2.mid".
				musicPlayer = Manager.createPlayer(
						new DataInputStream(getClass().getResourceAsStream(
								"/" + helperText + "_" + track + ".mid")), "audio/midi");
				musicPlayer.realize();
				musicPlayer.prefetch();
				// track 1 plays once, all others loop
				if (track == 1) {
					musicPlayer.setLoopCount(1);
				} else {
					// A loop count of -1 repeats the track without end.
					musicPlayer.setLoopCount(-1);
				}
				musicPlayer.start();
			} catch (Exception e) {
			}
		}

		GameCanvas(SContra owner) {
			outer = SContra.this;
			paused2 = true;
			fullscreen = false;
			gameLogo = null;
			copyrightImage = null;
			centerImage = null;
			enemyImage = null;
			titleFrameImage = null;
			bossImage = null;
			itemImage = null;

			midlet = owner;
			screenWidth = getWidth();
			canvasHeight = getHeight();

			// This centres the 240x240 frame. offsetX can be negative on narrow screens, but
			// offsetY is clamped to 0 and rounded up to even. For example, a height of 246 gives
			// 3, which becomes 4.
			offsetX = (screenWidth - 240) / 2;
			offsetY = (canvasHeight - 240) / 2;

			if (offsetY < 0) {
				offsetY = 0;
			}

			if (offsetY % 2 == 1) {
				offsetY++;
			}

			backBuffer = Image.createImage(256, 256);
			backGraphics = backBuffer.getGraphics();

			frameImage = Image.createImage(240, 240);
			backGraphics2 = frameImage.getGraphics();
			directGraphics = DirectUtils.getDirectGraphics(backGraphics2);

			spawnTable = new short[75];
			entities = new byte[600];
			levelData = new byte[256];
			seed = System.currentTimeMillis();
			// This sets dirState to 0 and paused to true, but the next line overrides dirState to
			// -101.
			setScreenState(0);
			dirState = -101;
		}

		public void run() {
			long nextFrame = System.currentTimeMillis();
			do {
				long now = System.currentTimeMillis();
				if (now < nextFrame) {
					try {
						Thread.sleep(nextFrame - now);
					} catch (Exception e) {
					}
				} else {
					Thread.yield();
				}

				// one frame every 70 ms
				nextFrame = System.currentTimeMillis() + 70L;
				updateState();
				// When paused3 is set the thread returns and the loop never resumes.
				if (paused3) {
					return;
				}

				repaint();
				serviceRepaints();
			} while (true);

		}

		/**
		 * This sets paused, so the next updateState runs the new state's one-time entry step, and
		 * paint draws nothing until then.
		 */
		public void setScreenState(int state) {
			paused = true;
			dirState = (byte) state;
		}

		/**
		 * Each state's entry work runs once, on the first update after setScreenState, before its
		 * per-frame update.
		 */
		public void updateState() {
			switch (dirState) {
				case -101:
					if (paused) {
						introTimer = 1;
						paused = false;
					}
					break;
				case 0:
					if (paused) {
						introTimer = 1;
						paused = false;
						fullscreen = isFeeModeOne();
					}
					loadLogoStep();
					break;
				case 1:
					if (paused) {
						initMenu();
						paused = false;
					}
					updateLogoFlow();
					break;
				case -102:
					if (paused) {
						introTimer = 1;
						paused = false;
						initMessages();
					}
					updateState2();
					break;
				case -103:
					if (paused) {
						introTimer = 1;
						paused = false;
						loadShopImages();
					}
					updateMenu();
					break;
				case 2:
					if (paused) {
						onShow();
						paused = false;
					}
					resetStage();
					break;
				case 3:
					if (paused) {
						paused = false;
						resetMenu();
					}
					handleMenuInput();
					break;
				case 4:
					if (paused) {
						loadTitle();
						paused = false;
					}
					loadLevel();
					break;
				case 5:
					if (paused) {
						enterGame();
						paused = false;
					}
					update();
					break;
				case 6:
					if (paused) {
						enterGameOver();
						paused = false;
					}
					updateGameOver();
					break;
				case 7:
					if (paused) {
						loadTitleImages();
						paused = false;
					}
					updateOptions();
					break;
				case 8:
					if (paused) {
						enterWin();
						paused = false;
					}
					updateWin();
					break;
				case 9:
					if (paused) {
						loadHelp();
						paused = false;
					}
					updateMenu2();
			}

		}

		public boolean isFeeModeOne() {
			QQSMS sms = new QQSMS(midlet);
			return sms.getFeeMode() == 1;
		}

		public synchronized void paint(Graphics g) {
			if (paused) {
				return;
			}

			switch (dirState) {
				case -103:
					drawShopMenu(g);
					break;
				case -102:
					drawSendStatus(g);
					break;
				case -101:
					drawLogo(g);
					break;
				case 0:
					drawLogo2(g);
					break;
				case 1:
					paintIntro(g);
					break;
				case 2:
					drawHelp(g);
					break;
				case 3:
					drawOptions(g);
					break;
				case 4:
					paintStatus(g);
					break;
				case 5:
					paintGame(g);
					break;
				case 6:
					paintGameOver(g);
					break;
				case 7:
					drawPauseMenu(g);
					break;
				case 8:
					paintWin(g);
					break;
				case 9:
					paintMenu(g);
			}

		}

		/**
		 * Showing the canvas runs the same code as hiding it, so it stops music and pauses a game
		 * that is in progress.
		 */
		public void showNotify() {
			hideNotify();
		}

		public void hideNotify() {
			// leaving the screen during play opens the pause screen
			if (dirState == 5) {
				pauseRequested = true;
				setScreenState(7);
			}

			stopMusic();

		}
	}
}
