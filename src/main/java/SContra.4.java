import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {
    
    Display d=Display.getDisplay(this);
    GameCanvas GC=new GameCanvas(this);
    Thread gamethread;
    
    class GameCanvas
    extends FullCanvas
    implements Runnable
    {
        // Redraws the whole 16x16 tile buffer starting at the given tile position.
        public void renderScreen(int tileX, int tileY) {
            // scrollX and scrollY hold the right and bottom edges of the 240-pixel view, so tile 0
            // gives 240.
            scrollX = 240 + tileX * 16;
            scrollY = 240 + tileY * 16;
            backGraphics.setClip(0, 0, 256, 256);
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, 256, 256);
            for (int row = 0; row < 16; ++row) {
                for (int col = 0; col < 16; ++col) {
                    int index = (row + tileY) * mapWidth + col + tileX;
                    // Cells outside the map are left black and keep their old levelData entry.
                    if (index < 0 || index >= levelMap.length || row + tileY < 0) continue;
                    int tile = levelMap[index] & 255;
                    // The back buffer is a 16x16 ring of 16-pixel cells, and levelData mirrors
                    // which tile each cell holds, e.g. tileX 18 lands map column 18 in cell 2.
                    levelData[(col + tileX % 16) % 16 + (row + tileY % 16) % 16 * 16] = (byte)tile;
                    backGraphics.setClip((col + tileX % 16) % 16 * 16, (row + tileY % 16) % 16 * 16, 16, 16);
                    backGraphics.drawImage(backdropImage, (col + tileX % 16) % 16 * 16 - tile % 16 * 16, (row + tileY % 16) % 16 * 16 - tile / 16 * 16, 0);
                }
            }
        }
        /**
         * The caller must set a 16x16 clip first, because the whole sheet is drawn offset so that
         * only the wanted tile lands at x,y.
         */
        public void drawTile(Graphics graphics, int x, int y, int tile) {
            int mode = 0;
            if (levelId == 5 || levelId == 8) {
                // animated tiles pick their sheet from the quarter of a 32-frame cycle
                int savedCounter = frameCounter2;
                // Rounding to 8 gives phases 0, 8, 16 and 24: phase 0 keeps the backdrop, 16 uses
                // bonusTileImage, 8 and 24 use altTileImage.
                frameCounter2 = frameCounter2 / 8 * 8;
                if (frameCounter2 % 32 != 0) {
                    if (frameCounter2 % 32 == 16) {
                        if ((levelId == 5 && tile >= 112) || (levelId == 8 && tile >= 149)) {
                            mode = 1;
                        }
                    } else if ((levelId == 5 && tile >= 112) || (levelId == 8 && tile >= 149)) {
                        mode = 2;
                    }
                }
                // The field is restored because other code reads frameCounter2.
                frameCounter2 = savedCounter;
            }
            if (mode == 0) {
                graphics.drawImage(backdropImage, x - tile % 16 * 16, y - tile / 16 * 16, 0);
                return;
            }
            if (levelId == 5) {
                tile -= 112;
            } else {
                tile -= 149;
            }
            // The animated sheets are 17 tiles wide for level 5 and 16 for level 8, e.g. level 5
            // tile 130 is index 18, column 1, row 1.
            int columns = 17;
            if (levelId == 8) {
                --columns;
            }
            if (mode == 1) {
                graphics.drawImage(bonusTileImage, x - tile % columns * 16, y - tile / columns * 16, 0);
            } else {
                graphics.drawImage(altTileImage, x - tile % columns * 16, y - tile / columns * 16, 0);
            }
        }
        /**
         * Direction 2 scrolls right, 3 up and 4 down, 4 pixels per call. Returns true only when a
         * new tile row or column was drawn.
         */
        public boolean scrollView(int direction) {
            boolean redrawn;
            if (bossActive2) {
                return false;
            }
            redrawn = false;
            switch (direction) {
                case 2: {
                    if (blockedRight) {
                        return false;
                    }
                    scrollX += 4;
                    if (scrollX > mapWidth * 16) {
                        scrollX = mapWidth * 16;
                    }
                    // A new column is drawn only on the first 4-pixel step into a tile, e.g.
                    // scrollX 260 draws map column 16 into buffer column 0, so scrolling by
                    // anything but 4 would skip columns.
                    if (scrollX % 16 == 4) {
                        redrawn = true;
                        if (levelId == 7 && scrollY >= 3040) {
                            return redrawn;
                        }
                        for (int row = 0; row < 16; ++row) {
                            int index = (row + (scrollY - 240) / 16) * mapWidth + scrollX / 16;
                            if (index >= 0 && index < levelMap.length) {
                                int tile = levelMap[index] & 255;
                                levelData[scrollX % 256 / 16 + (row + (scrollY - 240) % 256 / 16) % 16 * 16] = (byte)tile;
                                backGraphics.setClip(scrollX % 256 / 16 * 16, (row + (scrollY - 240) % 256 / 16) % 16 * 16, 16, 16);
                                drawTile(backGraphics, scrollX % 256 / 16 * 16, (row + (scrollY - 240) % 256 / 16) % 16 * 16, tile);
                                continue;
                            }
                            // (scrollY + 16) and (scrollY - 240) differ by 256, so once scrollY is
                            // at least 240 this clears the same ring row the in-map branch would
                            // draw.
                            backGraphics.setClip(scrollX % 256 / 16 * 16, (row + (scrollY + 16) % 256 / 16) % 16 * 16, 16, 16);
                            backGraphics.fillRect(scrollX % 256 / 16 * 16, (row + (scrollY + 16) % 256 / 16) % 16 * 16, 16, 16);
                            levelData[scrollX % 256 / 16 + (row + (scrollY + 16) % 256 / 16) % 16 * 16] = 0;
                        }
                    }
                    break;
                }
                case 3: {
                    if (blockedLeft || autoScroll) {
                        return false;
                    }
                    scrollY -= 4;
                    // Level 3 may scroll above 240 only at scrollX 5024. Elsewhere the view is
                    // pinned at the top, and scrollTodo follows only unpinned moves.
                    if (levelId != 3 && scrollY < 240 || (levelId == 3 && scrollX != 5024)) {
                        scrollY = 240;
                    } else {
                        scrollTodo -= 4;
                    }
                    if (scrollY % 16 == 12) {
                        redrawn = true;
                        for (int col = 0; col < 16; ++col) {
                            // scrollY / 16 - 15 is the top map row of the 15-row view.
                            int index = (col + (scrollX - 240) / 16) + (scrollY / 16 - 15) * mapWidth;
                            if (index < 0 || index >= levelMap.length) {
                                backGraphics.setClip((col + (scrollX - 240) % 256 / 16) % 16 * 16, (scrollY + 16) % 256 / 16 * 16, 16, 16);
                                backGraphics.fillRect((col + (scrollX - 240) % 256 / 16) % 16 * 16, (scrollY + 16) % 256 / 16 * 16, 16, 16);
                                levelData[(col + (scrollX - 240) % 256 / 16) % 16 + (scrollY + 16) % 256 / 16 * 16] = 0;
                                continue;
                            }
                            int tile = levelMap[index] & 255;
                            levelData[(col + (scrollX - 240) % 256 / 16) % 16 + (scrollY - 240) % 256 / 16 * 16] = (byte)tile;
                            backGraphics.setClip((col + (scrollX - 240) % 256 / 16) % 16 * 16, (scrollY - 240) % 256 / 16 * 16, 16, 16);
                            // Level 6 fills a colorIndex colour behind these tiles. Any other
                            // colorIndex keeps the current colour.
                            if (levelId == 6 && scrollY <= 1408 && tile >= 182) {
                                if (colorIndex == 0) {
                                    backGraphics.setColor(0, 0, 171);
                                } else if (colorIndex == 1) {
                                    backGraphics.setColor(70, 0, 158);
                                } else if (colorIndex == 2) {
                                    backGraphics.setColor(143, 0, 118);
                                } else if (colorIndex == 3) {
                                    backGraphics.setColor(171, 0, 18);
                                }
                                backGraphics.fillRect((col + (scrollX - 240) % 256 / 16) % 16 * 16, (scrollY - 240) % 256 / 16 * 16, 16, 16);
                            }
                            drawTile(backGraphics, (col + (scrollX - 240) % 256 / 16) % 16 * 16, (scrollY - 240) % 256 / 16 * 16, tile);
                        }
                    }
                    break;
                }
                case 4: {
                    // Downward scrolling stops at scrollTodo unless autoScroll is on, which moves
                    // the target along with the view.
                    if (scrollY == scrollTodo && !autoScroll) {
                        return redrawn;
                    }
                    scrollY += 4;
                    if (scrollY > mapRows * 16) {
                        scrollY = mapRows * 16;
                    } else if (autoScroll) {
                        scrollTodo += 4;
                    }
                    if (scrollY % 16 == 4) {
                        redrawn = true;
                        if (levelId == 7 && scrollY >= 3040) {
                            return redrawn;
                        }
                        for (int col = 0; col < 16; ++col) {
                            int index = col + (scrollX - 240) / 16 + scrollY / 16 * mapWidth;
                            if (index >= 0 && index < levelMap.length) {
                                int tile = levelMap[index] & 255;
                                levelData[(col + (scrollX - 240) % 256 / 16) % 16 + scrollY % 256 / 16 * 16] = (byte)tile;
                                backGraphics.setClip((col + (scrollX - 240) % 256 / 16) % 16 * 16, scrollY % 256 / 16 * 16, 16, 16);
                                drawTile(backGraphics, (col + (scrollX - 240) % 256 / 16) % 16 * 16, scrollY % 256 / 16 * 16, tile);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return redrawn;
        }
        /**
         * Records are 4 shorts: trigger x in the low 14 bits, type, x and y. The scan ends at the
         * first record at or beyond scrollX, so records must be sorted by x.
         */
        public void drawSpecialTiles() {
            int i = ipBullet;
            while (i < spritePattern.length / 4 && (spritePattern[i * 4 + 1] & 255) != 112) {
                ++i;
            }
            while (i < spritePattern.length / 4) {
                if (spritePattern[i * 4 + 2] < scrollX
                        && spritePattern[i * 4 + 2] + 32 > (scrollX - 240)) {
                    // Bits 8 to 12 of the type select the kind. Only kinds with remainder 3 redraw
                    // a 32x80 strip at y 160.
                    int kind = spritePattern[i * 4 + 1] >> 8 & 31;
                    if (kind % 4 == 3 && scrollX >= (spritePattern[i * 4] & 16383)) {
                        if (spritePattern[i * 4 + 1] == 8048) {
                            spritePattern[i * 4 + 1] = 0;
                        }
                        backGraphics.setColor(328965);
                        backGraphics.setClip(spritePattern[i * 4 + 2] % 256, 160, 32, 80);
                        backGraphics.fillRect(spritePattern[i * 4 + 2] % 256, 160, 32, 80);
                        if (spritePattern[i * 4 + 3] != 240) {
                            int row = 0;
                            while (row < 5) {
                                backGraphics.setClip(spritePattern[i * 4 + 2] % 256, spritePattern[i * 4 + 3] + (row - 1) * 16, 16, 16);
                                // Map rows 10 to 14 under the two tile columns are redrawn,
                                // shifted by the record's y.
                                byte by = levelMap[(10 + row) * mapWidth + spritePattern[i * 4 + 2] / 16];
                                backGraphics.drawImage(backdropImage, spritePattern[i * 4 + 2] % 256 + -by % 16 * 16, spritePattern[i * 4 + 3] + (row - 1 - by / 16) * 16, 0);
                                backGraphics.setClip((spritePattern[i * 4 + 2] + 16) % 256, spritePattern[i * 4 + 3] + (row - 1) * 16, 16, 16);
                                by = levelMap[(10 + row) * mapWidth + spritePattern[i * 4 + 2] / 16 + 1];
                                backGraphics.drawImage(backdropImage, (spritePattern[i * 4 + 2] + 16) % 256 + -by % 16 * 16, spritePattern[i * 4 + 3] + (row - 1 - by / 16) * 16, 0);
                                ++row;
                            }
                        }
                    }
                    ++i;
                    continue;
                }
                if (spritePattern[i * 4 + 2] >= scrollX) break;
                ++i;
            }
        }
        /**
         * levelMap is signed, so values 128 to 255 read negative and, like anything under 111, are
         * never damaged.
         */
        public void damageTile(int x, int y) {
            byte by = levelMap[y / 16 * mapWidth + x / 16];
            if (by < 111) {
                return;
            }
            // 111 to 116 jump to 118, higher values step by one. Reaching 119 clears that cell's
            // tileFlags entry.
            byte by2 = by < 117 ? (byte) 118 : (byte) (by + 1);
            if (by2 == 119) {
                tileFlags[y / 16 * mapWidth + x / 16] = 0;
            }
            levelMap[y / 16 * mapWidth + x / 16] = by2;
            backGraphics.setClip(x / 16 * 16 % 256, y / 16 * 16 % 256, 16, 16);
            backGraphics.drawImage(backdropImage, x / 16 * 16 % 256 + -by2 % 16 * 16, y / 16 * 16 % 256 + -by2 / 16 * 16, 0);
        }
        /**
         * bl true restores the base frame from the backdrop. bl false draws the alternate frame
         * for each level's animated range.
         */
        public void animateTiles(boolean bl) {
            for (int i = 0; i < levelData.length; ++i) {
                int tile = levelData[i] & 255;
                // Animated ranges start at 182 for levels 1 and 6, 164 for level 4, 112 for level
                // 5 and 149 for level 8.
                if ((tile < 182 || levelId != 1) && (tile < 164 || levelId != 4) && (tile < 112 || levelId != 5) && (tile < 182 || levelId != 6) && (levelId != 8 || tile < 149)) {
                    continue;
                }
                if (bl) {
                    if (levelId == 6 && tile < 190) {
                        continue;
                    }
                    backGraphics.setClip(i % 16 * 16, i / 16 * 16, 16, 16);
                    if (levelId != 1) {
                        int color = colorForStage(frameCounter2 % 32 / 4);
                        backGraphics.setColor(color);
                        backGraphics.fillRect(i % 16 * 16, i / 16 * 16, 16, 16);
                    }
                    backGraphics.drawImage(backdropImage, (i % 16 - tile % 16) * 16, (i / 16 - tile / 16) * 16, 0);
                    continue;
                }
                backGraphics.setClip(i % 16 * 16, i / 16 * 16, 16, 16);
                if (levelId == 1) {
                    // Level 1's alternate sheet is 19 tiles wide.
                    tile -= 182;
                    backGraphics.drawImage(altTileImage, (i % 16 - tile % 19) * 16, (i / 16 - tile / 19) * 16, 0);
                } else if (levelId == 5 || levelId == 8) {
                    if (levelId == 5) {
                        tile -= 112;
                    } else {
                        tile -= 149;
                    }
                    int columns = 17;
                    if (levelId == 8) {
                        --columns;
                    }
                    if (frameCounter2 % 32 == 16) {
                        backGraphics.drawImage(bonusTileImage, (i % 16 - tile % columns) * 16, (i / 16 - tile / columns) * 16, 0);
                    } else {
                        backGraphics.drawImage(altTileImage, (i % 16 - tile % columns) * 16, (i / 16 - tile / columns) * 16, 0);
                    }
                }
                // In level 6, tile keeps its map value here, and tiles below 190 are recoloured by
                // colorIndex.
                if (levelId == 6 && tile < 190) {
                    if (colorIndex == 1) {
                        backGraphics.setColor(70, 0, 158);
                    } else if (colorIndex == 2) {
                        backGraphics.setColor(143, 0, 118);
                    } else if (colorIndex == 3) {
                        backGraphics.setColor(171, 0, 18);
                    }
                    backGraphics.fillRect(i % 16 * 16, i / 16 * 16, 16, 16);
                    backGraphics.drawImage(backdropImage, (i % 16 - tile % 16) * 16, (i / 16 - tile / 16) * 16, 0);
                }
            }
        }
        public void drawSprites(Graphics graphics) {
            // On frames with an even, nonzero spawnDelay the player is hidden to make it blink,
            // except in stages 6 and 16, which resetPlayer sets.
            if (spawnDelay != 0 && spawnDelay % 2 == 0 && stage != 6 && stage != 16) {
                return;
            }
            // During gameOver nothing is drawn before frame 39. With equip flag 2 the sprite
            // flashes every other frame after 39.
            if ((gameOver && frameCounter2 < 39) || (getEquipFlag(2) == 1 && (frameCounter2 % 2 == 0) && frameCounter2 > 39)) {
                return;
            }
            for (int part = 0; part < animFrames[animFrames2[stage][animFrame]].length / 3; ++part) {
                // Each part is 3 bytes: image index, x offset and y offset. Each image is 4
                // paletteData bytes: source x, source y, width and height.
                int offset = animFrames[animFrames2[stage][animFrame]][part * 3] * 4;
                if (dirty) {
                    // When dirty, the x offset is mirrored around playerX by subtracting width
                    // plus offset.
                    drawClippedImage(backGraphics2, bulletImage, (paletteData[offset + 0] & 255), (paletteData[offset + 1]), (paletteData[offset + 2]), (paletteData[offset + 3]), 2, (playerX - scrollX + 240) * 1 - ((int)paletteData[offset + 2] + animFrames[animFrames2[stage][animFrame]][part * 3 + 1]), (playerY - scrollY + 240) * 1 + (int)animFrames[animFrames2[stage][animFrame]][part * 3 + 2], 0);
                    continue;
                }
                int x = (playerX - scrollX + 240) * 1 + (int)animFrames[animFrames2[stage][animFrame]][part * 3 + 1];
                int y = (playerY - scrollY + 240) * 1 + (int)animFrames[animFrames2[stage][animFrame]][part * 3 + 2];
                backGraphics2.setClip(x, y, paletteData[offset + 2], paletteData[offset + 3]);
                backGraphics2.drawImage(bulletImage, x - (paletteData[offset + 0] & 255), y - (paletteData[offset + 1]), 0);
            }
            // The clip is reset to the 240x240 view for later drawing.
            backGraphics2.setClip(0, 0, 240, 240);
        }
        public boolean hitsBox(int left, int top, int right, int bottom) {
            byte by = animFrames2[stage][animFrame];
            // spriteData holds 5 bytes per frame. Bytes 0 and 1 are the left and right extents,
            // swapped when dirty, and byte 2 offsets from playerY. The box's other vertical bound
            // is playerY - 8.
            return isOverlapping(left, top, right, bottom, playerX - (int)(dirty ? spriteData[by * 5 + 1] : spriteData[by * 5 + 0]), playerX + (int)(dirty ? spriteData[by * 5 + 0] : spriteData[by * 5 + 1]), playerY + spriteData[by * 5 + 2], playerY - 8);
        }
        public void resetPlayer() {
            if (altLayout) {
                stage = 16;
            } else {
                stage = 6;
            }
            airborne = false;
            animFrame = 0;
            // spawnDelay 40 sets the blink length that drawSprites shows once the stage leaves 6
            // or 16.
            spawnDelay = 40;
            dirty2 = true;
        }
        Graphics backGraphics;
        Graphics backGraphics2;
        Image backdropImage;
        Image bulletImage;
        boolean gameOver;
        boolean bossActive2;
        boolean blockedRight;
        boolean blockedLeft;
        boolean autoScroll;
        boolean altLayout;
        boolean optionFlag;
        int frameCounter2;
        byte levelId;
        int playerX;
        int playerY;
        boolean dirty;
        byte stage;
        byte animFrame;
        boolean dirty2;
        boolean airborne;
        byte spawnDelay;
        short colorIndex;
        byte[] levelMap;
        byte[] tileFlags;
        byte[] levelData;
        Image altTileImage;
        Image bonusTileImage;
        int mapWidth;
        int mapRows;
        int scrollX;
        int scrollY;
        int scrollTodo;
        short[] spritePattern;
        byte ipBullet;
        byte[] paletteData;
        byte[][] animFrames;
        byte[][] animFrames2;
        byte[] spriteData;
        byte[][] tileTable;
        private String statusText;
        int cursor;
        int tick;
    }
}
