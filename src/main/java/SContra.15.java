import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {
    GameCanvas canvas = new GameCanvas(this);
    Thread gameThread;

    /**
     * Each update method advances one record by its state byte [8]. States 17, 18 and 19 form a
     * closing sequence that ends by zeroing the record's type byte.
     */
    class GameCanvas extends FullCanvas implements Runnable {
        int mode;
        int keyMask;
        Graphics backGraphics;
        Image backdropImage;
        Image backImage;
        Image arrowImage;
        Image spriteSheet;
        boolean gameOver;
        boolean bossActive2;
        boolean blockedRight;
        boolean ended;
        boolean paused2;
        boolean paused3;
        int playerX;
        int playerY;
        boolean dirty;
        byte stage;
        byte animFrame;
        boolean airborne;
        short frameCounter;
        byte dirX;
        boolean bossIntro;
        byte[] levelMap;
        byte[] tileFlags;
        int mapWidth;
        int mapRows;
        int scrollX;
        int scrollY;
        int cameraOffset;
        // Entity records, 10 bytes each: [0] type, [5] direction, [7] frame, [8] state, [9] timer
        byte[] entities;
        byte actorCount;
        byte[][] spriteFrames;
        byte[] dataE;
        int cursorX;
        int cursor;
        int delayTicks;

        public void updateRisingBoss(int record, int x, int y, int spriteIdx, int recordColor) {
            switch (this.entities[(record * 10) + 8]) {
                case 0:
                    this.entities[(record * 10) + 9] %= 32;
                    break;
                case 1:
                    // State 1 raises y by 4 per call until it is exactly -24. A start that is not
                    // -24 plus a multiple of 4 never stops.
                    if (y == -24) {
                        this.dirX = 0;
                        this.entities[(record * 10) + 8] = 0;
                        this.entities[(record * 10) + 9] = 0;
                        // Four type-19 records are placed 40 px above, right of, below and left of
                        // (x + 112, y + 56). Their last arguments step by 6.
                        addRecord(19, x + 112, y + 16, 21, true);
                        addRecord(19, x + 152, y + 56, 15, true);
                        addRecord(19, x + 112, y + 96, 9, true);
                        addRecord(19, x + 72, y + 56, 3, true);
                        // The whole 256x256 back buffer is cleared before it is redrawn.
                        this.backGraphics.setClip(0, 0, 256, 256);
                        this.backGraphics.setColor(0);
                        this.backGraphics.fillRect(0, 0, 256, 256);
                        // Redraw three rows of level tiles at the bottom of the screen
                        int base = 10 * this.mapWidth + 299;
                        for (int t = 0; t < 45; t++) {
                            this.backGraphics.setClip(t % 15 * 16, 200 + t / 15 * 16, 16, 16);
                            this.backGraphics.drawImage(this.backdropImage,
                                    (t % 15 - this.levelMap[base + t % 15 + t / 15 * this.mapWidth] % 16) * 16,
                                    200 + (t / 15 - this.levelMap[base + t % 15 + t / 15 * this.mapWidth] / 16) * 16, 0);
                        }
                        // dataE is drawn on a grid 14 cells wide starting at (8, 16). Its cells
                        // come from a sheet 15 cells wide, so value 17 picks column 2, row 1.
                        for (int t = 0; t < this.dataE.length; t++) {
                            this.backGraphics.setClip(8 + t % 14 * 16, 16 + t / 14 * 16, 16, 16);
                            this.backGraphics.drawImage(this.spriteSheet, 8 + t % 14 * 16 - this.dataE[t] % 15 * 16,
                                    16 + t / 14 * 16 - this.dataE[t] / 15 * 16, 0);
                        }
                        break;
                    }
                    // Timer % 3 values of 0, 1 and 2 give dirX of -1, 0 and 1.
                    this.dirX = (byte) (this.entities[(record * 10) + 9] % 3 - 1);
                    y -= 4;
                    setPosition(record, x, y);
                    break;
                case 17:
                    setRecord(50, 99, x + 112, y + 56, 0, -1, 0, 0);
                    clearSprites();
                    renderScreen(299, -3);
                    this.entities[(record * 10) + 9] = 0;
                    this.bossActive2 = false;
                    scrollBy(4);
                    this.entities[(record * 10) + 8] = 18;
                    break;
                case 18:
                    // y falls by 4 per call to exactly 80. A start that is not 80 minus a multiple
                    // of 4 never stops.
                    if (y != 80) {
                        y += 4;
                        this.dirX = (byte) (this.entities[(record * 10) + 9] % 3 - 1);
                        // cameraOffset only grows until scrollY reaches mapRows * 16, the map
                        // height in pixels.
                        if (this.scrollY != this.mapRows * 16) {
                            this.cameraOffset += 4;
                        }
                        scrollBy(4);
                        setPosition(record, x, y);
                        setPosition(50, x + 112, y + 56);
                        break;
                    }
                    this.dirX = 0;
                    this.entities[(record * 10) + 9] = 0;
                    this.entities[(record * 10) + 8] = 19;
                    break;
                case 19:
                    if (this.entities[(record * 10) + 9] == 20) {
                        this.entities[record * 10] = 0;
                        this.bossIntro = true;
                        // Stages 6, 7 and 8 keep their value. Any other stage resets to 0.
                        if (this.stage != 7 && this.stage != 8 && this.stage != 6) {
                            this.stage = 0;
                        }
                        this.dirty = false;
                        this.animFrame = 1;
                    }
                    break;
                default:
                    break;
            }
        }

        public void updatePlayerState(int pdxF, int pdxNew, int pdyNew, int delta, int pageStep) {
            switch (this.entities[(pdxF * 10) + 8]) {
                case 0:
                    // x drops 12 per call and must hit 864 exactly, or the state never changes.
                    pdxNew -= 12;
                    if (pdxNew == 864) {
                        this.entities[(pdxF * 10) + 8] = 1;
                        this.entities[(pdxF * 10) + 5] = 0;
                        this.entities[(pdxF * 10) + 9] = 0;
                    }
                    break;
                case 1: {
                    int count = 0;
                    if (this.entities[(pdxF * 10) + 5] == 0) {
                        pdxNew += 2;
                        // Count the free slots before the last occupied one
                        for (; count < 9 && this.entities[(9 - count) * 10] != 24; count++) {}
                        // The rightward stop is 928 plus 16 for each counted slot, so a count of 2
                        // stops at 960.
                        if (pdxNew == 928 + (count * 16)) {
                            this.entities[(pdxF * 10) + 8] = 16;
                        }
                        break;
                    }
                    // A nonzero direction byte moves the record left 1 px per call. It stops at
                    // 864 minus 16 for each non-24 slot, counted up from slot 1.
                    pdxNew--;
                    for (; count < 9 && this.entities[(count + 1) * 10] != 24; count++) {}
                    if (pdxNew == 864 - (count * 16)) {
                        this.entities[(pdxF * 10) + 8] = 16;
                    }
                    break;
                }
                case 16:
                    // The direction byte counts from 0 up to 12, or from 12 through 23 to 0. Each
                    // pause therefore flips between the two directions that state 1 handles.
                    this.entities[(pdxF * 10) + 5] = (byte) ((this.entities[(pdxF * 10) + 5] + 1) % 24);
                    if (this.entities[(pdxF * 10) + 5] % 12 == 0) {
                        this.entities[(pdxF * 10) + 8] = 1;
                    }
                    break;
                case 17:
                    addFlaggedRecord(99, pdxNew, pdyNew + 24, true);
                    this.entities[(pdxF * 10) + 8] = 18;
                    this.entities[(pdxF * 10) + 9] = 0;
                    break;
                case 18:
                    if (this.entities[(pdxF * 10) + 9] == 14) {
                        addFlaggedRecord(99, pdxNew, pdyNew + 24, true);
                        break;
                    }
                    if (this.entities[(pdxF * 10) + 9] == 28) {
                        this.entities[(pdxF * 10) + 8] = 19;
                        this.entities[(pdxF * 10) + 9] = 0;
                    }
                    break;
                case 19:
                    if (this.entities[(pdxF * 10) + 9] == 30) {
                        this.bossIntro = true;
                        this.entities[pdxF * 10] = 0;
                        this.bossActive2 = false;
                        this.blockedRight = false;
                        if (this.stage != 7 && this.stage != 8 && this.stage != 6) {
                            this.stage = 0;
                        }
                        this.dirty = false;
                        this.animFrame = 1;
                    }
                    break;
                default:
                    break;
            }
            if ((this.entities[(pdxF * 10) + 8] == 1 || this.entities[(pdxF * 10) + 8] == 16) && this.entities[(pdxF * 10) + 9] == 13) {
                // Wake the next slot of type 24, scanning down for negative cursors and up otherwise
                if (this.entities[(pdxF * 10) + 7] < 0) {
                    int slot;
                    // The cursor sweeps slots 1 to 9 upward, then 9 to 1 downward. On this branch
                    // the next scan starts one slot below the slot just woken, so waking slot 5
                    // stores -4. If nothing is found, or slot 1 was woken, the cursor becomes 1
                    // and the upward sweep starts again.
                    for (slot = -this.entities[(pdxF * 10) + 7]; slot > 0; slot--) {
                        if (this.entities[slot * 10] == 24) {
                            this.entities[(slot * 10) + 8] = 12;
                            this.entities[(slot * 10) + 9] = 0;
                            break;
                        }
                    }
                    this.entities[(pdxF * 10) + 7] = (byte) ((-slot) + 1);
                    if (this.entities[(pdxF * 10) + 7] == 0 || slot == 0) {
                        this.entities[(pdxF * 10) + 7] = 1;
                    }
                } else {
                    int slot;
                    for (slot = this.entities[(pdxF * 10) + 7]; slot < 10; slot++) {
                        if (this.entities[slot * 10] == 24) {
                            this.entities[(slot * 10) + 8] = 12;
                            this.entities[(slot * 10) + 9] = 0;
                            break;
                        }
                    }
                    // The upward scan resumes just after the slot woken. Once it passes slot 9 the
                    // cursor becomes -9, which starts the downward sweep.
                    this.entities[(pdxF * 10) + 7] = (byte) (slot + 1);
                    if (this.entities[(pdxF * 10) + 7] == 10 || slot == 10) {
                        this.entities[(pdxF * 10) + 7] = -9;
                    }
                }
                this.entities[(pdxF * 10) + 9] = 0;
            }
            setPosition(pdxF, pdxNew, pdyNew);
        }

        public void updateRunner2(int record, int x, int y, int spriteIdx, int recordColor) {
            switch (this.entities[(record * 10) + 8]) {
                case 0:
                    // The record sinks 2 px per call while waiting.
                    int n7 = y + 2;
                    x += cosValue(this.entities[(record * 10) + 5]) * 4 / 1000;
                    // scrollX - x is kept between 68 and 164. Beyond 164 the direction byte
                    // becomes 0, and within 68 it becomes 12. Those two values are half of the 24
                    // angle steps apart.
                    if (this.scrollX - x > 164) {
                        this.entities[(record * 10) + 5] = 0;
                    }
                    if (this.scrollX - x < 68 && this.entities[(record * 10) + 5] == 0) {
                        this.entities[(record * 10) + 8] = 1;
                        this.entities[(record * 10) + 5] = 12;
                        this.entities[(record * 10) + 9] = 0;
                        y = n7;
                        break;
                    } else {
                        y = n7;
                        break;
                    }
                case 1:
                    x += cosValue(this.entities[(record * 10) + 5]) * 3 / 1000;
                    // k1 takes away the previous bob offset before the current one is added, so y
                    // follows the sine without drifting. When the timer is 24, the term removed is
                    // index 23 and the term added is index 0, which keeps the wrap continuous.
                    int k1 = y - (sinValue(this.entities[(record * 10) + 9] - 1) * 8 / 1000);
                    if (this.entities[(record * 10) + 9] == 24) {
                        this.entities[(record * 10) + 9] = 0;
                    }
                    y = (sinValue(this.entities[(record * 10) + 9]) * 8 / 1000) + k1;
                    if (this.scrollX - x > 164) {
                        this.entities[(record * 10) + 5] = 0;
                    }
                    if (this.scrollX - x < 68) {
                        this.entities[(record * 10) + 5] = 12;
                    }
                    // Every 150 frameCounter ticks the record drops into state 10.
                    if (this.frameCounter % 150 == 0) {
                        this.entities[(record * 10) + 8] = 10;
                        break;
                    }
                    break;
                case 9:
                    // In states 10 and 9 the record falls until y > 616, then rises until y < 504
                    // and goes back to state 1. It moves 8 px per call above y 556 and 6 px below
                    // it.
                    if (y > 556) {
                        y -= 6;
                    } else {
                        y -= 8;
                    }
                    if (this.scrollX - x <= 164 && this.entities[(record * 10) + 5] == 12) {
                        x -= 3;
                    } else if (this.scrollX - x >= 68 && this.entities[(record * 10) + 5] == 0) {
                        x += 3;
                    }
                    if (y < 504) {
                        this.entities[(record * 10) + 8] = 1;
                    }
                    if (this.entities[(record * 10) + 9] == 24) {
                        this.entities[(record * 10) + 9] = 0;
                    }
                    break;
                case 10:
                    if (y > 556) {
                        y += 6;
                    } else {
                        y += 8;
                    }
                    if (this.scrollX - x <= 164 && this.entities[(record * 10) + 5] == 12) {
                        x -= 3;
                    } else if (this.scrollX - x >= 68 && this.entities[(record * 10) + 5] == 0) {
                        x += 3;
                    }
                    if (y > 616) {
                        this.entities[(record * 10) + 8] = 9;
                    }
                    if (this.entities[(record * 10) + 9] == 24) {
                        this.entities[(record * 10) + 9] = 0;
                    }
                    break;
                case 17:
                    setRecord(50, 99, x - 16, y - 32, 0, -1, 0, 0);
                    clearSprites();
                    this.entities[(record * 10) + 8] = 18;
                    break;
                case 18:
                    if (y < 596) {
                        y += 2;
                        // entities[500] is record 50's type byte. Zero means no record is there,
                        // so the record is set up again instead of moved.
                        if (this.entities[500] == 0) {
                            setRecord(50, 99, x - 16, y - 32, 0, -1, 0, 0);
                            break;
                        }
                        setPosition(50, x - 16, y - 32);
                        break;
                    }
                    // Stage 6 never finishes here.
                    if (this.entities[500] == 0 && this.stage != 6) {
                        this.entities[record * 10] = 0;
                        this.bossIntro = true;
                        this.bossActive2 = false;
                        if (this.stage != 7 && this.stage != 8) {
                            this.stage = 0;
                        }
                        this.dirty = false;
                        this.animFrame = 0;
                    }
                    break;
                default:
                    break;
            }
            // Attacks run only before state 17.
            if (this.entities[(record * 10) + 8] < 17) {
                int n8 = this.frameCounter % 60;
                // In each 60-tick cycle, shots go left at 20 and 25 and right at 35 and 40.
                if (n8 == 20 || n8 == 25) {
                    addRecord(31, x - 40, y - 32, 12, true);
                } else if (n8 == 35 || n8 == 40) {
                    addRecord(31, x + 40, y - 32, 0, true);
                }
                // In each 80-tick cycle the frame is set to 1 at 30, 2 at 35, 1 at 45 and 0 at 50.
                // At 40, three records are added 32 px apart.
                int i3 = this.frameCounter % 80;
                if (i3 == 40) {
                    addRecord(76, x - 32, y + 16, 0, true);
                    addRecord(76, x, y + 16, 0, true);
                    addRecord(76, x + 32, y + 16, 0, true);
                } else if (i3 == 30 || i3 == 45) {
                    this.entities[(record * 10) + 7] = 1;
                } else if (i3 == 35) {
                    this.entities[(record * 10) + 7] = 2;
                } else if (i3 == 50) {
                    this.entities[(record * 10) + 7] = 0;
                }
                // 7200 is a multiple of 60, 80 and 150, so the wrap keeps every cycle in phase. It
                // also fits in a short.
                if (++this.frameCounter >= 7200) {
                    this.frameCounter = 0;
                }
            }
            setPosition(record, x, y);
        }

        public void updateFireShots(int record, int x, int y, int spriteIdx, int recordColor) {
            switch (this.entities[(record * 10) + 8]) {
                case 0:
                    if (this.bossActive2) {
                        this.entities[(record * 10) + 8] = 1;
                        // The timer starts at 52, so the first volley waits for the reset at 56.
                        this.entities[(record * 10) + 9] = 52;
                        // frameCounter is reused here to count the type-36 records added. That
                        // count stops at 6.
                        this.frameCounter = 0;
                        break;
                    }
                    break;
                case 1:
                    // Shots fire at timer 8, 12, ... 36, while timer 4 only changes the frame.
                    // Timer 28 is skipped once six type-36 records have been added.
                    if (this.entities[(record * 10) + 9] == 4) {
                        this.entities[(record * 10) + 7] = 1;
                    } else if (this.entities[(record * 10) + 9] == 8) {
                        this.entities[(record * 10) + 7] = 2;
                        int aim = directionIndex(x, y + 40, this.playerX, this.playerY) + nextRandom(3) - 1;
                        int n20 = findFreeSlot(66, true);
                        setRecord(n20, 66, x, y + 40, aim, 0, 0, -30);
                        addFlaggedRecord(97, x, y + 40, false);
                    } else if (this.entities[(record * 10) + 9] == 40) {
                        this.entities[(record * 10) + 7] = 0;
                    } else if (this.entities[(record * 10) + 9] % 4 == 0 && this.entities[(record * 10) + 9] < 40 && !(this.entities[(record * 10) + 9] == 28 && this.frameCounter == 6)) {
                        int aim2 = directionIndex(x, y + 40, this.playerX, this.playerY) + nextRandom(3) - 1;
                        int n21 = findFreeSlot(66, true);
                        setRecord(n21, 66, x, y + 40, aim2, 0, 0, -30);
                        addFlaggedRecord(97, x, y + 40, false);
                        if (this.entities[(record * 10) + 9] == 36) {
                            this.entities[(record * 10) + 7] = 1;
                        }
                    }
                    if (this.entities[(record * 10) + 9] == 56) {
                        this.entities[(record * 10) + 9] = 0;
                        // Each cycle adds a record at (216, 92) and one at (40, 92) until six
                        // exist in all. The counter goes 0, 2, 4, 6.
                        if (this.frameCounter < 6) {
                            addRecord(36, 216, 92, 12, true);
                            this.frameCounter = (short) (this.frameCounter + 1);
                            if (this.frameCounter < 6) {
                                addRecord(36, 40, 92, 0, true);
                                this.frameCounter = (short) (this.frameCounter + 1);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 17:
                    clearSprites();
                    addFlaggedRecord(99, x - 8, y + 28, true);
                    this.entities[(record * 10) + 8] = (byte) (this.entities[(record * 10) + 8] + 1);
                    this.entities[(record * 10) + 9] = 0;
                    return;
                case 18:
                    if (this.entities[(record * 10) + 9] > 10) {
                        this.entities[(record * 10) + 8] = (byte) (this.entities[(record * 10) + 8] + 1);
                        this.entities[(record * 10) + 9] = 0;
                        addFlaggedRecord(99, x - 8, y + 28, true);
                        return;
                    }
                    return;
                case 19:
                    if (this.entities[(record * 10) + 9] >= 10) {
                        this.entities[record * 10] = 0;
                        this.frameCounter = 50;
                        // The image references are dropped so System.gc can reclaim them.
                        this.arrowImage = null;
                        this.backImage = null;
                        System.gc();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        public void updateLift(int record, int x, int y, int spriteIdx, int recordColor) {
            switch (this.entities[(record * 10) + 8]) {
                case 0:
                    // The record descends 4 px per call and is clamped at 112.
                    int n27 = y + 4;
                    if (n27 >= 112) {
                        n27 = 112;
                        this.frameCounter = 1000;
                        this.entities[(record * 10) + 8] = 1;
                        this.entities[(record * 10) + 9] = 0;
                        // Records 1 to 7 become a type-61 column at x 216, spaced 20 px apart from
                        // y 4 to 104. Record 1 sits at -24.
                        setRecord(7, 61, 216, 104, 0, 5, 2, 0);
                        setRecord(6, 61, 216, 84, 0, 10, 2, 0);
                        setRecord(5, 61, 216, 64, 0, 10, 2, 0);
                        setRecord(4, 61, 216, 44, 0, 10, 2, 0);
                        setRecord(3, 61, 216, 24, 0, 10, 2, 0);
                        setRecord(2, 61, 216, 4, 0, 10, 2, 0);
                        setRecord(1, 61, 216, -24, 0, 10, 2, 0);
                    }
                    setPosition(record, x, n27);
                    return;
                case 12:
                    // Shots fire at timer 30, 35, 40, 55 and 60, skipping 45 and 50. Java's %
                    // keeps the sign, so every multiple of 5 below 30 also matches.
                    if ((this.entities[(record * 10) + 9] - 30) % 5 == 0 && this.entities[(record * 10) + 9] != 45 && this.entities[(record * 10) + 9] != 50) {
                        int shot = addRecord(77, x, y - 24, directionIndex(x, y, this.playerX, this.playerY - 4), true);
                        // && binds tighter than ||. While record 7 still has type 61, a shot
                        // landing in slot 35 or above is dropped. A shot above slot 40 is always
                        // dropped.
                        if (this.entities[70] == 61 && shot >= 35 || shot > 40) {
                            this.entities[shot * 10] = 0;
                        }
                    }
                    if (this.entities[(record * 10) + 9] == 60) {
                        this.entities[(record * 10) + 8] = 1;
                        this.entities[(record * 10) + 7] = 0;
                        this.entities[(record * 10) + 9] = 0;
                    }
                    // falls through to keep tracking the player
                case 1:
                    // The direction is 12 when the player is more than 24 px to the left and 0
                    // when more than 24 px to the right. Inside that band it is 18.
                    if (x - 24 > this.playerX) {
                        this.entities[(record * 10) + 5] = 12;
                    } else if (x + 24 < this.playerX) {
                        this.entities[(record * 10) + 5] = 0;
                    } else {
                        this.entities[(record * 10) + 5] = 18;
                    }
                    if (this.entities[(record * 10) + 9] == 30) {
                        this.entities[(record * 10) + 8] = 12;
                        this.entities[(record * 10) + 7] = 1;
                    }
                    // resetPlayer runs only when the player is at (72, 120) with key bit 4 set, or
                    // at (188, 120) with key bit 8 set. It never runs in stage 16.
                    if (((this.playerX != 72 || this.playerY != 120 || (this.keyMask & 4) == 0) && (this.playerX != 188 || this.playerY != 120 || (this.keyMask & 8) == 0)) || this.stage == 16) {
                        return;
                    }
                    resetPlayer();
                    return;
                case 17:
                    clearSprites();
                    addFlaggedRecord(99, x - 8, y - 28, true);
                    this.entities[(record * 10) + 8] = (byte) (this.entities[(record * 10) + 8] + 1);
                    this.entities[(record * 10) + 9] = 0;
                    return;
                case 18:
                    if (this.entities[(record * 10) + 9] > 8) {
                        addFlaggedRecord(99, x + 8, y - 16, true);
                        this.entities[(record * 10) + 8] = (byte) (this.entities[(record * 10) + 8] + 1);
                        this.entities[(record * 10) + 9] = 0;
                        return;
                    }
                    return;
                case 19:
                    if (this.entities[(record * 10) + 9] <= 20 || this.stage == 16) {
                        return;
                    }
                    this.entities[record * 10] = 0;
                    this.bossIntro = true;
                    this.bossActive2 = false;
                    // Clear a 4x5 block of tile flags
                    this.tileFlags[89] = 0;
                    this.tileFlags[88] = 0;
                    this.tileFlags[87] = 0;
                    this.tileFlags[86] = 0;
                    this.tileFlags[73] = 0;
                    this.tileFlags[72] = 0;
                    this.tileFlags[71] = 0;
                    this.tileFlags[70] = 0;
                    this.tileFlags[57] = 0;
                    this.tileFlags[56] = 0;
                    this.tileFlags[55] = 0;
                    this.tileFlags[54] = 0;
                    this.tileFlags[41] = 0;
                    this.tileFlags[40] = 0;
                    this.tileFlags[39] = 0;
                    this.tileFlags[38] = 0;
                    this.tileFlags[25] = 0;
                    this.tileFlags[24] = 0;
                    this.tileFlags[23] = 0;
                    this.tileFlags[22] = 0;
                    this.animFrame = 2;
                    return;
                default:
                    return;
            }
        }

        public void updateRotor(int rotorIdx, int rotorDx, int rotorDy, int rotorSpriteIdx,
                                int recordColor) {
            if (rotorIdx != 7) {
                // Every part except record 7 has byte 6 set to 100 on each call.
                this.entities[(rotorIdx * 10) + 6] = 100;
            }
            switch (this.entities[(rotorIdx * 10) + 8]) {
                case 0:
                    // Record 7 waits 48 ticks and record 1 waits 12. Each lower index starts 6
                    // ticks sooner.
                    if (this.entities[(rotorIdx * 10) + 9] >= 48 - ((7 - rotorIdx) * 6)) {
                        this.entities[(rotorIdx * 10) + 9] = 0;
                        // Parts starting right of x 128 take state 2, which uses sign +1. All
                        // others take state 4, which uses sign -1.
                        if (rotorDx > 128) {
                            this.entities[(rotorIdx * 10) + 8] = 2;
                            this.entities[(rotorIdx * 10) + 5] = 0;
                            break;
                        }
                        this.entities[(rotorIdx * 10) + 8] = 4;
                        this.entities[(rotorIdx * 10) + 5] = 0;
                    }
                    break;
                case 2:
                case 4: {
                    // Outer circle: interpolate between two of 24 angle steps
                    rotorSpriteIdx = ((this.entities[(rotorIdx * 10) + 5] + 7) - rotorIdx) % 24;
                    this.entities[(rotorIdx * 10) + 9] %= 6;
                    byte bval = this.entities[(rotorIdx * 10) + 9];
                    // The position blends angle a and angle a - 1 in sixths, with weight b on a -
                    // 1. Weight 6 would equal weight 0 of the next step, so the path has no jump.
                    // The circle has radius 88 around (128, 120).
                    setPosition(rotorIdx, 128 + (this.entities[(rotorIdx * 10) + 8] == 2 ? 1 : -1)
                            * (cosValue(rotorSpriteIdx) * (6 - bval) + cosValue((rotorSpriteIdx + 23) % 24) * bval) * 88 / 6
                            / 1000,
                            120 - (sinValue(rotorSpriteIdx) * (6 - bval) + sinValue((rotorSpriteIdx + 23) % 24) * bval) * 88
                                    / 6 / 1000);
                    // After weight 5 the part moves to the next angle, and -1 wraps to 23.
                    if (bval == 5) {
                        this.entities[(rotorIdx * 10) + 5]--;
                        if (this.entities[(rotorIdx * 10) + 5] == -1) {
                            this.entities[(rotorIdx * 10) + 5] += 24;
                        }
                        break;
                    }
                    // At angle 18 the part moves onto the inner circle, from state 2 to 3 or from
                    // 4 to 5. At angle 11 it parks in state 0.
                    if (bval == 0 && rotorSpriteIdx == 18) {
                        this.entities[(rotorIdx * 10) + 8]++;
                        break;
                    }
                    if (bval == 0 && rotorSpriteIdx == 11) {
                        this.entities[(rotorIdx * 10) + 8] = 0;
                    }
                    break;
                }
                case 3:
                case 5: {
                    // Inner circle, half the radius
                    rotorSpriteIdx = ((this.entities[(rotorIdx * 10) + 5] + 7) - rotorIdx) % 24;
                    this.entities[(rotorIdx * 10) + 9] %= 3;
                    byte bval2 = this.entities[(rotorIdx * 10) + 9];
                    // The inner circle has radius 44 around (128, 164) and moves in thirds. Half
                    // the radius at twice the step rate gives the same speed as the outer circle.
                    // 120 + 88 equals 164 + 44, so both circles line up at y 208 below their
                    // centres.
                    setPosition(rotorIdx, 128 + (this.entities[(rotorIdx * 10) + 8] == 3 ? 1 : -1)
                            * (cosValue(rotorSpriteIdx) * (3 - bval2) + cosValue((rotorSpriteIdx + 23) % 24) * bval2) * 44 / 3
                            / 1000,
                            164 - (sinValue(rotorSpriteIdx) * (3 - bval2) + sinValue((rotorSpriteIdx + 23) % 24) * bval2) * 44
                                    / 3 / 1000);
                    if (bval2 == 2) {
                        this.entities[(rotorIdx * 10) + 5]--;
                        if (this.entities[(rotorIdx * 10) + 5] == -1) {
                            this.entities[(rotorIdx * 10) + 5] += 24;
                        }
                        break;
                    }
                    if (bval2 == 0 && rotorSpriteIdx == 18) {
                        // At angle 18 the part returns to the outer circle.
                        this.entities[(rotorIdx * 10) + 8]--;
                    }
                    break;
                }
                case 17:
                    // Parts 1 to 6 always change here, whichever record reached state 17.
                    this.entities[rotorIdx * 10] = 98;
                    this.entities[(rotorIdx * 10) + 7] = 0;
                    for (int part = 1; part < 7; part++) {
                        this.entities[(part * 10) + 6] = 0;
                        this.entities[part * 10] = 98;
                        this.entities[(part * 10) + 7] = 0;
                    }
                    break;
                default:
                    break;
            }
            if (rotorIdx == 7 && this.entities[(rotorIdx * 10) + 8] != 17) {
                if (rotorSpriteIdx == 1 || rotorSpriteIdx == 0 || rotorSpriteIdx == 23) {
                    this.entities[(rotorIdx * 10) + 7] = 5;
                } else if (rotorSpriteIdx == 11 || rotorSpriteIdx == 12 || rotorSpriteIdx == 13) {
                    this.entities[(rotorIdx * 10) + 7] = 9;
                } else if (rotorSpriteIdx == 17 || rotorSpriteIdx == 18 || rotorSpriteIdx == 19 || rotorSpriteIdx == 5 || rotorSpriteIdx == 6 || rotorSpriteIdx == 7) {
                    this.entities[(rotorIdx * 10) + 7] = 7;
                } else if (cosValue(rotorSpriteIdx) > 0) {
                    this.entities[(rotorIdx * 10) + 7] = 6;
                } else {
                    this.entities[(rotorIdx * 10) + 7] = 8;
                }
            }
        }
    }
}
