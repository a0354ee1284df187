import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {
    Display display = Display.getDisplay(this);

    /**
     * Game canvas whose updateScene turns scroll progress into spawns, boss setups, scroll locks
     * and tile changes, all driven by spawnTable.
     */
    class GameCanvas extends FullCanvas implements Runnable {
        Graphics backGraphics;
        Image backdropImage;
        Image backImage;
        Image arrowImage;
        Image spriteSheet;
        boolean bossActive2;
        boolean blockedRight;
        boolean blockedLeft;
        boolean autoScroll;
        boolean ended;
        boolean visible;
        int frameCounter2;
        byte levelId;
        int playerX;
        int playerY;
        byte stage;
        boolean ready;
        short anchorX;
        short frameCounter;
        byte dirX;
        byte deathCount;
        boolean bossIntro;
        byte[] tileFlags;
        Image altTileImage;
        Image bonusTileImage;
        int mapWidth;
        int mapRows;
        int scrollX;
        int scrollY;
        int cameraOffset;
        /**
         * Ten bytes per record. Byte 0 is the type, and 0 marks a free slot. Bytes 1-2 hold x and
         * bytes 3-4 hold y, each as a high byte then a low byte.
         */
        byte[] entities;
        /**
         * Four shorts per entry: trigger, type word, x, y. Trigger bit 14 picks a horizontal or
         * vertical trigger, bits 0-13 hold the scroll position, and 0 marks a spent entry. The
         * type word keeps the type in bits 0-7 and a 5-bit parameter in bits 8-12.
         */
        short[] spawnTable;
        byte enemyType;
        /**
         * Entries below actorCount are one-shot spawns scanned from enemyType upward. Entries from
         * actorCount to the end are controllers that act every frame until they zero their own
         * trigger.
         */
        byte actorCount;
        byte[] dataE;
        byte[][] bulletFrames;
        private final String label;

        /**
         * Checks every spawnTable entry against scrollX and scrollY. One-shot entries are handled
         * first, then the controllers.
         */
        public void updateScene() {
            int n1 = 0, n2 = 0;
            // Only entries from enemyType to actorCount - 1 are tested, so entries below enemyType
            // are never looked at again.
            for (int e = this.enemyType; e < this.actorCount; e++) {

                // bit 14 set: triggered by horizontal scroll, otherwise by vertical scroll
                if (((this.spawnTable[e * 4] >> 14) & 1) == 1 ? scrollX >= (this.spawnTable[e * 4] & 0x3FFF)
                        : (scrollY <= (this.spawnTable[e * 4] & 0x3FFF) || levelId == 7)
                                && (scrollY >= (this.spawnTable[e * 4] & 0x3FFF) || levelId != 7)) {
                    // Boss music for the last one-shot entry starts before its type's own
                    // conditions are checked. Types 53, 57 and 60 may still be waiting for
                    // bossActive2 at this point.
                    if (e == this.actorCount - 1) {
                        if (levelId == 4 || levelId == 7) playMusic(1, "boss2");
                        else if (levelId == 1 || levelId == 8) playMusic(1, "boss1");
                    }

                    switch (this.spawnTable[e * 4 + 1] & 0xFF) { /* type */
                        case 46:
                            // If loading fails the exception is swallowed, and spriteSheet keeps
                            // the sheet it already had.
                            try {
                                spriteSheet = Image.createImage("/s1b");
                            } catch (Exception ex) {
                            }

                            setRecord(0, 46, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                    (this.spawnTable[e * 4 + 1] >> 8) & 0x1F, 0, 0, 0);

                            // Four type 47 records at the boss's point. They differ only in the
                            // last argument: 24, 18, 10 and 2.
                            setRecord(1, 47, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 0, 0, 0, 24);
                            setRecord(2, 47, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 0, 0, 0, 18);
                            setRecord(3, 47, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 0, 0, 0, 10);
                            setRecord(4, 47, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 0, 0, 0, 2);
                            this.spawnTable[e * 4] = 0;// deactivate
                            bossActive2 = true;
                            break;

                        case 49:
                            // The old image is dropped and a collection requested before the new
                            // sheet is created, so both need not be held at once.
                            backImage = null;
                            System.gc();
                            clearSprites();

                            try {
                                spriteSheet = Image.createImage("/s2b");
                            } catch (Exception ex) {
                            }

                            setRecord(0, 49, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                    (this.spawnTable[e * 4 + 1] >> 8) & 0x1F, 0, 16, 0);

                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        case 52:
                            try {
                                arrowImage = null;
                                System.gc();
                                arrowImage = Image.createImage("/s3b_");
                            } catch (Exception ex) {
                            }

                            playMusic(1, "boss2");

                            // Tile index is row * mapWidth + column. With a mapWidth of 300, row 9
                            // column 237 is 2937. Columns 237 to 241 of row 9 get 16, 80, 80, 80,
                            // 64.
                            this.tileFlags[9 * mapWidth + 237] = 16;
                            this.tileFlags[9 * mapWidth + 238] = this.tileFlags[9 * mapWidth + 239] = this.tileFlags[9
                                    * mapWidth + 240] = 80;
                            this.tileFlags[9 * mapWidth + 241] = 64;

                            setRecord(0, 52, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                    (this.spawnTable[e * 4 + 1] >> 8) & 0x1F, 0, 0, -18);

                            this.spawnTable[e * 4] = 0;// deactivate
                            bossActive2 = true;
                            break;

                        case 53:
                            // Until bossActive2 is set, for example by a type 108 controller, this
                            // entry stays live and is tested again every frame.
                            if (bossActive2) {
                                try {
                                    arrowImage = null;
                                    System.gc();
                                    spriteSheet = Image.createImage("/s3b");
                                } catch (Exception ex) {
                                }

                                playMusic(1, "boss2");

                                setRecord(0, 53, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 0, 0, 1, 0);

                                this.spawnTable[e * 4] = 0;// deactivate
                            }
                            break;

                        case 56:
                            try {
                                backImage = null;
                                System.gc();
                                spriteSheet = Image.createImage("/s4b");
                            } catch (Exception ex) {
                            }

                            setRecord(0, 56, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                    0, -9, 0, 0);

                            // Records 1 to 9 sit 16 pixels apart from x - 64 to x + 64, all 42
                            // pixels below the boss. Their parameter runs from -64 to 64.
                            for (int i = 1; i < 10; i++)
                                setRecord(i, 24, this.spawnTable[e * 4 + 2] - 80 + i * 16, this.spawnTable[e * 4 + 3] + 42,
                                        i * 16 - 80, 0, 0, 0);

                            // seal row 12, columns 49 to 62
                            this.tileFlags[12 * mapWidth + 49] = this.tileFlags[12 * mapWidth + 50] = this.tileFlags[12
                                    * mapWidth + 51] = this.tileFlags[12 * mapWidth + 52] = this.tileFlags[12 * mapWidth
                                            + 53] = this.tileFlags[12 * mapWidth + 54] = this.tileFlags[12 * mapWidth
                                                    + 55] = this.tileFlags[12 * mapWidth + 56] = this.tileFlags[12 * mapWidth
                                                            + 57] = this.tileFlags[12 * mapWidth + 58] = this.tileFlags[12
                                                                    * mapWidth + 59] = this.tileFlags[12 * mapWidth
                                                                            + 60] = this.tileFlags[12 * mapWidth
                                                                                    + 61] = this.tileFlags[12 * mapWidth
                                                                                            + 62] = 15;

                            // mapRows times 16, the map height in pixels when tiles are 16 pixels
                            // tall, as in the tile index used by type 112.
                            this.anchorX = (short) (mapRows * 16);
                            this.frameCounter = 9;
                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        case 57:
                            if (bossActive2) {
                                try {
                                    arrowImage = null;
                                    System.gc();
                                    spriteSheet = Image.createImage("/s5b");
                                } catch (Exception ex) {
                                }

                                setRecord(0, 57, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                        12, 0, 0, 0);
                                this.frameCounter = 190;

                                playMusic(1, "boss2");
                                this.spawnTable[e * 4] = 0;// deactivate
                            }
                            break;

                        case 59:
                            try {
                                arrowImage = null;
                                System.gc();
                                arrowImage = Image.createImage("/s6e_");
                            } catch (Exception ex) {
                            }

                            setRecord(0, 59, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                    12, 0, 0, 0);

                            playMusic(1, "bgm3_2");
                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        case 60:
                            // Needs both frameCounter of at least 100 and bossActive2. Otherwise
                            // the entry waits.
                            if (this.frameCounter >= 100)
                                if (bossActive2) {
                                    try {
                                        spriteSheet = Image.createImage("/s6b");
                                        System.gc();
                                    } catch (Exception ex) {
                                    }

                                    playMusic(1, "boss1");
                                    setRecord(0, 60, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                            12, 0, 0, 0);
                                    this.spawnTable[e * 4] = 0;// deactivate
                                }
                            break;

                        case 62:
                            try {
                                backdropImage = null;
                                System.gc();
                                spriteSheet = Image.createImage("/s7b");
                            } catch (Exception ex) {
                            }

                            // build the background
                            n1 = 0;
                            // The 256 by 256 back buffer is cleared to black before the boss is
                            // drawn into it once.
                            backGraphics.setClip(0, 0, 256, 256);
                            backGraphics.setColor(0x00000000);
                            backGraphics.fillRect(0, 0, 256, 256);

                            // Sixteen 16-pixel tiles fill one row at y 224, covering the full
                            // 256-pixel width.
                            for (int k = 0; k < 16; k++)
                                backGraphics.drawImage(arrowImage, k * 16, 224, 0);

                            DirectGraphics dg = DirectUtils.getDirectGraphics(backGraphics);

                            // Each piece uses three bytes: a frame index, a signed x offset and an
                            // unsigned y offset. dataE holds four bytes per frame: source x,
                            // source y, width, height.
                            for (int k = 0; k < bulletFrames[0].length / 3; k++) {
                                // The clip is the piece's target rectangle. The whole sheet is
                                // then drawn shifted by the source corner, so only that frame
                                // shows.
                                backGraphics.setClip(128 + bulletFrames[0][k * 3 + 1], 16 + (bulletFrames[0][k * 3 + 2] & 0xFF),
                                        dataE[bulletFrames[0][k * 3] * 4 + 2] & 0xFF, dataE[bulletFrames[0][k * 3] * 4 + 3]);
                                backGraphics.drawImage(spriteSheet,
                                        128 + bulletFrames[0][k * 3 + 1]
                                                - dataE[bulletFrames[0][k * 3] * 4 + 0],
                                        16 + (bulletFrames[0][k * 3 + 2] & 0xFF)
                                                - (dataE[bulletFrames[0][k * 3] * 4 + 1] & 0xFF),
                                        0);

                                // After a horizontal flip, a piece at source x s with width w
                                // starts at sheetWidth - s - w. Drawing at 128 minus that puts the
                                // flipped piece at 128. Example: sheet width 100, s 20, w 30 gives
                                // 78, so the piece spans 128 to 158.
                                backGraphics.setClip(128, 16 + (bulletFrames[0][k * 3 + 2] & 0xFF),
                                        dataE[bulletFrames[0][k * 3] * 4 + 2] & 0xFF, dataE[bulletFrames[0][k * 3] * 4 + 3]);
                                // DRAW MIRROR IMAGE
                                dg.drawImage(spriteSheet,
                                        128 - (spriteSheet.getWidth()
                                                - dataE[bulletFrames[0][k * 3] * 4 + 0]
                                                - (dataE[bulletFrames[0][k * 3] * 4 + 2] & 0xFF)),
                                        16 + (bulletFrames[0][k * 3 + 2] & 0xFF)
                                                - (dataE[bulletFrames[0][k * 3] * 4 + 1] & 0xFF),
                                        0,
                                        dg.FLIP_HORIZONTAL);
                            }

                            setRecord(0, 62, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 12, 2, 0, 0);

                            setRecord(1, 63, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 12, 1,
                                    0, 0);
                            this.spawnTable[e * 4] = 0;// deactivate
                            // Like the default case, this moves enemyType past one entry. Boss
                            // cases that do not do this stay inside the scanned range.
                            this.enemyType++;
                            break;

                        case 65:
                            try {
                                arrowImage = null;
                                altTileImage = null;
                                bonusTileImage = null;
                                System.gc();

                                spriteSheet = Image.createImage("/s8b");
                            } catch (Exception ex) {
                            }

                            bossActive2 = true;
                            this.frameCounter = 70;

                            setRecord(0, 65, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 12, 0, -1,
                                    0);
                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        default:
                            addRecord(this.spawnTable[e * 4 + 1] & 0xFF, this.spawnTable[e * 4 + 2],
                                    this.spawnTable[e * 4 + 3], (this.spawnTable[e * 4 + 1] >> 8) & 0x1F, true);
                            this.spawnTable[e * 4] = 0;// deactivate
                            // This raises the scan start by one whichever entry fired. The scan
                            // stays correct only if these entries fire in index order.
                            this.enemyType++;
                            break;
                    }
                }
            }

            // Controllers are skipped once their trigger is 0, and they may stay live across many
            // frames.
            for (int e = this.actorCount; e < this.spawnTable.length / 4; e++) {
                if (this.spawnTable[e * 4] != 0 && (((this.spawnTable[e * 4] >> 14) & 1) == 1
                        ? scrollX >= (this.spawnTable[e * 4] & 0x3FFF)
                        : (scrollY <= (this.spawnTable[e * 4] & 0x3FFF) || levelId == 7)
                                && (scrollY >= (this.spawnTable[e * 4] & 0x3FFF) || levelId != 7))) {

                    switch (this.spawnTable[e * 4 + 1] & 0xFF) { /* type */
                        case 64:
                            setRecord(0, 64, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 12, 0, 0, 0);
                            this.spawnTable[e * 4] = 0;
                            break;

                        case 101:
                        case 108:
                        case 130:
                            // An x of 0 marks a vertical scroll target and a y of 0 a horizontal
                            // one. An entry with both nonzero does nothing and stays live.
                            if (this.spawnTable[e * 4 + 2] == 0) { // vertical
                                if (this.spawnTable[e * 4 + 3] < scrollY) {
                                    autoScroll = false;
                                    if (levelId == 8)
                                        blockedLeft = false;
                                    scrollView(3);
                                } else {
                                    // On reaching the target, 108 raises bossActive2, except on
                                    // level 8 where it releases blockedLeft instead.
                                    if ((this.spawnTable[e * 4 + 1] & 0xFF) == 108) {
                                        if (levelId == 8) {
                                            blockedLeft = false;
                                        } else {
                                            bossActive2 = true;
                                        }
                                    }
                                    this.spawnTable[e * 4] = 0;// deactivate
                                }
                            } else {// horizontal
                                if (this.spawnTable[e * 4 + 3] == 0) {
                                    // While the target is ahead the view keeps scrolling. On level
                                    // 8 blockedLeft is held for the whole approach.
                                    if (this.spawnTable[e * 4 + 2] > scrollX) {
                                        scrollView(2);
                                        if (levelId == 8)
                                            blockedLeft = true;
                                    } else {
                                        if ((this.spawnTable[e * 4 + 1] & 0xFF) == 108)
                                            bossActive2 = true;
                                        if ((this.spawnTable[e * 4 + 1] & 0xFF) == 130) {
                                            blockedRight = true;
                                            if (levelId == 8)
                                                blockedLeft = false;
                                        }
                                        this.spawnTable[e * 4] = 0;// deactivate
                                    }
                                }
                            }
                            break;

                        case 102:
                            // scrollX - 240 serves as the left edge of the view here and in the
                            // edge spawns below. The entry ends once that edge is 22 pixels past
                            // x.
                            if (scrollX - 240 > this.spawnTable[e * 4 + 2] + 22)
                                this.spawnTable[e * 4] = 0;
                            else if (frameCounter2 % 50 == 0 || frameCounter2 % 50 == 5) {
                                // Shots fire at frames 0 and 5 of every 50, from whichever side
                                // faces the player. Within 22 pixels of x nothing fires.
                                if (playerX > this.spawnTable[e * 4 + 2] + 22)
                                    addRecord(1, this.spawnTable[e * 4 + 2] - 8, this.spawnTable[e * 4 + 3], 0, true);
                                else if (playerX < this.spawnTable[e * 4 + 2] - 22)
                                    addRecord(1, this.spawnTable[e * 4 + 2] + 8, this.spawnTable[e * 4 + 3], 12, true);
                            }
                            break;

                        case 103:
                        case 133:
                            // During bossIntro the entry is removed. While bossActive2 is set and
                            // record 0's byte 8 is 0, it only pauses and stays live.
                            if (bossIntro || (bossActive2 && entities[8] == 0)) {
                                if (bossIntro)
                                    this.spawnTable[e * 4] = 0;
                                break;
                            }
                            // otherwise spawn like the cases below
                        case 109:
                        case 115:
                            // Level 3 ends the same way as the general branch.
                            if (levelId == 3 && scrollX >= this.spawnTable[e * 4 + 2])
                                this.spawnTable[e * 4] = 0;
                            else if (scrollX >= this.spawnTable[e * 4 + 2]) // reached point, deactivate
                                this.spawnTable[e * 4] = 0;
                            else if (frameCounter2 % 60 == 0 || frameCounter2 % 60 == 5 || frameCounter2 % 60 == 10) {
                                // In each 60-frame cycle frame 0 always spawns. Frame 5 spawns
                                // only when nextRandom(20) returns 0, and frame 10 only when
                                // nextRandom(40) returns 0.
                                if (frameCounter2 % 60 == 5 && nextRandom(20) > 0) {
                                    // not shooting
                                } else if (frameCounter2 % 60 == 10 && nextRandom(40) > 0) {
                                    // not shooting
                                } else {
                                    int side = nextRandom(2);
                                    int groundY;
                                    // Maps the controller type to the record type it spawns. A 115
                                    // entry is also removed on this spawn unless nextRandom(3)
                                    // returns 0.
                                    switch (this.spawnTable[e * 4 + 1] & 0xFF) {
                                        case 103:
                                            n1 = 1;
                                            break;
                                        case 109:
                                            n1 = 15;
                                            break;
                                        case 115:
                                            n1 = 7;
                                            if (nextRandom(3) != 0)
                                                this.spawnTable[e * 4] = 0; // deactivate
                                            break;
                                        case 133:
                                            n1 = 44;
                                            break;
                                    }
                                    if (side == 0) {
                                        // Past x 2240 on level 8, ground heights are fixed instead
                                        // of searched. The left-edge thresholds below are these
                                        // plus 240: 4832 + 240 = 5072 and 4768 + 240 = 5008. Both
                                        // edges therefore switch at the same world x.
                                        if (levelId == 8 && scrollX >= 2240) {
                                            if (scrollX >= 4832)
                                                groundY = 488;
                                            else if (scrollX >= 4768)
                                                groundY = 376;
                                            else
                                                groundY = 248;
                                        } else
                                            groundY = findSolidY(scrollX, 224);
                                        // A height of 0 or less means no spawn on this side.
                                        if (groundY > 0)
                                            n1 = addRecord(n1, scrollX, groundY, 12, false);
                                    } else {
                                        if (levelId == 8 && scrollX >= 2240) {
                                            if (scrollX >= 5072)
                                                groundY = 488;
                                            else if (scrollX >= 5008)
                                                groundY = 376;
                                            else
                                                groundY = 248;
                                        } else
                                            groundY = findSolidY(scrollX - 240, 224);
                                        if (groundY > 0)
                                            n1 = addRecord(n1, scrollX - 240, groundY, 0, false);
                                    }

                                    // Record x and y are rebuilt as (high << 8) + unsigned low. On
                                    // level 3, a record that lands on tile 2 gets byte 7 set to 5.
                                    if (n1 != -1 && levelId == 3) {
                                        if (tileAt((entities[n1 * 10 + 1] << 8) + (entities[n1 * 10 + 2] & 0xFF),
                                                (entities[n1 * 10 + 3] << 8) + (entities[n1 * 10 + 4] & 0xFF)) == 2)
                                            entities[n1 * 10 + 7] = 5;

                                    }
                                }
                            }
                            break;

                        case 104:
                            // Ends when scrollX passes x (entries with y 0) or scrollY goes above
                            // y (entries with x 0). Level 1 makes one last animateTiles(true)
                            // call.
                            if (scrollX > this.spawnTable[e * 4 + 2]
                                    && this.spawnTable[e * 4 + 3] == 0
                                    || scrollY < this.spawnTable[e * 4 + 3]
                                            && this.spawnTable[e * 4 + 2] == 0) {
                                if (levelId == 1)
                                    animateTiles(true);
                                this.spawnTable[e * 4] = 0;// deactivate
                            } else if (levelId == 1) {
                                // In each 24-frame cycle on level 1, frames 8 and 16 call
                                // animateTiles(false). Frames 2, 10 and 18 call
                                // animateTiles(true).
                                if (frameCounter2 % 8 == 0 && frameCounter2 % 24 != 0) {
                                    animateTiles(false);
                                } else if (frameCounter2 % 8 == 2)
                                    animateTiles(true);
                            } else if (levelId == 4) {
                                if (frameCounter2 % 4 == 0)
                                    animateTiles(true);
                            } else if (levelId == 5 || levelId == 8) {
                                // On levels 5 and 8, every 8th frame animates. Multiples of 32
                                // pass true and the rest pass false.
                                if (frameCounter2 % 8 == 0) {
                                    if (frameCounter2 % 32 == 0)
                                        animateTiles(true);
                                    else
                                        animateTiles(false);
                                }
                            } else if (levelId == 6) {
                                if (frameCounter2 % 4 == 0)
                                    animateTiles(true);
                            }

                            break;

                        case 105: {
                            if (scrollX - 240 > this.spawnTable[e * 4 + 2]) { // too far!
                                this.spawnTable[e * 4] = 0; // deactivate
                            } else {
                                // The parameter sets the burst size at frames 0, 5 and 10 of each
                                // 45. It is one shot for most values, two for 15 and three for 18.
                                int d = (this.spawnTable[e * 4 + 1] >> 8) & 0x1F;
                                if (frameCounter2 % 45 == 0
                                        || (frameCounter2 % 45 == 5 && (d == 15 || d == 18))
                                        || (frameCounter2 % 45 == 10 && d == 18)) {
                                    n1 = addRecord(67, this.spawnTable[e * 4 + 2],
                                            this.spawnTable[e * 4 + 3], d, true);
                                    if (n1 > 0)
                                        entities[n1 * 10 + 8] = 1;
                                }
                            }
                            break;
                        }

                        case 106:
                        case 107:
                            // There is no else here, so the frame that removes the entry can still
                            // spawn.
                            if (scrollY < this.spawnTable[e * 4 + 3])
                                this.spawnTable[e * 4] = 0; // deactivate

                            if (frameCounter2 % 30 == 0) {
                                n1 = nextRandom(8);

                                // Type 106 always spawns type 8 at the top edge. Type 107 picks
                                // type 8 or 9 and uses the bottom edge when nextRandom(8) returns
                                // 0.
                                if ((this.spawnTable[e * 4 + 1] & 0xFF) == 106) {
                                    n2 = 8;
                                    n1 = 1;
                                } else {
                                    n2 = 8 + nextRandom(2);
                                }

                                // scrollY - 240 is the top edge and scrollY the bottom edge.
                                // Candidate x runs from 0 to 236 in steps of 4.
                                if (n1 != 0) {
                                    int sx = (findClearX(scrollY - 240, nextRandom(60) * 4));
                                    if (sx > 0) // position found
                                        addRecord(n2, sx, scrollY - 240, 18, false);
                                } else {
                                    n1 = findClearX(scrollY, nextRandom(60) * 4);
                                    if (n1 > 0) // position found
                                        setRecord(findFreeSlot(n2, false), n2, n1, scrollY, 6, 8, 0, 0);
                                }
                            }
                            break;

                        case 110:
                            if (scrollX - 240 > this.spawnTable[e * 4 + 2] + 20) { // too far!
                                this.spawnTable[e * 4] = 0; // deactivate
                            } else if (frameCounter2 % 45 == 0 || frameCounter2 % 45 == 5) {
                                if (playerX > this.spawnTable[e * 4 + 2] + 20) {
                                    addRecord(15, this.spawnTable[e * 4 + 2] - 20, this.spawnTable[e * 4 + 3], 0, true);
                                } else if (playerX < this.spawnTable[e * 4 + 2] - 20)
                                    addRecord(15, this.spawnTable[e * 4 + 2] + 20, this.spawnTable[e * 4 + 3], 12, true);
                            }
                            break;

                        case 111:
                            // deathCount is reset every frame and, while scrollX is before x,
                            // cycles -2, 0, 2 with frameCounter2.
                            deathCount = 0;
                            if (scrollX < this.spawnTable[e * 4 + 2])
                                deathCount += ((frameCounter2 % 3) - 1) * 2;
                            else
                                this.spawnTable[e * 4] = 0;
                            break;

                        case 112:
                            // The parameter counts down by one per frame through the subtraction
                            // below. Tiles toggle whenever it is a multiple of 4, and the toggle
                            // at 0 is the last one. A start of 12 toggles four times.
                            if ((this.spawnTable[e * 4 + 1] >> 8 & 0x1F) % 4 == 0) {
                                if ((this.spawnTable[e * 4 + 1] >> 8 & 0x1F) == 0)
                                    this.spawnTable[e * 4] = 0; // deactivate
                                n1 = ((this.spawnTable[e * 4 + 3] / 16) * this.mapWidth) + (this.spawnTable[e * 4 + 2] / 16);
                                // y moves 8 pixels per toggle, so each tile row is hit twice.
                                // Example: y 100 and 108 are both row 6, and 116 is row 7.
                                this.spawnTable[e * 4 + 3] += 8;

                                // toggle the two tiles between 0 and 5
                                if (this.tileFlags[n1] == 5) {
                                    this.tileFlags[n1] = this.tileFlags[n1 + 1] = 0;
                                } else
                                    this.tileFlags[n1] = this.tileFlags[n1 + 1] = 5;
                            }
                            // Subtracting 256 lowers bits 8-12 by one and leaves the type byte
                            // untouched.
                            this.spawnTable[e * 4 + 1] -= 256;
                            break;

                        case 113:
                            if (scrollX > this.spawnTable[e * 4 + 2]) {
                                this.spawnTable[e * 4] = 0; // deactivate
                                // Record 23 is held as type 51 until scrollX passes x. Byte 6 is
                                // reset only when the type is first set.
                                entities[23 * 10] = 0;
                            } else if (entities[23 * 10] != 51) {
                                entities[23 * 10] = 51;
                                entities[23 * 10 + 6] = 0;
                            }
                            break;

                        case 114:
                            // Free slots 24 to 29 are filled while the count in x remains. The
                            // entry is removed after one pass even if slots ran out.
                            for (int i = 24; i != 30; i++)
                                if (this.spawnTable[e * 4 + 2] != 0 && entities[i * 10] == 0) {
                                    this.spawnTable[e * 4 + 2]--;
                                    // After the decrement, x is scrollX - (1 - remaining) * 240. A
                                    // count of 2 gives scrollX with parameter 12 first, then
                                    // scrollX - 240 with parameter 0.
                                    setRecord(i, 15,
                                            scrollX - (1 - this.spawnTable[e * 4 + 2]) * 240, this.spawnTable[e * 4 + 3],
                                            this.spawnTable[e * 4 + 2] == 1 ? 12 : 0, 0, 0, 0);
                                }
                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        case 116:
                            if (frameCounter2 % 5 == 0) {
                                n1 = findFreeSlot(71, true);
                                // Type 71 records are limited to slots 0 to 42.
                                if (n1 != -1 && n1 <= 42) {
                                    setRecord(n1, 71, this.spawnTable[e * 4 + 2], 2756,
                                            6, 0, 1, -(3 + nextRandom(6)));

                                    this.spawnTable[e * 4 + 3]--;

                                    // y counts the drops left. It is only decremented, and the end
                                    // only checked, on frames where a slot was found.
                                    if (this.spawnTable[e * 4 + 3] == 0 || this.spawnTable[e * 4 + 2] < scrollX - 240)
                                        this.spawnTable[e * 4] = 0;
                                }
                            }
                            break;

                        case 117:
                            for (int i = 0; i < 10; i++)
                                setRecord(i, 54, this.spawnTable[e * 4 + 2] + i * 16,
                                        this.spawnTable[e * 4 + 3], 0, 0, 0, 0);
                            this.frameCounter = 10;
                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        case 118:
                            if (entities[19 * 10] != 55) {
                                try {
                                    arrowImage = null;
                                    System.gc();
                                    arrowImage = Image.createImage("/s4e_");
                                } catch (Exception ex) {
                                }
                                entities[19 * 10] = 55;
                                entities[19 * 10 + 6] = 0;

                                // The trigger position minus 240 is used as the y of record 19,
                                // placed at x 0x3F8.
                                int cy = (this.spawnTable[e * 4] & 0x3FFF) - 240;
                                setPosition(19, 0x3F8, cy);
                            } else if (playerY < (this.spawnTable[e * 4] & 0x3FFF) - 240 - 32 && anchorX > scrollY)
                                anchorX = (short) ((this.spawnTable[e * 4] & 0x3FFF) - 240 - 24);
                            else if (scrollY > this.spawnTable[e * 4 + 3]
                                    && anchorX < scrollY
                                    && scrollY <= (this.spawnTable[e * 4] & 0x3FFF) - 240 + 32) {
                                // While this runs, scrollY and cameraOffset rise by 2 per frame,
                                // anchorX falls by 2, and record 19 follows at anchorX + 24. On
                                // stage 7 playerY also moves by -2.
                                this.scrollY += 2;
                                this.cameraOffset += 2;
                                scrollView(3);
                                this.anchorX -= 2;
                                if (stage == 7)
                                    this.playerY -= 2;

                                setPosition(19, 0x3F8, this.anchorX + 24);

                                this.ended = false;
                            } else if (scrollY <= this.spawnTable[e * 4 + 3] || bossIntro) {
                                this.spawnTable[e * 4] = 0;
                                this.ended = true;
                            }
                            break;

                        case 119:
                            // Adding 512 counts in bits 9-15 while the type byte stays intact.
                            // These bits overlap the parameter field, so this type keeps only bit
                            // 8 of it.
                            this.spawnTable[e * 4 + 1] += 512;
                            // From a count of 64 the short is negative. The arithmetic shift
                            // followed by & 0x7F still yields the count, for example 100.
                            int counter = (this.spawnTable[e * 4 + 1] >> 9) & 0x7F;
                            if (counter == 50 || counter == 60 || counter == 70) {
                                addRecord(21, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                        this.spawnTable[e * 4 + 1] == 119 ? 0 : 12, true);
                            }
                            // At 100 the count is cleared, keeping the type and bit 8, and the
                            // cycle of shots at 50, 60 and 70 repeats.
                            if (counter == 100)
                                this.spawnTable[e * 4 + 1] &= 0x1FF;

                            if (this.spawnTable[e * 4 + 3] >= scrollY - 32)
                                this.spawnTable[e * 4] = 0;
                            break;

                        case 120:
                            bossActive2 = false;
                            blockedRight = false;
                            blockedLeft = false;
                            this.spawnTable[e * 4] = 0;
                            break;

                        case 121:
                            autoScroll = true;
                            if (levelId == 5) {
                                try {
                                    arrowImage = null;
                                    System.gc();
                                    arrowImage = Image.createImage("/s5e_");
                                } catch (Exception ex) {
                                }
                            }
                            this.spawnTable[e * 4] = 0;// deactivate

                            break;

                        case 122:
                        case 123:
                            if (scrollY < this.spawnTable[e * 4 + 3]) { // too far!
                                this.spawnTable[e * 4] = 0; // deactivate
                            } else if (frameCounter2 % 30 == 0) {
                                if ((this.spawnTable[e * 4 + 1] & 0xFF) == 122) {
                                    n1 = 1;
                                } else {
                                    n1 = nextRandom(8);
                                }

                                if (n1 != 0) {
                                    int sx = (findClearX(scrollY - 240, nextRandom(60) * 4));
                                    if (sx > 0) // position found
                                        addRecord(32, sx, scrollY - 240, 18, false);
                                } else {
                                    n1 = findClearX(scrollY, nextRandom(60) * 4);
                                    if (n1 > 0) // position found
                                        setRecord(findFreeSlot(32, false), 32, n1, scrollY, 6, 8, 0, 0);
                                }
                            }
                            break;

                        case 124:
                        case 125:
                            n1 = this.spawnTable[e * 4 + 1] & 0xFF;
                            if (scrollY < this.spawnTable[e * 4 + 3]) {
                                this.spawnTable[e * 4] = 0;// deactivate
                            } else if (frameCounter2 % 25 == 0 && n1 == 124
                                    || frameCounter2 % 25 == 15 && n1 == 125) {
                                // x is one of nine columns from 32 to 224, 24 pixels apart.
                                int sx = 32 + nextRandom(9) * 24;

                                int sy = scrollY - 240 + 32 + nextRandom(9) * 24;

                                // y is pulled into 1688 to 2056 in steps of 24, keeping its grid
                                // phase. Example: 2080 becomes 2056.
                                while (sy > 2056)
                                    sy -= 24;
                                while (sy < 1688)
                                    sy += 24;

                                addRecord(33, sx, sy, 12, false);
                            }
                            break;

                        case 126:
                            if (scrollY < this.spawnTable[e * 4 + 3]) { // too far!
                                this.spawnTable[e * 4] = 0; // deactivate
                            } else if (this.spawnTable[e * 4 + 1] == 126) {// hasn't been activated yet
                                // A type word of exactly 126 means nothing has spawned yet. The
                                // slot number is then packed into bits 8-12, so it reads back as 0
                                // to 31.
                                n1 = addRecord(35, this.spawnTable[e * 4 + 2],
                                        this.spawnTable[e * 4 + 3], 0, true);
                                if (n1 != -1)
                                    this.spawnTable[e * 4 + 1] += n1 * 256;
                            } else if (entities[((this.spawnTable[e * 4 + 1] >> 8) & 0x1F) * 10] == 0)
                                setRecord((this.spawnTable[e * 4 + 1] >> 8) & 0x1F, 35,
                                        this.spawnTable[e * 4 + 2],
                                        this.spawnTable[e * 4 + 3], 0, 0, 0, 0);
                            break;

                        case 127:
                            // Counts frameCounter up by one every 8 frames and ends only when it
                            // equals 3.
                            if (this.frameCounter == 3)
                                this.spawnTable[e * 4] = 0;
                            else if (frameCounter2 % 8 == 0) {
                                this.frameCounter++;
                                animateTiles(false);
                            }
                            break;

                        case 128:
                            // After frameCounter reaches 50 with bossActive2 set, it counts every
                            // frame. Past 70 it shakes deathCount and dirX, and past 1000 it
                            // clears both and ends.
                            if (this.frameCounter >= 50 && bossActive2) {
                                this.frameCounter++;
                                if (this.frameCounter > 70) {
                                    deathCount += ((frameCounter2 % 3) - 1) * 2;
                                    dirX = (byte) ((this.frameCounter % 3) - 1);
                                    if (this.frameCounter > 1000) {
                                        deathCount = 0;
                                        dirX = 0;
                                        this.spawnTable[e * 4] = 0; // deactivate
                                    }
                                }
                            }
                            break;

                        case 129:
                            if (scrollY >= this.spawnTable[e * 4 + 3])
                                this.spawnTable[e * 4] = 0; // deactivate
                            else if (frameCounter2 % 100 == 0 || frameCounter2 % 100 == 5 && nextRandom(20) == 0
                                    || frameCounter2 % 100 == 10 && nextRandom(40) == 0) {
                                n1 = nextRandom(2);

                                int a3 = findTargetY(scrollX, 224);
                                int a2 = findTargetY(scrollX - 240, 224);
                                // A random edge is tried first, and the other edge is used if that
                                // edge has no height. The fallback edge is not checked for height
                                // itself.
                                if (n1 == 0 && a3 > 0)
                                    addRecord(37, scrollX, a3, 12, false);
                                else if (n1 == 1 && a2 > 0)
                                    addRecord(37, scrollX - 240, a2, 0, false);
                                else if (n1 == 1)
                                    addRecord(37, scrollX, a3, 12, false);
                                else
                                    addRecord(37, scrollX - 240, a2, 0, false);
                            }
                            break;

                        case 131:
                            // scrollView(4) runs until scrollY reaches y. scrollY and cameraOffset
                            // are then set exactly to y.
                            if (this.spawnTable[e * 4 + 3] > scrollY) {
                                autoScroll = true;
                                scrollView(4);
                            } else {
                                autoScroll = false;
                                blockedLeft = true;
                                scrollY = this.spawnTable[e * 4 + 3];
                                cameraOffset = scrollY;
                                this.spawnTable[e * 4] = 0;// deactivate
                            }
                            break;

                        case 132:
                            // Holds byte 8 of record 0, the flag types 103 and 133 test, at 1
                            // until scrollX passes x. Byte 9 is cleared when the flag is first
                            // set.
                            if (scrollX > this.spawnTable[e * 4 + 2])
                                this.spawnTable[e * 4] = 0;
                            else if (entities[8] == 0) {
                                entities[8] = 1;
                                entities[9] = 0;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
