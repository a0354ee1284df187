import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {

    Display display = Display.getDisplay(this);
    GameCanvas canvas = new GameCanvas(this);
    Thread gameThread;

    class GameCanvas extends FullCanvas implements Runnable
    {
        int screenWidth;
        int offsetX;
        int offsetY;
        int cursorX;
        int keyMask;
        Image backBuffer;
        Image frameImage;
        Graphics backGraphics2;
        public DirectGraphics directGraphics;
        Image backdropImage;
        Image effectImage;
        Image bulletImage;
        Image backImage;
        Image bannerImage;
        Image arrowImage;
        Image titleImage;
        Image fontImage;
        Image ammoImage;
        Image logoImage;
        Image helpImage;
        boolean musicEnabled;
        boolean pauseRequested;
        byte flags;
        boolean gameOver;
        boolean bossActive2;
        boolean blockedRight;
        boolean blockedLeft;
        boolean autoScroll;
        boolean ended;
        boolean waiting;
        boolean altLayout;
        int introTimer;
        int frameCounter2;
        byte menuIndex;
        byte levelId;
        byte stage2;
        int playerX;
        int playerY;
        boolean dirty;
        byte stage;
        byte subState;
        byte animFrame;
        byte lives;
        byte activeCount;
        byte deathTimer;
        boolean dirty2;
        boolean airborne;
        byte healthPoints;
        int score;
        byte difficulty;
        short mapPixelHeight;
        boolean hasSpecialWeapon;
        short bossPhase;
        byte dirX;
        byte deathCount;
        int ammo;
        boolean bossIntro;
        byte[] spriteData;
        byte[] levelMap;
        byte[] tileFlags;
        Image altTileImage;
        Image bonusTileImage;
        int mapWidth;
        int mapRows;
        int scrollX;
        int scrollY;
        int levelBottom;
        short[] enemyX;
        byte[] entities;
        short[] spawnData;
        byte[] bulletState;
        byte[][] hitboxes;
        byte[] tileData;
        byte[][] animFrames;
        byte[][] animFrames2;
        byte[] frameData;
        byte[][] frameTable;
        byte[] dataE;
        byte[][] bulletFrames;
        byte[][] tileTable;
        public SContra midlet;
        public boolean initialized;
        private String statusText;
        int tick;
        int index;
        int count;
        int value;
        int option;
        String fileName;
        private final String resourceName;
        public Player musicPlayer;
        String helperText;

        public void paintIntro(Graphics g)
        {
            int offset = -10;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            // For the first 60 ticks, the title rises 3 px per tick from offsetY + 240, clipped to
            // the revealed height up to 38 px. After that it rests at offsetY + 60.
            if (introTimer < 60)
            {
                g.setClip(offsetX + offset + 32, offsetY + 240 - introTimer * 3, 193, introTimer * 3 < 38 ? introTimer * 3 : 38);
                g.drawImage(titleImage, offsetX + offset + 32, offsetY + 240 - introTimer * 3, 0);
            } else
            {
                g.drawImage(logoImage, offsetX + offset + 32 + 109, offsetY + 240 - 160 - 51, 0);

                g.setClip(offsetX + offset + 32, offsetY + 60, 193, 38);
                g.drawImage(titleImage, offsetX + offset + 32, offsetY + 60, 0);


                if (introTimer >= 75)
                {
                    for (int i = 0; i < 5; i++)
                    {
                        // After tick 75, entry 0 is shown only when introTimer % 8 is 4-7, so it
                        // blinks. The other entries are always drawn.
                        if (introTimer <= 75 || (introTimer % 8) >= (8 - (8 / 2))
                                || i != 0)// blink the first entry
                        {
                            if (i == 1)
                            {
                                drawCenterLogo(g, offsetX + 104 - 25, offsetY + 120 + 8 + 12);
                            } else
                            {
                                // fontImage is a sheet: the clip selects a 32 px cell and the
                                // negative x offset picks it. Entry 2 uses cell 1, entry 3 uses
                                // cell 2, and entry 0 shares cell 0 because entry 1 draws the logo
                                // instead.
                                g.setClip(offsetX + 104, offsetY + 120 + 20 * i, 8 * 4, 13);
                                g.drawImage(fontImage, offsetX + 104 - 32 * (i > 0 ? i - 1 : 0), offsetY + 120 + 20 * i, 0);
                            }

                        }
                    }
                    // Row 1 holds the logo, so its cursor sits 25 px further left than the others.
                    if (menuIndex == 1)
                    {
                        g.setClip(offsetX + 90 - 25, offsetY + 122 + 20 * menuIndex, 8, 8);
                        g.drawImage(fontImage, offsetX + 90 - 160 - 25, offsetY + 122 + 20 * menuIndex, 0);
                    } else
                    {
                        g.setClip(offsetX + 90, offsetY + 122 + 20 * menuIndex, 8, 8);
                        g.drawImage(fontImage, offsetX + 90 - 160, offsetY + 122 + 20 * menuIndex, 0);
                    }

                    drawCopyright(g, offsetX + 23, offsetY + 210 + 4 + 6);
                }


            }


            g.setClip(0, 0, screenWidth, getHeight());
            g.setColor(0);
            g.fillRect(0, offsetY + 240, screenWidth, offsetY);

            g.setClip(offsetX + 2, getHeight() - 20, 8 * 4, 13);
            g.drawImage(fontImage, offsetX + 2 - 12 * 8, getHeight() - 20 - 13, 0);


        }

        public void loadTitle()
        {
            // introTimer restarts at 1 for the next loading countdown. Equip flag 2 is cleared
            // here if set.
            introTimer = 1;
            levelId++;

            if (getEquipFlag(2) == 1)
            {
                setEquipFlag(2, 0);
            }
            try
            {
                fontImage = Image.createImage("/f1");
                ammoImage = Image.createImage("/f2");
            } catch (Exception ex)
            {
            }
        }

        /**
         * Called once per frame. The heavy load happens only on the call where introTimer is 19,
         * and the increment after it reaches 20 and switches to screen state 5. If introTimer
         * already starts above 19, nothing is loaded but the state still switches. Any load
         * failure is swallowed, the counter still advances, and the level starts with whatever was
         * loaded.
         */
        public void loadLevel()
        {
            try
            {
                if (introTimer == 19)
                {
                    //destroy title
                    titleImage = null;
                    // The title images are dropped and collected before any level image is
                    // created, so both sets are never held at once.
                    logoImage = null;
                    helpImage = null;
                    ammoImage = null;
                    helperText = null;
                    releaseImages();
                    System.gc();

                    loadMap();
                    spawnData = loadEntities();
                    bossIntro = false;
                    bossActive2 = false;
                    blockedRight = false;
                    blockedLeft = false;
                    autoScroll = false;
                    ended = true;
                    airborne = false;
                    dirty = false;
                    activeCount = 0;
                    deathTimer = 0;
                    difficulty = 20 * 2;
                    frameCounter2 = 0;
                    cursorX = 0;
                    keyMask = 0;


                    // Level images are named from levelId, so level 3 loads "/m3" and "/s3".
                    backdropImage = Image.createImage(new StringBuffer().append("/m").append(levelId).toString());
                    backImage = Image.createImage(new StringBuffer().append("/s").append(levelId).toString());


                    //init pos mapdata
                    switch (levelId)
                    {
                        case 1:
                            if (getEquipFlag(1) == 1)
                            {
                                lives = 3;
                            } else
                            {
                                lives = 1;
                            }
                            dirty2 = false;
                            altLayout = false;
                            stage = 10;
                            dirty = true;
                            playerX = 30 * 4;
                            playerY = 95 * 4;
                            gameOver = true;
                            animFrame = 2;
                            levelBottom = 180 * 4;
                            altTileImage = Image.createImage("/me0");
                            renderScreen(0, 16);
                            break;
                        case 6:
                            altLayout = true;
                            stage = 15;
                            animFrame = 2;
                            playerX = 148;
                            playerY = 2740;
                            levelBottom = 58 * 48;
                            renderScreen(0, 159);

                            scrollView(2);
                            scrollView(2);
                            blockedRight = true;
                            bossPhase = 0;
                            break;

                        case 3:
                            altLayout = false;
                            stage = 8;
                            hasSpecialWeapon = true;
                            deathCount = 0;
                            dirX = 0;
                            playerX = 72;
                            playerY = 120;
                            animFrame = 0;
                            levelBottom = 240;
                            renderScreen(0, 0);
                            break;

                        case 4:
                            altLayout = false;
                            blockedLeft = true;
                            stage = 8;
                            hasSpecialWeapon = true;
                            playerX = 72;
                            playerY = 2776;
                            animFrame = 0;
                            levelBottom = 181 * 16;
                            renderScreen(0, 166);
                            break;

                        case 7:
                            altLayout = false;
                            stage = 8;
                            animFrame = 0;
                            playerX = 48;
                            playerY = 8 * 17;
                            hasSpecialWeapon = true;
                            levelBottom = 240;
                            renderScreen(0, 0);

                            scrollView(2);
                            scrollView(2);
                            blockedRight = true;
                            autoScroll = true;
                            bossPhase = 0;
                            break;
                        case 8:
                            altLayout = false;
                            stage = 8;
                            animFrame = 0;
                            playerX = 48;
                            playerY = 40 * 16;
                            altTileImage = Image.createImage("/me3");
                            bonusTileImage = Image.createImage("/me4");
                            hasSpecialWeapon = true;
                            blockedLeft = true;
                            levelBottom = 48 * 16;
                            renderScreen(0, 33);
                            break;
                        case 5:
                            altLayout = false;
                            stage = 8;
                            animFrame = 0;
                            levelBottom = 105 * 16;
                            altTileImage = Image.createImage("/me1");
                            bonusTileImage = Image.createImage("/me2");
                            hasSpecialWeapon = true;
                            playerX = 48;
                            playerY = 1560;
                            renderScreen(0, 90);

                            scrollView(2);
                            scrollView(2);
                            blockedRight = true;
                            break;
                        case 2:
                            altLayout = true;
                            stage = 15;
                            animFrame = 2;
                            playerX = 160;
                            playerY = 2952;
                            levelBottom = 62 * 48;
                            renderScreen(0, 171);
                            break;
                    }


                    if (altLayout)
                    {
                        bulletImage = Image.createImage("/p_");
                        bannerImage = null;
                    } else
                    {
                        bulletImage = Image.createImage("/pl");
                        if (levelId < 6)
                        {
                            bannerImage = Image.createImage("/en");
                        }
                    }

                    arrowImage = Image.createImage(new StringBuffer().append("/s").append(levelId).append("e").toString());
                    fontImage = Image.createImage("/f3");


                    tileData = loadResource("p");
                    animFrames = readByteArrays();
                    animFrames2 = readByteArrays();
                    dataE = loadResource(new StringBuffer().append("b").append(levelId).toString());
                    bulletFrames = readByteArrays();
                    // Only levels 1, 3 and 6 get bulletState and hitboxes. paintSprites, their
                    // only reader here, returns early for every level except 1.
                    if (levelId == 1 || levelId == 3 || levelId == 6)
                    {
                        bulletState = loadResource(new StringBuffer().append("ex").append(levelId).toString());
                        hitboxes = readByteArrays();
                    } else
                    {
                        bulletState = null;
                        hitboxes = null;
                    }

                    spriteData = null;
                    System.gc();


                    // Only the first byte of each 10-byte entity record is cleared, across 60
                    // records. The same applies to the first short of each 5-short enemy record,
                    // across 15 records. entities needs at least 591 bytes and enemyX at least 71
                    // shorts.
                    for (int i = 0; i < 4 * 15; i++)
                    {
                        entities[i * 10] = 0;
                    }

                    for (int i = 0; i < 3 * 5; i++)
                    {
                        enemyX[i * 5] = 0;
                    }

                    // backBuffer is drawn four times in a 2x2 grid whose copies sit 256 px apart.
                    // For example, scrollX=300 gives 300 % 256 = 44, so the columns land at -60
                    // and 196, and together they cover the 240 px view at any scroll. The scroll
                    // values must be non-negative, since Java's % keeps the sign.
                    backGraphics2.drawImage(backBuffer, -(scrollX % 256) - 16, -(scrollY % 256) - 16, 0);
                    backGraphics2.drawImage(backBuffer, -(scrollX % 256) + 240, -(scrollY % 256) - 16, 0);
                    backGraphics2.drawImage(backBuffer, -(scrollX % 256) - 16, -(scrollY % 256) + 240, 0);
                    backGraphics2.drawImage(backBuffer, -(scrollX % 256) + 240, -(scrollY % 256) + 240, 0);
                }
            } catch (Exception ex)
            {
            }
            introTimer++;
            if (introTimer >= 20)
            {
                setScreenState(5);
            }
        }

        public void paintStatus(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            g.setClip(offsetX + (50 + 0), offsetY + 60, 4 * 8, 13);
            g.drawImage(fontImage, offsetX + (50 + 0) - 4 * 8, offsetY + 60 - 13, 0);

            drawNumber(g, score, 190, 63, true);

            g.setClip(offsetX + (50), offsetY + 78, 8 * 1, 16);
            g.drawImage(effectImage, offsetX + (50) - 8 * 12, offsetY + 78 - 16, 0);

            g.setClip(offsetX + (50 + 16), offsetY + 83, 8 * 1, 8);
            g.drawImage(ammoImage, offsetX + (50 + 16) - 8 * 10, offsetY + 83, 0);

            // The value shown is healthPoints + 1, so the 4 set in resetGame displays as 5.
            drawNumber(g, healthPoints + 1, 98, 83, false);

            g.setClip(offsetX + 50, offsetY + 100, 6 * 8, 13);
            g.drawImage(fontImage, offsetX + 50, offsetY + 100 - 13, 0);

            drawNumber(g, ammo, 190, 103, true);

            g.setClip(offsetX + (8 * 12), offsetY + 160, 8 * 2, 13);
            g.drawImage(fontImage, offsetX + (8 * 12) - 8 * 8, offsetY + 160 - 13, 0);

            g.setClip(offsetX + (8 * 14), offsetY + 160, 8 * 2, 13);
            // The level digit cell moves 16 px per level, starting at 16*(levelId+1).
            g.drawImage(fontImage, offsetX + (8 * 14) - 8 * (levelId + 1) * 2, offsetY + 160 - 13 - 13, 0);

            g.setClip(offsetX + (8 * 16), offsetY + 160, 8 * 2, 13);
            g.drawImage(fontImage, offsetX + (8 * 16) - 8 * 20, offsetY + 160 - 13 - 13, 0);
        }

        public void enterGameOver()
        {
            releaseImages();
            frameCounter2 = 0;
            resetPlayer();
            try
            {
                fontImage = Image.createImage("/f1");
                ammoImage = Image.createImage("/f2");
            } catch (Exception ex)
            {
            }
            playMusic(1, "over");
        }

        /**
         * Input is ignored for the first 50 frames. That matches paintGameOver, which starts
         * blinking the prompt only at frame 50.
         */
        public void updateGameOver()
        {
            frameCounter2++;
            if ((keyMask & 0x30) != 0 && frameCounter2 >= 50)
            {
                cursorX = 0;
                keyMask = 0;
                setScreenState(1);
            }

        }

        public void paintGameOver(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            g.setClip(offsetX + (50 + 0), offsetY + 60, 4 * 8, 13);
            g.drawImage(fontImage, offsetX + (50 + 0) - 4 * 8, offsetY + 60 - 13, 0);

            drawNumber(g, score, 190, 63, true);

            g.setClip(offsetX + 50, offsetY + 80, 6 * 8, 13);
            g.drawImage(fontImage, offsetX + 50, offsetY + 80 - 13, 0);

            drawNumber(g, ammo, 190, 83, true);

            g.setClip(offsetX + (40 + 48), offsetY + 96 + 24, 8 * 8, 13);
            g.drawImage(fontImage, offsetX + (40 + 48), offsetY + 96 + 24 - 13 - 26, 0);

            // The prompt is visible on the first 5 of every 10 frames.
            if ((frameCounter2 % 10) < (10 / 2) && frameCounter2 >= 50)
            {
                g.setClip(offsetX + (32 + 40), offsetY + 180, 12 * 8, 13);
                g.drawImage(fontImage, offsetX + (32 + 40) - 10 * 8, offsetY + 180 - 13, 0);
            }
        }

        public void enterWin()
        {
            releaseImages();
            System.gc();
            frameCounter2 = 0;
            try
            {
                arrowImage = Image.createImage("/o0");
                backdropImage = Image.createImage("/o1");
                altTileImage = Image.createImage("/o2");
                bonusTileImage = Image.createImage("/o3");
                fontImage = Image.createImage("/f1");
            } catch (Exception ex)
            {
            }
            playMusic(1, "vectory");
        }

        public void updateWin()
        {
            frameCounter2++;
            if ((keyMask & 0x30) != 0 && frameCounter2 >= 50)
            {
                cursorX = 0;
                keyMask = 0;
                levelId = 0;
                stopMusic();
                setScreenState(4);
            }
        }

        /**
         * Three layers scroll at different speeds: the backdrop at 1/3 px per frame, altTileImage
         * at 1, and bonusTileImage at 1/2. Each layer is drawn again one image width to the right
         * so the wrap leaves no gap. All three images must be non-null with non-zero width.
         */
        public void paintWin(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            //background
            g.drawImage(backdropImage, offsetX - (frameCounter2 / 3) % backdropImage.getWidth(), offsetY + 44 + altTileImage.getHeight() + bonusTileImage.getHeight(), 0);
            g.drawImage(backdropImage, offsetX - (frameCounter2 / 3) % backdropImage.getWidth() + backdropImage.getWidth(), offsetY + 44 + altTileImage.getHeight() + bonusTileImage.getHeight(), 0);
            if (offsetX - (frameCounter2 / 3) % backdropImage.getWidth() + backdropImage.getWidth() * 2 < 240)
            {
                g.drawImage(backdropImage, offsetX - (frameCounter2 / 3) % backdropImage.getWidth() + backdropImage.getWidth() * 2, offsetY + 44 + altTileImage.getHeight() + bonusTileImage.getHeight(), 0);
            }
            g.drawImage(altTileImage, offsetX - (frameCounter2 % altTileImage.getWidth()), offsetY + 44, 0);
            g.drawImage(altTileImage, offsetX - (frameCounter2 % altTileImage.getWidth()) + altTileImage.getWidth(), offsetY + 44, 0);

            g.drawImage(bonusTileImage, offsetX - ((frameCounter2 / 2) % bonusTileImage.getWidth()), offsetY + 44 + altTileImage.getHeight(), 0);
            g.drawImage(bonusTileImage, offsetX - ((frameCounter2 / 2) % bonusTileImage.getWidth()) + bonusTileImage.getWidth(), offsetY + 44 + altTileImage.getHeight(), 0);

            // A 42 px wide window alternates between the two halves of arrowImage. Even frames
            // show image columns 42-83 and odd frames show 0-41, and the window bobs down 1 px on
            // odd frames.
            g.setClip(offsetX + 42, offsetY + 80 + (frameCounter2 % 2), 21 * 2, 16 * 2);
            g.drawImage(arrowImage, offsetX + 0 + 42 * (frameCounter2 % 2), offsetY + 80 + (frameCounter2 % 2), 0);
            if ((frameCounter2 % 10) < (10 / 2) && frameCounter2 >= 50)
            {
                g.setClip(offsetX + (32 + 40), offsetY + 180, 12 * 8, 13);
                g.drawImage(fontImage, offsetX + (32 + 40) - 10 * 8, offsetY + 180 - 13, 0);
            }
        }

        public void clearMenuIndex()
        {
            menuIndex = 0;
        }

        public void updateMenu2()
        {

            if ((keyMask & 0x01) != 0)
            {
                cursorX = 0;
                keyMask = 0;
                if (menuIndex > 0)
                {
                    menuIndex--;
                }
            } else if ((keyMask & 0x02) != 0)
            {
                cursorX = 0;
                keyMask = 0;
                // The cursor stops at the lower of entry 7 and the last unlocked entry (stage2 -
                // 1).
                if (menuIndex < 4 * 2 - 1 && menuIndex < stage2 - 1)
                {
                    menuIndex++;
                }
            } else if ((keyMask & (0x200 | 0x20 | 0x10)) != 0)
            {
                keyMask = 0;
                cursorX = 0;

                dirty2 = false;
                gameOver = false;

                // The selected row index is stored directly as levelId before switching to state
                // 4.
                levelId = menuIndex;
                setScreenState(4);
            } else if ((keyMask & 0x400) != 0)
            {
                cursorX = 0;
                keyMask = 0;
                setScreenState(1);
            }
        }

        public void paintMenu(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            for (int i = 0; i < 4 * 2; i++)
            {
                if (i < stage2)
                {
                    g.setClip(offsetX + (88 + 8), offsetY + 40 + i * 20, 8 * 2, 13);
                    g.drawImage(fontImage, offsetX + (88 + 8) - 2 * 4 * 8, offsetY + 40 + i * 20 - 13, 0);

                    g.setClip(offsetX + (88 + 8) + 8 * 2, offsetY + 40 + i * 20, 8 * 2, 13);
                    g.drawImage(fontImage, offsetX + (88 + 8) - 2 * 8 - i * 8 * 2, offsetY + 40 + i * 20 - 2 * 13, 0);
                    g.setClip(offsetX + (88 + 8) + 8 * 4, offsetY + 40 + i * 20, 8 * 2, 13);
                    g.drawImage(fontImage, offsetX + (88 + 8) + 8 * 4 - 20 * 8, offsetY + 40 + i * 20 - 13 - 13, 0);
                }

            }
            g.setClip(offsetX + (80 + 0), offsetY + 42 + menuIndex * 20, 8 * 1, 8);
            g.drawImage(fontImage, offsetX + (80 + 0) - (8 * 20), offsetY + 42 + menuIndex * 20, 0);

            g.setClip(offsetX + 2, (getHeight()) - 20, 8 * 4, 13);
            g.drawImage(fontImage, offsetX + 2 - 12 * 8, (getHeight()) - 20 - 13, 0);

            g.setClip(offsetX + (240 - 2 - 4 * 8), (getHeight()) - 20, 8 * 4, 13);
            g.drawImage(fontImage, offsetX + (240 - 2 - 4 * 8), (getHeight()) - 20 - 13 - 13, 0);
        }

        public void resetGame()
        {
            levelId = 0;
            if (getEquipFlag(1) == 1)
            {
                lives = 3;
            } else
            {
                lives = 1;
            }
            // The starting lives count is 3 when equip flag 1 is set and 1 otherwise. The same
            // rule is used for level 1 in loadLevel.
            healthPoints = 2 * 2;
            score = 0;
            frameCounter2 = 0;
        }

        /**
         * The first argument is 2 for levels 3, 4, 6, 7 and 8, and 1 for levels 0-2 and 5. A
         * non-null helperText replaces the level track unless bossIntro is set.
         */
        public void playMusic()
        {
            if (musicEnabled)
            {
                if (helperText == null)
                {
                    if (levelId >= 3
                            && levelId != 5)
                    {
                        playMusic(2, new StringBuffer().append("bgm").append(levelId).toString());
                    } else
                    {
                        playMusic(1, new StringBuffer().append("bgm").append(levelId).toString());
                    }
                } else if (!bossIntro)
                {
                    playMusic(2, helperText);
                }
            }
        }

        /**
         * The pause key returns before the frame counter or any game state is touched, so a paused
         * frame changes nothing else.
         */
        public void update()
        {
            if ((keyMask & 0x200) != 0)
            {
                pauseRequested = true;
                keyMask = 0;
                cursorX = 0;
                setScreenState(7);
                menuIndex = 0;
                return;
            }

            if (musicEnabled)
            {
                if (!bossIntro)
                {
                    // 400 is Player.STARTED, so the current track is restarted whenever it is not
                    // playing.
                    if (musicPlayer.getState() != 400)
                    {
                        playMusic(2, helperText);
                    }
                } else if (helperText.equals("boss1") || helperText.equals("boss2"))
                {
                    if (!bossActive2)//neu ko con boss ma goi la boss
                    {
                        if (levelId == 8)
                        {
                            playMusic(1, "end");
                            bossPhase = 0;
                            // Beating the level-8 boss sets stage2 to 8, which lets updateMenu2
                            // and paintMenu offer all eight entries.
                            stage2 = 8;
                        } else
                        {
                            playMusic(1, "win");
                        }
                    }

                }
            }

            frameCounter2++;

            // While gameOver is true, only updateIntro runs. Player, entity, spawn and scene
            // updates wait until it clears.
            if (gameOver)
            {
                updateIntro();
            } else
            {
                if (bossIntro && !bossActive2)
                {
                    updateEnemy();
                } else
                {
                    if (altLayout)
                    {
                        updateWalkState();
                    } else
                    {

                        updatePlayer();
                    }
                }

                updateEntities(true);
                updateEntities(false);
                spawnEntity(false, playerX, playerY);
                updateScene();
                updateSprites();
            }

        }

        /**
         * The map normally uses the same 2x2 wrap as loadLevel. In level 7 past scrollY 3040, the
         * view is cleared and the buffer is drawn at a fixed offset instead: 102*32 - scrollY is
         * 224 at 3040 and 0 at 3264.
         */
        public void paintGame(Graphics g)
        {
            if (levelId == 3
                    && scrollX == 5024 && bossActive2 && entities[1 * 8] == 0)
            {
                backGraphics2.drawImage(backBuffer, 0, 0, 0);
            } else if (levelId == 7
                    && scrollY >= 95 * 32)
            {
                backGraphics2.setColor(0);
                backGraphics2.fillRect(0, 0, 240, 240);
                backGraphics2.drawImage(backBuffer, -8, (102 * 32 - scrollY) * 1, 0);
            } else
            {
                // Draw the map (tile engine)
                backGraphics2.drawImage(backBuffer, -(scrollX % 256) - 16, -(scrollY % 256) - 16, 0);
                backGraphics2.drawImage(backBuffer, -(scrollX % 256) + 240, -(scrollY % 256) - 16, 0);
                backGraphics2.drawImage(backBuffer, -(scrollX % 256) - 16, -(scrollY % 256) + 240, 0);
                backGraphics2.drawImage(backBuffer, -(scrollX % 256) + 240, -(scrollY % 256) + 240, 0);

            }
            // Level 1 clears gameOver by frame 57 in updateIntro. After frame 100, paintSprites
            // has released arrowImage, so this guard keeps it from being called again.
            if (gameOver || frameCounter2 <= 100)
            {
                paintSprites(g);
            }

            render(g);

            drawEntities(g);
            drawSprites(g);

            if (levelId == 3)
            {
                drawSpecialTiles();
            }
            // The composed view is copied to the screen before the borders are filled. The black
            // bars above and below the 240 px area then cover anything drawn past the view.
            g.drawImage(frameImage, offsetX + dirX, offsetY + deathCount, 0);
            drawLives(g);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, offsetY);
            g.fillRect(0, offsetY + 240, screenWidth, offsetY + 2);

            g.setClip(offsetX + 2, (getHeight()) - 20, 8 * 2, 13);
            g.drawImage(fontImage, offsetX + 2 - 11 * 16, (getHeight()) - 16 - 4 - 13, 0);

            g.setClip(offsetX + 2 + 16, (getHeight()) - 20, 8 * 2, 13);
            g.drawImage(fontImage, offsetX + 2 + 16 - 11 * 16, (getHeight()) - 16 - 4 - 2 * 13, 0);
        }

        /**
         * Scripted level-1 entrance. Tiles toggle for two frames at 5/7, 12/14, 32/34 and 48/50.
         * The player falls 8 px per frame on frames 40-56, except frame 45, which takes the first
         * branch and moves only 4 px. That totals 132 px, for example from 380 to 512, before
         * control is handed over at frame 57.
         */
        public void updateIntro()
        {

            // Some intro-specific stuff to perform
            if (levelId == 1
                    && !bossActive2)
            {
                if (frameCounter2 == 5 || frameCounter2 == 12 || frameCounter2 == 32 || frameCounter2 == 48)
                {
                    animateTiles(false);
                } else if (frameCounter2 == 7 || frameCounter2 == 14 || frameCounter2 == 34 || frameCounter2 == 50)
                {
                    animateTiles(true);
                }

                if (frameCounter2 == 45)
                {
                    dirty = false;
                    playerY += 4;
                    playerX = 112;
                } else if (frameCounter2 >= 57)
                {
                    gameOver = false;
                    stage = 8;
                    playerX = 108;
                    animFrame = 0;
                } else if (frameCounter2 > 39)
                {
                    playerY += 8;
                }

                // After frame 45, the view scrolls 8 px (two steps of 4) whenever the player is at
                // or below scrollY - 48, so the fall stays on screen.
                if (frameCounter2 > 45)
                {
                    dirty = false;
                    playerX = 112;
                    if (playerY >= scrollY - 48)
                    {
                        scrollView(4);
                        scrollView(4);
                    }
                }

                // difficulty counts down by one per frame from frame 39 and stops at 0. From the
                // 40 set in loadLevel, it reaches 0 at frame 78.
                if (frameCounter2 >= 39
                        && difficulty != 0)
                {
                    difficulty--;
                }
            }
        }

        /**
         * hitboxes[0] holds (type, dx, dy) triples placed relative to world point (38, 310). dx is
         * read signed and dy unsigned. bulletState holds four bytes per type: source x, source y,
         * width, height in arrowImage.
         */
        public void paintSprites(Graphics g)
        {


            if (levelId != 1
                    || bossActive2)
            {
                return;
            }

            int tmpX = 0, tmpY = 0;
            byte type = 0;

            for (int i = 0; i < hitboxes[0].length / 3; i++)
            {
                type = hitboxes[0][i * 3];
                tmpX = (38 - scrollX + 240) / 1 + (hitboxes[0][i * 3 + 1]);
                tmpY = (310 - scrollY + 240) / 1 + (hitboxes[0][i * 3 + 2] & 0xFF);

                backGraphics2.setClip(tmpX, tmpY, bulletState[type * 4 + 2], bulletState[type * 4 + 3]);
                backGraphics2.drawImage(arrowImage, tmpX - bulletState[type * 4 + 0], tmpY - bulletState[type * 4 + 1], 0);
            }

            // One of hitboxes[1..3] is drawn each frame, cycling with frameCounter2 % 3.
            type = (byte) ((frameCounter2 % 3) + 1);
            tmpX = (38 - scrollX + 240) / 1 + (hitboxes[type][1]);
            tmpY = (310 - scrollY + 240) / 1 + (hitboxes[type][2]);
            type = hitboxes[type][0];

            backGraphics2.setClip(tmpX, tmpY, bulletState[type * 4 + 2], bulletState[type * 4 + 3]);
            backGraphics2.drawImage(arrowImage, tmpX - bulletState[type * 4 + 0], tmpY - bulletState[type * 4 + 1], 0);

            // The clip is reset to the full 240x240 view so later drawing on backGraphics2 is not
            // cut to the last sprite.
            backGraphics2.setClip(0, 0, 240, 240);
            if (frameCounter2 >= 100)
            {
                arrowImage = null;
                System.gc();
            }
        }

        public void loadMap()
        {
            // Read the map
            levelMap = readResource(new StringBuffer().append("/").append(levelId).append("m").toString());

            // Read the map header (dimensions)
            byte[] header = readResource(new StringBuffer().append("/h").append(levelId).toString());

            // Width and row count are big-endian 16-bit values in the first four header bytes. The
            // header must be at least 4 bytes long, or the tileFlags allocation fails on a
            // negative size.
            mapWidth = ((header[0] & 0xFF) << 8) + (header[1] & 0xFF);
            mapRows = ((header[2] & 0xFF) << 8) + (header[3] & 0xFF);
            // The row count is padded by 5 rows of 16 px, so 100 rows gives 1680. The result only
            // fits the short while mapRows <= 2042.
            mapPixelHeight = (short) ((mapRows + 5) * 16);

            // Read the map flags
            tileFlags = new byte[header.length - 4];
            // Everything after the 4-byte header is the packed 2-bit flag table read by tileAt.
            System.arraycopy(header, 4, tileFlags, 0, header.length - 4);

            header = null;
            System.gc();
        }

        /**
         * Any exception, such as an index outside tileFlags, is swallowed and reads as 0, the same
         * as an empty quarter.
         */
        public int tileAt(int x, int y)
        {
            try
            {
                // Without this check, an x past the right edge would index into the start of the
                // next map row instead of reading as empty.
                if ((x >> 4) >= mapWidth)
                {
                    return 0;
                }
                // Each byte of tileFlags packs four 2-bit values, one per 8x8 quarter of a 16x16
                // map cell: top-left in bits 7-6, top-right 5-4, bottom-left 3-2, bottom-right
                // 1-0. For example, x=24, y=8 gives cell 1 of row 0 and quarter 1 + (1<<1) = 3, so
                // the shift is 0 and the low two bits are returned. The result is always 0..3.
                return ((tileFlags[(x >> 4) + ((y >> 4) * mapWidth)] >> (6 - ((((x & 0x0F) >> 3) + ((((y & 0x0F) >> 3) << 1))) << 1))) & 0x03);
            } catch (Exception ex)
            {
            }
            return 0;
        }

        /**
         * Scans from scrollX - range up to scrollX in steps of 4 and returns the first x above 0
         * whose tile value is 0. It returns -1 if there is none or if range <= 0. Because x <= 0
         * is skipped, 0 is never returned and -1 cannot be a real hit.
         */
        public int findClearX(int y, int range)
        {
            for (int x = scrollX - range; x < scrollX; x += 4)
            {
                if (!(x <= 0 || tileAt(x, y) != 0))
                {
                    return x;
                }
            }
            return -1;
        }

        /**
         * Same scan as findClearX but vertical: the first y above 0 in [scrollY - range, scrollY)
         * whose tile value is non-zero, else -1.
         */
        public int findSolidY(int x, int range)
        {
            for (int y = scrollY - range; y < scrollY; y += 4)
            {
                if (!(y <= 0 || tileAt(x, y) == 0))
                {
                    return y;
                }
            }
            return -1;
        }

        /**
         * Returns the first y above 0 in [scrollY - range, scrollY) whose tile value is exactly 2,
         * else -1.
         */
        public int findTargetY(int x, int range)
        {
            for (int y = scrollY - range; y < scrollY; y += 4)
            {
                if (!(y <= 0 || tileAt(x, y) != 2))
                {
                    return y;
                }
            }
            return -1;
        }

    }
}
