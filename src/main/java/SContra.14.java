import com.nokia.mid.ui.FullCanvas;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {

  GameCanvas canvas = new GameCanvas(this);

  Thread gameThread;



  class GameCanvas extends FullCanvas implements Runnable {


    int keyMask;

    boolean pauseRequested;

    boolean paused;

    boolean bossActive2;

    boolean paused3;

    int playerX;

    int playerY;

    boolean dirty;

    byte stage;

    byte direction;

    byte animFrame;

    byte difficulty;

    short frameCounter;

    boolean bossIntro;

    byte[] tileFlags;

    int mapWidth;

    int scrollX;

    /**
     * Ten bytes per actor, with slot n starting at n*10. Offset 0 is cleared to 0 when the actor
     * ends, 5 is direction, 7 is animation frame, 8 is state and 9 is a per-state counter.
     */
    byte[] entities;

    short[] spawnTable;

    byte actorCount;

    byte[] bulletState;

    byte[][] animFrames;

    byte[][] spriteFrames;

    byte[] dataE;

    byte[][] offsetTable;

    public int dialogMode;

    int tick;

    int cursor;






    public void updateEnemy2(int arg0, int arg1, int arg2, int arg3, int arg4) {
        switch(entities[arg0 * 10 + 8]) // 状态 
        {
            case 0:
                // The actor activates once the scroll position is 24 past its x.
                if(scrollX >= arg1 + 24)
                {
                    entities[arg0 * 10 + 8] = 1;
                    entities[arg0 * 10 + 9] = 0;
                }
                break;

            case 1:
                // With the counter reset at 77, one cycle runs 0 to 77. Shots fire at 0, 25 and 50
                // (75 is excluded), the attack frame shows at 23 and 48 (73 is excluded), and
                // frame 0 returns at 2, 27, 52 and 77.
                if(entities[arg0 * 10 + 9] % 25 == 23 && entities[arg0 * 10 + 9] != 73)
                    entities[arg0 * 10 + 7] = 1; // 攻击
                if(entities[arg0 * 10 + 9] % 25 == 0 && entities[arg0 * 10 + 9] != 75)
                    addRecord(82, arg1 + 12, arg2 - 12, 12, true);
                if(entities[arg0 * 10 + 9] % 25 == 2)
                    entities[arg0 * 10 + 7] = 0; // 奔跑
                if(entities[arg0 * 10 + 9] == 77)
                    entities[arg0 * 10 + 9] = 0;
                break;

            case 17:
                entities[arg0 * 10 + 0] = 98;
                entities[arg0 * 10 + 7] = 0;
                setPosition(arg0, arg1 + 16, arg2 - 16);
                break;
        }
    }

    /**
     * arg0 is the slot and arg1 and arg2 are its x and y. They are local copies, so movement
     * counts only through the setPosition call at the end.
     */
    public void updatePlayer(int arg0, int arg1, int arg2, int arg3, int arg4) {
        // Wrapping at 120 keeps offset 9 below the byte limit of 127.
        if (entities[arg0 * 10 + 9] >= 120) entities[arg0 * 10 + 9] = 0;
        // The normal update runs unless getEquipFlag(0) is 0 or 1 and the counter has reached 30.
        // In that case the else branch stops the music and requests a pause.
        if (getEquipFlag(0) != 0 && getEquipFlag(0) != 1 || entities[arg0 * 10 + 9] < 30) {
            if (getEquipFlag(0) == -1) // 失败
            {
                setScreenState(6);
            }
            switch (entities[arg0 * 10 + 8]) {
                default:
                    break;


                // This falls through into case 16 on purpose, so the first frame already moves.
                // The state becomes 16 only once offset 0 of slots 1 to 4 is all zero.
                case 0: if(entities[10] == 0 && entities[20] == 0 && entities[30] == 0 && entities[40] == 0) entities[arg0 * 10 + 8] = 16;//行走
                case 16:

                    // 移动前的方向
                    byte dir = entities[arg0 * 10 + 5];
                    switch(dir)//方向
                    {

                        // Case 8 has no break: it sets the frame and then moves like case 9.
                        case 8:
                            // These checkpoints are exact matches, and x only ever moves by 2
                            // here, so a checkpoint at an odd x would never fire.
                            if(arg1 == 3250) entities[arg0 * 10 + 7] = 0;
                            else if(arg1 == 3256) entities[arg0 * 10 + 7] = 1;
                            else if (arg1 == 3260) entities[arg0 * 10 + 7] = 2;
                            // 继续执行 case 9

                        case 9:
                            arg1 -= 2;
                            arg2 -= 2;
                            if(arg2 <= 64) entities[arg0 * 10 + 5] = 15;
                            if(arg1 <= 3038) entities[arg0 * 10 + 5] = 3;
                            break;


                        case 12://跑
                            arg1 -= 2; // X坐标
                            if(arg1 <= 2992)
                            {
                                entities[arg0 * 10 + 5] = 0;
                            }
                            if(arg1 == 3148) entities[arg0 * 10 + 7] = 0;//动作
                            else if (arg1 == 3154) entities[arg0 * 10 + 7] = 1;
                            else if (arg1 == 3158) entities[arg0 * 10 + 7] = 2;
                            break;


                        case 21:
                            arg1 += 2;
                            arg2 += 2;
                            if(arg2 >= 116) entities[arg0 * 10 + 5] = 3;//换方向
                            if(arg1 >= 3234) entities[arg0 * 10 + 5] = 15;
                            break;


                        case 0://从左到右跑 
                            arg1 += 2;
                            if (arg2 < 116) arg2 += 2;
                            if (arg1 >= 3278) {
                                entities[arg0 * 10 + 5] = 8;
                            }
                            if(arg1 == 3128) entities[arg0 * 10 + 7] = 1;
                            else if(arg1 == 3134) entities[arg0 * 10 + 7] = 2;
                            else if (arg1 == 3138) entities[arg0 * 10 + 7] = 3;//站立射击
                            break;


                        case 1:
                            arg1 += 2;
                            if (arg1 >= 3316) {
                                entities[arg0 * 10 + 5] = 11;
                            }
                            if(arg1 == 3286) entities[arg0 * 10 + 7] = 1;
                            else if(arg1 == 3292) entities[arg0 * 10 + 7] = 2;
                            else if (arg1 == 3296) entities[arg0 * 10 + 7] = 3;//倾斜射击
                            break;


                        case 11://斜着往左上
                            arg1 -= 2;
                            if (arg1 <= 3244) {
                                arg2 -= 2;
                                if (arg2 <= 80) {
                                    entities[arg0 * 10 + 5] = 12;
                                }
                            }
                            break;
                        case 3:
                        
                            arg1 += 2;
                            arg2 -= 2;
                            if(arg2 <= 64) {
                                entities[arg0 * 10 + 5] = 21;
                            }
                            if(arg1 >= 3234) {
                                entities[arg0 * 10 + 5] = 9;
                            }
                            break;


                        case 15:
                            arg1 -= 2;
                            arg2 += 2;
                            if (arg2 >= 116) entities[arg0 * 10 + 5] = 9;
                            if (arg1 <= 3038) entities[arg0 * 10 + 5] = 21;
                            break;


                        case 22:
                            arg1 += 2;
                            if (arg1 >= 3188) {
                                arg2 += 2;
                                if (arg2 >= 116) {
                                    entities[arg0 * 10 + 5] = 1;
                                }
                            }
                            break;

                        case 23:
                            arg1 += 2;
                            if (arg1 >= 3016) {
                                arg2 += 2;
                                if (arg2 >= 64) entities[arg0 * 10 + 5] = 22;
                            }
                            break;

                    }
                    // This uses dir, the direction at the start of the frame, so a turn taken at a
                    // threshold changes the animation only from the next frame.
                    if(dir == 3 || dir == 21) // 斜着的时候跑
                    {
                        if(arg1 == 3128) entities[arg0 * 10 + 7] = 1;
                        else if(arg1 == 3134) entities[arg0 * 10 + 7] = 2;
                        else if (arg1 == 3140) entities[arg0 * 10 + 7] = 3;
                    }
                    else
                    if(dir == 9 || dir == 15) // 趴着的时候跑
                    {
                        if(arg1 == 3128 && entities[arg0 * 10 + 7] == 1) entities[arg0 * 10 + 7] = 0;
                        else if(arg1 == 3134 && entities[arg0 * 10 + 7] == 2) entities[arg0 * 10 + 7] = 1;
                        else if(arg1 == 3140 && entities[arg0 * 10 + 7] == 3) entities[arg0 * 10 + 7] = 2;
                    }


                    if(entities[arg0 * 10 + 7] == 3 && entities[arg0 * 10 + 9] % 8 == 0 && nextRandom(5) < 3)
                    {
                        byte p1 = 1;
                        // frameCounter counts shots 0 to 5 here, and every sixth shot uses record
                        // type 7 instead of 1.
                        if(frameCounter == 5) p1 = 7;

                        int i = findFreeSlot(p1, true);

                        setRecord(i, p1, arg1 - 18, arg2 + 26, 13, 4, 6, 15);

                        frameCounter ++;
                        if(frameCounter >= 6) frameCounter = 0;
                    }

                    // Stepping down and up by one pixel on even and odd counts gives a bob with no
                    // net drift.
                    if(entities[arg0 * 10 + 9] % 2 == 0) arg2--;
                    else
                        arg2++;
                    break;

                case 17:
                    bossIntro = true;
                    frameCounter = 0;
                    setRecord(50, 99, arg1 + 80, arg2 - 8, 0, -1, 0, 0);
                    setRecord(51, 99, arg1 + 24, arg2 , 0, 0, 0, 0);
                    clearSprites();
                    entities[arg0 * 10 + 8] = 18;
                    break;


                case 18:
                    if(arg2 >= 115)
                    {
                        // Each dataE entry drops by 2 per frame once y passes its own threshold,
                        // and stops at the floor in its guard.
                        if(dataE[15] > 0) dataE[15] -= 2;
                        if(arg2 >= 137)
                            if(dataE[35] > 4) dataE[35] -= 2;
                        if(arg2 >= 136)
                            if(dataE[39] > 0) dataE[39] -= 2;
                        if(arg2 >= 126)
                            if(dataE[43] > 0) dataE[43] -= 2;
                        if(arg2 >= 131)
                            if(dataE[3] > 38) dataE[3] -= 2;
                    }
                    if(arg2 <= 154)
                    {
                        // frameCounter is reset on every sinking step, so the 14-frame wait below
                        // only starts once y passes 154.
                        frameCounter = 0;
                        // entities[500] and entities[510] are offset 0 of slots 50 and 51. A
                        // cleared record is recreated and a live one is only moved, which keeps
                        // both at fixed offsets from this actor.
                        if(entities[500] == 0)
                            setRecord(50, 99, arg1 + 80, arg2 - 8, 0, -1, 0, 0);
                        else
                        {
                            setPosition(50, arg1 + 80, arg2 - 8);
                        }
                        if(entities[510] == 0)
                            setRecord(51, 99, arg1 + 24, arg2 , 0, -1, 0, 0);
                        else
                            setPosition(51, arg1 + 24, arg2);

                        arg2 += 2;
                    }

                    frameCounter ++;
                    if(frameCounter > 14) entities[arg0 * 10 + 8] = 19;
                    break;


                case 19:
                    frameCounter ++;
                    entities[arg0 * 10 + 9] --;
                    if(frameCounter > 20) entities[arg0 * 10 + 8] = 20;
                    break;


                case 20:
                    frameCounter++;
                    if(frameCounter > 30)
                    {
                        entities[arg0 * 10 + 0] = 0;
                        bossActive2 = false;
                        // Stages 6, 7 and 8 keep their value; any other stage returns to 0.
                        if(stage != 7 && stage != 8 && stage != 6)
                            stage = 0;
                        dirty = false;
                        animFrame = 1;
                    }
                    break;
            }
            setPosition(arg0, arg1, arg2);
        } else {
            stopMusic();
            setScreenState(-102);
            pauseRequested = true;
            keyMask = 0;
            dialogMode = 0;
        }
    }

    public void updateTurret(int arg0, int arg1, int arg2, int arg3, int arg4) {
        switch (entities[arg0 * 10 + 8]) {
            default:
                break;


            case 0://open
                if(playerX > arg1)
                {
                    // Down is chosen when the player is below by more than twice the horizontal
                    // distance. For example, 10 px aside and 25 px below gives 25 > 20, so down.
                    if(playerY - arg2 > (  playerX -arg1)*2)
                    {
                        entities[arg0 * 10 + 5] = 18;// down
                    }
                    else
                        entities[arg0 * 10 + 5] = 0;//right
                } else
                if(playerY - arg2 > (arg1 - playerX) * 2)
                {
                    entities[arg0 * 10 + 5] = 18;//down
                }
                else
                    entities[arg0 * 10 + 5] = 12;//left


                // It fires only on counter 45, or on counter 3 when nextRandom(3) is 0. On every
                // other frame it leaves here after aiming.
                if(entities[arg0 * 10 + 9] != 45 && (entities[arg0 * 10 + 9] != 3 || nextRandom(3) != 0)) // 发射子弹
                    break;





                // Counter 45 restarts the cycle, and nextRandom(3) returning 0 then skips the
                // shot.
                if(entities[arg0 * 10 + 9] == 45)
                {
                    entities[arg0 * 10 + 9] = 0;
                    if(nextRandom(3) == 0) //是否有概率射击
                        break;
                }

                // The muzzle shifts by facing: +12 right, +4 left, +8 down, and 12 lower in every
                // case.
                switch (entities[arg0 * 10 + 5]) {
                    default:
                        break;
                    case 0: //right
                        arg1 += 12;
                        break;

                    case 12: // left
                        arg1 += 4;
                        break;

                    case 18: // down
                        arg1 += 8;
                        break;

                }

                arg2 += 12;
                addAndPlace(66, 97, arg1, arg2, directionIndex(arg1, arg2, playerX, playerY), false);//射击
                break;

            case 17:
                addFlaggedRecord(99, arg1, arg2, true);
                entities[arg0 * 10 + 8] = 18;
                entities[arg0 * 10 + 9] = 0;
                break;


            case 18:
                if(entities[arg0 * 10 + 9] >= 6)
                {
                    entities[arg0 * 10 + 0] = 0;
                }
                break;
        }
        // Whatever the state, the turret is pinned to slot 0. X is rebuilt from bytes 1 and 2
        // (signed high, unsigned low), plus 1, plus 24 for each slot after the first. Y comes from
        // bytes 3 and 4, minus 5. Example: bytes 12 and (byte)0xB2 give 3250, so slot 2 sits at
        // 3275.
        setPosition(arg0, (entities[1] << 8) + (entities[2] & 0xff) + 1 + 24 * (arg0 - 1), (entities[3] << 8) + (entities[4] & 0xff) - 5);
    }

    public void updateBoss(int arg0, int arg1, int arg2, int arg3, int arg4) {

        switch (entities[arg0 * 10 + 8]) {
            default:
                break;

            case 0: // 行走状态
                switch(entities[arg0 * 10 + 5])//方向
                {

                    case 6:
                        if(entities[arg0 * 10 + 9] < 3) arg2 +=2;
                        else
                            arg2 -= 2;
                        // Case 6 moves down while the counter is under 3, then up. At y 264 or
                        // less it turns horizontal, away from the edge it came from.
                        if (arg2 <= 264)
                        {
                            if(arg1 <= 64)
                                entities[arg0 * 10 + 5] = 0; // 向右移动
                            else
                                entities[arg0 * 10 + 5] = 12; // 向左移动
                        }
                        break;

                    case 18:
                        arg2 += 2;
                        // The boss moves down until the counter is exactly 3, then turns away from
                        // the edge.
                        if (entities[arg0 * 10 + 9] == 3)
                        {
                            if(arg1 <= 64)
                                entities[arg0 * 10 + 5] = 0; // 向右移动
                            else
                                entities[arg0 * 10 + 5] = 12; // 向左移动
                        }
                        break;





                    default:
                        // The horizontal step is cosValue doubled, then divided by 1000 in integer
                        // math. A value of 1000 gives 2, 707 gives 1, and anything under 500 in
                        // size gives 0.
                        arg1 += (cosValue(entities[arg0 * 10 + 5]) * 2) / 1000;

                        // Inside 64..176 the boss keeps walking. At either edge it turns vertical,
                        // relative to the player's y.
                        if(arg1 > 64 && arg1 < 176)
                            break;
                        // Going up from the floor at 294 starts the counter at 2 rather than 0.
                        // That leaves fewer counter values below 3, which is the downward part of
                        // case 6.
                        if(arg2 > playerY || arg2 >= 294)
                        {
                            entities[arg0 * 10 + 5] = 6;
                            if(arg2 >= 294)
                            {
                                entities[arg0 * 10 + 9] = 2;
                            } else
                                entities[arg0 * 10 + 9] = 0;
                        } else
                        {
                            entities[arg0 * 10 + 5] = 18;
                            entities[arg0 * 10 + 9] = 0;
                        }
                        break;
                }
                if((playerX == 96 && playerY == 164 || playerX == 160 && playerY == 168) && stage == 14 && stage != 16)
                    resetPlayer();
                break;


            case 17:
            case 18:
                // The death sequence is keyed to the counter: an explosion at 10, slots 2 and 3
                // cleared at 20, and removal at 35. At 20, state 17 also becomes 18.
                if(entities[arg0 * 10 + 9] == 10)
                    addFlaggedRecord(99, arg1 - 10, arg2 - 24, true);
                else
                if(entities[arg0 * 10 + 9] == 20)
                {
                    entities[10 * 2] = 0;
                    entities[10 * 3] = 0;

                    entities[arg0 * 10 + 8] = 18;
                } else
                if(entities[arg0 * 10 + 9] == 35)
                {
                    entities[arg0 * 10 + 0] = 0;
                    bossActive2 = false;
                    animFrame = 2;
                }
                break;

            case 1:
                // Slots 1 to 4 are overwritten with the boss parts at fixed offsets from the boss.
                setRecord(1, 50, arg1, arg2 - 56, 18, 0, 0, 4);
                setRecord(2, 13, arg1 - 28, arg2 - 32, 18, 0, 0, 7);
                setRecord(3, 13, arg1 + 28, arg2 - 32, 18, 0, 0, 10);
                setRecord(4, 14, arg1, arg2 - 16, 18, 0, 0, 8);


                entities[arg0 * 10 + 8] = 0;
                // This clears three runs of seven tileFlags entries: 215-221, 230-236 and 245-251,
                // each run 15 indices after the previous one.
                tileFlags[251] = 0;
                tileFlags[250] = 0;
                tileFlags[249] = 0;
                tileFlags[248] = 0;
                tileFlags[247] = 0;
                tileFlags[246] = 0;
                tileFlags[245] = 0;
                tileFlags[236] = 0;
                tileFlags[235] = 0;
                tileFlags[234] = 0;
                tileFlags[233] = 0;
                tileFlags[232] = 0;
                tileFlags[231] = 0;
                tileFlags[230] = 0;
                tileFlags[221] = 0;
                tileFlags[220] = 0;
                tileFlags[219] = 0;
                tileFlags[218] = 0;
                tileFlags[217] = 0;
                tileFlags[216] = 0;
                tileFlags[215] = 0;
                break;

            case 16:
                // The boss waits in state 16 until bossActive2 is set, then starts the music once
                // and moves to state 1.
                if(bossActive2)
                {
                    playMusic(1, "boss2");
                    entities[arg0 * 10 + 8] = 1;
                }
                break;
        }

        setPosition(arg0, arg1, arg2);
    }

    public void updateGate(int arg0, int arg1, int arg2, int arg3, int arg4) {

        int i = 0;

        switch (entities[arg0 * 10 + 8]) {

            case 0://open
                // The gate moves only on even counter values.
                if(entities[arg0 * 10 + 9] % 2 == 0)
                {
                    if (entities[arg0 * 10 + 5] == 12)
                    {
                        // The frame counts 0..8 and wraps to 0. A move happens on frames 2, 4, 6
                        // and 8, so one cycle shifts the gate 32 px left.
                        entities[arg0 * 10 + 7] = ++entities[arg0 * 10 + 7] >= 9 ? 0 : entities[arg0 * 10 + 7];
                        if(entities[arg0 * 10 + 7] > 0 && entities[arg0 * 10 + 7] % 2 == 0)
                        {
                            arg1 -= 8;

                            // i is the tileFlags index of the gate's column on row 9. For example,
                            // mapWidth 240 and x 3600 give 2160 + 225 = 2385.
                            i = 9 * mapWidth + arg1 / 16;

                            // At a 16-px boundary, four whole cells get 80 and the trailing cell
                            // is cleared. Between boundaries, the edge cells get 16 and 64
                            // instead.
                            if(arg1 % 16 == 0)
                            {
                                tileFlags[i + 2] = 0;
                                tileFlags[i + 1] = 80;
                                tileFlags[i] = 80;
                                tileFlags[i - 1] = 80;
                                tileFlags[i - 2] = 80;
                            }
                            else {
                                tileFlags[i + 1] = 80;
                                tileFlags[i] = 80;
                                tileFlags[i - 1] = 80;
                                tileFlags[i - 2] = 16;
                                tileFlags[i + 2] = 64;
                            }
                        }
                        if(arg1 <= 3584) entities[arg0 * 10 + 5] = 0;
                    } else {
                        // Moving right, the frame counts down 8..0 and wraps from -1 to 8. Moves
                        // happen on frames 7, 5, 3 and 1, again 32 px per cycle.
                        entities[arg0 * 10 + 7] = --entities[arg0 * 10 + 7] < 0 ? 8 : entities[arg0 * 10 + 7];
                        if(entities[arg0 * 10 + 7] % 2 == 1)
                        {
                            arg1 += 8;

                            i = 9 * mapWidth + arg1 / 16;

                            if(arg1 % 16 == 0)
                            {
                                tileFlags[i - 3] = 0;
                                tileFlags[i + 1] = 80;
                                tileFlags[i] = 80;
                                tileFlags[i - 1] = 80;
                                tileFlags[i - 2] = 80;
                            }
                            else {
                                tileFlags[i - 2] = 16;
                                tileFlags[i + 1] = 80;
                                tileFlags[i] = 80;
                                tileFlags[i - 1] = 80;
                                tileFlags[i + 2] = 64;
                            }
                        }
                        if(arg1 >= 3768) entities[arg0 * 10 + 5] = 12;
                    }
                    setPosition(arg0, arg1, arg2);
                }
                // The gate closes only when the frame is back at 0 and the counter is at 36 or
                // more.
                if(entities[arg0 * 10 + 9] >= 36 && entities[arg0 * 10 + 7] == 0)
                {
                    entities[arg0 * 10 + 9] = 0;
                    entities[arg0 * 10 + 8] = 12; // 拱门关闭
                }
                break;


            case 12:
                if(entities[arg0 * 10 + 9] == 4)
                {
                    entities[arg0 * 10 + 9] = 0;
                    entities[arg0 * 10 + 8] = 0;
                    // At counter 4 the gate reopens, heading left if it is to the right of the
                    // player.
                    if(arg1 > playerX)
                        entities[arg0 * 10 + 5] = 12;
                    else
                        entities[arg0 * 10 + 5] = 0;
                } else
                if(entities[arg0 * 10 + 9] == 2)
                {
                    // At counter 2 the gate fires six shots in mirrored pairs. offsetTable[51]
                    // entries 11-16 are added on one side and subtracted on the other, with
                    // directions 9/3, 12/0 and 15/21 paired.
                    addAndPlace(68, 97, arg1 + offsetTable[51][11], arg2 + offsetTable[51][12], 9, false);
                    addAndPlace(70, 97, arg1 + offsetTable[51][13], arg2 + offsetTable[51][14], 12, false);
                    addAndPlace(68, 97, arg1 + offsetTable[51][15], arg2 + offsetTable[51][16], 15, false);
                    addAndPlace(68, 97, arg1 - offsetTable[51][11], arg2 + offsetTable[51][12], 3, false);
                    addAndPlace(70, 97, arg1 - offsetTable[51][13], arg2 + offsetTable[51][14], 0, false);
                    addAndPlace(68, 97, arg1 - offsetTable[51][15], arg2 + offsetTable[51][16], 21, false);
                }
                break;


            case 17:
                clearEffects();
                addFlaggedRecord(99, arg1, arg2 - 32, true);
                entities[arg0 * 10 + 8] = 18;
                entities[arg0 * 10 + 9] = 0;
                break;

            case 18:
                if(entities[arg0 * 10 + 9] == 14)
                {
                    // At counter 14 the gate clears cells i-3..i+2 on row 9, which covers every
                    // cell its movement writes.
                    i = 9 * mapWidth + arg1 / 16;
                    tileFlags[i - 3] = 0;
                    tileFlags[i - 2] = 0;
                    tileFlags[i - 1] = 0;
                    tileFlags[i] = 0;
                    tileFlags[i + 1] = 0;
                    tileFlags[i + 2] = 0;
                    bossActive2 = false;
                    playMusic(1, "bgm3_2");
                    entities[arg0 * 10 + 0] = 0;
                }
                break;
        }
    }
    }
}
