import com.nokia.mid.ui.FullCanvas;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {
    GameCanvas canvas = new GameCanvas(this);
    Thread gameThread;

      /**
       * Each update method advances one entity slot per call, switching on its state byte (offset
       * 8). State 17 starts the destruction handling in every one of them.
       */
      class GameCanvas extends FullCanvas implements Runnable {
        boolean bossActive2;
        boolean gameFlag;
        int playerX;
        int playerY;
        byte stage;
        byte subState;
        boolean eventFlag;
        long frameTime;
        boolean bossIntro;
        int scrollX;
        int scrollY;
        // 10 bytes per entity slot; offset 5 is the direction, 7 the animation frame,
        // 8 the state and 9 the timer
        byte[] entities;
        byte[][] spriteData;
        byte[][] frameData;
        byte[][] offsetTable;
        private String message;
        private String caption;
        int counter;
        private final String resourceName;

        /**
         * The scrollX and scrollY parameters hold this entity's own position and hide the fields
         * of the same name. The view scroll is reached only through this.scrollX and this.scrollY,
         * and setPosition writes the parameter values back. The same holds in every update method
         * below.
         */
        public void updateSoldier(int slot, int scrollX, int scrollY, int side, int type) {
            switch (this.entities[slot * 10 + 8]) {

                case 0: {
                    if (type != 3) {
                        // face the player
                        if (playerX > scrollX) {
                            this.entities[slot * 10 + 5] = 0;
                        } else {
                            this.entities[slot * 10 + 5] = 12;
                        }
                        if (type != 4) {
                            if (playerY < scrollY - 8) {
                                this.entities[slot * 10 + 7] = 4;
                            } else if (playerY > scrollY + 8) {
                                this.entities[slot * 10 + 7] = 0;
                            } else {
                                this.entities[slot * 10 + 7] = 2;
                            }
                        }
                    }
                    // Timer 39 and 42 fire for every type, and 45 fires only when the type byte is
                    // 5. The timer is reset at 45 for all types, so type 5 fires three times per
                    // cycle and the others twice.
                    if (this.entities[slot * 10 + 9] == 39
                            || this.entities[slot * 10 + 9] == 42
                            || (this.entities[slot * 10 + 9] == 45
                                && this.entities[slot * 10] == 5)) {
                        if (type == 4) {
                            int recordSlot = addRecord(67, scrollX, scrollY + this.offsetTable[type - 1][11],
                                this.entities[slot * 10 + 5], true);
                            // The slot returned by addRecord is used only when above 0.
                            if (recordSlot > 0) {
                                this.entities[recordSlot * 10 + 8] = 4;
                            }
                        } else {
                            int effectId;
                            if (type == 3) {
                                effectId = 12;
                            } else {
                                effectId = directionIndex(scrollX, scrollY + 16, playerX, playerY);
                                // Aims one step either side of 18 or 6 are pulled onto 18 or 6.
                                if (effectId == 17 || effectId == 19) {
                                    effectId = 18;
                                } else if (effectId == 5 || effectId == 7) {
                                    effectId = 6;
                                }
                            }
                            // bullet x offset is mirrored with the facing direction
                            int ox;
                            if (cosValue(this.entities[slot * 10 + 5]) < 0) {
                                // The frames set above are 0, 2 or 4, so 11 + frame and 12 + frame
                                // address separate x,y pairs in the row.
                                ox = this.offsetTable[type - 1][11 + this.entities[slot * 10 + 7]];
                            } else {
                                ox = -this.offsetTable[type - 1][11 + this.entities[slot * 10 + 7]];
                            }
                            addAndPlace(66, 97, scrollX + ox,
                                scrollY + this.offsetTable[type - 1][12 + this.entities[slot * 10 + 7]],
                                effectId, false);
                        }
                        // The firing frame (frame + 1) lasts one call: state 12 takes it back and
                        // returns to state 0.
                        this.entities[slot * 10 + 8] = 12;
                        this.entities[slot * 10 + 7]++;
                    }
                    if (this.entities[slot * 10 + 9] == 45) {
                        this.entities[slot * 10 + 9] = 0;
                    }
                    break;
                }

                case 12: {
                    this.entities[slot * 10 + 7]--;
                    this.entities[slot * 10 + 8] = 0;
                    break;
                }

                case 17: {
                    if (type == 3) {
                        this.entities[slot * 10 + 7] = 2;
                    } else if (type == 4) {
                        this.entities[slot * 10 + 7] = 0;
                    } else {
                        this.entities[slot * 10 + 7] = 4;
                    }
                    scrollY -= 8;
                    this.entities[slot * 10 + 9] = 0;
                    this.entities[slot * 10 + 8] = 18;
                    setPosition(slot, scrollX, scrollY);
                    break;
                }

                case 18: {
                    scrollY -= 8;

                    // This is integer division, so a cosine value under 500 in magnitude gives no
                    // horizontal step. Larger ones move x against the sign of the cosine.
                    int arcX = scrollX - cosValue(this.entities[slot * 10 + 5]) * 2 / 1000;
                    int arcY;
                    // After the timer passes 3 the entity becomes type 96 and rises a further 8
                    // pixels.
                    if (this.entities[slot * 10 + 9] > 3) {
                        this.entities[slot * 10] = 96;
                        scrollY -= 8;
                        this.entities[slot * 10 + 7] = 0;
                        arcY = scrollY;
                    } else {
                        arcY = scrollY;
                    }
                    setPosition(slot, arcX, arcY);
                    break;
                }
            }
        }

        public void updateActor(int slot, int scrollX, int scrollY, int facing, int type,
                int actorX, int actorY, int actorType, int subType) {

            int newDir;

            // A break to this label skips movement, but the direction and frame update and
            // setPosition below still run. So newDir must be assigned on every path first.
            update:
            if (type == 9 && this.entities[slot * 10 + 9] % 30 == 0
                    && this.entities[slot * 10 + 8] != 17) {
                // Adding 12 marks the firing variant of states 0–3. Cases 12–15 subtract it again
                // on the next call.
                this.entities[slot * 10 + 8] += 12;
                int targetDir = directionIndex(scrollX, scrollY, this.playerX, this.playerY);
                int bulletSlot = snapDirection(targetDir) / 3;
                int spawnX = scrollX + this.offsetTable[8][11 + bulletSlot * 2];
                int spawnY = scrollY + this.offsetTable[8][12 + bulletSlot * 2];
                setRecord(findFreeSlot(66, true), 66, spawnX, spawnY, targetDir, 0, 0, -20);
                addFlaggedRecord(97, spawnX, spawnY, false);
                newDir = snapDirection(targetDir);

            } else if (type == 32 && this.entities[slot * 10 + 9] == 35
                    && this.entities[slot * 10 + 8] != 17
                    && nextRandom(4) != 0) {
                int targetDir = directionIndex(scrollX, scrollY, this.playerX, this.playerY);
                int dirFrame = snapDirection(targetDir) / 3;
                setRecord(findFreeSlot(66, true), 66, scrollX, scrollY, targetDir, 0, 0, -20);
                addFlaggedRecord(97, actorX, actorY, false);
                newDir = snapDirection(targetDir);

            } else {
                int targetX = this.playerX;
                int targetY = this.playerY;

                // States 1 and 3 head straight vertically. The target keeps the actor's x and lies
                // 30 past this.scrollY when the actor is within 160 of it, otherwise 250 short of
                // it.
                if (this.entities[slot * 10 + 8] == 1 || this.entities[slot * 10 + 8] == 3) {
                    targetX = scrollX;
                    if (scrollY >= this.scrollY - 160) {
                        targetY = this.scrollY + 30;
                    } else {
                        targetY = this.scrollY - 240 - 10;
                    }
                }

                newDir = this.entities[slot * 10 + 5];

                switch (this.entities[slot * 10 + 8]) {

                    case 0:
                    case 1:
                    {
                        // face toward the target
                        newDir = snapDirection(directionIndex(scrollX, scrollY, targetX, targetY));
                        // avoid flipping straight between up and down
                        if ((newDir == 18 && this.entities[slot * 10 + 5] == 6)
                         || (newDir == 6  && this.entities[slot * 10 + 5] == 18)) {
                            // When the new heading would reverse straight between 6 and 18, a
                            // horizontal heading is taken instead: 12 when x is over 120,
                            // otherwise 0.
                            newDir = (scrollX > 120) ? 12 : 0;
                        }
                        if (this.entities[slot * 10 + 8] == 0) {
                            this.entities[slot * 10 + 8] = 2;
                        } else {
                            this.entities[slot * 10 + 8] = 3;
                        }
                        break;
                    }

                    case 2:
                    case 3:
                        break;

                    case 12: case 13: case 14: case 15:
                    {
                        this.entities[slot * 10 + 8] -= 12;
                        if (scrollY >= this.scrollY - 60 && newDir < 12) {
                            this.entities[slot * 10 + 8] = 1;
                        } else if (scrollY <= this.scrollY - 180 && newDir > 12) {
                            this.entities[slot * 10 + 8] = 1;
                        }
                        break update;
                    }

                    case 17:
                    {
                        // Type 32 turns into type 98 where it stands; other types become 96 and
                        // move up 8 pixels.
                        if (type == 32) {
                            this.entities[slot * 10] = 98;
                            this.entities[slot * 10 + 7] = 0;
                        } else {
                            this.entities[slot * 10] = 96;
                            scrollY -= 8;
                            this.entities[slot * 10 + 7] = 1;
                            this.entities[slot * 10 + 9] = 0;
                        }
                        break update;
                    }

                    default:
                        break update;
                }

                // actorX/actorY double as the step along the current direction
                if (cosValue(newDir) > 0) actorX = 2;
                else if (cosValue(newDir) < 0) actorX = -2;
                if (sinValue(newDir) > 0) actorY = -2;
                else if (sinValue(newDir) < 0) actorY = 2;

                if (tileAt(scrollX + actorX, scrollY + actorY) != 0) {
                    // blocked: try to slide along one axis
                    if (tileAt(scrollX, scrollY + 2) == 0
                            && targetY > scrollY && actorX != 0) {
                        newDir = 18; scrollY += 2;
                    } else if (tileAt(scrollX, scrollY - 2) == 0
                            && targetY < scrollY && actorX != 0) {
                        newDir = 6; scrollY -= 2;
                    } else if (tileAt(scrollX + 2, scrollY) == 0
                            && targetX > scrollX && actorY != 0) {
                        newDir = 0; scrollX += 2;
                    } else if (tileAt(scrollX - 2, scrollY) == 0
                            && targetX < scrollX && actorY != 0) {
                        newDir = 12; scrollX -= 2;
                    } else {
                        // turn around and step back
                        newDir = (this.entities[slot * 10 + 5] + 12) % 24;
                        scrollX -= actorX;
                        scrollY -= actorY;
                    }
                } else {
                    // path clear: commit the move
                    scrollX += actorX;
                    scrollY += actorY;
                    // choose a new direction once the target is passed on the other axis
                    if (scrollX > targetX + 16
                            && tileAt(scrollX - 2, scrollY) == 0
                            && (newDir == 6 || newDir == 18)
                        || scrollX < targetX - 16
                            && tileAt(scrollX + 2, scrollY) == 0
                            && (newDir == 6 || newDir == 18)
                        || scrollY > targetY + 32
                            && tileAt(scrollX, scrollY - 2) == 0
                            && (newDir == 12 || newDir == 0)
                        || scrollY < targetY - 32
                            && tileAt(scrollX, scrollY + 2) == 0
                            && (newDir == 12 || newDir == 0)) {
                        // Going back from 2 to 0 or from 3 to 1 makes the next call aim at the
                        // target again.
                        if (this.entities[slot * 10 + 8] == 2) {
                            this.entities[slot * 10 + 8] = 0;
                        } else if (this.entities[slot * 10 + 8] == 3) {
                            this.entities[slot * 10 + 8] = 1;
                        }
                    }
                }

                if (this.entities[slot * 10 + 8] == 2
                        || this.entities[slot * 10 + 8] == 0) {
                    // In stage 16 a roaming actor switches to state 1 at once. Elsewhere it does
                    // so only inside one of the view bands tested below, with the matching
                    // heading, and more than 60 pixels across from the player.
                    if (this.stage == 16) {
                        this.entities[slot * 10 + 8] = 1;
                    } else if (scrollY >= this.scrollY - 60
                            && newDir > 12
                            && abs(scrollX - this.playerX) > 60) {
                        this.entities[slot * 10 + 8] = 1;
                    } else if (scrollY <= this.scrollY - 180
                            && newDir < 12
                            && abs(scrollX - this.playerX) > 60) {
                        this.entities[slot * 10 + 8] = 1;
                    } else if (type == 32) {
                        if ((scrollY - this.playerY > 60 && newDir > 12)
                                || (this.playerY - scrollY > 60 && newDir < 12)) {
                            this.entities[slot * 10 + 8] = 1;
                        }
                    }
                }
            }

            if (this.entities[slot * 10 + 5] != newDir) {
                // direction changed: pick the frame for the new direction
                this.entities[slot * 10 + 5] = (byte) newDir;
                if (newDir < 9) {
                    // Direction frames are always even, so the odd neighbour can serve as the
                    // second walk frame: 0→4, 3→6, 6→8, 9→6, 12→4, 15→2, 18→0, 21→2.
                    this.entities[slot * 10 + 7] = (byte)(newDir / 3 * 2 + 4);
                } else if (newDir < 18) {
                    this.entities[slot * 10 + 7] = (byte)(12 - newDir / 3 * 2);
                } else {
                    this.entities[slot * 10 + 7] = (byte)(newDir / 3 * 2 - 12);
                }
            } else {
                // same direction: alternate between the two animation frames
                if (this.entities[slot * 10 + 7] % 2 == 0) {
                    this.entities[slot * 10 + 7]++;
                } else {
                    this.entities[slot * 10 + 7]--;
                }
            }

            setPosition(slot, scrollX, scrollY);

            // Type 9 fires when the timer is a multiple of 30. Resetting at 60 keeps the shots at
            // 0 and 30.
            if (this.entities[slot * 10 + 9] == 60) {
                this.entities[slot * 10 + 9] = 0;
            }
        }

        public void updateAnimation(int slot, int scrollX, int scrollY, int side, int type,
                int arg5, int arg6) {
            switch (this.entities[slot * 10 + 8]) {

                case 0: {

                    // Type 6 first raises its frame to 2. It then fires only at timer 20 and only
                    // while facing 12, and its timer wraps at 40.
                    if (type == 6) {
                        if (this.entities[slot * 10 + 7] != 2) {
                            this.entities[slot * 10 + 7]++;
                        } else {
                            if (this.entities[slot * 10 + 9] == 20) {
                                if (this.entities[slot * 10 + 5] == 12) {
                                    int ox = this.offsetTable[type - 1][11];
                                    int oy = this.offsetTable[type - 1][12];
                                    addAndPlace(68, 97, scrollX + ox, scrollY + oy, 12, false);
                                    this.entities[slot * 10 + 8] = 12;
                                }
                            }
                            if (this.entities[slot * 10 + 9] == 40) {
                                this.entities[slot * 10 + 9] = 0;
                            }
                        }
                    } else {
                        if (this.entities[slot * 10 + 9] >= 20 && this.entities[slot * 10 + 9] <= 24
                                || this.entities[slot * 10 + 9] >= 60 && this.entities[slot * 10 + 9] <= 67) {
                            // three table bytes per timer step, starting at index 13
                            int baseFrame = this.entities[slot * 10 + 9] % 10 * 3;
                            int recordSlot = findFreeSlot(69, true);
                            setRecord(recordSlot, 69, scrollX + this.offsetTable[17][11],
                                    scrollY + this.offsetTable[17][12],
                                    this.offsetTable[17][baseFrame + 13], 0,
                                    this.offsetTable[17][baseFrame + 14],
                                    this.offsetTable[17][baseFrame + 15]);
                            this.entities[slot * 10 + 7] = 1;
                        } else {
                            this.entities[slot * 10 + 7] = 0;
                        }
                        if (this.entities[slot * 10 + 9] == 80) {
                            this.entities[slot * 10 + 9] = 0;
                        }
                    }
                    break;
                }

                case 12: {
                    this.entities[slot * 10 + 8] = 0;
                    break;
                }

                case 17: {
                    addFlaggedRecord(99, scrollX, scrollY - 16, true);
                    this.entities[slot * 10 + 8] = 18;
                    this.entities[slot * 10 + 9] = 0;
                    break;
                }

                case 18: {
                    // Unlike the other destruction states, this one advances its own timer. At 10
                    // the type byte is cleared, which frees the slot.
                    this.entities[slot * 10 + 9]++;
                    if (this.entities[slot * 10 + 9] == 10) {
                        this.entities[slot * 10] = 0;
                    }
                    break;
                }
            }
        }

        public void updateEffect(int slot, int scrollX, int scrollY, int s0, int s1, int s2, int s3) {
            switch (this.entities[slot * 10 + 8]) {

                case 0: {
                    int targetDir = directionIndex(scrollX, scrollY, this.playerX, this.playerY);

                    if (this.entities[slot * 10 + 9] == 20
                            || this.entities[slot * 10 + 9] == 23) {
                        // The snapped heading divided by 3 selects the x,y pair at 11 + 2k in row
                        // 8.
                        int bulletSlot = snapDirection(targetDir) / 3;
                        int spawnX = scrollX + this.offsetTable[8][11 + bulletSlot * 2];
                        int spawnY = scrollY + this.offsetTable[8][12 + bulletSlot * 2];
                        setRecord(findFreeSlot(66, true), 66, spawnX, spawnY,
                            targetDir, 0, 0, -20);
                        addFlaggedRecord(97, spawnX, spawnY, false);
                        this.entities[slot * 10 + 8] = 12;
                    }

                    int snapDir = snapDirection(targetDir);
                    this.entities[slot * 10 + 5] = (byte) snapDir;
                    // derive sprite frame from the direction
                    if (snapDir < 9) {
                        this.entities[slot * 10 + 7] = (byte) (snapDir / 3 * 2 + 4);
                    } else if (snapDir < 18) {
                        this.entities[slot * 10 + 7] = (byte) (12 - snapDir / 3 * 2);
                    } else {
                        this.entities[slot * 10 + 7] = (byte) (snapDir / 3 * 2 - 12);
                    }
                    // Firing moves to the odd frame next to the even direction frame. State 12
                    // takes it back on the next call.
                    if (this.entities[slot * 10 + 8] == 12) {
                        this.entities[slot * 10 + 7]++;
                    }
                    break;
                }

                case 12: {
                    this.entities[slot * 10 + 8] = 0;
                    this.entities[slot * 10 + 7]--;
                    break;
                }

                case 17: {
                    this.entities[slot * 10] = 96;
                    scrollY -= 8;
                    this.entities[slot * 10 + 7] = 0;
                    this.entities[slot * 10 + 9] = 0;
                    break;
                }
            }

            if (this.entities[slot * 10 + 9] == 30) {
                this.entities[slot * 10 + 9] = 0;
            }
        }

        public void updateGunner(int slot, int scrollX, int scrollY, int side, int type,
                int arg5, int arg6) {
            if (this.entities[slot * 10 + 8] == 17) {
                this.entities[slot * 10 + 9] = 0;
                this.entities[slot * 10 + 8] = 18;
                addFlaggedRecord(99, scrollX - 12, scrollY - 20, true);
            } else if (this.entities[slot * 10 + 8] == 18) {
                if (this.entities[slot * 10 + 9] == 10) {
                    this.entities[slot * 10] = 0;
                }
                // look for a slot from 10 to 29 that still holds type 11
                int anyActive = 10;
                while (anyActive < 30) {
                    if (this.entities[anyActive * 10] == 11) break;
                    anyActive++;
                }
                if (anyActive == 30) {
                    this.bossActive2 = false;
                }
            } else {
                int faceDir = snapDirection(directionIndex(scrollX, scrollY, this.playerX, this.playerY));
                // Headings 0–5 become 0 and 6–11 become 12, leaving only 0, 12 and headings from
                // 12 upward.
                if (faceDir < 12) {
                    if (faceDir < 6) faceDir = 0;
                    else faceDir = 12;
                }
                this.entities[slot * 10 + 5] = (byte) faceDir;

                int frameVar;
                if (faceDir == 0 || faceDir == 12) {
                    frameVar = 2;
                } else if (faceDir == 18) {
                    frameVar = 0;
                } else {
                    frameVar = 1;
                }
                this.entities[slot * 10 + 7] = (byte) frameVar;

                // aimed shot every 20 ticks
                if (this.entities[slot * 10 + 9] % 20 == 0) {
                    // Row 10 holds x,y pairs from index 11, one pair per frame 0–2. The x offset
                    // is negated for headings 0 and 21.
                    int xOff = this.offsetTable[10][11 + frameVar * 2]
                              * (faceDir == 0 || faceDir == 21 ? -1 : 1);
                    int bx = scrollX + xOff;
                    int by = scrollY + this.offsetTable[10][12 + frameVar * 2];
                    setRecord(findFreeSlot(66, true), 66, bx, by - 6, faceDir, 0, 0, -22);
                    addFlaggedRecord(97, bx, by - 5, false);
                    this.entities[slot * 10 + 7] += 3;
                }

                // three-way spread every 24 ticks
                if (this.entities[slot * 10 + 9] % 24 == 0) {
                    setRecord(findFreeSlot(68, true), 68, scrollX, scrollY - 6,
                        18, 0, 0, -16);
                    addFlaggedRecord(97, scrollX, scrollY - 5, false);
                    setRecord(findFreeSlot(68, true), 68, scrollX - 10, scrollY - 6,
                        17, 0, 0, -16);
                    addFlaggedRecord(97, scrollX - 10, scrollY - 5, false);
                    setRecord(findFreeSlot(68, true), 68, scrollX + 10, scrollY - 6,
                        19, 0, 0, -16);
                    addFlaggedRecord(97, scrollX + 10, scrollY - 5, false);
                    this.entities[slot * 10 + 7] += 6;
                }

                // 120 is the least common multiple of 20 and 24, so resetting there keeps both
                // firing patterns in step. At timer 120 both patterns fire and the frame rises by
                // 9.
                if (this.entities[slot * 10 + 9] == 120) {
                    this.entities[slot * 10 + 9] = 0;
                }
            }
        }

        public void updateSniper(int slot, int scrollX, int scrollY, int s0, int s1, int s2, int s3) {

            switch (this.entities[slot * 10 + 8]) {

                case 0: {
                    // activate once the player is close below
                    if (this.playerY - scrollY < 96 && this.playerY > scrollY) {
                        this.entities[slot * 10 + 8] = 1;
                    }
                    break;
                }

                case 1: {
                    int bulletDir = directionIndex(scrollX, scrollY, this.playerX, this.playerY);
                    int dir = snapDirection(bulletDir);

                    // Headings 1–11 are replaced by a horizontal one toward the player's side.
                    // This keeps the frames within 0–4: 18→0, 21→1, 0→2, 15→3, 12→4.
                    if (dir < 12 && dir > 0) {
                        if (scrollX > this.playerX) {
                            dir = 12;
                        } else {
                            dir = 0;
                        }
                    }

                    if (dir >= 18) {
                        this.entities[slot * 10 + 7] = (byte) (dir / 3 - 6);
                    } else if (dir == 0) {
                        this.entities[slot * 10 + 7] = 2;
                    } else {
                        this.entities[slot * 10 + 7] = (byte) (8 - dir / 3);
                    }

                    // This gives three shots per 30-step cycle, at timer 21, 24 and 27.
                    if (this.entities[slot * 10 + 9] == 21
                            || this.entities[slot * 10 + 9] == 24
                            || this.entities[slot * 10 + 9] == 27) {
                        if (bulletDir != dir) {
                            // random scatter by one step
                            if (nextRandom(2) == 0) {
                                bulletDir = (bulletDir - 1) % 24;
                            } else if (nextRandom(2) == 0) {
                                bulletDir = (bulletDir + 1) % 24;
                            }
                        }
                        int bx = scrollX + this.offsetTable[11][11 + this.entities[slot * 10 + 7] * 2];
                        int by = scrollY + this.offsetTable[11][12 + this.entities[slot * 10 + 7] * 2];
                        setRecord(findFreeSlot(66, true), 66, bx, by, bulletDir, 0, 0, -18);
                        addFlaggedRecord(97, bx, by, false);
                    }

                    // Once the sniper is more than 56 pixels below the player, it leaves the
                    // firing state for 19.
                    if (scrollY - this.playerY > 56) {
                        this.entities[slot * 10 + 8] = 19;
                        this.entities[slot * 10 + 6] = -1;
                    }
                    break;
                }

                case 17: {
                    this.entities[slot * 10 + 8] = 18;
                    this.entities[slot * 10 + 9] = 0;
                    addFlaggedRecord(99, scrollX - 12, scrollY - 16, true);
                    break;
                }

                case 18: {
                    if (this.entities[slot * 10 + 9] == 10) {
                        this.entities[slot * 10] = 0;
                    }
                    break;
                }
            }

            if (this.entities[slot * 10 + 9] == 30) {
                this.entities[slot * 10 + 9] = 0;
            }
        }

        public void updateBoss(int slot, int scrollX, int scrollY, int side, int type,
                int arg5, int arg6) {

            // position is taken from the entity in slot 0
            int bx, by;
            if (type == 13) {
                // Slot 0 keeps x in bytes 1–2 and y in bytes 3–4, high byte first. The low byte is
                // masked because Java bytes are signed. High 1 and low byte -56 give 256 + 200 =
                // 456; without the mask the low byte would subtract 56.
                bx = (this.entities[1] << 8) + (this.entities[2] & 255);
                // Type 13 places slot 2 at 28 pixels less than slot 0's x and any other slot at 28
                // more.
                bx += (slot == 2) ? -28 : 28;
                by = (this.entities[3] << 8) + (this.entities[4] & 255);
                by -= 32;
            } else {
                bx = (this.entities[1] << 8) + (this.entities[2] & 255);
                by = (this.entities[3] << 8) + (this.entities[4] & 255);
                by -= 56;
            }

            if (this.entities[slot * 10 + 8] == 17) {
                this.entities[slot * 10 + 9] = 0;
                this.entities[slot * 10 + 8] = 18;
                // Type 50 going down ends the whole fight. Slot 0's state and timer (bytes 8, 9)
                // and the states of slots 2 and 3 (bytes 28, 38) are set, slot 4's type byte is
                // cleared, and this slot is freed.
                if (type == 50) {
                    clearEffects();
                    this.bossIntro = true;
                    this.entities[8] = 17;
                    this.entities[9] = 0;
                    this.entities[28] = 17;
                    this.entities[38] = 17;
                    this.entities[40] = 0;
                    this.entities[slot * 10] = 0;
                }
                addFlaggedRecord(99, bx - 12, by - 20, true);
            } else if (this.entities[slot * 10 + 8] == 18) {
                if (this.entities[slot * 10 + 9] == 10) {
                    this.entities[slot * 10 + 9] = 19;
                    this.entities[slot * 10 + 5] = 12;
                    if (slot == 2) {
                        this.entities[slot * 10 + 7] = 1;
                    } else {
                        this.entities[slot * 10 + 7] = 0;
                    }
                }
            } else if (this.entities[slot * 10 + 8] != 19) {
                int dir = directionIndex(bx, by, this.playerX, this.playerY);
                dir = snapDirection(dir);
                if (dir < 12) {
                    dir = (dir < 6) ? 0 : 12;
                }
                this.entities[slot * 10 + 5] = (byte) dir;

                if (dir == 0 || dir == 12) {
                    this.entities[slot * 10 + 7] = 4;
                } else if (dir == 18) {
                    this.entities[slot * 10 + 7] = 2;
                } else {
                    this.entities[slot * 10 + 7] = 3;
                }

                // periodic aimed shot
                if (this.entities[slot * 10 + 9] % 35 == 0) {
                    int sign = (dir == 0 || dir == 21) ? -1 : 1;
                    // Frames here are 2–4, so subtracting 2 gives pairs 0–2 from index 11 of row
                    // 12. The offset is read before type 13 raises the frame by 3.
                    int bxOff = this.offsetTable[12][11 + (this.entities[slot * 10 + 7] - 2) * 2] * sign;
                    int byOff = this.offsetTable[12][12 + (this.entities[slot * 10 + 7] - 2) * 2];
                    int bxX = bx + bxOff;
                    int bxY = by + byOff;
                    if (type == 13) {
                        this.entities[slot * 10 + 7] += 3;
                    }
                    setRecord(findFreeSlot(66, true), 66, bxX, bxY,
                        directionIndex(bx, by, this.playerX, this.playerY), 0, 0, -22);
                    addFlaggedRecord(97, bxX, bxY, false);
                }
            }

            setPosition(slot, bx, by);
        }

        public void updatePosition(int slot, int s0, int s1, int s2, int s3) {
            // follows the entity in slot 0 with a timer-driven vertical offset

            int px = (this.entities[1] << 8) + (this.entities[2] & 255);
            int py = (this.entities[3] << 8) + (this.entities[4] & 255);
            py -= 8;

            // Over timer 41–48 the offset grows by 2 per step up to 16. It holds 16 through 80,
            // then shrinks over 81–88 back to 0; timer 44 and timer 84 both give 8. At 89 the
            // timer restarts at 8, not 0.
            if (this.entities[slot * 10 + 9] > 40
                    && this.entities[slot * 10 + 9] <= 48) {
                py += (this.entities[slot * 10 + 9] - 40) * 2;
            } else if (this.entities[slot * 10 + 9] > 48
                    && this.entities[slot * 10 + 9] <= 80) {
                py += 16;
            } else if (this.entities[slot * 10 + 9] > 80
                    && this.entities[slot * 10 + 9] <= 88) {
                py += (8 - this.entities[slot * 10 + 9] + 80) * 2;
            } else if (this.entities[slot * 10 + 9] == 89) {
                this.entities[slot * 10 + 9] = 8;
            }

            setPosition(slot, px, py);
        }

        public void updateTrigger(int slot, int scrollX, int scrollY, int s0, int type) {

            switch (this.entities[slot * 10 + 8]) {

                case 0: {
                    // The trigger arms when the view is more than 48 past its x, and only while
                    // its frame is 0.
                    if (this.scrollX > scrollX + 48
                            && this.entities[slot * 10 + 7] == 0) {
                        this.entities[slot * 10 + 8] = 1;
                        // Starting at -5 rather than 0 leaves the timer further from 41, the first
                        // firing value.
                        this.entities[slot * 10 + 9] = -5;
                    }
                    break;
                }

                case 1: {
                    // Frames 0–2 play as an opening animation, and the break keeps it from firing
                    // until frame 2.
                    if (this.entities[slot * 10 + 7] < 2) {
                        this.entities[slot * 10 + 7]++;
                        break;
                    }
                    if (this.entities[slot * 10 + 9] == 41
                            || this.entities[slot * 10 + 9] == 44) {
                        this.entities[slot * 10 + 8] = 12;
                        this.entities[slot * 10 + 7]++;
                        int ox = this.offsetTable[type - 1][11];
                        int oy = this.offsetTable[type - 1][12];
                        addAndPlace(66, 97, scrollX + ox, scrollY + oy, 12, false);
                    }
                    if (this.entities[slot * 10 + 9] >= 45) {
                        this.entities[slot * 10 + 9] = 0;
                    }
                    // The trigger falls back to state 0 once the player's x exceeds its own by
                    // more than 64.
                    if (this.playerX - scrollX > 64) {
                        this.entities[slot * 10 + 8] = 0;
                    }
                    break;
                }

                case 12: {
                    this.entities[slot * 10 + 7]--;
                    this.entities[slot * 10 + 8] = 1;
                    break;
                }

                case 17: {
                    this.entities[slot * 10] = 98;
                    this.entities[slot * 10 + 7] = 0;
                    setPosition(slot, scrollX + 24, scrollY - 16);
                    break;
                }
            }
        }

    }
}
