import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {

	GameCanvas canvas = new GameCanvas(this);
	Thread t;

	class GameCanvas extends FullCanvas implements Runnable
	{
		Graphics gBack2;
		Image imgEffects;
		Image imgMenuLeft;
		Image imgBanner;
		Image imgBoss;
		Image imgObstacles;
		Image imgSprites;
		boolean isPaused;
		short frameCount;
		/**
		 * Screen x is world x - offsetX + 240, so offsetX - 240 is the world x at the left screen
		 * edge. offsetY works the same way.
		 */
		int offsetX;
		int offsetY;
		/**
		 * Object table, 10 bytes per slot: type at 0 (0 means empty), x at 1-2, y at 3-4,
		 * direction at 5, frame at 7, state at 8, counter at 9. render reads 60 slots, so the
		 * array must hold at least 600 bytes.
		 */
		byte[] player;
		/**
		 * Rect tables hold four bytes per rect: source x, source y, width, height. Bytes are
		 * signed, so a value over 127 reads right only where it is masked with 0xff.
		 */
		byte[] bgRects;
		/**
		 * Part tables hold triples of rect index, x offset and y offset from the object's anchor.
		 * Bytes past the last full triple are never read.
		 */
		byte[][] bgParts;
		byte[] fxRects;
		byte[][] fxParts;
		/**
		 * Anim tables map a type row and a frame number to a row of the matching part table.
		 */
		byte[][] fxAnims;
		byte[] enemyRects;
		byte[][] enemyParts;
		byte[][] enemyAnims;
		byte[] spriteRects;
		byte[][] spriteParts;
		byte[] bossRects;
		byte[][] bossParts;
		byte[][] bossAnims;
		int playerCount;
		private final String adURL;

		/**
		 * Draws every occupied slot into gBack2 in slot order, so later slots paint over earlier
		 * ones. Slots 0-46 are drawn by type, and slots 47-59 come from the effect sheet.
		 */
		public void render(Graphics g)
		{
			int index = 0;
			int slot = 0;
			// slot is declared outside the loop so the effect loop below resumes at slot 47. The
			// loop is labeled so that inner while loops can jump straight to the next slot.
			objectLoop: for (; slot < 47; slot++)
			{
				if (player[slot * 10] != 0)
				{
					// Positions are 16 bits: the high byte keeps its sign and the low byte is
					// masked. Bytes 0x01,0x2C give 300 and 0xFF,0xF0 give -16.
					int tempX = player[slot * 10 + 1] << 8 | player[slot * 10 + 2] & 0xff;
					int tempY = player[slot * 10 + 3] << 8 | player[slot * 10 + 4] & 0xff;
					// Every case that finishes its drawing ends with continue. Only break falls
					// through to the shared enemy-sheet drawing below the switch, so turning a
					// continue into a break draws that object a second time.
					switch (player[slot * 10])
					{
					// these types are drawn from the shared enemy sheet after the switch
					case 1:
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 15:
					case 16:
					case 17:
					case 18:
					case 20:
					case 21:
					case 22:
					case 23:
					case 25:
					case 27:
					case 28:
					case 29:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
					case 38:
					case 39:
					case 40:
					case 43:
					case 44:
					case 45:
						break;
					case 2:
					case 3:
					case 5:
					case 7:
						// These types use the same tables as the shared enemy path, but draw from
						// imgBanner with nothing masked, so every index and source coordinate used
						// here must stay below 128.
						index = enemyAnims[player[slot * 10] - 1][player[slot * 10 + 7]];
						if (directionX(player[slot * 10 + 5]) > 0)
						{
							// facing the other way: draw mirrored
							gBack2.setClip(0, 0, 240, 240);
							for (int part = 0; part < enemyParts[index].length / 3; part++)
							{
								// A mirrored part lands at anchor - (width + dx). A part with dx 4
								// and width 10 covers anchor-14 to anchor-4, the reflection of
								// anchor+4 to anchor+14.
								drawClippedImage(gBack2, imgBanner, enemyRects[enemyParts[index][part * 3] * 4 + 0], enemyRects[enemyParts[index][part * 3] * 4 + 1],
										enemyRects[enemyParts[index][part * 3] * 4 + 2], enemyRects[enemyParts[index][part * 3] * 4 + 3], 2,
										(tempX - offsetX + 240) * 1 - (enemyRects[enemyParts[index][part * 3] * 4 + 2] + enemyParts[index][part * 3 + 1]),
										(tempY - offsetY + 240) * 1 + enemyParts[index][part * 3 + 2], 0);
							}
							continue;
						}
						for (int part = 0; part < enemyParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + enemyParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + enemyParts[index][part * 3 + 2];
							// A part is drawn by clipping to its destination box and drawing the
							// whole sheet shifted back by the source corner, so only that cell
							// shows.
							gBack2.setClip(drawX, drawY, enemyRects[enemyParts[index][part * 3] * 4 + 2], enemyRects[enemyParts[index][part * 3] * 4 + 3]);
							gBack2.drawImage(imgBanner, drawX - enemyRects[enemyParts[index][part * 3] * 4 + 0], drawY - enemyRects[enemyParts[index][part * 3] * 4 + 1], 0);
						}
						continue;
					case 13:
					case 50:
					{
						index = spriteParts[player[slot * 10 + 7] + 1][0] * 4;
						if (player[slot * 10] == 50)
						{
							// Type 50 uses the rect three entries before the one type 13 uses.
							index -= 12;
						}
						if (directionX(player[slot * 10 + 5]) > 0)
						{
							gBack2.setClip(0, 0, 240, 240);
							drawClippedImage(gBack2, imgSprites, spriteRects[index + 0], spriteRects[index + 1], spriteRects[index + 2], spriteRects[index + 3], 2,
									(tempX - offsetX + 240) * 1 - (spriteRects[index + 2] + spriteParts[player[slot * 10 + 7] + 1][1]),
									(tempY - offsetY + 240) * 1 + spriteParts[player[slot * 10 + 7] + 1][2], 0);
							continue;
						}
						int drawX = (tempX - offsetX + 240) * 1 + spriteParts[player[slot * 10 + 7] + 1][1];
						int drawY = (tempY - offsetY + 240) * 1 + spriteParts[player[slot * 10 + 7] + 1][2];
						gBack2.setClip(drawX, drawY, spriteRects[index + 2], spriteRects[index + 3]);
						gBack2.drawImage(imgSprites, drawX - spriteRects[index + 0], drawY - spriteRects[index + 1], 0);
						continue;
					}
					case 14:
					{
						int drawX = tempX - offsetX + 240;
						int drawY = tempY - offsetY + 240;
						// Counter parity switches between rects 1 and 2 for the six 8 px middle
						// tiles. These sit between the end pieces drawn at -32 and +24.
						index = player[slot * 10 + 9] % 2 + 1;
						gBack2.setClip(drawX - 32, drawY - 16, spriteRects[14], spriteRects[15]);
						gBack2.drawImage(imgSprites, drawX - 32 + -(spriteRects[12] & 0xff), drawY - 16 + -spriteRects[13], 0);
						gBack2.setClip(drawX + 24, drawY - 16, spriteRects[14], spriteRects[15]);
						gBack2.drawImage(imgSprites, drawX + 24 + -(spriteRects[12] & 0xff), drawY - 16 + -spriteRects[13], 0);
						gBack2.setClip(drawX - 32, drawY, spriteRects[18], spriteRects[19]);
						gBack2.drawImage(imgSprites, drawX - 32 + -(spriteRects[16] & 0xff), drawY + -spriteRects[17], 0);
						gBack2.setClip(drawX + 24, drawY, spriteRects[18], spriteRects[19]);
						gBack2.drawImage(imgSprites, drawX + 24 + -(spriteRects[16] & 0xff), drawY + -spriteRects[17], 0);
						for (int tile = 0; tile < 6; tile++)
						{
							gBack2.setClip(drawX - 24 + tile * 8, drawY, spriteRects[index * 4 + 2], spriteRects[index * 4 + 3]);
							gBack2.drawImage(imgSprites, drawX - 24 + tile * 8 + -(spriteRects[index * 4 + 0] & 0xff), drawY + -spriteRects[index * 4 + 1],
									0);
						}
						continue;
					}
					case 19:
					{
						// Here spriteParts rows are read as pairs. Row 6 gives the clip width and
						// height, centred on the object, and the frame's row gives the source x
						// and y.
						int drawX = (tempX - offsetX + 240) * 1 - spriteParts[6][0] / 2;
						int drawY = (tempY - offsetY + 240) * 1 - spriteParts[6][1] / 2;
						gBack2.setClip(drawX, drawY, spriteParts[6][0], spriteParts[6][1]);
						gBack2.drawImage(imgSprites, drawX - (spriteParts[player[slot * 10 + 7]][0] & 0xff), drawY - spriteParts[player[slot * 10 + 7]][1], 0);
						continue;
					}
					case 24:
					{
						int drawX = (tempX - offsetX + 240) * 1 + spriteParts[1][1];
						int drawY = (tempY - offsetY + 240) * 1 + spriteParts[1][2];
						gBack2.setClip(drawX, drawY, spriteRects[spriteParts[1][0] * 4 + 2] & 0xff, spriteRects[spriteParts[1][0] * 4 + 3] & 0xff);
						gBack2.drawImage(imgSprites, drawX - (spriteRects[spriteParts[1][0] * 4 + 0] & 0xff), drawY - (spriteRects[spriteParts[1][0] * 4 + 1] & 0xff),
								0);
						// The piece is drawn a second time at fixed screen y 64, whatever the
						// object's y is.
						gBack2.setClip(drawX, 64, spriteRects[spriteParts[1][0] * 4 + 2] & 0xff, spriteRects[spriteParts[1][0] * 4 + 3] & 0xff);
						gBack2.drawImage(imgSprites, drawX - (spriteRects[spriteParts[1][0] * 4 + 0] & 0xff), 64 - (spriteRects[spriteParts[1][0] * 4 + 1] & 0xff),
								0);
						continue;
					}
					case 26:
						if (player[slot * 10 + 8] == 0)
						{
							gBack2.setClip((tempX - offsetX + 240 - 16) * 1, (tempY - offsetY + 240 - 16) * 1, 32, 32);
							gBack2.drawImage(imgObstacles, (tempX - offsetX + 240 - 16) * 1 - player[slot * 10 + 7] * 32,
									(tempY - offsetY + 240 - 16) * 1, 0);
							continue;
						}
						// A nonzero state breaks out to the shared enemy-sheet drawing after the
						// switch.
						break;
					case 30:
					case 93:
					case 94:
					case 95:
					{
						index = player[slot * 10 + 7];
						int drawX = (tempX - offsetX + 240) * 1;
						int drawY = (tempY - offsetY + 240) * 1;
						gBack2.setClip(drawX - 16, drawY - 16, 32, 32);
						gBack2.setColor(getColor(player[slot * 10 + 9] % 8) & 0xffffff);
						gBack2.fillRect(drawX - 16, drawY - 16, 32, 32);
						// Frames 0 and 1 both show the first 32 px column, and any frame n of 1 or
						// more shows column n - 1. The colour fill sits under the image, and &
						// 0xffffff keeps only the RGB bits.
						gBack2.drawImage(imgObstacles, drawX - 16 - (index != 0 ? (index - 1) * 32 * 1 : 0), drawY - 16, 0);
						continue;
					}
					case 31:
					{
						if (directionX(player[slot * 10 + 5]) > 0)
						{
							gBack2.setClip(0, 0, 240, 240);
							drawClippedImage(gBack2, imgSprites, 136, player[slot * 10 + 9] * 16 * 1, 16, 16, 2, (tempX - offsetX + 240 - 8) * 1,
									(tempY - offsetY + 240 - 16) * 1, 0);
							continue;
						}
						int drawX = (tempX - offsetX + 240 - 8) * 1;
						int drawY = (tempY - offsetY + 240 - 16) * 1;
						gBack2.setClip(drawX, drawY, 16, 16);
						gBack2.drawImage(imgSprites, drawX - 136, drawY - player[slot * 10 + 9] * 16 * 1, 0);
						continue;
					}
					case 41:
					{
						index = player[slot * 10 + 7] + 3;
						int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][1];
						int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][2];
						gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][0] * 4 + 2], spriteRects[spriteParts[index][0] * 4 + 3]);
						gBack2.drawImage(imgSprites, drawX - spriteRects[spriteParts[index][0] * 4 + 0], drawY - (spriteRects[spriteParts[index][0] * 4 + 1] & 0xff), 0);
						continue;
					}
					case 42:
					{
						index = player[slot * 10 + 7] + 9;
						if (directionX(player[slot * 10 + 5]) > 0)
						{
							gBack2.setClip(0, 0, 240, 240);
							drawClippedImage(gBack2, imgSprites, spriteRects[spriteParts[index][0] * 4 + 0], spriteRects[spriteParts[index][0] * 4 + 1] & 0xff,
									spriteRects[spriteParts[index][0] * 4 + 2], spriteRects[spriteParts[index][0] * 4 + 3], 2,
									(tempX - offsetX + 240) * 1 - (spriteRects[spriteParts[index][0] * 4 + 2] + spriteParts[index][1]),
									(tempY - offsetY + 240) * 1 + spriteParts[index][2], 0);
							continue;
						}
						int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][1];
						int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][2];
						gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][0] * 4 + 2], spriteRects[spriteParts[index][0] * 4 + 3]);
						gBack2.drawImage(imgSprites, drawX - spriteRects[spriteParts[index][0] * 4 + 0], drawY - (spriteRects[spriteParts[index][0] * 4 + 1] & 0xff), 0);
						continue;
					}
					case 46:
						if (player[slot * 10 + 8] == 20)
						{
							continue;
						}
						// Three layers are drawn in order: the base row 0, then rows 1-4 cycling
						// with the counter, then rows 5-7 cycling with the counter.
						for (int layer = 0; layer < 3; layer++)
						{
							if (layer == 0)
							{
								index = 0;
							}
							else if (layer == 1)
							{
								index = player[slot * 10 + 9] % 4 + 1;
							}
							else
							{
								index = player[slot * 10 + 9] % 3 + 5;
							}
							for (int part = 0; part < spriteParts[index].length / 3; part++)
							{
								int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][part * 3 + 1];
								int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][part * 3 + 2];
								gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][part * 3] * 4 + 2] & 0xff,
										spriteRects[spriteParts[index][part * 3] * 4 + 3] & 0xff);
								gBack2.drawImage(imgSprites, drawX - (spriteRects[spriteParts[index][part * 3] * 4 + 0] & 0xff),
										drawY - (spriteRects[spriteParts[index][part * 3] * 4 + 1] & 0xff), 0);
							}
						}
						if (player[slot * 10 + 8] == 16)
						{
							index = (player[slot * 10 + 9] % 3 + 17) * 4;
							int drawX = (tempX - offsetX + 240 + 45) * 1;
							int drawY = (tempY - offsetY + 240 - 8) * 1;
							gBack2.setClip(drawX, drawY, spriteRects[index + 2] & 0xff, spriteRects[index + 3] & 0xff);
							gBack2.drawImage(imgSprites, drawX - (spriteRects[index + 0] & 0xff), drawY - (spriteRects[index + 1] & 0xff), 0);
						}
						if (player[slot * 10 + 7] != 0)
						{
							// A nonzero frame adds part row frame + 7 on top of the layers.
							index = player[slot * 10 + 7] + 7;
							int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][1];
							int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][2];
							gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][0] * 4 + 2] & 0xff, spriteRects[spriteParts[index][0] * 4 + 3] & 0xff);
							gBack2.drawImage(imgSprites, drawX - (spriteRects[spriteParts[index][0] * 4 + 0] & 0xff),
									drawY - (spriteRects[spriteParts[index][0] * 4 + 1] & 0xff), 0);
						}
						continue;
					case 47:
					{
						// Directions 0, 12 and 18 pick rects 14, 16 and 15.
						switch (player[slot * 10 + 5])
						{
						case 0:
							index = 56;
							break;
						case 12:
							index = 64;
							break;
						case 18:
							index = 60;
							break;
						default:
							break;
						}
						int drawX = (tempX - offsetX + 240) * 1;
						int drawY = (tempY - offsetY + 240) * 1;
						gBack2.setClip(drawX, drawY, spriteRects[index + 2] & 0xff, spriteRects[index + 3] & 0xff);
						gBack2.drawImage(imgSprites, drawX - (spriteRects[index + 0] & 0xff), drawY - (spriteRects[index + 1] & 0xff), 0);
						continue;
					}
					case 48:
					{
						gBack2.setClip(0, 0, 240, 240);
						int drawX = tempX - offsetX + 240;
						int drawY = tempY - offsetY + 240;
						// The clip stays at full screen while the whole obstacle image is drawn 32
						// px left of and 80 px above the anchor.
						gBack2.drawImage(imgObstacles, (drawX - 32) * 1, (drawY - 80) * 1, 0);
						continue;
					}
					case 49:
					{
						if (player[slot * 10 + 8] == 18)
						{
							continue;
						}
						int drawX = (tempX - offsetX + 240) * 1;
						int drawY = (tempY - offsetY + 240) * 1;
						gBack2.setClip(0, 0, 240, 240);
						gBack2.setColor(0);
						// An 8 px black strip is filled above part 0 before the part is drawn.
						gBack2.fillRect(drawX + spriteParts[0][1], drawY - 8, spriteRects[2], 8);
						gBack2.setClip(drawX + spriteParts[0][1], drawY + spriteParts[0][2], spriteRects[2], spriteRects[3]);
						gBack2.drawImage(imgSprites, drawX + spriteParts[0][1] - spriteRects[0], drawY + spriteParts[0][2] - spriteRects[1], 0);
						if (player[slot * 10 + 8] == 0)
						{
							gBack2.setClip(drawX - 32, drawY - 24, spriteRects[14], spriteRects[15]);
							gBack2.drawImage(imgSprites, drawX - (spriteRects[12] & 0xff) - 32, drawY - 24 - spriteRects[13], 0);
							gBack2.setClip(drawX + 24, drawY - 24, spriteRects[14], spriteRects[15]);
							gBack2.drawImage(imgSprites, drawX - (spriteRects[12] & 0xff) + 24, drawY - 24 - spriteRects[13], 0);
						}
						continue;
					}
					case 51:
					{
						// tiled strip scrolling with the view
						int drawX = -(offsetX - 240) % 128;
						// Java's % keeps the sign. With the left edge at world x 300, the first
						// tile starts at screen x -44 and the next ones at 84 and 212; each tile
						// is 128 px wide.
						while (true)
						{
							if (drawX >= 240)
							{
								continue objectLoop;
							}
							// The tile starting at world x 3328 is the last one. It shows its
							// first 96 columns, then 24 columns taken from image x 128, 120 px in
							// all, and nothing is drawn to its right.
							if (drawX + offsetX - 240 == 3328)
							{
								gBack2.setClip(drawX * 1, 16, 96, 64);
								gBack2.drawImage(imgObstacles, drawX * 1, 16, 0);
								gBack2.setClip((drawX + 96) * 1, 16, 24, 64);
								gBack2.drawImage(imgObstacles, (drawX + 96 - 128) * 1, 16, 0);
								continue objectLoop;
							}
							gBack2.setClip(drawX * 1, 16, 128, 64);
							gBack2.drawImage(imgObstacles, drawX * 1, 16, 0);
							drawX += 128;
						}
					}
					case 52:
						index = player[slot * 10 + 7];
						for (int part = 0; part < bgParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + bgParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + bgParts[index][part * 3 + 2];
							gBack2.setClip(drawX, drawY, bgRects[bgParts[index][part * 3] * 4 + 2], bgRects[bgParts[index][part * 3] * 4 + 3]);
							// For parts using rect 0, counter % 4 picks the colour of a 16x16
							// square at -8,-32 from the anchor. It is filled after the part's clip
							// is set, so only the overlap with the part's box shows, under the
							// image.
							if (bgParts[index][part * 3] == 0)
							{
								int colorIndex = player[slot * 10 + 9] % 4;
								if (colorIndex != 0)
								{
									gBack2.setColor(getColor(colorIndex));
									gBack2.fillRect(drawX - bgParts[index][part * 3 + 1] - 8, drawY - bgParts[index][part * 3 + 2] - 32, 16, 16);
								}
							}
							gBack2.drawImage(imgObstacles, drawX - bgRects[bgParts[index][part * 3] * 4 + 0], drawY - bgRects[bgParts[index][part * 3] * 4 + 1], 0);
						}
						continue;
					case 53:
						if (player[slot * 10 + 8] == 19)
						{
							continue;
						}
						if (player[slot * 10 + 8] != 0)
						{
							// 14 tiles per row, cut off at y 168
							for (int tile = 0; tile < spriteRects.length && tempY + tile / 14 * 16 < 168; tile++)
							{
								// Tile numbers are read from spriteRects as a tile map. The source
								// sheet has 15 tiles per row, so tile 17 comes from column 2, row
								// 1.
								int drawX = (tempX - offsetX + 240 + tile % 14 * 16) * 1;
								int drawY = (tempY - offsetY + 240 + tile / 14 * 16) * 1;
								// Rows starting at world y 156, 160 and 164 are trimmed to 12, 8
								// and 4 px so nothing shows below y 168.
								if (tempY + tile / 14 * 16 == 160)
								{
									gBack2.setClip(drawX, drawY, 16, 8);
								}
								else if (tempY + tile / 14 * 16 == 164)
								{
									gBack2.setClip(drawX, drawY, 16, 4);
								}
								else if (tempY + tile / 14 * 16 == 156)
								{
									gBack2.setClip(drawX, drawY, 16, 12);
								}
								else
								{
									gBack2.setClip(drawX, drawY, 16, 16);
								}
								gBack2.drawImage(imgSprites, drawX - spriteRects[tile] % 15 * 16, drawY - spriteRects[tile] / 15 * 16, 0);
							}
						}
						if (player[slot * 10 + 8] != 1)
						{
							// counter / 4 picks the fill colour. Values 3 and 4 leave the 64x48
							// box undrawn.
							int colorIndex = player[slot * 10 + 9] / 4;
							if (colorIndex != 3 && colorIndex != 4)
							{
								gBack2.setColor(getColor(colorIndex));
								int drawX = (tempX - offsetX + 240) * 1;
								int drawY = (tempY - offsetY + 240) * 1;
								gBack2.setClip(drawX + 80, drawY + 32, 64, 48);
								gBack2.fillRect(drawX + 80, drawY + 32, 64, 48);
								gBack2.drawImage(imgSprites, drawX + 80, drawY + 32, 0);
							}
						}
						continue;
					case 54:
					{
						int drawX = tempX - offsetX + 240;
						int drawY = tempY - offsetY + 240;
						gBack2.setClip((drawX - 8) * 1, (drawY - 8) * 1, 16, 16);
						gBack2.drawImage(imgObstacles, (drawX - 8) * 1, (drawY - 8) * 1, 0);
						continue;
					}
					case 55:
					{
						// This x leaves out the +240, so the strip runs from 248 px left of the
						// object's screen x to 8 px right of it. It is a 24 px left cap from image
						// x 0, 13 tiles of 16 px from image x 32, and a 24 px right cap from image
						// x 56, 256 px in total.
						int drawX = tempX - offsetX;
						int drawY = tempY - offsetY + 240;
						gBack2.setClip((drawX - 8) * 1, (drawY - 32) * 1, 24, 32);
						gBack2.drawImage(imgObstacles, (drawX - 8) * 1, (drawY - 32) * 1, 0);
						gBack2.setClip((drawX + 240 - 16) * 1, (drawY - 32) * 1, 24, 32);
						gBack2.drawImage(imgObstacles, (drawX + 240 - 24 - 48) * 1, (drawY - 32) * 1, 0);
						for (int tile = 0; tile < 13; tile++)
						{
							gBack2.setClip((drawX + 16 + tile * 16) * 1, (drawY - 32) * 1, 16, 32);
							gBack2.drawImage(imgObstacles, (drawX + 16 + tile * 16 - 32) * 1, (drawY - 32) * 1, 0);
						}
						continue;
					}
					case 56:
						if (player[slot * 10 + 8] != 19)
						{
							for (int part = 0; part < spriteParts[0].length / 3; part++)
							{
								int drawX = (tempX - offsetX + 240) * 1 + spriteParts[0][part * 3 + 1];
								int drawY = (tempY - offsetY + 240) * 1 + spriteParts[0][part * 3 + 2];
								gBack2.setClip(drawX, drawY, spriteRects[spriteParts[0][part * 3] * 4 + 2] & 0xff,
										spriteRects[spriteParts[0][part * 3] * 4 + 3] & 0xff);
								gBack2.drawImage(imgSprites, drawX - (spriteRects[spriteParts[0][part * 3] * 4 + 0] & 0xff),
										drawY - (spriteRects[spriteParts[0][part * 3] * 4 + 1] & 0xff), 0);
							}
						}
						continue;
					case 57:
					{
						byte bodyFrame = player[slot * 10 + 7];
						int drawX = (tempX - offsetX + 240) * 1;
						int drawY = (tempY - offsetY + 240) * 1;
						// The coloured square is filled before the parts so that the parts paint
						// over it.
						gBack2.setClip(drawX - 8, drawY - 24, 16, 16);
						gBack2.setColor(getColor(player[slot * 10 + 9] % 8) & 0xffffff);
						gBack2.fillRect(drawX - 8, drawY - 24, 16, 16);
						for (int part = 0; part < spriteParts[bodyFrame].length / 3; part++)
						{
							int partX = (tempX - offsetX + 240) * 1 + spriteParts[bodyFrame][part * 3 + 1];
							int partY = (tempY - offsetY + 240) * 1 + spriteParts[bodyFrame][part * 3 + 2];
							gBack2.setClip(partX, partY, spriteRects[spriteParts[bodyFrame][part * 3] * 4 + 2] & 0xff, spriteRects[spriteParts[bodyFrame][part * 3] * 4 + 3]);
							gBack2.drawImage(imgSprites, partX - spriteRects[spriteParts[bodyFrame][part * 3] * 4 + 0], partY - spriteRects[spriteParts[bodyFrame][part * 3] * 4 + 1],
									0);
						}
						// both sides animate on a 60-frame cycle, the second one mirrored
						int phase = frameCount % 60;
						int sideFrame;
						// Phases 17-18 use frame 4 and phases 19-26 use frame 5, otherwise frame
						// 3. The mirrored side below runs the same pattern 15 frames later, at
						// 32-33 and 34-41.
						if (phase != 17 && phase != 18)
						{
							if (phase >= 19 && phase <= 26)
							{
								sideFrame = 5;
							}
							else
							{
								sideFrame = 3;
							}
						}
						else
						{
							sideFrame = 4;
						}
						int sideX = (tempX - offsetX + 240) * 1 + spriteParts[sideFrame][1];
						int sideY = (tempY - offsetY + 240) * 1 + spriteParts[sideFrame][2];
						gBack2.setClip(sideX, sideY, spriteRects[spriteParts[sideFrame][0] * 4 + 2], spriteRects[spriteParts[sideFrame][0] * 4 + 3]);
						gBack2.drawImage(imgSprites, sideX - spriteRects[spriteParts[sideFrame][0] * 4 + 0], sideY - spriteRects[spriteParts[sideFrame][0] * 4 + 1], 0);
						gBack2.setClip(0, 0, 240, 240);
						if (phase != 32 && phase != 33)
						{
							if (phase >= 34 && phase <= 41)
							{
								index = 5;
							}
							else
							{
								index = 3;
							}
						}
						else
						{
							index = 4;
						}
						drawClippedImage(gBack2, imgSprites, spriteRects[spriteParts[index][0] * 4 + 0], spriteRects[spriteParts[index][0] * 4 + 1], spriteRects[spriteParts[index][0] * 4 + 2],
								spriteRects[spriteParts[index][0] * 4 + 3], 2, (tempX - offsetX + 240) * 1 - (spriteRects[spriteParts[index][0] * 4 + 2] + spriteParts[index][1]),
								(tempY - offsetY + 240) * 1 + spriteParts[index][2], 0);
						continue;
					}
					case 58:
					{
						gBack2.setClip(0, 0, 240, 240);
						int drawX = tempX - offsetX + 240;
						int drawY = tempY - offsetY + 240;
						gBack2.drawImage(imgObstacles, (drawX - 32) * 1, (drawY - 56) * 1, 0);
						continue;
					}
					case 59:
						for (int part = 0; part < bgParts[3].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + bgParts[3][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + bgParts[3][part * 3 + 2];
							gBack2.setClip(drawX, drawY, bgRects[bgParts[3][part * 3] * 4 + 2], bgRects[bgParts[3][part * 3] * 4 + 3]);
							gBack2.drawImage(imgObstacles, drawX - bgRects[bgParts[3][part * 3] * 4 + 0], drawY - bgRects[bgParts[3][part * 3] * 4 + 1], 0);
						}
						if (player[slot * 10 + 8] != 0)
						{
							gBack2.setClip(0, 0, 240, 240);
							gBack2.setColor(getColor(player[slot * 10 + 9] % 8) & 0xffffff);
							// This bar sits at a fixed screen position and is drawn between base
							// row 3 and the current frame.
							gBack2.fillRect(72, 16, 96, 8);
						}
						index = player[slot * 10 + 7];
						for (int part = 0; part < bgParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + bgParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + bgParts[index][part * 3 + 2];
							gBack2.setClip(drawX, drawY, bgRects[bgParts[index][part * 3] * 4 + 2], bgRects[bgParts[index][part * 3] * 4 + 3]);
							gBack2.drawImage(imgObstacles, drawX - bgRects[bgParts[index][part * 3] * 4 + 0], drawY - bgRects[bgParts[index][part * 3] * 4 + 1], 0);
						}
						continue;
					case 60:
						index = player[slot * 10 + 7];
						for (int part = 0; part < spriteParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][part * 3 + 2];
							gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][part * 3] * 4 + 2], spriteRects[spriteParts[index][part * 3] * 4 + 3]);
							gBack2.drawImage(imgSprites, drawX - spriteRects[spriteParts[index][part * 3] * 4 + 0], drawY - spriteRects[spriteParts[index][part * 3] * 4 + 1], 0);
						}
						// State 0 overlays row 2. Otherwise direction 12 overlays row 3, direction
						// 0 overlays row 4, and any other direction adds nothing.
						if (player[slot * 10 + 8] == 0)
						{
							index = 2;
						}
						else if (player[slot * 10 + 5] == 12)
						{
							index = 3;
						}
						else
						{
							if (player[slot * 10 + 5] != 0)
							{
								continue;
							}
							index = 4;
						}
						for (int part = 0; part < spriteParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][part * 3 + 2];
							gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][part * 3] * 4 + 2], spriteRects[spriteParts[index][part * 3] * 4 + 3]);
							gBack2.drawImage(imgSprites, drawX - spriteRects[spriteParts[index][part * 3] * 4 + 0], drawY - spriteRects[spriteParts[index][part * 3] * 4 + 1], 0);
						}
						continue;
					case 61:
					{
						index = player[slot * 10 + 7];
						int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][1];
						int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][2];
						// Objects whose first part would start above screen y 84 are not drawn.
						if (drawY < 84)
						{
							continue;
						}
						byte direction = player[slot * 10 + 5];
						// Frames 6 to 8 are mirrored when direction and state disagree: moving
						// down with state below 4, or moving up with state above 3.
						if (index >= 6 && index <= 8
								&& (directionY(direction) > 0 && player[slot * 10 + 8] < 4 || directionY(direction) < 0 && player[slot * 10 + 8] > 3))
						{
							gBack2.setClip(0, 0, 240, 240);
							drawClippedImage(gBack2, imgSprites, spriteRects[spriteParts[index][0] * 4 + 0], spriteRects[spriteParts[index][0] * 4 + 1], spriteRects[spriteParts[index][0] * 4 + 2],
									spriteRects[spriteParts[index][0] * 4 + 3], 2,
									(tempX - offsetX + 240) * 1 - (spriteRects[spriteParts[index][0] * 4 + 2] + spriteParts[index][1]),
									(tempY - offsetY + 240) * 1 + spriteParts[index][2], 0);
							continue;
						}
						gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][0] * 4 + 2], spriteRects[spriteParts[index][0] * 4 + 3]);
						gBack2.drawImage(imgSprites, drawX - spriteRects[spriteParts[index][0] * 4 + 0], drawY - spriteRects[spriteParts[index][0] * 4 + 1], 0);
						continue;
					}
					case 62:
						index = player[slot * 10 + 7] + 6;
						// Frame 0 maps to row 6, which is skipped.
						if (index != 6)
						{
							for (int part = 0; part < spriteParts[index].length / 3; part++)
							{
								int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][part * 3 + 1];
								int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][part * 3 + 2];
								gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][part * 3] * 4 + 2], spriteRects[spriteParts[index][part * 3] * 4 + 3]);
								gBack2.drawImage(imgSprites, drawX - spriteRects[spriteParts[index][part * 3] * 4 + 0], drawY - spriteRects[spriteParts[index][part * 3] * 4 + 1], 0);
							}
						}
						continue;
					case 63:
						index = player[slot * 10 + 7];
						if (index == 0)
						{
							continue;
						}
						for (int part = 0; part < spriteParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][part * 3 + 1];
							// Part y offsets are unsigned here, from 0 to 255 below the anchor.
							int drawY = (tempY - offsetY + 240) * 1 + (spriteParts[index][part * 3 + 2] & 0xff);
							gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][part * 3] * 4 + 2] & 0xff, spriteRects[spriteParts[index][part * 3] * 4 + 3]);
							gBack2.drawImage(imgSprites, drawX - spriteRects[spriteParts[index][part * 3] * 4 + 0],
									drawY - (spriteRects[spriteParts[index][part * 3] * 4 + 1] & 0xff), 0);
						}
						continue;
					case 64:
					{
						int drawY = tempY - offsetY + 240;
						int drawX;
						// Tiling starts at the object when its x is not left of the view's left
						// edge. Otherwise it starts at the scroll phase plus 4, then repeats every
						// 128 px until past the right screen edge or past world x 4700.
						if (offsetX - tempX <= 240)
						{
							drawX = tempX - offsetX + 240;
						}
						else
						{
							drawX = -(offsetX - 240) % 128 + 4;
						}
						do
						{
							if (drawX >= 240)
							{
								break;
							}
							gBack2.drawImage(imgObstacles, drawX * 1, (drawY - 164) * 1, 0);
							drawX += 128;
						} while (drawX + offsetX - 240 - 4 <= 4700);
						continue;
					}
					case 65:
					{
						if (player[slot * 10 + 8] == 19)
						{
							continue;
						}
						index = player[slot * 10 + 7];
						int part = 0;
						while (true)
						{
							if (part >= spriteParts[index].length / 3)
							{
								continue objectLoop;
							}
							int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][part * 3 + 2];
							// cut the part off at the bottom edge
							int clipHeight = spriteRects[spriteParts[index][part * 3] * 4 + 3];
							// A part reaching past y 194 is cut to end at 192, so drawY 180 with
							// height 20 gets a clip of 12. A part starting at 192 or lower ends
							// the whole object and skips its remaining parts.
							if (drawY + clipHeight > 194)
							{
								clipHeight = 192 - drawY;
							}
							if (clipHeight <= 0)
							{
								continue objectLoop;
							}
							gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][part * 3] * 4 + 2] & 0xff, clipHeight);
							gBack2.drawImage(imgSprites, drawX - (spriteRects[spriteParts[index][part * 3] * 4 + 0] & 0xff),
									drawY - spriteRects[spriteParts[index][part * 3] * 4 + 1], 0);
							part++;
						}
					}
					case 66:
					case 67:
					case 68:
					case 69:
					case 70:
					case 71:
					case 72:
					case 73:
					case 75:
					case 76:
					case 77:
					case 78:
					case 79:
					case 80:
					case 82:
					case 83:
					case 84:
					{
						byte animFrame = player[slot * 10 + 7];
						// The bossAnims row is type - 66. Type 74 is handled on its own.
						index = bossAnims[player[slot * 10] - 66][animFrame];
						for (int part = 0; part < bossParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + bossParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + bossParts[index][part * 3 + 2];
							gBack2.setClip(drawX, drawY, bossRects[bossParts[index][part * 3] * 4 + 2], bossRects[bossParts[index][part * 3] * 4 + 3]);
							gBack2.drawImage(imgBoss, drawX - bossRects[bossParts[index][part * 3] * 4 + 0], drawY - bossRects[bossParts[index][part * 3] * 4 + 1],
									0);
						}
						continue;
					}
					case 74:
					{
						index = player[slot * 10 + 7];
						int drawX = (tempX - offsetX + 240) * 1;
						int drawY = (tempY - offsetY + 240) * 1;
						gBack2.setClip(drawX - 8, drawY - 64, 16, 64);
						gBack2.drawImage(imgObstacles, drawX - 24, drawY - 32, 0);
						// Frames 5 and up shift the source to image x 32; lower frames use image x
						// 0.
						gBack2.drawImage(imgObstacles, drawX - (8 + (index < 5 ? 0 : 32)) * 1, drawY - 64, 0);
						continue;
					}
					case 81:
					{
						byte animFrame = player[slot * 10 + 7];
						// Type 81 uses the boss tables but draws from imgMenuLeft, with source x
						// masked.
						index = bossAnims[player[slot * 10] - 66][animFrame];
						for (int part = 0; part < bossParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + bossParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + bossParts[index][part * 3 + 2];
							gBack2.setClip(drawX, drawY, bossRects[bossParts[index][part * 3] * 4 + 2], bossRects[bossParts[index][part * 3] * 4 + 3]);
							gBack2.drawImage(imgMenuLeft, drawX - (bossRects[bossParts[index][part * 3] * 4 + 0] & 0xff),
									drawY - bossRects[bossParts[index][part * 3] * 4 + 1], 0);
						}
						continue;
					}
					case 85:
						index = player[slot * 10 + 7] + 4;
						// Frame 2 maps to row 6, which is skipped.
						if (index != 6)
						{
							for (int part = 0; part < spriteParts[index].length / 3; part++)
							{
								int drawX = (tempX - offsetX + 240) * 1 + spriteParts[index][part * 3 + 1];
								int drawY = (tempY - offsetY + 240) * 1 + spriteParts[index][part * 3 + 2];
								gBack2.setClip(drawX, drawY, spriteRects[spriteParts[index][part * 3] * 4 + 2] & 0xff, spriteRects[spriteParts[index][part * 3] * 4 + 3]);
								gBack2.drawImage(imgSprites, drawX - (spriteRects[spriteParts[index][part * 3] * 4 + 0] & 0xff),
										drawY - spriteRects[spriteParts[index][part * 3] * 4 + 1], 0);
							}
						}
						continue;
					default:
						// The fxAnims row is type - 96, so any type that reaches default here must
						// be 96 or more.
						index = fxAnims[player[slot * 10] - 96][player[slot * 10 + 7]];
						for (int part = 0; part < fxParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + fxParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + fxParts[index][part * 3 + 2];
							gBack2.setClip(drawX, drawY, fxRects[fxParts[index][part * 3] * 4 + 2], fxRects[fxParts[index][part * 3] * 4 + 3]);
							gBack2.drawImage(imgEffects, drawX - (fxRects[fxParts[index][part * 3] * 4 + 0] & 0xff),
									drawY - fxRects[fxParts[index][part * 3] * 4 + 1], 0);
						}
						continue;
					}
					// The enemyAnims row is type - 1 and the frame entry is masked, so part rows
					// up to 255 work. Rect indexes and source x and y are masked too, but widths
					// and heights are not.
					index = enemyAnims[player[slot * 10] - 1][player[slot * 10 + 7]] & 0xff;
					if (directionX(player[slot * 10 + 5]) > 0)
					{
						gBack2.setClip(0, 0, 240, 240);
						for (int part = 0; part < enemyParts[index].length / 3; part++)
						{
							drawClippedImage(gBack2, imgMenuLeft, enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 0] & 0xff,
									enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 1] & 0xff, enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 2],
									enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 3], 2,
									(tempX - offsetX + 240) * 1 - (enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 2] + enemyParts[index][part * 3 + 1]),
									(tempY - offsetY + 240) * 1 + enemyParts[index][part * 3 + 2], 0);
						}
					}
					else
					{
						for (int part = 0; part < enemyParts[index].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + enemyParts[index][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + enemyParts[index][part * 3 + 2];
							gBack2.setClip(drawX, drawY, enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 2], enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 3]);
							gBack2.drawImage(imgMenuLeft, drawX - (enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 0] & 0xff),
									drawY - (enemyRects[(enemyParts[index][part * 3] & 0xff) * 4 + 1] & 0xff), 0);
						}
					}
				}
			}
			// the remaining slots are drawn from the effect sheet
			for (; slot < 60; slot++)
			{
				if (player[slot * 10] != 0)
				{
					int tempX = player[slot * 10 + 1] << 8 | player[slot * 10 + 2] & 0xff;
					int tempY = player[slot * 10 + 3] << 8 | player[slot * 10 + 4] & 0xff;
					if (player[slot * 10] < 96)
					{
						// State 0 draws only the first triple of fx row 0.
						if (player[slot * 10 + 8] == 0)
						{
							int drawX = (tempX - offsetX + 240) * 1 + fxParts[0][1];
							int drawY = (tempY - offsetY + 240) * 1 + fxParts[0][2];
							gBack2.setClip(drawX, drawY, fxRects[fxParts[0][0] * 4 + 2], fxRects[fxParts[0][0] * 4 + 3]);
							gBack2.drawImage(imgEffects, drawX - fxRects[fxParts[0][0] * 4 + 0], drawY - fxRects[fxParts[0][0] * 4 + 1], 0);
						}
						else
						{
							// Types below 96 in these slots use fx frames in blocks of four after
							// entry 0. Type 87 with frame 2 gives (87 - 86) * 4 + 2 + 1 = 7, so
							// the type must be at least 86.
							int fxFrame = (player[slot * 10] - 86) * 4 + player[slot * 10 + 7] + 1;
							for (int part = 0; part < fxParts[fxFrame].length / 3; part++)
							{
								int drawX = (tempX - offsetX + 240) * 1 + fxParts[fxFrame][part * 3 + 1];
								int drawY = (tempY - offsetY + 240) * 1 + fxParts[fxFrame][part * 3 + 2];
								gBack2.setClip(drawX, drawY, fxRects[fxParts[fxFrame][part * 3] * 4 + 2], fxRects[fxParts[fxFrame][part * 3] * 4 + 3]);
								gBack2.drawImage(imgEffects, drawX - fxRects[fxParts[fxFrame][part * 3] * 4 + 0], drawY - fxRects[fxParts[fxFrame][part * 3] * 4 + 1], 0);
							}
						}
					}
					else
					{
						byte animFrame = player[slot * 10 + 7];
						// A negative frame is clamped to 0 before the fxAnims lookup.
						if (animFrame < 0)
						{
							animFrame = 0;
						}
						byte fxFrame = fxAnims[player[slot * 10] - 96][animFrame];
						for (int part = 0; part < fxParts[fxFrame].length / 3; part++)
						{
							int drawX = (tempX - offsetX + 240) * 1 + fxParts[fxFrame][part * 3 + 1];
							int drawY = (tempY - offsetY + 240) * 1 + fxParts[fxFrame][part * 3 + 2];
							gBack2.setClip(drawX, drawY, fxRects[fxParts[fxFrame][part * 3] * 4 + 2], fxRects[fxParts[fxFrame][part * 3] * 4 + 3]);
							gBack2.drawImage(imgEffects, drawX - (fxRects[fxParts[fxFrame][part * 3] * 4 + 0] & 0xff), drawY - fxRects[fxParts[fxFrame][part * 3] * 4 + 1],
									0);
						}
					}
				}
			}
			// The full clip is restored so that later drawing is not confined to the last part's
			// box.
			gBack2.setClip(0, 0, 240, 240);
		}
	}

}
