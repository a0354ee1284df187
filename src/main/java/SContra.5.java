import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {

    class GameCanvas extends FullCanvas implements Runnable {

        public int dialogMode;

        int offsetY;

        /**
         * Bits: 1 and 2 move -y and +y, 4 and 8 move -x and +x, 0x10 jumps, and 0x20 jumps only
         * while paused2. The first bit of each pair wins.
         */
        int keyMask;

        Image image;

        boolean pauseRequested;

        /**
         * Used as a tick countdown, decremented at the end of the update methods.
         */
        byte difficulty;

        boolean paused2;

        boolean ended;

        boolean altLayout;

        boolean paused3;

        byte levelId;

        int playerX;

        int playerY;

        byte stage;

        /**
         * Remaining rising ticks of a jump, 8px each.
         */
        byte direction;

        byte animFrame;

        byte lives;

        boolean dirty;

        boolean hasSpecialWeapon;

        int cameraOffset;

        short frameCounter;

        // Scripted movement: no key input is read here.
        public void updateEnemy() {
            // With zero health in a hit state (6 or 16), only bossIntro is cleared and no scripted
            // movement runs.
            if (healthPoints == 0 && (stage == 6 || stage == 16)) {
                bossIntro = false;
                return;
            }
            // Holds the countdown at 0 for as long as movement is scripted.
            difficulty = 0;
            if (altLayout) {
                if (playerY >= scrollY - 120 || scrollY == 240) {
                    // Reaching exactly 144 needs playerX to be a multiple of 4. Otherwise the
                    // player alternates around it.
                    if (playerX < 144) {
                        stage = 14;
                        dirty = true;
                        playerX += 4;
                    } else if (playerX == 144) {
                        stage = 15;
                        dirty = false;
                    } else {
                        stage = 14;
                        dirty = false;
                        playerX -= 4;
                    }

                    if (tileAt(playerX, playerY - 4) == 0) {
                        playerY -= 4;
                        if (playerY < scrollY - 120) {
                            scrollView(3);
                        }
                    }

                    // These are byte arrays, so += and -= wrap past 127 and -128.
                    if (levelId == 2 && playerY <= 76 && playerY > 44) {
                        paletteData[141] += 4;
                        paletteData[143] -= 4;
                        paletteData[145] += 4;
                        paletteData[147] -= 4;
                        paletteData[149] += 4;
                        paletteData[151] -= 4;
                        animFrames[32][2] += 4;
                        animFrames[33][2] += 4;
                        animFrames[34][2] += 4;
                    }
                    // Wraps to 0 after the last frame of this stage's row. For a 6-frame row,
                    // frame 5 goes to 0.
                    animFrame = (byte) (animFrame + 1 >= animFrames2[stage].length ? 0 : animFrame + 1);

                    if (tileAt(playerX, playerY - 4) == 2) {
                        setScreenState(4);
                    }
                } else {
                    scrollView(3);
                }
            } else {
                if (levelId == 8) {
                    frameCounter++;
                    if (frameCounter >= 120) {
                        setScreenState(8);
                    }
                } else {
                    // Scroll right while the player is past the horizontal midline, until the view
                    // reaches the map end at mapWidth * 16.
                    if (playerX > scrollX - 120 + 16 && scrollX != mapWidth * 16) {
                        scrollView(2);
                    } else if (tileAt(playerX + 24, playerY - 80) == 0 && playerX < mapWidth * 16) {
                        if (tileAt(playerX + 16, playerY - 16) == 0) {
                            if (tileAt(playerX + 8, playerY) == 0 && stage != 7) {
                                stage = 8;
                                playerY += 8;
                            } else if (stage != 7) {
                                stage = 10;
                            }
                            playerX += 4;
                            if (playerX > scrollX - 120 + 16) {
                                scrollView(2);
                            }
                        } else {
                            // direction counts rising ticks at 8px each, so 8 gives a 64px rise.
                            stage = 7;
                            direction = 8;
                        }
                    } else {
                        setScreenState(4);
                    }
                }

                if (direction > 0) {
                    direction = (byte) (direction - 1);
                    playerY -= 8;
                } else if (stage == 7) {
                    if (tileAt(playerX + 8, playerY) == 0 && tileAt(playerX - 8, playerY) == 0) {
                        playerY += 8;
                    } else {
                        stage = 10;
                    }
                }
                if (levelId == 8 && stage == 10) {
                    stage = 0;
                }

                // Lifts the player out of the ground in 4px steps until a type-0 tile is found.
                while (tileAt(playerX - 4, playerY - 4) != 0) {
                    playerY -= 4;
                }

                animFrame = (byte) (animFrame + 1 >= animFrames2[stage].length ? 0 : animFrame + 1);
            }
        }

        boolean bossActive2;

        byte[] paletteData;

        byte[] entities;

        short[] shortTable;

        byte[][] animFrames;

        byte[][] animFrames2;

        boolean airborne;

        byte healthPoints;

        public void updateWalkState() {
            int k = 0;
            int l = 0;

            if (stage != 16) {
                if ((keyMask & 1) != 0) {
                    l = -4;
                } else if ((keyMask & 2) != 0) {
                    l = 4;
                }
                if ((keyMask & 4) != 0) {
                    k = -4;
                } else if ((keyMask & 8) != 0) {
                    k = 4;
                }

                // Tries the diagonal step first, then vertical only, then horizontal only, so a
                // blocked move slides along walls.
                if (tileAt(playerX + k, playerY + l) == 0) {
                    playerX += k;
                    playerY += l;
                    if (l < 0 && playerY < cameraOffset - 120 + 16) {
                        scrollView(3);
                    }
                } else if (tileAt(playerX, playerY + l) == 0) {
                    playerY += l;
                    if (l < 0 && playerY < cameraOffset - 120 + 16) {
                        scrollView(3);
                    }
                } else if (tileAt(playerX + k, playerY) == 0) {
                    playerX += k;
                }

                if (k > 0) {
                    dirty = true;
                    if (l > 0) {
                        stage = 12;
                    } else if (l < 0) {
                        stage = 14;
                    } else {
                        stage = 13;
                    }
                    // The view spans scrollX - 240 to scrollX. A step that ends within 20px of
                    // either edge is undone.
                    if (playerX > scrollX - 20) {
                        playerX -= 4;
                    } else if (playerX < scrollX - 240 + 20) {
                        playerX += 4;
                    }
                } else if (k == 0) {
                    if (l > 0) {
                        stage = 11;
                        dirty = false;
                    } else if (l < 0) {
                        stage = 15;
                        dirty = false;
                    }
                } else {
                    dirty = false;
                    if (l > 0) {
                        stage = 12;
                    } else if (l < 0) {
                        stage = 14;
                    } else {
                        stage = 13;
                    }
                    if (playerX < 20) {
                        playerX += 4;
                    }
                }

                // Keeps playerY between cameraOffset - 212 and cameraOffset, 4px per tick.
                if (playerY >= cameraOffset) {
                    playerY -= 4;
                } else if (playerY < cameraOffset - 240 + 28) {
                    playerY += 4;
                }

                if (k == 0 && l == 0) {
                    // Snaps to frame 2 of the current group of six by integer division. For
                    // example, frame 9 becomes 8 and frame 4 becomes 2.
                    animFrame = (byte) (animFrame / 6 * 6 + 2);
                } else {
                    animFrame = (byte) (animFrame + 1 >= animFrames2[stage].length ? 0 : animFrame + 1);
                }
            } else {
                // Unlike the walking animation, the hit animation holds its last frame instead of
                // wrapping.
                animFrame = (byte) (animFrame + 1 >= animFrames2[stage].length ? animFrames2[stage].length - 1 : animFrame + 1);
                if (dirty2) {
                    if (animFrame < animFrames2[stage].length - 1) {
                        playerY -= 4;
                        difficulty = 6;
                    } else {
                        playerY += 4;
                    }
                    // This test runs before the decrement at the end of the method. Setting 6
                    // while rising and then counting 5..1 while sinking means the knockback ends
                    // when the countdown reaches 1. Ending it starts a 15-tick countdown.
                    if (difficulty == 1) {
                        dirty2 = false;
                        difficulty = 15;
                    }
                } else if (difficulty == 1) {
                    healthPoints--;
                    if (healthPoints < 0 && getEquipFlag(3) == 0) {

                        stopMusic();

                        setScreenState(-102);
                        // Clearing keyMask stops held keys from acting once the dialog closes.
                        pauseRequested = true;
                        keyMask = 0;
                        dialogMode = 3;
                        return;
                    } else if (healthPoints < 0) {
                        setScreenState(6);
                    } else {
                        stage = 15;
                        animFrame = 0;
                        playerX = 152;
                        playerY = scrollY - 48;
                        // If the fixed respawn point is blocked, scan right from x = 20 in 4px
                        // steps. This loops until some tile in that row is free.
                        if (tileAt(playerX, playerY) != 0) {
                            playerX = 20;
                            while (tileAt(playerX, playerY) != 0) {
                                playerX += 4;
                            }
                        }
                        // The 40-tick countdown is decremented once at the end of this same call.
                        difficulty = 40;
                        if (getEquipFlag(1) == 1) {
                            lives = 3;
                        } else {
                            lives = 1;
                        }
                        dirty2 = true;
                        dirty = false;
                    }
                }
            }

            if (difficulty != 0) {
                difficulty--;
            }
        }

        /**
         * True during the knockback phase of a hit or respawn.
         */
        boolean dirty2;

        /**
         * Lowest playerY allowed; y grows downward.
         */
        short anchorX;

        boolean aligned;

        boolean bossIntro;

        int mapWidth;

        int scrollX;

        int scrollY;

        public void updatePlayer() {

            int playerActing = 0;
            int step = 0;
            // Kept so the view only scrolls right when this tick moved the player in +x.
            int startX = playerX;
            if (stage != 6) {

                if ((keyMask & 4) != 0) {

                    dirty = true;

                    if (tileAt(playerX - 8, playerY - 16) != 1) {
                        if (stage != 7 && stage != 8) {
                            if (tileAt(playerX - 24, playerY - 8) == 2) {
                                if (tileAt(playerX - 16 + 4, playerY) == 2) {
                                    playerActing = 1;
                                    aligned = false;
                                    if (playerX % 16 == 4) {
                                        playerY -= 4;
                                    }
                                }
                            } else if (tileAt(playerX, playerY) == 2) {
                                if (tileAt(playerX - 8, playerY + 8) == 2) {
                                    playerActing = 1;
                                    if (playerX % 16 == 4 || playerX % 16 == 0) {
                                        aligned = true;
                                        playerY += 4;
                                    } else {
                                        aligned = false;
                                    }
                                }
                            }
                        }
                        // Key movement during a fall (stage 8) is only allowed when
                        // hasSpecialWeapon is set. Without it the fall drifts on its own (see the
                        // stage-8 branch below).
                        if ((stage != 8 || hasSpecialWeapon) && (playerX >= scrollX - 240 + 20) && stage != 20) {

                            playerX -= 4;
                        }
                    }
                    if (stage != 7 && stage != 8) {
                        if ((keyMask & 1) != 0) {
                            if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                                stage = 18;
                            } else {
                                stage = 2;
                            }
                        } else if ((keyMask & 2) != 0) {
                            if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                                stage = 20;
                            } else {
                                stage = 3;
                            }
                        } else if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            stage = 17;
                        } else {
                            stage = 1;
                        }
                    }

                } else if ((keyMask & 8) != 0) {

                    dirty = false;

                    if (tileAt(playerX + 16, playerY - 16) != 1) {
                        if (stage != 7 && stage != 8) {
                            if (tileAt(playerX + 16, playerY - 8) == 2) {
                                if (tileAt(playerX + 8, playerY) == 2) {
                                    playerActing = 1;
                                    aligned = false;
                                    if (playerX % 16 == 12) {
                                        playerY -= 4;
                                    }
                                }
                            } else if (tileAt(playerX - 8, playerY) == 2) {
                                if (tileAt(playerX + 4, playerY + 8) == 2) {
                                    playerActing = 1;
                                    if (playerX % 16 == 12 || playerX % 16 == 0) {
                                        aligned = true;
                                        playerY += 4;
                                    } else {
                                        aligned = false;
                                    }
                                }
                            }
                        }
                        if ((stage != 8 || hasSpecialWeapon) && stage != 20) {

                            playerX += 4;
                        }
                    }

                    // Moving +x has no margin check before the step, so an overshoot past scrollX
                    // - 20 is undone here.
                    if (playerX > scrollX - 20) {
                        playerX -= 4;
                    }
                    if (stage != 7 && stage != 8) {
                        if ((keyMask & 1) != 0) {
                            if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                                stage = 18;
                            } else {
                                stage = 2;
                            }
                        } else if ((keyMask & 2) != 0) {
                            if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                                stage = 20;
                            } else {
                                stage = 3;
                            }
                        } else if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            stage = 17;
                        } else {
                            stage = 1;
                        }
                    }
                }
                else if ((keyMask & 1) != 0) {
                    if (stage != 7 && stage != 8) {
                        if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            stage = 19;
                        } else {
                            stage = 4;
                        }
                    }
                }
                else if ((keyMask & 2) != 0) {

                    if (stage != 7 && stage != 8) {
                        int tileAhead = 0;

                        if (dirty) {
                            tileAhead = tileAt(playerX + 4, playerY);
                        } else {
                            tileAhead = tileAt(playerX - 4, playerY);
                        }
                        if (tileAhead == 2 && levelId == 3) {
                            stage = 20;
                        } else if (tileAhead == 2 && (levelId == 1|| levelId > 4)) {
                            stage = 9;
                        } else {
                            stage = 5;
                        }
                    }
                }

                else if (stage != 7 && stage != 8) {
                    if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                        stage = 17;
                    } else {
                        stage = 0;
                    }
                }
                if ((levelId == 5 || levelId == 8) && playerY < scrollY - 120 && stage != 7 && stage != 8) {
                    scrollView(3);
                }

                if (levelId == 7) {
                    if (playerY >= scrollY - 68) {
                        scrollView(4);
                    }
                }

                if (playerX < scrollX - 240 + 20) {
                    playerX += 4;
                }

                if (playerX > scrollX - 20) {
                    playerX -= 4;
                }

                if (((keyMask & 0x10) != 0 || (paused2 && (keyMask & 0x20) != 0)) && stage != 7 && stage != 8) {

                    // From stage 5 over a type-3 tile the player drops 8px into a fall instead of
                    // jumping. Level 7 always jumps.
                    if (stage == 5 && ((findSolidY(playerX, scrollY - playerY - 8) != -1
                            || anchorX < scrollY && playerY <= anchorX)
                            && tileAt(playerX + 2, playerY) == 3) && levelId != 7) {
                        stage = 8;
                        playerY += 8;
                        hasSpecialWeapon = true;
                    } else {
                        // A jump rises 8px per tick for direction ticks: 56px normally, 40px from
                        // a type-2 tile on level 3. It also rises 8px at once unless a type-1 tile
                        // is overhead.
                        stage = 7;
                        if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            direction = 5;
                        } else {
                            direction = 7;
                        }

                        if (tileAt(playerX + 2, playerY - 18) !=  1) {
                            playerY -= 8;
                        }
                    }
                }

                // Walking off an edge starts a fall. This only happens above anchorX and when no
                // jump or acting step is in progress. A fall started from standing still is
                // key-steered.
                if ((tileAt(playerX - 4, playerY) == 0 && !dirty ||
                        tileAt(playerX + 4, playerY) == 0 && dirty) &&
                        playerActing == 0 && stage != 7 && stage != 4) {

                    if (playerY < anchorX) {
                        if (stage == 0) {
                            hasSpecialWeapon = true;
                        }
                        stage = 8;
                    }
                }

                if (direction > 0) {
                    direction = (byte) (direction - 1);

                    if (tileAt(playerX + 2, playerY - 18) != 1 && playerY - 18 > scrollY - 240
                            && (entities[0] != 64 || playerY - 18 > (entities[3] << 8 | entities[4] & 0xff))) {
                        playerY -= 8;
                    }

                    // Rising may scroll up twice in one tick so the 8px rise cannot outrun the
                    // view.
                    if (playerY < scrollY - 120 && ended) {
                        scrollView(3);
                        if (playerY < scrollY - 120) {
                            scrollView(3);
                        }
                    }
                } else if (stage == 7 || stage == 8) {
                    if (stage == 8 && !hasSpecialWeapon) {
                        if (dirty) {
                            if (playerX >= scrollX - 240 + 8 && tileAt(playerX - 8, playerY - 8) == 0) {
                                playerX -= 4;
                            }
                        } else if (tileAt(playerX + 8, playerY - 8) == 0) {
                            playerX += 4;
                        }
                    }

                    // Landing needs a non-free tile under either foot. The player is then lifted
                    // out of the ground on the side given by dirty.
                    if (stage == 8 && (tileAt(playerX, playerY) != 0 || tileAt(playerX - 4, playerY) != 0)) {

                        if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            stage = 17;
                        } else {
                            stage = 0;
                        }
                        hasSpecialWeapon = false;
                        if (dirty) {
                            while (tileAt(playerX, playerY - 4) != 0) {
                                playerY -= 4;
                            }
                        } else {
                            while (tileAt(playerX - 4, playerY - 4) != 0) {
                                playerY -= 4;
                            }
                        }
                    } else {
                        if (stage == 7 && (tileAt(playerX + 4, playerY + 8) != 0 || tileAt(playerX - 4, playerY + 8) != 0)) {
                            if (levelId == 3 && tileAt(playerX, playerY + 8) == 2) {
                                stage = 17;
                            } else {
                                stage = 0;
                            }
                            while (tileAt(playerX, playerY - 4 + 8) != 0) {
                                playerY -= 4;
                            }
                        }
                        // A fall or jump descent that has not landed drops 8px per tick.
                        playerY += 8;
                    }

                    // Two scrolls per tick keep pace with the 8px descent near the bottom of the
                    // view.
                    if (playerY >= scrollY - 68) {
                        scrollView(4);
                        scrollView(4);
                    }
                }

                // anchorX is the lowest playerY allowed. Reaching it ends any jump or fall.
                if (playerY > anchorX) {
                    playerY = anchorX;
                    if (stage == 7 || stage == 8) {
                        stage = 0;
                    }
                }

                if (levelId == 8 && bossActive2) {
                    while (tileAt(playerX, playerY - 2) != 0 && stage < 6) {
                        playerY -= 2;
                    }
                } else if (dirty) {
                    // Push out of type-1 walls horizontally, then lift out of the floor 2px at a
                    // time. Stages 6 and above are excluded, and so are players at anchorX.
                    while (tileAt(playerX - 8, playerY - 8) == 1) {
                        playerX += 4;
                    }
                    while (tileAt(playerX, playerY - 2) != 0 && stage < 6 && playerY < anchorX) {
                        playerY -= 2;
                    }
                } else {
                    while (tileAt(playerX + 8, playerY - 8) == 1) {
                        playerX -= 4;
                    }

                    if (!aligned) {
                        while (tileAt(playerX - 4, playerY - 2) != 0 && stage < 6 && playerY < anchorX) {
                            playerY -= 2;
                        }
                    }
                }

                // Only at a tile corner (x a multiple of 16, y a multiple of 8) does the player
                // settle 4px into a stack of type-2 tiles.
                if (levelId != 3 && playerX % 16 == 0 && playerY % 8 == 0) {
                    if (tileAt(playerX, playerY) == 2 &&
                            tileAt(playerX, playerY + 8) == 2) {
                        aligned = true;
                        playerY += 4;
                    }
                }

                if (playerX > scrollX - 120 + 16 && playerX > startX) {

                    // An extra upward scroll happens only if the right scroll succeeded during an
                    // acting step while above the midline.
                    if (scrollView(2) && playerY < scrollY - 120 && playerActing != 0) {
                        scrollView(3);
                    }
                }

                // Below cameraOffset counts as out of the level.
                if (playerY > cameraOffset) {
                    resetPlayer();
                }
                animFrame = (byte) (animFrame + 1 >= animFrames2[stage].length ? 0 : animFrame + 1);
            } else {
                // Hit state: knock back, then respawn or end the game
                animFrame = (byte) (animFrame + 1 >= animFrames2[stage].length ? animFrames2[stage].length - 1 : animFrame + 1);
                if (dirty2) {
                    // Knockback pushes +x when dirty. In updatePlayer, dirty is set when moving
                    // -x, so the push opposes the last walk.
                    if (dirty && playerX < scrollX - 20 &&
                            tileAt(playerX + 8, playerY) == 0) {
                        playerX += 4;
                    } else if (!dirty && playerX > scrollX - 240 + 20 &&
                            tileAt(playerX - 8, playerY) == 0) {
                        playerX -= 4;
                    }

                    // For the first 8 frames the player rises 4px per tick, then falls 8px per
                    // tick until ground or anchorX.
                    if (animFrame < 8) {
                        if (tileAt(playerX, playerY - 16) == 0) {
                            if (playerY > scrollY - 240) {
                                playerY -= 4;
                            }
                        }
                    } else if (tileAt(playerX, playerY) == 0 && playerY < cameraOffset + 16 && playerY < anchorX) {
                        playerY += 8;
                    } else if (entities[0] != 64 || (entities[4] & 0xff) == 80) {
                        dirty2 = false;
                        difficulty = 15;
                        if (playerY > anchorX) {
                            playerY = anchorX;
                        } else {
                            while (tileAt(playerX - 4, playerY - 4) != 0) {
                                playerY -= 4;
                            }
                        }
                    }
                } else {
                    if (difficulty == 0) {
                        if (levelId == 8) {
                            // On level 8 past scrollX 2304, while that 16-bit value is above 124,
                            // the hit state returns here every tick. Health is not taken, the
                            // player stays in stage 6, and difficulty stays 0.
                            if (scrollX >= 2304 && entities[0] == 64 && (entities[3] << 8 | entities[4] & 0xff) > 124) {
                                return;
                            }
                        }
                        healthPoints--;
                        if (healthPoints < 0 && getEquipFlag(3) == 0) {

                            stopMusic();

                            setScreenState(-102);
                            pauseRequested = true;
                            keyMask = 0;
                            dialogMode = 3;
                            return;
                        } else if (healthPoints < 0) {
                            setScreenState(6);
                        } else {
                            stage = 8;
                            animFrame = 0;
                            direction = 0;
                            // Respawn starts 60px right of the view's left edge (scrollX - 240).
                            playerX = scrollX - 180;
                            if (levelId == 7 && scrollY <= 1532) {
                                int targetY;
                                // Scans for a spawn column. It steps left in 4px from scrollX -
                                // 180 and, on reaching scrollX - 216, jumps to scrollX - 176 and
                                // then moves right. With scrollX = 1000 it tries 820, 816, ...,
                                // 788, then 824, 828, and so on. It only ends once findTargetY
                                // returns something other than -1.
                                for (targetY = findTargetY(playerX, 180); targetY == -1;
                                     targetY = findTargetY(playerX, 180)) {
                                    if (playerX <= scrollX - 180) {
                                        playerX -= 4;
                                        if (playerX == scrollX - 216) {
                                            playerX = scrollX - 176;
                                        }
                                    } else {
                                        playerX += 4;
                                    }
                                }
                                // A target above the vertical midline gets a smaller lift than one
                                // below it.
                                if (targetY < scrollY - 120) {
                                    playerY = targetY - 16;
                                } else {
                                    playerY = targetY - 40;
                                }
                            } else if (levelId == 7 && scrollY >= 2460) {
                                playerX = scrollX - 180;
                                if (scrollY >= 2928) {
                                    playerY = scrollY - 120;
                                } else {
                                    // Rounds scrollY down to a multiple of 64 by integer division.
                                    // For example, scrollY = 2500 gives 2496 - 96 = 2400.
                                    playerY = scrollY / 64 * 64 - 96;
                                }
                                if (playerY == 2720) {
                                    playerY = playerY - 16;
                                }
                            } else {
                                int dropHeight = 120;
                                if (levelId == 8 && scrollX < 2304) {
                                    dropHeight = 136;
                                }
                                // Uses the same left-then-right scan as the level 7 loop. It needs
                                // a solid Y, and both playerX and playerX - 4 must be free 8px
                                // above it. The spawn height is always scrollY - dropHeight, and
                                // stage 8 lets the player fall from there.
                                for (int solidY = findSolidY(playerX, dropHeight); (solidY == -1 ||
                                        (tileAt(playerX, solidY - 8) != 0 ||
                                                tileAt(playerX - 4, solidY - 8) != 0)) && playerY <= anchorX; solidY = findSolidY(playerX, dropHeight)) {
                                    if (playerX <= scrollX - 180) {
                                        playerX -= 4;
                                        if (playerX == scrollX - 216) {
                                            playerX = scrollX - 176;
                                        }
                                    } else {
                                        playerX += 4;
                                    }
                                }
                                playerY = scrollY - dropHeight;
                            }
                            if (levelId == 8) {
                                if (playerX >= 4872) {
                                    playerY = 424;
                                    playerX = scrollX - 180;
                                }
                            }
                            difficulty = 40;
                            if (getEquipFlag(1) == 1) {
                                lives = 3;
                            } else {
                                lives = 1;
                            }
                            dirty2 = true;
                            dirty = false;
                            // Unlike updateWalkState, this respawn sets hasSpecialWeapon, so the
                            // respawn fall is key-steered.
                            hasSpecialWeapon = true;
                        }
                    }
                    if (playerY > anchorX) {
                        playerY = anchorX;
                    }
                }
            }
            // Shared countdown, whose meaning depends on the state. airborne is cleared only when
            // it reaches 0.
            if (difficulty > 0) {
                difficulty = (byte) (difficulty - 1);
                if (difficulty == 0 && airborne) {
                    airborne = false;
                }
            }
        }
    }}
