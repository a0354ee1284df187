import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {
    GameCanvas canvas = new GameCanvas(this);
    Thread gameThread;

    class GameCanvas extends FullCanvas implements Runnable {
        int originX;
        int originY;
        int scrollStep;
        Image backBuffer;
        public DirectGraphics directGraphics;
        Image arrowImage;
        boolean paused;
        boolean gameOver;
        boolean bossActive2;
        boolean blockedRight;
        boolean blockedLeft;
        boolean ended;
        boolean menuActive;
        boolean altLayout;
        boolean stageCleared;
        byte levelId;
        int playerX;
        int playerY;
        byte stage;
        byte subStage;
        byte lives;
        boolean dirty2;
        /**
         * While set, contact kills the entity in slots below 30 instead of resetting the player.
         */
        boolean airborne;
        int score;
        byte difficulty;
        /**
         * Used as the lowest y a dropped item may settle at.
         */
        short anchorX;
        /**
         * Counted down as type 54 blocks finish; reaching 0 clears bossActive2.
         */
        short frameCounter;
        long seed;
        byte[] levelMap;
        byte[] tileFlags;
        int mapWidth;
        int scrollX;
        int scrollY;
        int cameraOffset;
        /**
         * updateSprites reads this as 60 records of 10 bytes, so it needs at least 600 bytes.
         */
        byte[] entities;
        short[] spawnTable;
        byte actorCount;
        byte[] bulletState;
        byte[][] animFrames;
        byte[] spriteData;
        byte[][] spriteFrames;
        byte[][] deathFrames;
        byte[][] bulletFrames;
        byte[][] busAnimations;
        /**
         * Rows are indexed by type - 1. Columns 1-8 hold the two contact boxes, 11-12 the muzzle
         * offsets, and column 0 is compared with type 54 hit points.
         */
        byte[][] offsetTable;
        public boolean fullscreen;
        private String titleText;
        private String subtitleText;
        int cursorX;
        int tick;
        int cursor;
        int bulletCount;
        int delayTicks;
        int elapsed;
        int optionIndex;
        String labelText;
        private final String adUrl;

        // Entity records are 10 bytes each: type, x (high, low), y (high, low),
        // direction, hit points, frame, state, timer.
        public void updateSprites() {
            // These locals live outside the loop. spriteDir keeps whatever an earlier slot
            // assigned to it, so a helper called for a later slot can receive that leftover value.
            // The other four are never assigned in this method and are always passed as 0.
            int spriteDir = 0;
            int spriteSlot = 0;
            int spawnSlot = 0;
            int spawnDist = 0;
            int spawnType = 0;
            for (int spriteIdx = 0; spriteIdx < 60; ++spriteIdx) {
                if (this.entities[spriteIdx * 10] == 0) continue;
                int spriteType = this.entities[spriteIdx * 10];
                // Any type below 86 whose hit points reached 0 and that is not yet dying is forced
                // into state 17 here. Zeroing hit points is therefore enough to start a kill.
                // States 17 and up count as dying for the contact test and for clearSprites.
                if (spriteType < 86 && this.entities[spriteIdx * 10 + 6] == 0 && this.entities[spriteIdx * 10 + 8] < 17) {
                    this.entities[spriteIdx * 10 + 8] = 17;
                }
                // Positions are stored as a signed high byte and an unsigned low byte. Example:
                // bytes 0x01 and 0xF0 give 256 + 240 = 496, while bytes -1 and 0xF0 give -16. The
                // range is -32768 to 32767. The direct y write in the ledge hop below uses the
                // same split.
                int spriteX = this.entities[spriteIdx * 10 + 1] << 8 | this.entities[spriteIdx * 10 + 2] & 0xFF;
                int spriteY = this.entities[spriteIdx * 10 + 3] << 8 | this.entities[spriteIdx * 10 + 4] & 0xFF;
                // The timer byte is bumped before any type logic runs, so every check below sees
                // the incremented value. It is a signed byte: after 127 it wraps to -128, which
                // the timer < 0 tests rely on. A timer of 0 seen after the increment means it was
                // -1 or has wrapped through all 256 values.
                ++this.entities[spriteIdx * 10 + 9];
                // Contact test. It only runs while difficulty is 0 or airborne is set, never on
                // stages 16, 6 and 20, and never while equip flag 2 is 1. It also skips the listed
                // types, dying entities, and type 33 before frame 2. Row type-1 of offsetTable
                // holds two boxes, each given as two x offsets then two y offsets. Columns 1-4 are
                // used while the state is 0 or negative, columns 5-8 once it is positive. With
                // airborne set, touching an entity kills the entity instead of the player, but
                // only in slots below 30; higher slots are ignored.
                if ((this.difficulty == 0 || this.airborne) && this.stage != 16 && this.stage != 6 && this.stage != 20 && this.getEquipFlag(2) != 1 && spriteType < 86 && spriteType != 46 && spriteType != 48 && spriteType != 22 && spriteType != 30 && spriteType != 25 && this.entities[spriteIdx * 10 + 8] < 17 && (spriteType != 33 || this.entities[spriteIdx * 10 + 7] >= 2) && (this.entities[spriteIdx * 10 + 8] <= 0 && this.hitsBox(this.offsetTable[spriteType - 1][1] + spriteX, this.offsetTable[spriteType - 1][2] + spriteX, this.offsetTable[spriteType - 1][3] + spriteY, this.offsetTable[spriteType - 1][4] + spriteY) || this.entities[spriteIdx * 10 + 8] > 0 && this.hitsBox(this.offsetTable[spriteType - 1][5] + spriteX, this.offsetTable[spriteType - 1][6] + spriteX, this.offsetTable[spriteType - 1][7] + spriteY, this.offsetTable[spriteType - 1][8] + spriteY))) {
                    if (this.airborne) {
                        if (spriteIdx < 30) {
                            this.entities[spriteIdx * 10 + 8] = 17;
                            this.entities[spriteIdx * 10 + 6] = 0;
                        }
                    } else {
                        this.resetPlayer();
                    }
                }
                // The label lets type 67 leave the whole dispatch while still reaching the
                // off-screen check.
                typeSwitch: switch (spriteType) {
                    case 1: 
                    case 7: 
                    case 15: 
                    case 20: 
                    case 37: 
                    case 44: {
                        // cosValue results are divided by 1000 throughout, so a facing whose
                        // cosValue is 1000 gives a lookahead dx of 8 pixels. The walking probes
                        // below test dx, 2 * dx and 3 * dx ahead.
                        int dx = this.cosValue(this.entities[spriteIdx * 10 + 5]) * 8 / 1000;
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                // Type 7 fires every 30 ticks while walking, turning to face the
                                // player. The shot starts 8 px toward the player, offsetTable
                                // column 11 lower, in direction 0 or 12. No shot is fired when
                                // nextRandom(4) returns 0.
                                if (this.entities[spriteIdx * 10] == 7 && this.entities[spriteIdx * 10 + 9] == 30) {
                                    this.entities[spriteIdx * 10 + 9] = 0;
                                    this.entities[spriteIdx * 10 + 7] = 5;
                                    if (this.playerX > spriteX) {
                                        if (this.entities[spriteIdx * 10 + 5] == 0) {
                                            this.entities[spriteIdx * 10 + 8] = 12;
                                        } else {
                                            // Facings 0 and 12 are the two horizontal directions,
                                            // and XOR with 0xC swaps them (0 ^ 12 = 12, 12 ^ 12 =
                                            // 0). State 13 records that the shooter turned, so the
                                            // shooting-pose code turns it back.
                                            this.entities[spriteIdx * 10 + 5] ^= 0xC;
                                            this.entities[spriteIdx * 10 + 8] = 13;
                                        }
                                        spriteX += 8;
                                        spriteDir = 0;
                                    } else {
                                        if (this.entities[spriteIdx * 10 + 5] == 0) {
                                            this.entities[spriteIdx * 10 + 5] ^= 0xC;
                                            this.entities[spriteIdx * 10 + 8] = 13;
                                        } else {
                                            this.entities[spriteIdx * 10 + 8] = 12;
                                        }
                                        spriteX -= 8;
                                        spriteDir = 12;
                                    }
                                    if (this.nextRandom(4) != 0) {
                                        this.addAndPlace(66, 97, spriteX, spriteY + this.offsetTable[spriteType - 1][11], spriteDir, false);
                                    }
                                    // continue skips setPosition and the culling check. The
                                    // 8-pixel shift of spriteX therefore only moves the shot
                                    // origin; the stored position is unchanged.
                                    continue;
                                }
                                // Unless slot 0 holds type 64, a solid tile (1) at head height, 48
                                // above the feet, within three lookahead steps stops normal
                                // walking. When the tile is directly ahead the walker turns
                                // around; when it is further ahead the walker creeps forward at 5.
                                if (this.entities[0] != 64 && (this.tileAt(spriteX + dx, spriteY - 48) == 1 || this.tileAt(spriteX + dx * 2, spriteY - 48) == 1 || this.tileAt(spriteX + dx * 3, spriteY - 48) == 1)) {
                                    if (this.tileAt(spriteX + dx, spriteY - 48) == 1) {
                                        this.entities[spriteIdx * 10 + 5] ^= 0xC;
                                        // On level 7, a walker whose timer has wrapped negative
                                        // leaves through state 18 when it meets a wall, instead of
                                        // only turning.
                                        if (this.entities[spriteIdx * 10 + 9] < 0 && this.levelId == 7) {
                                            this.entities[spriteIdx * 10 + 6] = 0;
                                            this.entities[spriteIdx * 10 + 7] = 1;
                                            this.entities[spriteIdx * 10 + 9] = 0;
                                            this.entities[spriteIdx * 10 + 8] = 18;
                                            spriteY -= 8;
                                        }
                                    } else {
                                        spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * 5 / 1000;
                                    }
                                } else {
                                    // Blocked 16 above the feet. If the feet are inside solid
                                    // ground it jumps (state 1). Otherwise it drops 8 and starts
                                    // falling (state 10) at once, storing the position itself
                                    // because continue follows.
                                    if (this.tileAt(spriteX + dx, spriteY - 16) != 0) {
                                        if (this.tileAt(spriteX, spriteY) != 0) {
                                            this.entities[spriteIdx * 10 + 8] = 1;
                                            this.entities[spriteIdx * 10 + 7] = 4;
                                            continue;
                                        }
                                        this.entities[spriteIdx * 10 + 8] = 10;
                                        spriteY += 8;
                                        this.entities[spriteIdx * 10 + 7] = 4;
                                        this.setPosition(spriteIdx, spriteX, spriteY);
                                        continue;
                                    }
                                    // An obstacle three steps ahead with open space 8 above the
                                    // next step triggers an early jump.
                                    if (this.tileAt(spriteX + dx * 3, spriteY - 16) != 0 && this.tileAt(spriteX + dx, spriteY - 8) == 0) {
                                        this.entities[spriteIdx * 10 + 8] = 1;
                                        this.entities[spriteIdx * 10 + 7] = 4;
                                        continue;
                                    }
                                    // Slopes: solid ground 8 above the next step means step up,
                                    // and 8 below means step down. Both move 4 vertically and 6
                                    // horizontally. Level 3 skips slope following.
                                    if (this.tileAt(spriteX + dx, spriteY - 8) != 0 && this.levelId != 3) {
                                        spriteY -= 4;
                                        spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * 6 / 1000;
                                    } else if (this.tileAt(spriteX + dx, spriteY + 8) != 0 && this.levelId != 3) {
                                        spriteY += 4;
                                        spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * 6 / 1000;
                                    } else {
                                        // Nothing lies under the next step. If there is also
                                        // nothing 16 below three steps ahead, it hops off via
                                        // state 6: 8 px now, then 4 in each of states 7-9, 20 px
                                        // in all. Otherwise it jumps the gap via state 1. The hop
                                        // writes y directly because continue skips setPosition.
                                        if (this.tileAt(spriteX + dx, spriteY) == 0) {
                                            if (this.tileAt(spriteX + dx * 3, spriteY + 16) == 0) {
                                                this.entities[spriteIdx * 10 + 8] = 6;
                                                this.entities[spriteIdx * 10 + 7] = 4;
                                                spriteY -= 8;
                                                this.entities[spriteIdx * 10 + 3] = (byte)(spriteY >> 8);
                                                this.entities[spriteIdx * 10 + 4] = (byte)(spriteY & 0xFF);
                                                continue;
                                            }
                                            this.entities[spriteIdx * 10 + 8] = 1;
                                            this.entities[spriteIdx * 10 + 7] = 4;
                                            continue;
                                        }
                                        spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * 5 / 1000;
                                        // Push up 4 px at a time so the feet end on top of the
                                        // surface.
                                        while (this.tileAt(spriteX, spriteY - 4) != 0) {
                                            spriteY -= 4;
                                        }
                                    }
                                }
                                // Type 15 cycles frames 5-7 once past frame 4; the others cycle
                                // 0-3. Example: frame 3 increments to 4, which exceeds 3, so it
                                // becomes 0.
                                if (spriteType == 15 && this.entities[spriteIdx * 10 + 7] > 4) {
                                    this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] > 7 ? (byte)5 : this.entities[spriteIdx * 10 + 7];
                                    break;
                                }
                                this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] > 3 ? (byte)0 : this.entities[spriteIdx * 10 + 7];
                                break;
                            }
                            // Reached on the tick after default advanced the state to 9. This tick
                            // neither moves nor lands; it only starts the fall.
                            case 9: {
                                this.entities[spriteIdx * 10 + 8] = 10;
                                break;
                            }
                            // Unlisted states land here. The state is advanced first, then the
                            // airborne code below runs. From state 1 this makes a jump: states 2-6
                            // rise 8 per tick (40 px), and states 7, 8 and 9 rise 4 each (12 px).
                            // Case 9 then turns it into 10 without moving, and state 10 falls 8
                            // per tick until landing. Horizontal speed is 4, or 6 on level 8.
                            default:
                                ++this.entities[spriteIdx * 10 + 8];
                            // State 10 is not advanced, so it stays falling until a non-empty tile
                            // under the lookahead point resets it to 0.
                            case 10: {
                                if (this.entities[spriteIdx * 10 + 8] < 7) {
                                    spriteY -= 8;
                                } else if (this.entities[spriteIdx * 10 + 8] == 10) {
                                    spriteY += 8;
                                } else {
                                    spriteY -= 4;
                                }
                                int speed;
                                if (this.levelId == 8) {
                                    speed = 6;
                                } else {
                                    speed = 4;
                                }
                                spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * speed / 1000;
                                // Landing. On level 3, tile type 2 leaves the walker in frame 5. A
                                // facing of 13 is resolved to 0 or 12 according to which side of
                                // the player it is on.
                                if (this.entities[spriteIdx * 10 + 8] == 10 && this.tileAt(spriteX + dx, spriteY) != 0) {
                                    if (this.levelId == 3 && this.tileAt(spriteX + dx, spriteY) == 2) {
                                        this.entities[spriteIdx * 10 + 7] = 5;
                                    }
                                    this.entities[spriteIdx * 10 + 8] = 0;
                                    if (this.entities[spriteIdx * 10 + 5] == 13) {
                                        if (spriteX > this.playerX) {
                                            this.entities[spriteIdx * 10 + 5] = 12;
                                        } else {
                                            this.entities[spriteIdx * 10 + 5] = 0;
                                        }
                                    }
                                }
                                // A solid wall (tile 1) or reaching cameraOffset cancels this
                                // tick's horizontal move; the vertical move stands.
                                if (this.tileAt(spriteX, spriteY) == 1 || spriteY >= this.cameraOffset) {
                                    spriteX -= this.cosValue(this.entities[spriteIdx * 10 + 5]) * speed / 1000;
                                }
                                // On level 8, a solid tile 32 above ends the rise early by forcing
                                // the fall state.
                                if (this.levelId == 8 && this.tileAt(spriteX, spriteY - 32) == 1) {
                                    this.entities[spriteIdx * 10 + 8] = 10;
                                }
                                break;
                            }
                            case 12: 
                            case 13: {
                                // Shooting pose. The first tick after firing (frame 5) only
                                // advances the frame. The next returns to walking, undoing the
                                // turn if state 13 flipped the facing.
                                if (this.entities[spriteIdx * 10 + 7] == 5) {
                                    ++this.entities[spriteIdx * 10 + 7];
                                    break;
                                }
                                if (this.entities[spriteIdx * 10 + 8] == 13) {
                                    this.entities[spriteIdx * 10 + 5] ^= 0xC;
                                }
                                this.entities[spriteIdx * 10 + 8] = 0;
                                break;
                            }
                            // Death for this group starts with frame 1, a restarted timer and an
                            // 8-pixel rise, then moves on to state 18.
                            case 17: {
                                this.entities[spriteIdx * 10 + 7] = 1;
                                this.entities[spriteIdx * 10 + 9] = 0;
                                this.entities[spriteIdx * 10 + 8] = 18;
                                spriteY -= 8;
                                break;
                            }
                            // It rises 8 and drifts 2 against its facing. After the timer passes 3
                            // it becomes type 96, which plays deathFrames[0] on later ticks.
                            case 18: {
                                spriteY -= 8;
                                spriteX -= this.cosValue(this.entities[spriteIdx * 10 + 5]) * 2 / 1000;
                                if (this.entities[spriteIdx * 10 + 9] > 3) {
                                    this.entities[spriteIdx * 10] = 96;
                                    spriteY -= 8;
                                    this.entities[spriteIdx * 10 + 7] = 0;
                                }
                                break;
                            }
                        }
                        this.setPosition(spriteIdx, spriteX, spriteY);
                        break;
                    }
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: {
                        this.updateSoldier(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 6: 
                    case 18: {
                        this.updateAnimation(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot);
                        break;
                    }
                    case 8: 
                    case 9: 
                    case 32: {
                        this.updateActor(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot, spawnDist, spawnType);
                        break;
                    }
                    case 10: {
                        this.updateEffect(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot);
                        break;
                    }
                    case 11: {
                        this.updateRifleman(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot);
                        break;
                    }
                    case 12: {
                        this.updateSniper(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot);
                        break;
                    }
                    case 13: 
                    case 50: {
                        this.updateBoss(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot);
                        break;
                    }
                    case 14: {
                        this.updatePosition(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 16: {
                        this.updateTrigger(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 17: {
                        this.updateSoldier2(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 19: {
                        this.updateRunner3(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 21: {
                        this.updateWalker(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 22: {
                        this.updateFlyer(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 23: {
                        this.updatePatrol(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 24: {
                        this.updateSpawner(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 25: {
                        this.updateCannon(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 26: {
                        this.updateGunner2(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 27: {
                        // Type 27 rises 6 per tick to the view's top edge (scrollY - 240). It then
                        // descends 5 per tick in state 2 (right 6) or state 3 (left 4), chosen by
                        // its facing. Within 20 of scrollY it climbs again in state 4 or 5,
                        // turning around at x 60 and 248.
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                this.entities[spriteIdx * 10 + 8] = 1;
                            }
                            case 1: {
                                spriteY -= 6;
                                this.entities[spriteIdx * 10 + 7] ^= 1;
                                if (spriteY <= this.scrollY - 240) {
                                    if (this.entities[spriteIdx * 10 + 5] == 0) {
                                        this.entities[spriteIdx * 10 + 8] = 2;
                                    } else {
                                        this.entities[spriteIdx * 10 + 8] = 3;
                                    }
                                }
                                break;
                            }
                            case 2: 
                            case 3: 
                            case 4: 
                            case 5: {
                                this.entities[spriteIdx * 10 + 7] ^= 1;
                                if (this.entities[spriteIdx * 10 + 8] != 2 && this.entities[spriteIdx * 10 + 8] != 3) {
                                    spriteY -= 6;
                                } else {
                                    spriteY += 5;
                                }
                                if (this.entities[spriteIdx * 10 + 8] == 2) {
                                    spriteX += 6;
                                } else if (this.entities[spriteIdx * 10 + 8] == 4) {
                                    spriteX += 4;
                                } else {
                                    spriteX -= 4;
                                }
                                if (spriteX > this.playerX) {
                                    this.entities[spriteIdx * 10 + 5] = 12;
                                } else {
                                    this.entities[spriteIdx * 10 + 5] = 0;
                                }
                                if (spriteY + 20 > this.scrollY) {
                                    if (this.entities[spriteIdx * 10 + 8] == 2) {
                                        this.entities[spriteIdx * 10 + 8] = 4;
                                    } else if (this.entities[spriteIdx * 10 + 8] == 3) {
                                        this.entities[spriteIdx * 10 + 8] = 5;
                                    }
                                }
                                if (spriteX < 60 && this.entities[spriteIdx * 10 + 8] == 5) {
                                    this.entities[spriteIdx * 10 + 8] = 4;
                                }
                                if (spriteX > 248 && this.entities[spriteIdx * 10 + 8] == 4) {
                                    this.entities[spriteIdx * 10 + 8] = 5;
                                }
                                break;
                            }
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                continue;
                            }
                            default:
                                break;
                        }
                        this.setPosition(spriteIdx, spriteX, spriteY);
                        // Fires every 30 ticks toward the player. Row 26 is this type's row (27
                        // minus 1). Column 11 is the horizontal muzzle offset, mirrored by facing,
                        // and column 12 the vertical one. The y change comes after setPosition, so
                        // it only affects the shot and the removal check below.
                        if (this.entities[spriteIdx * 10 + 9] == 30) {
                            this.entities[spriteIdx * 10 + 9] = 0;
                            spriteDir = this.directionIndex(spriteX, spriteY, this.playerX, this.playerY);
                            int muzzleX = spriteX + (this.cosValue(this.entities[spriteIdx * 10 + 5]) < 0 ? (int)this.offsetTable[26][11] : -this.offsetTable[26][11]);
                            spriteY += this.offsetTable[26][12];
                            this.addAndPlace(66, 97, muzzleX, spriteY, spriteDir, false);
                        }
                        // Removed once it is above the view's top edge.
                        if (spriteY < this.scrollY - 240) {
                            this.entities[spriteIdx * 10] = 0;
                        }
                        break;
                    }
                    case 28: {
                        this.updateCrawler(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 29: {
                        this.updateSentry(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 30: {
                        // Type 30 only loops its timer through 0-7.
                        if (this.entities[spriteIdx * 10 + 9] == 8) {
                            this.entities[spriteIdx * 10 + 9] = 0;
                        }
                        break;
                    }
                    case 31: {
                        this.updateHopper(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 33: {
                        this.updateTurret2(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 34: {
                        this.updateRunner(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        continue;
                    }
                    case 35: {
                        this.updateDiver(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 36: {
                        this.updateClimber(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot, spawnDist, spawnType);
                        break;
                    }
                    case 38: {
                        this.updateGunner(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 39: {
                        this.updateHopper2(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 40: {
                        this.updateFaller(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 41: {
                        this.updateBlinker(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 42: {
                        this.updateSweeper(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 43: {
                        this.updateBoss2(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 45: {
                        this.updateEnemy2(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 46: {
                        this.updatePlayer(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 47: {
                        this.updateTurret(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 48: {
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                // Stays idle until scrollY is at or under 592 (596 for type 58),
                                // then arms in state 16.
                                if (this.scrollY <= 592) {
                                    this.entities[spriteIdx * 10 + 8] = 16;
                                }
                                break;
                            }
                            case 17: {
                                this.addEffect(99, spriteX, spriteY - 20, true);
                                this.entities[spriteIdx * 10 + 8] = 18;
                                this.entities[spriteIdx * 10 + 9] = 0;
                                break;
                            }
                            case 18: {
                                // Six ticks after the hit effect it disappears, drops arrowImage
                                // and rewrites tileFlags entries. These indices are constants and
                                // do not follow the entity's position.
                                if (this.entities[spriteIdx * 10 + 9] >= 6) {
                                    this.entities[spriteIdx * 10] = 0;
                                    this.arrowImage = null;
                                    this.tileFlags[411] = (byte)(this.tileFlags[396] = (byte)(this.tileFlags[381] = -52));
                                    this.tileFlags[414] = (byte)(this.tileFlags[413] = (byte)(this.tileFlags[412] = (byte)(this.tileFlags[399] = (byte)(this.tileFlags[398] = (byte)(this.tileFlags[397] = (byte)(this.tileFlags[384] = (byte)(this.tileFlags[383] = (byte)(this.tileFlags[382] = 0))))))));
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 49: {
                        this.updateLauncher(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 51: {
                        // Type 51 is pinned to scrollX and scrollY, the view's right and bottom
                        // edges.
                        this.setPosition(spriteIdx, this.scrollX, this.scrollY);
                        break;
                    }
                    case 52: {
                        this.updateGate(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 53: {
                        this.updateEnemyState(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    // The collapse writes states into slots 0-9 by index, and the chain checks
                    // read the neighbouring slots. Type 54 blocks are therefore handled as the
                    // occupants of slots 0-9.
                    case 54: {
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case -1: {
                                // bossActive2 puts the block into state -1. Once its hit points
                                // differ from offsetTable[53][0] (this type's row), the collapse
                                // starts. This block falls at once, slots after it wait one tick
                                // in state 16, and slots before it go to state 1. Ten tileFlags
                                // entries are cleared at index (y / 16) * mapWidth + 51 + slot.
                                // Example: y 160 and mapWidth 64 clear indices 691 to 700.
                                if (this.entities[spriteIdx * 10 + 6] != this.offsetTable[53][0]) {
                                    int rowStart = spriteY / 16 * this.mapWidth + 51;
                                    this.blockedRight = true;
                                    this.blockedLeft = false;
                                    for (int block = 0; block < 10; block++) {
                                        if (block == spriteIdx) {
                                            this.entities[spriteIdx * 10 + 8] = 10;
                                            this.entities[spriteIdx * 10 + 9] = 2;
                                        } else if (block > spriteIdx) {
                                            this.entities[block * 10 + 8] = 16;
                                        } else {
                                            this.entities[block * 10 + 8] = 1;
                                        }
                                        this.tileFlags[rowStart + block] = 0;
                                    }
                                }
                                break;
                            }
                            case 0: {
                                if (this.bossActive2) {
                                    this.entities[spriteIdx * 10 + 8] = -1;
                                }
                                break;
                            }
                            case 1: {
                                // State 1 waits on its neighbours. It falls when the next slot is
                                // falling or empty, or, via state 12, when the previous slot is
                                // falling.
                                if (spriteIdx < 9 && (this.entities[(spriteIdx + 1) * 10 + 8] == 10 || this.entities[(spriteIdx + 1) * 10] == 0)) {
                                    this.entities[spriteIdx * 10 + 8] = 10;
                                    this.entities[spriteIdx * 10 + 9] = 2;
                                    break;
                                }
                                if (spriteIdx > 0 && (this.entities[(spriteIdx - 1) * 10 + 8] == 10 || this.entities[(spriteIdx + 1) * 10] == 0)) {
                                    this.entities[spriteIdx * 10 + 8] = 12;
                                    this.entities[spriteIdx * 10 + 9] = 2;
                                }
                                break;
                            }
                            case 12: {
                                this.entities[spriteIdx * 10 + 8] = 10;
                            }
                            case 10: {
                                // Tile type 3 below ends the fall and marks the block as dying.
                                if (this.tileAt(spriteX, spriteY + 8) == 3) {
                                    this.entities[spriteIdx * 10 + 8] = 17;
                                    this.entities[spriteIdx * 10 + 6] = 0;
                                    continue;
                                }
                                spriteY += 8;
                                // The stored y gets (timer / 4) * 4 on top of the 8-pixel step, so
                                // the fall speeds up. Example: timer 8 gives 8 + 8 = 16 px on this
                                // tick.
                                this.setPosition(spriteIdx, spriteX, spriteY + this.entities[spriteIdx * 10 + 9] / 4 * 4);
                                break;
                            }
                            case 16: {
                                this.entities[spriteIdx * 10 + 8] = 1;
                                break;
                            }
                            // Each finished block counts frameCounter down. bossActive2 clears
                            // only when the count lands on exactly 0.
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                --this.frameCounter;
                                break;
                            }
                            default:
                                break;
                        }
                        if (this.frameCounter == 0) {
                            this.bossActive2 = false;
                        }
                        break;
                    }
                    case 56: {
                        this.updateDrone(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 57: {
                        this.updateRunner2(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 58: {
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                if (this.scrollY <= 596) {
                                    this.entities[spriteIdx * 10 + 8] = 16;
                                }
                                break;
                            }
                            case 17: {
                                this.addEffect(99, spriteX, spriteY - 20, true);
                                this.entities[spriteIdx * 10 + 8] = 18;
                                this.entities[spriteIdx * 10 + 9] = 0;
                                break;
                            }
                            case 18: {
                                if (this.entities[spriteIdx * 10 + 9] >= 6) {
                                    this.entities[spriteIdx * 10] = 0;
                                    this.arrowImage = null;
                                    this.tileFlags[440] = (byte)(this.tileFlags[439] = (byte)(this.tileFlags[424] = (byte)(this.tileFlags[423] = (byte)(this.tileFlags[408] = (byte)(this.tileFlags[407] = (byte)(this.tileFlags[392] = (byte)(this.tileFlags[391] = 0)))))));
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 59: {
                        this.updateFireShots(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 60: {
                        this.updateLift(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 61: {
                        this.updateRotor(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 62: {
                        this.updateExplosion(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 63: {
                        this.updateEnemy(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 64: {
                        this.updateBarrier(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 65: {
                        this.updateCore(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 66: 
                    case 68: 
                    case 75: 
                    case 82: {
                        // When the timer reads 0 after the increment, 256 updates have passed or
                        // it started at -1. The shot then becomes the type 100 effect.
                        if (this.entities[spriteIdx * 10 + 9] == 0) {
                            this.entities[spriteIdx * 10] = 100;
                            this.entities[spriteIdx * 10 + 7] = 0;
                            continue;
                        }
                        // On a solid tile, a shot leaves the type 100 effect only with altLayout
                        // and only when its timer has wrapped negative. Otherwise it just
                        // vanishes.
                        if (this.tileAt(spriteX, spriteY) == 1) {
                            if (this.entities[spriteIdx * 10 + 9] < 0) {
                                if (this.altLayout) {
                                    this.entities[spriteIdx * 10] = 100;
                                } else {
                                    this.entities[spriteIdx * 10] = 0;
                                }
                                this.entities[spriteIdx * 10 + 7] = 0;
                                continue;
                            }
                            this.entities[spriteIdx * 10] = 0;
                            continue;
                        }
                        // Types 68 and 82 move 8 px per tick; 66 and 75 move 5. The frame advances
                        // every third tick through busAnimations[type - 66]. x adds the cosine
                        // term and y subtracts the sine term.
                        int step = spriteType == 68 || spriteType == 82 ? 8 : 5;
                        if (this.entities[spriteIdx * 10 + 9] % 3 == 0) {
                            this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] >= this.busAnimations[this.entities[spriteIdx * 10] - 66].length ? (byte)0 : this.entities[spriteIdx * 10 + 7];
                        }
                        this.setPosition(spriteIdx, spriteX + this.cosValue(this.entities[spriteIdx * 10 + 5]) * step / 1000, spriteY - this.sinValue(this.entities[spriteIdx * 10 + 5]) * step / 1000);
                        break;
                    }
                    case 67: {
                        // State 0 becomes the type 96 effect. break typeSwitch skips the movement
                        // below but still reaches the off-screen check.
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                this.entities[spriteIdx * 10] = 96;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                break typeSwitch;
                            }
                            case 10: {
                                // While falling (state 10), landing on tile 1 or 2 sets state 0,
                                // so it becomes the effect on the next tick.
                                if (this.tileAt(spriteX, spriteY) != 1 && this.tileAt(spriteX, spriteY) != 2) {
                                    break;
                                }
                                this.entities[spriteIdx * 10 + 8] = 0;
                                continue;
                            }
                            default:
                                break;
                        }
                        spriteDir = this.entities[spriteIdx * 10 + 5];
                        // Facings 0 and 12 move horizontally at 6, or 4 while falling. Facing 21
                        // drifts right 4 during states 5-9; any other facing drifts left 4 during
                        // states 4-9.
                        switch (spriteDir) {
                            case 0: 
                            case 12: {
                                if (this.entities[spriteIdx * 10 + 8] == 10) {
                                    spriteX += this.cosValue(spriteDir) * 4 / 1000;
                                    break;
                                }
                                spriteX += this.cosValue(spriteDir) * 6 / 1000;
                                break;
                            }
                            case 21: {
                                if (this.entities[spriteIdx * 10 + 8] > 4 && this.entities[spriteIdx * 10 + 8] <= 9) {
                                    spriteX += 4;
                                }
                                break;
                            }
                            default: {
                                if (this.entities[spriteIdx * 10 + 8] > 3 && this.entities[spriteIdx * 10 + 8] <= 9) {
                                    spriteX -= 4;
                                }
                                break;
                            }
                        }
                        // Non-horizontal throws rise 6 until state 8, then fall 8. Horizontal ones
                        // rise 4 until state 8, fall 6 in states 8-9, and fall 8 in state 10. The
                        // state counts up every tick and stops at 10.
                        if (spriteDir != 0 && spriteDir != 12) {
                            if (this.entities[spriteIdx * 10 + 8] < 8) {
                                spriteY -= 6;
                            } else {
                                spriteY += 8;
                            }
                        } else if (this.entities[spriteIdx * 10 + 8] < 8) {
                            spriteY -= 4;
                        } else if (this.entities[spriteIdx * 10 + 8] == 10) {
                            spriteY += 8;
                        } else {
                            spriteY += 6;
                        }
                        this.setPosition(spriteIdx, spriteX, spriteY);
                        if (this.entities[spriteIdx * 10 + 8] != 10) {
                            ++this.entities[spriteIdx * 10 + 8];
                        }
                        this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] >= this.busAnimations[this.entities[spriteIdx * 10] - 66].length ? (byte)0 : this.entities[spriteIdx * 10 + 7];
                        break;
                    }
                    case 69: {
                        // Type 69 uses its direction byte as a horizontal speed subtracted from x,
                        // not as an angle. In the default states it rises 11 minus the state,
                        // stepping the state every 3 ticks (state 1 rises 10, state 9 rises 2).
                        // When the state reaches 10 it falls.
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                this.entities[spriteIdx * 10] = 96;
                                this.entities[spriteIdx * 10 + 6] = 0;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                break;
                            }
                            case 10: {
                                if (this.tileAt(spriteX, spriteY + 4) == 1) {
                                    this.entities[spriteIdx * 10 + 8] = 0;
                                    continue;
                                }
                                // Fall speed is timer / 3 + 1, capped by holding the timer at 21:
                                // timer 9 gives 4 px and 21 gives 8. Sideways drift only continues
                                // for a speed above 1, or once the cap is reached.
                                if (this.entities[spriteIdx * 10 + 9] >= 21) {
                                    this.entities[spriteIdx * 10 + 9] = 21;
                                }
                                spriteY += this.entities[spriteIdx * 10 + 9] / 3 + 1;
                                if (this.entities[spriteIdx * 10 + 5] <= 1 && this.entities[spriteIdx * 10 + 9] != 21) {
                                    break;
                                }
                                spriteX -= this.entities[spriteIdx * 10 + 5];
                                break;
                            }
                            case 17: {
                                this.entities[spriteIdx * 10] = 96;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                spriteY -= 4;
                                break;
                            }
                            default: {
                                if (this.entities[spriteIdx * 10 + 9] == 3) {
                                    ++this.entities[spriteIdx * 10 + 8];
                                    this.entities[spriteIdx * 10 + 9] = 0;
                                }
                                spriteY -= 11 - this.entities[spriteIdx * 10 + 8];
                                spriteX -= this.entities[spriteIdx * 10 + 5];
                                break;
                            }
                        }
                        this.setPosition(spriteIdx, spriteX, spriteY);
                        break;
                    }
                    case 70: {
                        this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] >= this.busAnimations[this.entities[spriteIdx * 10] - 66].length ? (byte)0 : this.entities[spriteIdx * 10 + 7];
                        // Sine path. baseY removes the offset applied on the last tick (phase
                        // timer - 1), and the offset for the current phase is then added. y
                        // therefore waves with amplitude 16 around a fixed line. The timer runs
                        // 1-9 and 9 is folded back to 0, so the phases step by 3 between 0 and 24.
                        int waveX = spriteX + this.cosValue(this.entities[spriteIdx * 10 + 5]) * 6 / 1000;
                        int baseY = spriteY - this.sinValue((this.entities[spriteIdx * 10 + 9] - 1) * 3) * 16 / 1000;
                        if (this.entities[spriteIdx * 10 + 9] == 9) {
                            this.entities[spriteIdx * 10 + 9] = 0;
                        }
                        this.setPosition(spriteIdx, waveX, baseY + this.sinValue(this.entities[spriteIdx * 10 + 9] * 3) * 16 / 1000);
                        break;
                    }
                    case 71: {
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * 4 / 1000;
                                spriteY -= this.sinValue(this.entities[spriteIdx * 10 + 5]) * 4 / 1000;
                                // Moving right within 12 of scrollX, or left within 12 of the
                                // view's left edge, mirrors the direction horizontally. d becomes
                                // 12 - d, or 36 - d when it is above 12, which keeps it in 0-23.
                                // Example: 3 becomes 9 and 20 becomes 16.
                                if (spriteX >= this.scrollX - 12 && (this.entities[spriteIdx * 10 + 5] < 6 || this.entities[spriteIdx * 10 + 5] > 18) || spriteX <= this.scrollX - 240 + 12 && this.entities[spriteIdx * 10 + 5] > 6 && this.entities[spriteIdx * 10 + 5] < 18) {
                                    if (this.entities[spriteIdx * 10 + 5] > 12) {
                                        this.entities[spriteIdx * 10 + 5] = (byte)(36 - this.entities[spriteIdx * 10 + 5]);
                                        break;
                                    }
                                    this.entities[spriteIdx * 10 + 5] = (byte)(12 - this.entities[spriteIdx * 10 + 5]);
                                    break;
                                }
                                // A tile 6 above while moving up (d below 12), or 6 below while
                                // moving down (d above 12), mirrors the direction vertically: d
                                // becomes 24 - d, so 3 becomes 21.
                                if (this.tileAt(spriteX, spriteY - 6) != 0 && this.entities[spriteIdx * 10 + 5] < 12 || this.tileAt(spriteX, spriteY + 6) != 0 && this.entities[spriteIdx * 10 + 5] > 12) {
                                    this.entities[spriteIdx * 10 + 5] = (byte)(24 - this.entities[spriteIdx * 10 + 5]);
                                }
                                break;
                            }
                            case 1: {
                                // State 1 falls 8 per tick until the timer reads 0 after the
                                // increment. It then rerolls while the direction is a multiple of
                                // 6, so it does not leave along an axis.
                                if (this.entities[spriteIdx * 10 + 9] == 0) {
                                    this.entities[spriteIdx * 10 + 8] = 0;
                                    while (this.entities[spriteIdx * 10 + 5] % 6 == 0) {
                                        this.entities[spriteIdx * 10 + 5] = (byte)this.nextRandom(24);
                                    }
                                    spriteY += 6;
                                    break;
                                }
                                spriteY += 8;
                                break;
                            }
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        this.setPosition(spriteIdx, spriteX, spriteY);
                        break;
                    }
                    case 72: {
                        this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] >= this.busAnimations[this.entities[spriteIdx * 10] - 66].length ? (byte)0 : this.entities[spriteIdx * 10 + 7];
                        // On stage 6, any state from 3 to 15 is replaced by a single aim at 12
                        // above the player and straight flight in state 2.
                        if (this.stage == 6 && this.entities[spriteIdx * 10 + 8] >= 3 && this.entities[spriteIdx * 10 + 8] <= 15) {
                            this.entities[spriteIdx * 10 + 5] = (byte)this.directionIndex(spriteX, spriteY, this.playerX, this.playerY - 12);
                            this.entities[spriteIdx * 10 + 8] = 2;
                        }
                        // Other stages follow this sequence. Wait 20 ticks, then close in (state
                        // 12) until within 25 px vertically, then aim for 48 ticks re-aiming every
                        // 12 (state 13). Drift 10 ticks in state 3, close in again (14), aim
                        // another 48 ticks (15), then fly straight in state 2. Vertical speed is 4
                        // for directions below 12 and 2 otherwise.
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                if (this.entities[spriteIdx * 10 + 9] == 20) {
                                    this.entities[spriteIdx * 10 + 8] = 12;
                                }
                                break;
                            }
                            case 3: {
                                if (this.entities[spriteIdx * 10 + 9] == 10) {
                                    this.entities[spriteIdx * 10 + 8] = 14;
                                }
                            }
                            case 2: {
                                spriteDir = this.entities[spriteIdx * 10 + 5];
                                spriteX += this.cosValue(spriteDir) * 2 / 1000;
                                spriteY -= this.sinValue(spriteDir) * (spriteDir < 12 ? 4 : 2) / 1000;
                                break;
                            }
                            case 12: 
                            case 14: {
                                if (this.abs(spriteY - this.playerY) > 25) {
                                    spriteDir = this.snapDirection(this.directionIndex(spriteX, spriteY, this.playerX, this.playerY - 12));
                                    spriteX += this.cosValue(spriteDir) * 2 / 1000;
                                    spriteY -= this.sinValue(spriteDir) * (spriteDir < 12 ? 4 : 2) / 1000;
                                    break;
                                }
                                ++this.entities[spriteIdx * 10 + 8];
                                this.entities[spriteIdx * 10 + 9] = 0;
                                break;
                            }
                            case 13: 
                            case 15: {
                                if (this.entities[spriteIdx * 10 + 9] % 12 == 0) {
                                    this.entities[spriteIdx * 10 + 5] = (byte)this.directionIndex(spriteX, spriteY, this.playerX, this.playerY - 12);
                                }
                                spriteDir = this.entities[spriteIdx * 10 + 5];
                                spriteX += this.cosValue(spriteDir) * 2 / 1000;
                                spriteY -= this.sinValue(spriteDir) * (spriteDir < 12 ? 4 : 2) / 1000;
                                if (this.entities[spriteIdx * 10 + 9] == 48) {
                                    if (this.entities[spriteIdx * 10 + 8] == 13) {
                                        this.entities[spriteIdx * 10 + 8] = 3;
                                        this.entities[spriteIdx * 10 + 9] = 0;
                                        break;
                                    }
                                    this.entities[spriteIdx * 10 + 8] = 2;
                                }
                                break;
                            }
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        this.setPosition(spriteIdx, spriteX, spriteY);
                        break;
                    }
                    case 73: {
                        // Type 73 keeps its parent's slot index in the state byte and copies the
                        // parent's x every tick. The direction byte is a countdown: at 2 or more
                        // it only decrements, at 1 it holds for one tick, and at 0 it drops 16 per
                        // tick. It is removed once y + 16 reaches 192. Example: starting at 5 it
                        // waits four ticks, holds for one, then drops.
                        byte parentIdx = this.entities[spriteIdx * 10 + 8];
                        int parentX = this.entities[parentIdx * 10 + 1] << 8 | this.entities[parentIdx * 10 + 2] & 0xFF;
                        if (this.entities[spriteIdx * 10 + 5] / 2 > 0) {
                            --this.entities[spriteIdx * 10 + 5];
                        } else {
                            spriteY += 16;
                            if (this.entities[spriteIdx * 10 + 5] == 1) {
                                spriteY -= 16;
                                this.entities[spriteIdx * 10 + 5] = 0;
                            }
                            if (spriteY + 16 >= 192) {
                                this.entities[spriteIdx * 10] = 0;
                            }
                        }
                        this.setPosition(spriteIdx, parentX, spriteY);
                        break;
                    }
                    case 74: {
                        // Active only while playerY is greater than spriteY - 100. It opens up to
                        // frame 5 and spawns type 1 at timer 12, 15 and 18. The decrement then
                        // holds the timer near 24, so those spawns happen once. Out of range, the
                        // decrement cancels this tick's increment and freezes the timer. This type
                        // is exempt from culling, so it removes itself once it is left of the
                        // view.
                        if (this.playerY > spriteY - 100) {
                            if (this.entities[spriteIdx * 10 + 7] != 5) {
                                ++this.entities[spriteIdx * 10 + 7];
                            }
                            if (this.entities[spriteIdx * 10 + 9] == 12 || this.entities[spriteIdx * 10 + 9] == 15 || this.entities[spriteIdx * 10 + 9] == 18) {
                                this.addRecord(1, spriteX + 8, spriteY - 16, 0, true);
                            }
                            if (this.entities[spriteIdx * 10 + 9] >= 24) {
                                --this.entities[spriteIdx * 10 + 9];
                            }
                            if (spriteX < this.scrollX - 240) {
                                this.entities[spriteIdx * 10] = 0;
                            }
                            break;
                        }
                        --this.entities[spriteIdx * 10 + 9];
                        break;
                    }
                    case 76: {
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            // Blinks in place for 25 ticks, then aims once at 12 above the player
                            // and flies 4 per tick. Reaching a solid tile turns it into the type
                            // 98 effect.
                            case 0: {
                                if (this.entities[spriteIdx * 10 + 9] == 25) {
                                    this.entities[spriteIdx * 10 + 9] = 0;
                                    this.entities[spriteIdx * 10 + 8] = 1;
                                    this.entities[spriteIdx * 10 + 5] = (byte)this.directionIndex(spriteX, spriteY, this.playerX, this.playerY - 12);
                                }
                                this.entities[spriteIdx * 10 + 7] = (byte)(this.entities[spriteIdx * 10 + 7] == 1 ? 0 : 1);
                                break;
                            }
                            case 1: {
                                this.entities[spriteIdx * 10 + 7] = (byte)(this.entities[spriteIdx * 10 + 7] == 1 ? 0 : 1);
                                int newX = spriteX + this.cosValue(this.entities[spriteIdx * 10 + 5]) * 4 / 1000;
                                int newY = spriteY - this.sinValue(this.entities[spriteIdx * 10 + 5]) * 4 / 1000;
                                if (this.tileAt(newX, newY) == 1) {
                                    this.entities[spriteIdx * 10] = 98;
                                    this.entities[spriteIdx * 10 + 6] = 0;
                                    this.entities[spriteIdx * 10 + 7] = 0;
                                }
                                this.setPosition(spriteIdx, newX, newY);
                                break;
                            }
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 77: {
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            // Moves 4 per tick and re-aims every 4 ticks. A re-aim that changes
                            // the direction by more than 6 steps starts a spin in state 16
                            // instead. On stage 16 it always flies straight in state 1.
                            case 0: {
                                int newX = spriteX + this.cosValue(this.entities[spriteIdx * 10 + 5]) * 4 / 1000;
                                int newY = spriteY - this.sinValue(this.entities[spriteIdx * 10 + 5]) * 4 / 1000;
                                this.setPosition(spriteIdx, newX, newY);
                                spriteDir = this.entities[spriteIdx * 10 + 5];
                                if (this.entities[spriteIdx * 10 + 9] % 4 == 0) {
                                    this.entities[spriteIdx * 10 + 5] = (byte)this.directionIndex(newX, newY, this.playerX, this.playerY - 4);
                                }
                                if (this.abs(this.entities[spriteIdx * 10 + 5] - spriteDir) > 6) {
                                    this.entities[spriteIdx * 10 + 8] = 16;
                                    this.entities[spriteIdx * 10 + 9] = 3;
                                }
                                if (this.stage == 16) {
                                    this.entities[spriteIdx * 10 + 8] = 1;
                                }
                                break;
                            }
                            case 1: {
                                this.setPosition(spriteIdx, spriteX + this.cosValue(this.entities[spriteIdx * 10 + 5]) * 4 / 1000, spriteY - this.sinValue(this.entities[spriteIdx * 10 + 5]) * 4 / 1000);
                                break;
                            }
                            case 16: {
                                // Spin. The direction used is the stored one plus timer / 3,
                                // modulo 24. The timer starts at 3 and keeps rising, so the turn
                                // rate grows. The spin ends when timer / 3 reaches a multiple of
                                // 24 (timer 72). The timer is then set to -1, so the next tick
                                // reads 0 and re-aims.
                                spriteDir = (this.entities[spriteIdx * 10 + 5] + this.entities[spriteIdx * 10 + 9] / 3) % 24;
                                this.setPosition(spriteIdx, spriteX + this.cosValue(spriteDir) * 4 / 1000, spriteY - this.sinValue(spriteDir) * 4 / 1000);
                                if (spriteDir == this.entities[spriteIdx * 10 + 5]) {
                                    this.entities[spriteIdx * 10 + 8] = 0;
                                    this.entities[spriteIdx * 10 + 9] = -1;
                                }
                                break;
                            }
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 78: {
                        this.entities[spriteIdx * 10 + 7] ^= 1;
                        int arcX = spriteX + this.cosValue(this.entities[spriteIdx * 10 + 5]) * this.entities[spriteIdx * 10 + 8] / 1000;
                        if (this.entities[spriteIdx * 10 + 9] < 5) {
                            spriteY -= 2;
                        } else {
                            spriteY += 4;
                        }
                        this.setPosition(spriteIdx, arcX, spriteY);
                        if (this.tileAt(arcX, spriteY) != 0) {
                            this.entities[spriteIdx * 10] = 0;
                        }
                        break;
                    }
                    // Type 81 continues into the shared code below. It starts homing at once and
                    // leaves state 16 for homing after 8 ticks.
                    case 81: {
                        if (this.entities[spriteIdx * 10 + 8] == 0) {
                            this.entities[spriteIdx * 10 + 8] = 2;
                        }
                        if (this.entities[spriteIdx * 10 + 8] == 16 && this.entities[spriteIdx * 10 + 9] > 8) {
                            this.entities[spriteIdx * 10 + 8] = 2;
                        }
                    }
                    case 79: 
                    case 80: 
                    case 83: {
                        this.entities[spriteIdx * 10 + 7] ^= 1;
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                // State 0 flies straight, and after 15 ticks all types but 83
                                // start homing. Type 80 halts after 8 ticks until then.
                                if (this.entities[spriteIdx * 10 + 9] > 15 && spriteType != 83) {
                                    this.entities[spriteIdx * 10 + 8] = 2;
                                }
                                if (spriteType == 80 && this.entities[spriteIdx * 10 + 9] > 8) break;
                            }
                            case 3: {
                                int speed = spriteType == 81 ? 3 : 6;
                                spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * speed / 1000;
                                spriteY -= this.sinValue(this.entities[spriteIdx * 10 + 5]) * speed / 1000;
                                break;
                            }
                            case 2: {
                                spriteDir = this.directionIndex(spriteX, spriteY, this.playerX, this.playerY);
                                int speed = spriteType == 81 ? 3 : 6;
                                spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * speed / 1000;
                                spriteY -= this.sinValue(this.entities[spriteIdx * 10 + 5]) * speed / 1000;
                                // Turn one step toward the player's direction, taking the short
                                // way round the 24-step circle. Example: at 22 with a target of 2
                                // the gap is 20, which is over 11, so it steps up to 23 and later
                                // wraps. At 5 with a target of 9 it steps to 6. Adding 24 before
                                // the modulo turns -1 into 23 and 24 into 0.
                                if (spriteDir > this.entities[spriteIdx * 10 + 5]) {
                                    if (spriteDir - this.entities[spriteIdx * 10 + 5] > 11) {
                                        --this.entities[spriteIdx * 10 + 5];
                                    } else {
                                        ++this.entities[spriteIdx * 10 + 5];
                                    }
                                }
                                if (spriteDir < this.entities[spriteIdx * 10 + 5]) {
                                    if (this.entities[spriteIdx * 10 + 5] - spriteDir > 11) {
                                        ++this.entities[spriteIdx * 10 + 5];
                                    } else {
                                        --this.entities[spriteIdx * 10 + 5];
                                    }
                                }
                                this.entities[spriteIdx * 10 + 5] += 24;
                                this.entities[spriteIdx * 10 + 5] %= 24;
                                // On stage 6, homing lasts one tick, after which state 3 flies
                                // straight.
                                if (this.stage == 6) {
                                    this.entities[spriteIdx * 10 + 8] = 3;
                                }
                                break;
                            }
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        this.setPosition(spriteIdx, spriteX, spriteY);
                        break;
                    }
                    case 84: {
                        this.entities[spriteIdx * 10 + 7] ^= 1;
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case 0: {
                                // The direction byte counts in thirds of a step. (d + 1) / 3 picks
                                // the angle, and d % 3 trims x by up to 2 px. The arc ends in
                                // state 10, which falls 6 per tick, once the timer passes 27 minus
                                // (2 * d) % 3 or y goes above 328.
                                spriteDir = (this.entities[spriteIdx * 10 + 5] + 1) / 3;
                                int arcX = spriteX + (this.cosValue(spriteDir) * 8 / 1000 - this.entities[spriteIdx * 10 + 5] % 3);
                                int arcY = spriteY - this.sinValue(spriteDir) * 8 / 1000;
                                if (this.entities[spriteIdx * 10 + 9] > 27 - 2 * this.entities[spriteIdx * 10 + 5] % 3 || arcY < 328) {
                                    this.entities[spriteIdx * 10 + 8] = 10;
                                }
                                this.setPosition(spriteIdx, arcX, arcY);
                                break;
                            }
                            case 10: {
                                this.setPosition(spriteIdx, spriteX, spriteY + 6);
                                break;
                            }
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 85: {
                        // The stored y moves down by (timer / 2) * 4, so the drop speeds up: timer
                        // 6 gives 12 px. Frames cycle 0-5.
                        this.setPosition(spriteIdx, spriteX, spriteY + this.entities[spriteIdx * 10 + 9] / 2 * 4);
                        this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] > 5 ? (byte)0 : this.entities[spriteIdx * 10 + 7];
                        break;
                    }
                    case 86: 
                    case 87: 
                    case 88: 
                    case 89: 
                    case 90: 
                    case 91: 
                    case 92: {
                        // A carrier shot down (0 hit points in state 0) releases its item. State 1
                        // makes the item rise, frame -1 becomes 0 on the wrap below, and a type 98
                        // effect is placed.
                        if (this.entities[spriteIdx * 10 + 6] == 0 && this.entities[spriteIdx * 10 + 8] == 0) {
                            this.entities[spriteIdx * 10 + 8] = 1;
                            this.entities[spriteIdx * 10 + 7] = -1;
                            this.entities[spriteIdx * 10 + 9] = 0;
                            this.addRecord(98, spriteX, spriteY, 0, true);
                        }
                        // Label flow. break pickup skips settling, collection and the timeout, so
                        // items in state 0 or in unlisted states cannot be collected. break
                        // falling (state 16) skips only the fall step. States 1 and 10 reach the
                        // fall step, so an item that switches to state 10 on this tick already
                        // falls on it.
                        pickup: {
                            falling: {
                                switch (this.entities[spriteIdx * 10 + 8]) {
                                    case 0: {
                                        // The frame byte is the phase of the motion. The old
                                        // offset is removed before the phase steps, so the path
                                        // stays centred. Direction 6 rises 8 per tick while
                                        // swaying on a 16-pixel circle. Any other direction moves
                                        // 8 along its cosine while bobbing on a 16-pixel sine.
                                        if (this.entities[spriteIdx * 10 + 5] == 6) {
                                            spriteY -= 8;
                                            int centerX = spriteX - this.cosValue(this.entities[spriteIdx * 10 + 7]) * 16 / 1000;
                                            this.entities[spriteIdx * 10 + 7] = (byte)(++this.entities[spriteIdx * 10 + 7] % 24);
                                            spriteX = centerX + this.cosValue(this.entities[spriteIdx * 10 + 7]) * 16 / 1000;
                                            break pickup;
                                        }
                                        spriteX += this.cosValue(this.entities[spriteIdx * 10 + 5]) * 8 / 1000;
                                        int centerY = spriteY - this.sinValue(this.entities[spriteIdx * 10 + 7]) * 16 / 1000;
                                        this.entities[spriteIdx * 10 + 7] = (byte)(++this.entities[spriteIdx * 10 + 7] % 24);
                                        spriteY = centerY + this.sinValue(this.entities[spriteIdx * 10 + 7]) * 16 / 1000;
                                        break pickup;
                                    }
                                    case 1: {
                                        // Rising lasts until the timer passes 8, or 3 with
                                        // altLayout. Outside altLayout, a solid tile 8 above ends
                                        // it early.
                                        if (this.entities[spriteIdx * 10 + 9] > 8 || this.entities[spriteIdx * 10 + 9] > 3 && this.altLayout) {
                                            this.entities[spriteIdx * 10 + 8] = 10;
                                        }
                                        if (this.tileAt(spriteX, spriteY - 8) == 1 && !this.altLayout) {
                                            this.entities[spriteIdx * 10 + 8] = 10;
                                            break;
                                        }
                                        spriteY -= 8;
                                        break;
                                    }
                                    case 10:
                                        break;
                                    case 16:
                                        break falling;
                                    default:
                                        break pickup;
                                }
                                // With altLayout the item drops 6 per tick and lands after timer
                                // 12 whatever the tiles. Otherwise it takes two 6-pixel steps and
                                // lands on any non-empty tile or at anchorX. It then climbs 2 px
                                // at a time out of the ground, except on level 7 with scrollY
                                // between 1468 and 2162.
                                if (this.entities[spriteIdx * 10 + 8] == 10) {
                                    if (this.altLayout) {
                                        spriteY += 6;
                                        if (this.entities[spriteIdx * 10 + 9] == 12) {
                                            this.entities[spriteIdx * 10 + 8] = 16;
                                        }
                                    } else {
                                        for (int pass = 0; pass < 2; pass++) {
                                            spriteY += 6;
                                            if (this.tileAt(spriteX + 2, spriteY) != 0 || spriteY >= this.anchorX) {
                                                this.entities[spriteIdx * 10 + 8] = 16;
                                                if (this.levelId != 7 || this.scrollY < 1468 || this.scrollY > 2162) {
                                                    while (this.tileAt(spriteX + 2, spriteY - 2) != 0) {
                                                        spriteY -= 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Landed items are capped at anchorX, or else pulled down in 2-pixel
                            // steps until they touch a tile. That is 1 step normally and up to 6
                            // on level 7.
                            if (!this.altLayout && this.entities[spriteIdx * 10 + 8] == 16) {
                                if (spriteY > this.anchorX) {
                                    spriteY = this.anchorX;
                                } else {
                                    int settle = 1;
                                    if (this.levelId == 7) {
                                        settle = 6;
                                    }
                                    while (this.tileAt(spriteX + 2, spriteY) == 0 && settle != 0) {
                                        spriteY += 2;
                                        --settle;
                                    }
                                }
                            }
                            // Frames cycle 0-3; the -1 set on release becomes 0 here.
                            this.entities[spriteIdx * 10 + 7] = (byte)((this.entities[spriteIdx * 10 + 7] + 1) % 4);
                            // Collection uses box columns 5-8 of the item's row and is off on
                            // stages 16 and 6. Every item scores 500. Type 86 sets dirty2, 91
                            // kills every slot below 30 and resets the effect slots, 92 sets
                            // airborne with difficulty 100, and 87-90 set lives to type - 85 (2 to
                            // 5).
                            if (this.stage != 16 && this.stage != 6 && this.hitsBox(this.offsetTable[this.entities[spriteIdx * 10] - 1][5] + spriteX, this.offsetTable[this.entities[spriteIdx * 10] - 1][6] + spriteX, this.offsetTable[this.entities[spriteIdx * 10] - 1][7] + spriteY, this.offsetTable[this.entities[spriteIdx * 10] - 1][8] + spriteY)) {
                                this.score += 500;
                                if (this.entities[spriteIdx * 10] == 86) {
                                    this.dirty2 = true;
                                } else if (this.entities[spriteIdx * 10] == 91) {
                                    this.clearSprites();
                                } else if (this.entities[spriteIdx * 10] == 92) {
                                    this.airborne = true;
                                    this.difficulty = 100;
                                } else {
                                    this.lives = (byte)(this.entities[spriteIdx * 10] - 85);
                                }
                                this.entities[spriteIdx * 10] = 0;
                            }
                            // An uncollected item vanishes once its timer passes 100, before the
                            // byte can wrap negative.
                            if (this.entities[spriteIdx * 10 + 9] > 100) {
                                this.entities[spriteIdx * 10] = 0;
                            }
                        }
                        this.setPosition(spriteIdx, spriteX, spriteY);
                        break;
                    }
                    case 93: 
                    case 94: 
                    case 95: {
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            // Pods stay shut at frame 0 until playerY is less than spriteY + 60.
                            // They then cycle, stepping every 4 ticks and using the direction byte
                            // as a phase. Phase 0 opens to frame 4 and enters state 1, phase 1
                            // closes to frame 1, and phase 2 waits for timer 20.
                            case 0: {
                                if (this.entities[spriteIdx * 10 + 7] == 0) {
                                    if (this.playerY < spriteY + 60) {
                                        this.entities[spriteIdx * 10 + 9] = 0;
                                        this.entities[spriteIdx * 10 + 7] = 1;
                                    }
                                    break;
                                }
                                if (this.entities[spriteIdx * 10 + 9] % 4 == 0) {
                                    if (this.entities[spriteIdx * 10 + 5] == 0) {
                                        ++this.entities[spriteIdx * 10 + 7];
                                        if (this.entities[spriteIdx * 10 + 7] == 4) {
                                            this.entities[spriteIdx * 10 + 8] = 1;
                                            this.entities[spriteIdx * 10 + 9] = 0;
                                            this.entities[spriteIdx * 10 + 5] = 1;
                                        }
                                    } else if (this.entities[spriteIdx * 10 + 5] == 1) {
                                        --this.entities[spriteIdx * 10 + 7];
                                        if (this.entities[spriteIdx * 10 + 7] == 1) {
                                            this.entities[spriteIdx * 10 + 9] = 0;
                                            this.entities[spriteIdx * 10 + 5] = 2;
                                        }
                                    } else if (this.entities[spriteIdx * 10 + 9] == 20) {
                                        this.entities[spriteIdx * 10 + 9] = 0;
                                        this.entities[spriteIdx * 10 + 5] = 0;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // A pod destroyed while open becomes type 30 with hit points -1
                                // and frame 5. Its timer is folded into 0-7 to match the type 30
                                // loop. It drops type 89 for 95, otherwise type - 7 (93 gives 86,
                                // 94 gives 87), and the drop starts out already rising.
                                if (this.entities[spriteIdx * 10 + 6] == 0) {
                                    this.entities[spriteIdx * 10] = 30;
                                    this.entities[spriteIdx * 10 + 6] = -1;
                                    this.entities[spriteIdx * 10 + 7] = 5;
                                    this.entities[spriteIdx * 10 + 9] %= 8;
                                    if (spriteType == 95) {
                                        spriteType = 89;
                                    } else {
                                        spriteType -= 7;
                                    }
                                    int dropSlot = this.addRecord(spriteType, spriteX, spriteY, 0, true);
                                    if (dropSlot != -1) {
                                        this.entities[dropSlot * 10 + 8] = 1;
                                        this.entities[dropSlot * 10 + 7] = -1;
                                        this.entities[dropSlot * 10 + 9] = 0;
                                    }
                                    this.addRecord(98, spriteX, spriteY, 0, true);
                                    break;
                                }
                                // The pod stays open for 20 ticks, then starts closing from frame
                                // 3 in phase 1.
                                if (this.entities[spriteIdx * 10 + 9] == 20) {
                                    this.entities[spriteIdx * 10 + 8] = 0;
                                    --this.entities[spriteIdx * 10 + 7];
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 96: 
                    case 97: 
                    case 98: 
                    case 99: 
                    case 100: {
                        // Effect types 96-100 play deathFrames[type - 96] once, then free the
                        // slot.
                        ++this.entities[spriteIdx * 10 + 7];
                        if (this.entities[spriteIdx * 10 + 7] >= this.deathFrames[this.entities[spriteIdx * 10] - 96].length) {
                            this.entities[spriteIdx * 10] = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Read after the dispatch, so a type changed on this tick decides the culling.
                byte currentType = this.entities[spriteIdx * 10];
                // Off-screen removal. Slots 0-9 are only culled for types 30, 25 and 93 and up,
                // and types 29, 36 and 74 are never culled here. A continue in the dispatch skips
                // this check for that tick; break typeSwitch does not.
                if (this.entities[spriteIdx * 10] != 0 && (spriteIdx >= 10 || currentType == 30 || currentType == 25 || currentType >= 93) && currentType != 29 && currentType != 36 && currentType != 74) {
                    // wrapX is x in view space. scrollX is the right edge of a 240-pixel view, so
                    // x = scrollX - 240 maps to 0. Example: scrollX 600 and x 380 give 20, which
                    // is inside. An entity is removed when it is more than 24 left or 4 right of
                    // the view, more than 24 below scrollY, above an absolute y of -24, or more
                    // than 80 above the top edge (scrollY - 240).
                    int wrapX = (this.entities[spriteIdx * 10 + 1] << 8) + (this.entities[spriteIdx * 10 + 2] & 0xFF) - this.scrollX + 240;
                    int wrapY = (this.entities[spriteIdx * 10 + 3] << 8) + (this.entities[spriteIdx * 10 + 4] & 0xFF);
                    if (wrapX < -24 || wrapX > 244 || wrapY - this.scrollY > 24 || wrapY < -24 || wrapY < this.scrollY - 240 - 80) {
                        this.entities[spriteIdx * 10] = 0;
                    }
                    // wrapY2 is y measured from the top edge of the view. With altLayout, anything
                    // more than 4 pixels above that edge is removed.
                    int wrapY2 = wrapY + (240 - this.scrollY);
                    if (this.altLayout && wrapY2 < -4) {
                        this.entities[spriteIdx * 10] = 0;
                    }
                }
            }
        }

        /**
         * Kills every live entity in slots 0-29 by setting the dying state with 0 hit points,
         * skipping those already dying. Slots 30-46 are then reset by clearEffects.
         */
        public void clearSprites() {
            for (int i = 0; i < 30; ++i) {
                if (this.entities[i * 10] == 0 || this.entities[i * 10 + 8] >= 17) continue;
                this.entities[i * 10 + 8] = 17;
                this.entities[i * 10 + 6] = 0;
            }
            this.clearEffects();
        }

        /**
         * Slots 30-46 are overwritten whatever they hold. Types 67 and 80 become the type 96
         * effect; everything else becomes type 100 with altLayout, or empty otherwise. Frame and
         * hit points restart at 0, and slots 47-59 are left alone.
         */
        public void clearEffects() {
            for (int i = 30; i < 47; ++i) {
                if (this.entities[i * 10] == 67) {
                    this.entities[i * 10] = 96;
                } else if (this.entities[i * 10] == 80) {
                    this.entities[i * 10] = 96;
                } else if (this.altLayout) {
                    this.entities[i * 10] = 100;
                } else {
                    this.entities[i * 10] = 0;
                }
                this.entities[i * 10 + 7] = 0;
                this.entities[i * 10 + 6] = 0;
            }
        }
    }
}
