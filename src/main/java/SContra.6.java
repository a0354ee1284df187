import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class
SContra
        extends
        MIDlet {

    GameCanvas canvas = new GameCanvas(this);
    Thread thread;

    /** Game canvas holding the shot table */
    class GameCanvas
            extends
            FullCanvas
            implements
            Runnable {
        
        /** Key mask */
        int keyMask;

        /** Graphics context (used for drawing operations) */
        Graphics backGraphics2;
        /** Direct graphics context */
        public DirectGraphics directGraphics;
        /** Sprite sheet the shots are drawn from */
        Image effectImage;
        
        /** Object activation flag */
        boolean bossActive2;
        boolean ended;
        /** Alternating fire flag (toggled on every fire attempt) */
        boolean bossActive;
        /** Toggled by key bit 0x40; allows firing without key bit 0x20 */
        boolean paused2;
        /** Alternate input mode active */
        boolean altLayout;
        
        /** Current index into resource buffer */
        int readIndex;
        
        /** Score in ten-thousands already rewarded */
        int lives2;
        
        /** Current level identifier index */
        byte levelId;

        /** Player X position */
        int playerX;
        /** Player Y position */
        int playerY;
        /** Mirrors shot offsets and directions */
        boolean dirty;
        /** Current player animation state */
        byte stage;
        /** Current animation frame for sprite */
        byte animFrame;

        /** Current weapon type */
        byte lives;

        /** Number of active type 4 shots */
        byte activeCount;
        /** Number of active type 5 shots */
        byte deathTimer;

        /** Selects the faster shot speed and the longer shot lifetime */
        boolean dirty2;
        boolean airborne;
        
        /** Lives count, capped at 99 */
        byte healthPoints;
        
        /** Current score */
        int score;
        /** High score */
        int ammo;
        
        /** Blocks firing while bossActive2 is unset */
        boolean bossIntro;

        /** Resource data buffer */
        byte[] resourceData;
        /** Horizontal scroll offset */
        int scrollX;
        /** Vertical scroll offset */
        int scrollY;

        /** Shot table, five shorts per slot: type, x, y, direction, timer */
        short[] enemyX;
        /** Enemy table, ten bytes per slot */
        byte[] entities;
        byte enemyType;
        /** First byte of the entity resource */
        byte actorCount;

        /** Player animation frame data */
        byte[][] animFrames2;
        /** Shot origin offsets per animation frame, five bytes each */
        byte[] spriteData;
        /** Shot hit boxes, four bytes each */
        byte[] bufferB;
        /** Sprite sheet regions, four bytes each */
        byte[] bufferC;
        /** Sprite definitions: region index and draw offsets */
        byte[][] spriteFrames;
        /** Enemy properties: hit boxes and score value */
        byte[][] offsetTable;

        private String statusText;

        int tick;
        int cursor;

        private final String adUrl;

        public void spawnEntity(boolean fromHit, int x, int y) {
            // These gates and the toggle on bossActive also apply to fromHit calls.
            if (bossIntro && !bossActive2) {
                return;
            }
            // Clears the bit so one press toggles only once.
            if ((keyMask & 0x40) != 0) {
                paused2 = !paused2;
                keyMask &= ~0x40;
            }
            if (!paused2 && (keyMask & 0x20) == 0) {
                return;
            }
            // While firing is held, only every other call can produce a shot.
            bossActive = !bossActive;
            // Standing on a tile 2 cell at playerX % 8 == 4 suppresses this call's shot, except in
            // levels 3 and 6 and stages 0, 4 and 9.
            if (levelId != 6 && levelId != 3 && stage != 0 && stage != 9
                && stage != 4) {
                if (dirty) {
                    if (tileAt(playerX - 4, playerY) == 2
                        && playerX % 8 == 4) {
                        bossActive = false;
                    }
                } else if (tileAt(playerX, playerY) == 2
                    && playerX % 8 == 4) {
                    bossActive = false;
                }
            }
            if ((stage == 6 || stage == 16 || stage == 20 || !bossActive)
                && !fromHit) {
                return;
            }
            int count = 0;
            if (fromHit) {
                count = 4;
            } else if (lives == 3) {
                count = 5;
            } else if (lives == 4) {
                // Allows no more than two type 4 shots in flight at once.
                if (activeCount >= 2) {
                    return;
                }
                activeCount++;
            } else if (lives == 5) {
                if (deathTimer != 0) {
                    return;
                }
                deathTimer = 5;
                count = 5;
            }
            int slot;
            for (slot = 0; slot < 15; slot++) {
                if (enemyX[slot * 5] != 0) {
                    continue;
                }
                if (fromHit) {
                    count--;
                    enemyX[slot * 5] = 4;
                    enemyX[slot * 5 + 1] = (short) x;
                    enemyX[slot * 5 + 2] = (short) y;
                    // After the decrement, count runs 3, 2, 1, 0, so the four fragments get
                    // directions 21, 15, 9 and 3. Each one starts 8 units out from the hit point.
                    // If fewer than four slots are free, fewer fragments appear.
                    enemyX[slot * 5 + 3] = (short) (3 + count * 6);
                    enemyX[slot * 5 + 1] += 8 * cosValue(
                            enemyX[slot * 5 + 3]) / 1000;
                    enemyX[slot * 5 + 2] -= 8 * sinValue(
                            enemyX[slot * 5 + 3]) / 1000;
                    // A timer above 100 marks a fragment. It counts down from 106 to 101, where
                    // 101 % 100 == 1 ends it with an immediate despawn. Fragments skip the wall
                    // test and never touch activeCount.
                    enemyX[slot * 5 + 4] = 100 + 6;
                    if (count <= 0) {
                        return;
                    }
                    continue;
                }
                enemyX[slot * 5] = (short) lives;
                // The origin offset comes from the current animation frame. It is mirrored when
                // exactly one of altLayout and dirty is set.
                enemyX[slot * 5 + 1] = (short) (playerX
                    + spriteData[animFrames2[stage][animFrame] * 5
                        + 3] * (altLayout ^ dirty ? -1 : 1));
                enemyX[slot * 5 + 2] = (short) (playerY
                    + spriteData[animFrames2[stage][animFrame] * 5
                        + 4]);
                switch (stage) {
                    case 2:
                    case 18:
                        if ((tileAt(playerX - 4, this.playerY) != 2
                            && tileAt(playerX, this.playerY) != 2)
                            || levelId == 3) {
                            if (!bossActive2
                                && playerX >= scrollX - 120 + 16) {
                                if (dirty) {
                                    enemyX[slot * 5 + 3] = 10;
                                } else {
                                    enemyX[slot * 5 + 3] = 2;
                                }
                            } else {
                                if (dirty) {
                                    enemyX[slot * 5 + 3] = 9;
                                } else {
                                    enemyX[slot * 5 + 3] = 3;
                                }
                            }
                        } else if (dirty) {
                            enemyX[slot * 5 + 3] = 35;
                        } else {
                            enemyX[slot * 5 + 3] = 25;
                        }
                        break;
                    case 3:
                        if (tileAt(playerX - 4, this.playerY) == 2
                            || tileAt(playerX, this.playerY) == 2) {
                            if (dirty) {
                                enemyX[slot * 5 + 3] = 38;
                            } else {
                                enemyX[slot * 5 + 3] = 46;
                            }
                        } else if (dirty) {
                            enemyX[slot * 5 + 3] = 15;
                        } else {
                            enemyX[slot * 5 + 3] = 21;
                        }
                        break;
                    case 4:
                    case 15:
                    case 19:
                        enemyX[slot * 5 + 3] = 6;
                        break;
                    case 7:
                    case 8:
                        if ((keyMask & 0x4) != 0) {
                            if ((keyMask & 0x1) != 0) {
                                enemyX[slot * 5 + 3] = 9;
                            } else if ((keyMask & 0x2) != 0) {
                                enemyX[slot * 5 + 3] = 15;
                            } else {
                                enemyX[slot * 5 + 3] = 12;
                            }
                        } else if ((keyMask & 0x8) != 0) {
                            if ((keyMask & 0x1) != 0) {
                                enemyX[slot * 5 + 3] = 3;
                            } else if ((keyMask & 0x2) != 0) {
                                enemyX[slot * 5 + 3] = 21;
                            } else {
                                enemyX[slot * 5 + 3] = 0;
                            }
                        } else if ((keyMask & 0x1) != 0) {
                            enemyX[slot * 5 + 3] = 6;
                        } else if ((keyMask & 0x2) != 0 && stage == 7) {
                            enemyX[slot * 5 + 3] = 18;
                        } else if (dirty) {
                            enemyX[slot * 5 + 3] = 12;
                        } else {
                            enemyX[slot * 5 + 3] = 0;
                        }
                        if (stage == 7) {
                            enemyX[slot * 5 + 1] += 8 * cosValue(
                                    enemyX[slot * 5 + 3]) / 1000;
                            enemyX[slot * 5 + 2] -= 8 * sinValue(
                                    enemyX[slot * 5 + 3]) / 1000;
                        }
                        break;
                    case 11:
                        enemyX[slot * 5 + 3] = 18;
                        break;
                    case 12:
                        if (dirty) {
                            enemyX[slot * 5 + 3] = 21;
                        } else {
                            enemyX[slot * 5 + 3] = 15;
                        }
                        break;
                    case 13:
                        if (dirty) {
                            enemyX[slot * 5 + 3] = 0;
                        } else {
                            enemyX[slot * 5 + 3] = 12;
                        }
                        break;
                    case 14:
                        if (dirty) {
                            enemyX[slot * 5 + 3] = 3;
                        } else {
                            enemyX[slot * 5 + 3] = 9;
                        }
                        break;
                    default:
                        if (dirty) {
                            enemyX[slot * 5 + 3] = 12;
                        } else {
                            enemyX[slot * 5 + 3] = 0;
                        }
                }
                if (altLayout) {
                    enemyX[slot * 5 + 4] = (short) (dirty2 ? 17 : 22);
                } else {
                    enemyX[slot * 5 + 4] = 0;
                }
                if (lives == 3) {
                    // Spreads the five shots around the aimed direction. count runs 5, 4, 3, 2, 1,
                    // giving offsets 0, +1, -1, +2, -2, so an aim of 0 gives directions 0, 1, 23,
                    // 2 and 22. Adding 24 before the modulo keeps -1 and -2 inside 0..23.
                    enemyX[slot * 5 + 3] = (short) (((enemyX[slot * 5
                        + 3] + (6 - count) / 2 * (1 - count % 2 * 2)) + 24)
                        % 24);
                    count--;
                    if (count == 0) {
                        return;
                    }
                } else {
                    if (lives != 5) {
                        return;
                    }
                    count--;
                    // Start timers of -4, -3, -2, -1 and 0 hold the five shots back by one more
                    // tick each. updateEntities counts negative timers up to 0 and drawEntities
                    // skips them, so the shots leave one after another.
                    enemyX[slot * 5 + 4] = (short) (byte) -count;
                    if (count == 0) {
                        return;
                    }
                }
            }
            // Shots that found no free slot are removed from the count, so deathTimer matches the
            // number of type 5 shots actually placed.
            if (count != 0 && lives == 5) {
                deathTimer -= count;
            }
            // The counter was raised before a slot was searched for. If the loop ends with slot ==
            // 15, the table was full, so the increment is undone.
            if (lives == 4 && slot == 15 && count == 0) {
                activeCount--;
            }
        }

        /**
         * A reset call also clears type 6 slots, tests shots against all enemies, and adds the
         * upward drift unless ended is set.
         */
        public void updateEntities(boolean reset) {
            int slot = 0; while (slot < 15) {
                if (enemyX[slot * 5] == 0) {
                    // Inactive
                } else if (enemyX[slot * 5] == 6) {
                    if (reset) {
                        enemyX[slot * 5] = 0; // Despawned
                    }
                } else {
                    if (enemyX[slot * 5] == 5
                        && enemyX[slot * 5 + 4] < 0) {
                        enemyX[slot * 5 + 4]++;
                        slot++; continue;
                    }
                    // A type 5 shot reaches timer 0 here when its stagger ends. In alternate
                    // layout it gets its lifetime now, because spawnEntity overwrote the lifetime
                    // with the negative start delay.
                    if (enemyX[slot * 5] == 5
                        && altLayout && enemyX[slot * 5 + 4] == 0) {
                        enemyX[slot * 5 + 4] = (short) (dirty2 ? 17 : 22);
                    }
                    // A timer of 0 is never decremented and 0 % 100 is not 1, so those shots live
                    // until they hit something or leave the screen.
                    if (enemyX[slot * 5 + 4] > 1) {
                        enemyX[slot * 5 + 4]--;
                    }
                    if (hitBullets(slot, enemyX[slot * 5 + 1],
                        enemyX[slot * 5 + 2], reset)) {
                        if (enemyX[slot * 5] == 4
                            && enemyX[slot * 5 + 4] <= 100) {
                            activeCount--;
                            spawnEntity(true, enemyX[slot * 5 + 1],
                                    enemyX[slot * 5 + 2]); // Hit
                        } else if (enemyX[slot * 5] == 5) {
                            deathTimer--;
                        }
                        if (enemyX[slot * 5 + 4] <= 100) {
                            enemyX[slot * 5] = 6; // Delayed Despawn
                        } else {
                            enemyX[slot * 5] = 0; // Despawned
                        }
                    } else {
                        int tile = tileAt(enemyX[slot * 5 + 1],
                                enemyX[slot * 5 + 2]);
                        // Walls stop only non-fragment shots. Tile 1 always stops them. Tile 2
                        // stops them except in levels 5 and 8.
                        if (enemyX[slot * 5 + 4] <= 100 && (tile == 1
                            || levelId != 5 && levelId != 8 && tile == 2)) {
                            if (enemyX[slot * 5] == 4) {
                                activeCount--;
                                spawnEntity(true, enemyX[slot * 5 + 1],
                                        enemyX[slot * 5 + 2]); // Hit
                            } else if (enemyX[slot * 5] == 5) {
                                deathTimer--;
                            }
                            enemyX[slot * 5] = 6;
                            if (levelId == 7 && tile == 1) {
                                damageTile(enemyX[slot * 5 + 1],
                                        enemyX[slot * 5 + 2]);
                            }
                        } else {
                            enemyX[slot * 5 + 1] += (dirty2 ? 8
                                : 6) * cosValue(enemyX[slot * 5 + 3]
                                    % 24) / 1000;
                            enemyX[slot * 5 + 2] -= (dirty2 ? 8
                                : 6) * sinValue(enemyX[slot * 5 + 3]
                                    % 24) / 1000;
                            // Directions above 24 (25, 35, 38, 46) move like direction % 24 and
                            // also rise one extra unit per tick. For example, 25 moves like
                            // direction 1 but climbs one unit faster.
                            if (enemyX[slot * 5
                                + 3] > 24 || (!ended && reset)) {
                                enemyX[slot * 5 + 2]--;
                            }
                            // The visible area is 0..240 in both axes after this shift.
                            int screenX = enemyX[slot * 5 + 1] - scrollX + 240;
                            int screenY = enemyX[slot * 5 + 2] - scrollY + 240;
                            if (screenX < 0 || screenY < 0 || screenX > 240
                                || screenY > 240
                                || enemyX[slot * 5 + 4] % 100 == 1) {
                                if (enemyX[slot * 5] == 4
                                    && enemyX[slot * 5 + 4] <= 100) {
                                    activeCount--;
                                    // Only a type 4 shot whose timer runs out (timer == 1) bursts
                                    // into fragments. One that leaves the screen just frees its
                                    // slot.
                                    if (enemyX[slot * 5 + 4] == 1) {
                                        spawnEntity(true,
                                            enemyX[slot * 5 + 1],
                                            enemyX[slot * 5 + 2]); // Hit
                                    }
                                } else if (enemyX[slot * 5] == 5) {
                                    deathTimer--;
                                }
                                // A timed-out shot becomes type 6 so its end sprite is drawn until
                                // the next reset call. A shot that leaves the screen, or a
                                // fragment, is cleared at once.
                                if (enemyX[slot * 5 + 4] == 1) {
                                    enemyX[slot * 5] = 6; // Delayed Despawn
                                } else {
                                    enemyX[slot * 5] = 0; // Despawned
                                }
                            }
                        }
                    }
                }
                slot++;
            }
        }

        public boolean hitBullets(int slot, int x, int y, boolean includeAll) {
            int base = (getSpriteIndex(slot) - 30) * 4;
            int boxX1 = x + bufferB[base + 0];
            int boxX2 = x + bufferB[base + 1];
            int boxY1 = y + bufferB[base + 2];
            int boxY2 = y + bufferB[base + 3];
            int unused1 = 0;
            int unused2 = 0;
            int unused3 = 0;
            int unused4 = 0;
            int unused5 = 0;
            int bulletIndex = 0;
            // Without includeAll, enemy slots 0 to 29 are never tested.
            if (!includeAll) {
                bulletIndex = 30;
            }
            for (; bulletIndex < 50; bulletIndex++) {
                if (entities[bulletIndex * 10] != 0
                    && entities[bulletIndex * 10 + 6] > 0) {
                    int type = entities[bulletIndex * 10] - 1;
                    int bx = (entities[bulletIndex * 10 + 1] << 8)
                        | (entities[bulletIndex * 10 + 2] & 0xff);
                    int by = (entities[bulletIndex * 10 + 3] << 8)
                        | (entities[bulletIndex * 10 + 4] & 0xff);
                    int tx1;
                    int tx2;
                    int ty1;
                    int ty2;
                    // A nonzero byte 8 selects the enemy's second hit box.
                    if (entities[bulletIndex * 10 + 8] == 0) {
                        tx1 = offsetTable[type][1] + bx;
                        tx2 = offsetTable[type][2] + bx;
                        ty1 = offsetTable[type][3] + by;
                        ty2 = offsetTable[type][4] + by;
                    } else {
                        tx1 = offsetTable[type][5] + bx;
                        tx2 = offsetTable[type][6] + bx;
                        ty1 = offsetTable[type][7] + by;
                        ty2 = offsetTable[type][8] + by;
                    }
                    if (isOverlapping(boxX1, boxX2,
                        boxY1, boxY2, tx1, tx2, ty1, ty2)) {
                        entities[bulletIndex * 10 + 6]--; // Hit
                        // The first hit on type 38 switches it to its second hit box.
                        if (entities[bulletIndex * 10] == 38) {
                            entities[bulletIndex * 10 + 8] = 1;
                            entities[bulletIndex * 10 + 9] %= 8;
                        } else if ((entities[bulletIndex * 10] == 63
                            || entities[bulletIndex * 10] == 62)
                            && entities[bulletIndex * 10 + 8] == 1) {
                            // Types 62 and 63 take no damage while byte 8 is 1, yet the shot still
                            // counts as a hit.
                            entities[bulletIndex * 10 + 6]++;
                        }
                        if (entities[bulletIndex * 10 + 6] == 0) {
                            score += (offsetTable[type][9] << 8)
                                + (offsetTable[type][10] & 0xff);
                            if (score >= 20000) {
                                if (score > 9999999) {
                                    score = 9999999;
                                }
                                // Grants one life per ten-thousand boundary crossed since lives2
                                // was last updated. For example, with lives2 at 1, a score moving
                                // from 19500 to 21200 gives one life and sets lives2 to 2. The
                                // 9999999 cap bounds the loop. Extra lives and the high score are
                                // only checked once the score reaches 20000.
                                while (score / 10000 != lives2) {
                                    lives2++;
                                    healthPoints++;
                                    if (healthPoints > 99) {
                                        healthPoints = 99;
                                    }
                                }
                                if (score > ammo) {
                                    ammo = score;
                                }
                            }
                        }
                        // A shot stops at the first enemy it overlaps, so it damages at most one
                        // enemy.
                        return true;
                    }
                }
            }
            return false;
        }

        public int getSpriteIndex(int slot) {
            int index = 0;
            if (enemyX[slot * 5] == 5) {
                // Lists exactly the directions spawnEntity can give a type 5 shot after % 24. Any
                // other direction leaves index 0, which hitBullets would turn into a negative
                // table offset.
                switch (enemyX[slot * 5 + 3] % 24) {
                    case 0:
                    case 12:
                        index = 34;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 14:
                    case 15:
                        index = 35;
                        break;
                    case 6:
                    case 18:
                        index = 36;
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 21:
                    case 22:
                        index = 37;
                        break;
                    default:
                        break;
                }
            } else if (enemyX[slot * 5] == 6) {
                index = 38;
            } else {
                // Shot types 1 to 4 map to sprites 30 to 33, and hitBullets reads hit box (index -
                // 30).
                index = 29 + enemyX[slot * 5];
            }
            return index;
        }

        public void drawEntities(Graphics g) {
            int unused1 = 0;
            int unused2 = 0;
            int unused3 = 0;
            for (int slot = 0; slot < 15; slot++) {
                // Also skips staggered shots that have not started yet.
                if (enemyX[slot * 5] == 0
                    || enemyX[slot * 5 + 4] < 0) {
                    continue;
                }
                int sprite = getSpriteIndex(slot);
                int drawX = (enemyX[slot * 5 + 1] - this.scrollX + 240)
                    * 1 + spriteFrames[sprite][1];
                int drawY = (enemyX[slot * 5 + 2] - scrollY + 240)
                    * 1 + spriteFrames[sprite][2];
                // Clipping to the region's width and height, and drawing the sheet shifted by the
                // region origin, shows only that region. The region's x origin is read as unsigned
                // and its y origin as signed.
                backGraphics2.setClip(drawX, drawY,
                    bufferC[spriteFrames[sprite][0] * 4 + 2],
                    bufferC[spriteFrames[sprite][0] * 4 + 3]);
                backGraphics2.drawImage(effectImage,
                    drawX - (bufferC[spriteFrames[sprite][0] * 4 + 0]
                        & 0xff),
                    drawY - bufferC[spriteFrames[sprite][0] * 4 + 1],
                    0);
            }
            // Restores the full 240 by 240 clip for later drawing.
            backGraphics2.setClip(0, 0, 240, 240);
        }

        /**
         * The resource holds one byte that goes to actorCount, then a big-endian short count, then
         * that many big-endian shorts. For example, header bytes 0x00 0x03 mean three shorts
         * follow in six bytes.
         */
        public short[] loadEntities() {
            enemyType = 0;
            Object unused = null;
            resourceData = readResource(new StringBuffer()
                    .append("/e").append(levelId).toString());
            readIndex = 0;
            actorCount = resourceData[readIndex++];
            short[] entities = new short[
                    ((resourceData[readIndex++] & 0xff) << 8)
                    + (resourceData[readIndex++] & 0xff)];
            for (int i = 0; i < entities.length; i++) {
                entities[i] = (short) (((resourceData[readIndex++]
                    & 0xff) << 8) + (resourceData[readIndex++] & 0xff));
            }
            resourceData = null;
            return entities;
        }

    }

}
