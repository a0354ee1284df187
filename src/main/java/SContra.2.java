import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SContra extends MIDlet
{
    Display display = Display.getDisplay(this);
    GameCanvas canvas = new GameCanvas(this);
    Thread gameThread;

    class GameCanvas extends FullCanvas implements Runnable
    {
        int screenWidth;
        int canvasHeight;
        int offsetX;
        int offsetY;
        int keyMask;
        int keyBuffer;
        public DirectGraphics directGraphics;
        Image backdropImage;
        Image effectImage;
        Image bulletImage;
        Image backImage;
        Image bannerImage;
        Image busImage;
        Image arrowImage;
        Image spriteSheet;
        Image titleImage;
        Image fontImage;
        Image ammoImage;
        Image logoImage;
        Image helpImage;
        boolean musicEnabled;
        boolean pauseRequested;
        byte dirState;
        boolean paused;
        boolean paused2;
        boolean paused3;
        int introTimer;
        int frameCounter2;
        int readIndex;
        byte menuIndex;
        int lives2;
        byte stage2;
        byte lives;
        boolean dirty;
        boolean dirty2;
        byte healthPoints;
        long seed;
        int ammo;
        byte[] resource;
        byte[] levelMap;
        Image altTileImage;
        Image bonusTileImage;
        short[] spawnTable;
        short[] bulletX;
        byte[] bulletState;
        byte[] spriteData;
        byte[] bufferB;
        byte[] bufferC;
        byte[][] spriteFrames;
        byte[][] deathFrames;
        byte[] dataD;
        byte[][] enemyFrames;
        byte[][] enemyAnimations;
        byte[] busData;
        byte[][] busFrames;
        byte[][] busAnimations;
        byte[][] offsetTable;
        public SContra midlet;
        public boolean fullscreen;
        public SmsSender dialog;
        private byte[] equipFlags;
        public int dialogMode;
        private String titleText;
        private String statusText;
        int cursorX;
        int tick;
        int cursor;
        int delayTicks;
        int charWidth;
        int bonus;
        int elapsed;
        Image enemyImage;
        Image titleFrameImage;
        byte cursorIndex;
        String labelText;
        private final String adUrl;
        String helperText;
        private final SContra outer;

        /**
         * Handles the purchase dialog according to its status: sends the request or cancels it,
         * applies a successful purchase, rolls back a failed one, and clears an error on confirm.
         */
        public void updateState2()
        {
            if(dialog == null) {
                return;
            }
            if(dialog.status == 0) {
                if((keyBuffer & 0x200) != 0 && !SmsSender.sendPending) {
                    dialog.connectServer(titleText);
                    dialog.sendText(statusText);
                    keyBuffer = 0;
                    return;
                }
                // A pending purchase is rolled back before leaving. Flag 3 becomes -1 from any
                // value, but flag 0 only from 0 or 1, so a completed 2 is kept. Keys are ignored
                // while SmsSender.sendPending is set.
                if((keyBuffer & 0x400) != 0 && !SmsSender.sendPending) {
                    switch(dialogMode)
                    {
                    case 3: // '\003'
                        if(getEquipFlag(3) != -1) {
                            setEquipFlag(3, -1);
                        }
                        break;
                    case 0: // '\0'
                        if(getEquipFlag(0) == 0 || getEquipFlag(0) == 1) {
                            setEquipFlag(0, -1);
                        }
                        break;
                    }
                    handleBack();
                    return;
                }
                if((keyBuffer & 1) != 0) {
                    cursorIndex--;
                    if(cursorIndex < 0) {
                        cursorIndex = 0;
                    }
                    keyBuffer = 0;
                } else
                if((keyBuffer & 2) != 0) {
                    cursorIndex++;
                    // The selection clamps to 0..elapsed-1 rather than wrapping.
                    if(cursorIndex > (byte)(elapsed - 1)) {
                        cursorIndex = (byte)(elapsed - 1);
                    }
                    keyBuffer = 0;
                }
            } else
            if(dialog.status == 1) {
                // Status 1 is a successful send. This branch runs on every update while the status
                // stays 1, so each change below is guarded against repeating.
                if(dialog != null) {
                    dialog.closeConnection();
                }
                // In mode 0, fullscreen completes in one success. Otherwise it takes two: the
                // first success (flag -1 or 0) sets 1 and sends the next message at once, and a
                // later success with flag 1 sets 2 and saves.
                if(dialogMode == 0) {
                    if(fullscreen) {
                        if(getEquipFlag(0) == -1 || getEquipFlag(0) == 0) {
                            setEquipFlag(0, 2);
                            saveRecord();
                        }
                    } else
                    if(getEquipFlag(0) == -1 || getEquipFlag(0) == 0) {
                        setEquipFlag(0, 1);
                        dialog.connectServer(titleText);
                        dialog.sendText(statusText);
                        keyBuffer = 0;
                    } else
                    if(getEquipFlag(0) == 1) {
                        setEquipFlag(0, 2);
                        saveRecord();
                    }
                } else
                if(getEquipFlag(dialogMode) != 1) {
                    switch(dialogMode)
                    {
                    case 3: // '\003'
                        if(healthPoints != 5) {
                            healthPoints = 5;
                        }
                        break;

                    case 1: // '\001'
                        setEquipFlag(1, 1);
                        saveRecord();
                        lives = 3;
                        break;

                    case 2: // '\002'
                        setEquipFlag(2, 1);
                        break;
                    }
                }
                if((keyBuffer & 0x200) != 0 && !SmsSender.sendPending) {
                    handleBack();
                    return;
                }
            } else
            if(dialog.status == -1) {
                // A failure rolls back the same way as a cancel, but the dialog stays open until
                // key bit 0x200.
                if(dialog != null) {
                    dialog.closeConnection();
                }
                switch(dialogMode)
                {
                case 3: // '\003'
                    if(getEquipFlag(3) != -1) {
                        setEquipFlag(3, -1);
                    }
                    break;
                case 0: // '\0'
                    if(getEquipFlag(0) == 0 || getEquipFlag(0) == 1) {
                        setEquipFlag(0, -1);
                    }
                    break;
                }
                if((keyBuffer & 0x200) != 0 && !SmsSender.sendPending) {
                    handleBack();
                    keyBuffer = 0;
                    return;
                }
            } else
            if(dialog.status == 2) {
                if(dialog != null) {
                    dialog.closeConnection();
                }
                if((keyBuffer & 0x200) != 0 && !SmsSender.sendPending) {
                    // Resetting to status 0 makes the dialog usable again after an error.
                    dialog.status = 0;
                    keyBuffer = 0;
                }
            }
        }

        /**
         * Opens the specified URL through the platform using platformRequest.
         * Prints a ConnectionNotFoundException if the request cannot be handled.
         */
        public void openUrl(String path)
        {
            try {
                // A failed request is only logged, and no state changes.
                midlet.platformRequest(path);
            } catch(ConnectionNotFoundException exception) {
                System.out.println((new StringBuffer()).append("portal_URL...: ").append(exception.toString()).toString());
            }
        }

        /**
         * Handles input on the pause menu: moves the selection and opens the SMS shop,
         * resumes the game or returns to the main menu.
         */
        public void updateOptions()
        {
            if((keyBuffer & 1) != 0) {
                // Adding 3 before the modulo keeps the result non-negative, so 0 becomes 2.
                menuIndex = (byte)((menuIndex - 1 + 3) % 3);
                keyBuffer = 0;
            } else
            if((keyBuffer & 2) != 0) {
                int j = menuIndex + 1;
                menuIndex = (byte)(j % 3);
                keyBuffer = 0;
            } else
            if((keyBuffer & 0x400) != 0) {
                // Key bit 0x400 resumes like item 1. keyBuffer is cleared so the confirm check
                // below does not also fire.
                keyMask = 0;
                setScreenState(5);
                keyBuffer = 0;
            }
            // This runs after the navigation branches, which clear keyBuffer, so only one action
            // happens per call.
            if((keyBuffer & 0x200) != 0 || (keyBuffer & 0x30) != 0) {
                switch(menuIndex)
                {
                case 2: // '\002'
                    // Item 2 frees the level images and saves before going to the main menu.
                    releaseImages();
                    keyMask = 0;
                    saveRecord();
                    setScreenState(1);
                    break;

                case 1: // '\001'
                    keyMask = 0;
                    setScreenState(5);
                    break;

                case 0: // '\0'
                    keyMask = 0;
                    setScreenState(-103);
                    break;
                }
                keyBuffer = 0;
            }
            if(pauseRequested) {
                pauseRequested = false;
                // helperText is put back after playMusic, so the pause tune leaves it unchanged.
                String s = helperText;
                playMusic(1, "pause");
                helperText = s;
            }
        }

        /**
         * Loads the pause images only while they are null and measures the font. It brings
         * menuIndex into the pause range 0..2: larger values, such as those from the five-item
         * title menu or the 3 set by resetStage, become 0. A load failure leaves the images null.
         */
        public void loadTitleImages()
        {
            try {
                if(enemyImage == null) {
                    enemyImage = Image.createImage("/selectedFlag.png");
                }
                if(titleFrameImage == null) {
                    titleFrameImage = Image.createImage("/titleFrame.png");
                }
            }
            catch(Exception _ex) { }
            // delayTicks holds the font height and charWidth the width of one sample glyph.
            // drawPauseMenu positions text with both.
            delayTicks = Font.getDefaultFont().getHeight();
            charWidth = Font.getDefaultFont().stringWidth("\u53E3");
            if(menuIndex > 2 || menuIndex < 0) {
                menuIndex = 0;
            }
        }

        /**
         * Draws the pause screen on a 240-wide layout centred at offsetX + 120. Anchors are LEFT |
         * BOTTOM, so every y is a bottom edge.
         */
        public void drawPauseMenu(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());
            // Title frame drawn in three clipped pieces
            g.setClip((offsetX + 120 - titleFrameImage.getWidth() / 2) - 20, (offsetY + 122 - 60) + 5 - titleFrameImage.getHeight(), titleFrameImage.getWidth() / 2, titleFrameImage.getHeight());
            g.drawImage(titleFrameImage, (offsetX + 120 - titleFrameImage.getWidth() / 2) - 20, offsetY + 122 - 60 + 5, 4 | 0x20);
            g.setClip(offsetX + 120 - 20, (offsetY + 122 - 60) + 5 - titleFrameImage.getHeight(), 40, titleFrameImage.getHeight());
            g.drawImage(titleFrameImage, offsetX + 120 - titleFrameImage.getWidth() / 2, offsetY + 122 - 60 + 5, 4 | 0x20);
            g.setClip(offsetX + 120 + 20, (offsetY + 122 - 60) + 5 - titleFrameImage.getHeight(), titleFrameImage.getWidth() / 2, titleFrameImage.getHeight());
            g.drawImage(titleFrameImage, (offsetX + 120 - titleFrameImage.getWidth() / 2) + 20, offsetY + 122 - 60 + 5, 4 | 0x20);
            g.setClip(0, 0, screenWidth, canvasHeight);
            g.setColor(0x4F00FF);
            // The text is drawn first 1 pixel down and right in another colour, then in place,
            // giving a shadow. Subtracting 2*charWidth from the centre centres a four-character
            // label.
            g.drawString("\u6E38\u620F\u6682\u505C", (offsetX + 120 - 2 * charWidth) + 1, ((offsetY + 122 - 60) + 3 - titleFrameImage.getHeight() / 2 + delayTicks / 2) + 1, 4 | 0x20);
            g.setColor(0xFF2F00);
            g.drawString("\u6E38\u620F\u6682\u505C", offsetX + 120 - 2 * charWidth, (offsetY + 122 - 60) + 3 - titleFrameImage.getHeight() / 2 + delayTicks / 2, 4 | 0x20);
            // Rows are 24 pixels apart: row k sits at offsetY+122+24k.
            int i = 24;
            // Menu items: shadow first, then white text
            g.setColor(24, 24, 249);
            g.drawString("\u77ED\u4fe1\u5546\u5E97", (offsetX + 120 - 2 * charWidth) + 1, offsetY + 122 + 0 * i + 1, 4 | 0x20);
            g.drawString("\u7ee7\u7eed\u6e38\u620F", (offsetX + 120 - 2 * charWidth) + 1, offsetY + 122 + 1 * i + 1, 4 | 0x20);
            g.drawString("\u8fd4\u56de\u83dc\u5355", (offsetX + 120 - 2 * charWidth) + 1, offsetY + 122 + 2 * i + 1, 4 | 0x20);
            g.setColor(0xFFFFFF);
            g.drawString("\u77ED\u4fe1\u5546\u5E97", offsetX + 120 - 2 * charWidth, offsetY + 122 + 0 * i, 4 | 0x20);
            g.drawString("\u7ee7\u7eed\u6e38\u620F", offsetX + 120 - 2 * charWidth, offsetY + 122 + 1 * i, 4 | 0x20);
            g.drawString("\u8fd4\u56de\u83dc\u5355", offsetX + 120 - 2 * charWidth, offsetY + 122 + 2 * i, 4 | 0x20);
            // The cursor sits one character left of the labels and 5 pixels higher, on the row of
            // menuIndex.
            g.drawImage(enemyImage, offsetX + 120 - 3 * charWidth, offsetY + 122 + menuIndex * i - 5, 4 | 0x20);
        }

        /**
         * Linear congruential generator: advances the seed and returns a value in [0, bound).
         */
        public int nextRandom(int bound)
        {
            // Long arithmetic wraps silently. Only bits 16..30 are used, giving 0..32767 before
            // the modulo. bound must be positive, since 0 throws ArithmeticException. Bounds that
            // do not divide 32768 slightly favour smaller results.
            seed = seed * 214013L + 2531011L;
            return (int)(seed >> 16 & 0x7fffL) % bound;
        }

        /**
         * Returns the table value for a direction index 0..23,
         * mirroring and negating the quarter table per quadrant.
         */
        public int sinValue(int angle)
        {
            // bulletX is read at indices 0..6, a quarter turn of the 24-step circle. Angles
            // outside 0..24 index outside that range.
            if(angle < 6)
                return bulletX[6 - angle];
            if(angle < 12)
                return bulletX[angle - 6];
            if(angle < 18)
                return -bulletX[18 - angle];
            else
                return -bulletX[angle - 18];
        }

        /**
         * Returns the table value for a direction index 0..23, shifted a quarter turn from sinValue.
         */
        public int cosValue(int angle)
        {
            // cosValue(a) equals sinValue((a + 6) % 24). For example, cosValue(0) = bulletX[0] =
            // sinValue(6).
            if(angle < 6)
                return bulletX[angle];
            if(angle < 12)
                return -bulletX[12 - angle];
            if(angle < 18)
                return -bulletX[angle - 12];
            else
                return bulletX[24 - angle];
        }

        /**
         * This function returns the absolute value of an integer.
         */
        public int abs(int i)
        {
            // Integer.MIN_VALUE comes back negative because its negation overflows.
            if(i > 0)
                return i;
            else
                return -i;
        }

        /**
         * Reads a resource file whose first two bytes give the length of the data that follows.
         * Returns null if any step fails.
         */
        public byte[] readResource(String path)
        {
            try {
                InputStream is = getClass().getResourceAsStream(path);
                DataInputStream dis = new DataInputStream(is);
                // The header is an unsigned big-endian 16-bit length, so a file carries at most
                // 65535 data bytes. A header of 0x01 0x2C gives 300. A missing resource or a short
                // header returns null.
                byte[] data = new byte[((dis.readByte() & 0xff) << 8) + (dis.readByte() & 0xff)];
                dis.read(data);
                dis.close();
                return data;
            }
            catch(Exception e) {
                return null;
            }
        }

        /**
         * Loads a resource from a file path into resource, resets the read index,
         * and returns its first block by calling readBytes().
         */
        public byte[] loadResource(String path)
        {
            resource = null;
            resource = readResource(path);
            readIndex = 0;
            return readBytes();
        }

        /**
         * Reads a block with a two-byte big-endian length from resource at readIndex.
         */
        public byte[] readBytes()
        {
            byte[] total = null;
            // The length is two bytes, big-endian. readIndex moves past the header and the data,
            // so the next read starts at the following block. Reading past the end of resource
            // throws ArrayIndexOutOfBoundsException.
            total = new byte[((resource[readIndex++] & 0xff) << 8) + (resource[readIndex++] & 0xff)];
            for(int idx = 0; idx < total.length; idx++)
                total[idx] = resource[readIndex++];

            return total;
        }

        /**
         * Reads a one-byte row count followed by rows, each with a one-byte length.
         * Rows of length zero are left null.
         */
        public byte[][] readByteArrays()
        {
            // The row count and each row length are single unsigned bytes, so there are at most
            // 255 rows of 255 bytes each. Callers must expect null rows.
            byte[][] total = new byte[resource[readIndex++] & 0xff][];
            for(int i = 0; i < total.length; i++) {
                byte[] row = null;
                int length = resource[readIndex++] & 0xff;
                if(length != 0) {
                    row = new byte[length];
                    for(int j = 0; j < row.length; j++)
                        row[j] = resource[readIndex++];

                    total[i] = row;
                }
            }

            return total;
        }

        /**
         * Loads game state from a RecordStore named 'contraII'.
         * If the store does not hold two records, it writes default values for ammo, stage2 and the equipment flags.
         * Returns whether music is enabled according to the first record.
         * Handles exceptions by printing an error message and returning true.
         */
        public boolean loadRecord()
        {
            boolean flag;
            flag = true;
            try {
                RecordStore rs = RecordStore.openRecordStore("contraII", true);
                // Any count other than two is treated as a fresh store and the default records are
                // appended. Record ids 1 and 2 are assumed afterwards.
                if(rs.getNumRecords() != 2) {
                    ammo = 20000;
                    stage2 = 1;
                    // Record 1 holds the music flag, ammo as four big-endian bytes, then stage2.
                    // The default bytes 0, 0, 78, 32 give 78*256+32 = 20000, which matches the
                    // ammo set above.
                    byte data[] = {1, 0, 0, 78, 32, 1};
                    rs.addRecord(data, 0, 6);
                    equipFlags = (new byte[] {
                        0, 0, 0, 0
                    });
                    rs.addRecord(equipFlags, 0, 4);
                    rs.closeRecordStore();
                    rs = null;
                } else {
                    byte[] total = rs.getRecord(1);
                    equipFlags = rs.getRecord(2);
                    rs.closeRecordStore();
                    rs = null;
                    ammo = ((total[1] & 0xff) << 24) + ((total[2] & 0xff) << 16) + ((total[3] & 0xff) << 8) + (total[4] & 0xff);
                    stage2 = total[5];
                    flag = total[0] == 1;
                }
            }
            catch(Exception _ex) {
                System.out.println((new StringBuffer()).append("loadRS...error").append(_ex.toString()).toString());
                // On failure, music is reported as on, and ammo, stage2 and equipFlags keep their
                // previous values.
                flag = true;
            }
            return flag;
        }

        /**
         * Saves music state, ammo count, stage2 and the equipment flags to the RecordStore;
         * flags of -1 are stored as 0. Exceptions during saving are ignored.
         */
        public void saveRecord()
        {
            try {
                // The store is opened without create, so this relies on loadRecord having made it.
                // Otherwise the exception is swallowed and nothing is written.
                RecordStore rs = RecordStore.openRecordStore("contraII", false);
                byte[] data = new byte[6];
                if(musicEnabled) {
                    data[0] = 1;
                }
                data[1] = (byte)(ammo >> 24 & 0xff);
                data[2] = (byte)(ammo >> 16 & 0xff);
                data[3] = (byte)(ammo >> 8 & 0xff);
                data[4] = (byte)(ammo & 0xff);
                data[5] = stage2;
                rs.setRecord(1, data, 0, 6);
                // Flags at -1 mark purchases that have not completed. They are written as 0, and
                // equipFlags in memory changes as well.
                for(int i = 0; i < 4; i++) {
                    if(getEquipFlag(i) == -1) {
                        setEquipFlag(i, 0);
                    }
                }

                rs.setRecord(2, equipFlags, 0, 4);
                rs.closeRecordStore();
                rs = null;
            }
            catch(Exception _ex) { }
        }

        public void releaseImages()
        {
            backdropImage = null;
            bulletImage = null;
            backImage = null;
            bannerImage = null;
            arrowImage = null;
            spriteSheet = null;
            altTileImage = null;
            bonusTileImage = null;
        }

        /**
         * Determines the color based on the given stage code.
         * Returns one of four predefined colors depending on the input integer.
         */
        public int colorForStage(int t)
        {
            // Stage codes share colours in pairs. Every other value, including negatives, gets
            // 0xA70301.
            if(t == 3 || t == 4) {
                return 0x50505;
            }
            if(t == 0 || t == 7) {
                return 0xFD7763;
            }
            if(t == 1 || t == 6) {
                return 0xD62E05;
            } else {
                return 0xA70301;
            }
        }

        /**
         * Draws n right-aligned ending at (x, y) using the digit strip, one 8x8 digit at a time;
         * with padding, at least seven digits are drawn.
         */
        public void drawNumber(Graphics g, int n, int x, int y, boolean padding)
        {
            int padCount = 0;
            if(padding) {
                padCount = 7;
            }
            // The do-while means 0 still draws one digit. With padding, 20000 is drawn as 0020000,
            // and longer numbers draw all their digits. The clip is left on the last cell.
            do
            {
                g.setClip(offsetX + x - 8, offsetY + y, 8, 8);
                // Digit n%10 is taken from column (n%10)*8 of ammoImage, shown through the 8x8
                // clip.
                g.drawImage(ammoImage, (offsetX + x - 8) - (n % 10) * 8, offsetY + y, 0);
                x -= 8;
                n /= 10;
                if(--padCount == 0) {
                    padding = false;
                }
            } while(n != 0 || padding);
        }

        /**
         * Draws one 8x16 icon per health point, 12 pixels apart, and at most four even when
         * healthPoints is 5. The source cell is at (96, 16) of effectImage: clip x offsetX+20
         * minus image x offsetX-76, and clip y offsetY+15 minus offsetY-1.
         */
        public void drawLives(Graphics g)
        {
            for(int i = 0; i < 4 && healthPoints > i; i++) {
                g.setClip(offsetX + 20 + i * 12, offsetY + 15, 8, 16);
                g.drawImage(effectImage, (offsetX + i * 12) - 76, offsetY - 1, 0);
            }

            g.setClip(0, 0, screenWidth, getHeight());
        }

        /**
         * Draws a region of the image flipped horizontally at (dstX, dstY) using the DirectGraphics context.
         */
        public void drawClippedImage(Graphics g, Image img, int clipX, int clipY, int clipW, int clipH, int tx, int dstX, int dstY, int anchor)
        {
            g.setClip(dstX, dstY, clipW, clipH);
            // 8192 is DirectGraphics.FLIP_HORIZONTAL. After the flip, source column clipX lands at
            // width - clipX - clipW, which is why x is shifted. For example, width 100, clipX 10
            // and clipW 20 put the region at 70, so the image is drawn at dstX - 70. The clip is
            // left set afterwards.
            directGraphics.drawImage(img, dstX - (img.getWidth() - clipX - clipW), dstY - clipY, 0, 8192);
        }

        /**
         * Checks whether two rectangles, each given as left, right, top and bottom, overlap.
         */
        public boolean isOverlapping(int left1, int right1, int top1, int bottom1, int left2, int right2, int top2, int bottom2)
        {
            // Edges are inclusive, so touching rectangles count as overlapping. Each rectangle
            // needs left <= right and top <= bottom.
            return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
        }

        /**
         * Loads game assets step by step while the logo is shown, one step per call according to introTimer,
         * switching the logo image at some steps. After step 30 it changes to screen state 1.
         * A loading error is printed; the collector is hinted after each step.
         */
        public void loadLogoStep()
        {
            try {
                switch(introTimer) {
                case 1: // '\001'
                    musicEnabled = loadRecord();
                    logoImage = Image.createImage("/l0");
                    break;
                case 2: // '\002'
                    effectImage = Image.createImage("/ef");
                    // loadResource must come first, because readByteArrays continues from
                    // readIndex in the same resource. The order of the reads has to match the
                    // layout of the file.
                    bufferC = loadResource("eff");
                    spriteFrames = readByteArrays();
                    deathFrames = readByteArrays();
                    break;
                case 3: // '\003'
                    busImage = Image.createImage("/bu");
                    busData = loadResource("eb");
                    busFrames = readByteArrays();
                    busAnimations = readByteArrays();
                    break;
                case 5: // '\005'
                    // The previous logo is released before the next one is created.
                    logoImage = null;
                    logoImage = Image.createImage("/l1");
                    break;
                case 6: // '\006'
                    dataD = loadResource("e");
                    enemyFrames = readByteArrays();
                    enemyAnimations = readByteArrays();
                    // This resource is read as three parts in order: the first block, a second
                    // block, then the arrays.
                    spriteData = loadResource("i");
                    bufferB = readBytes();
                    offsetTable = readByteArrays();
                    break;
                case 10: // '\n'
                    logoImage = null;
                    logoImage = Image.createImage("/l2");
                    break;
                case 16: // '\020'
                    logoImage = null;
                    logoImage = Image.createImage("/l3");
                    break;
                }
                // The timer advances only when the step finished without an exception, so a
                // failing step is retried on the next call. Values with no case just keep the logo
                // on screen, so the sequence takes about 30 calls before screen state 1.
                if(++introTimer >= 30) {
                    logoImage = null;
                    setScreenState(1);
                }
            }
            catch(Exception e) {
                System.out.println((new StringBuffer()).append("logo3Load....error ").append(introTimer).toString());
            }
            // The collector is hinted after every call, even after an error.
            System.gc();
        }

        public void drawLogo2(Graphics g)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, getHeight());
            // Anchor 1 | 2 is HCENTER | VCENTER, which centres the logo on the screen.
            g.drawImage(logoImage, screenWidth / 2, getHeight() / 2, 1 | 2);
        }

        public void onShow()
        {
        }

        /**
         * Key bits 0x30 or 0x400 set dirState to 1 and menuIndex to 3 and clear the key state.
         * Nothing else changes.
         */
        public void resetStage()
        {
            if((keyBuffer & 0x30) != 0 || (keyBuffer & 0x400) != 0) {
                dirState = 1;
                keyMask = 0;
                keyBuffer = 0;
                menuIndex = 3;
            }
        }

        public void drawHelp(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());
            g.drawImage(helpImage, offsetX, offsetY, 0);
            // Shows the 32x13 region at (0, 26) of fontImage, 2 pixels from the right of the 240
            // layout and 20 pixels above the bottom.
            g.setClip((offsetX + 240 - 32) - 2, getHeight() - 20, 32, 13);
            g.drawImage(fontImage, (offsetX + 240 - 32) - 2, (getHeight() - 20) - 26, 0);
        }

        public void resetMenu()
        {
            menuIndex = 0;
        }

        /**
         * The options screen has two rows. Up and down pick row 0 or 1 without wrapping. Confirm
         * toggles music on row 0, which is not saved until leaving. On row 1 it saves and leaves
         * with menuIndex 2.
         */
        public void handleMenuInput()
        {
            if((keyBuffer & 1) != 0) {
                keyMask = 0;
                keyBuffer = 0;
                menuIndex = 0;
            } else
            if((keyBuffer & 2) != 0) {
                keyMask = 0;
                keyBuffer = 0;
                menuIndex = 1;
            } else
            if((keyBuffer & 0x200) != 0 || (keyBuffer & 0x20) != 0 || (keyBuffer & 0x10) != 0) {
                keyBuffer = 0;
                keyMask = 0;
                if(menuIndex == 0) {
                    musicEnabled = !musicEnabled;
                } else {
                    dirState = 1;
                    menuIndex = 2;
                    saveRecord();
                }
            }
        }

        public void drawOptions(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());
            // The fontImage regions used are (32, 0) and (128, 0), each 32x13.
            g.setClip(offsetX + 104, offsetY + 70, 32, 13);
            g.drawImage(fontImage, offsetX + 104 - 32, offsetY + 70, 0);
            g.setClip(offsetX + 70, offsetY + 110, 32, 13);
            g.drawImage(fontImage, offsetX + 70 - 128, offsetY + 110, 0);
            g.setClip(offsetX + 160, offsetY + 110, 16, 13);
            // The music indicator is the 16x13 region at (0, 0) when on and at (160, 26) when off.
            g.drawImage(fontImage, offsetX + 160 - (musicEnabled ? 0 : 160), (offsetY + 110) - (musicEnabled ? 0 : 26), 0);
            g.setClip(offsetX + 70, offsetY + 140, 32, 13);
            g.drawImage(fontImage, offsetX + 70, offsetY + 140 - 26, 0);
            // Cursor rows are 30 apart from y 112, so row 0 is at 112 and row 1 at 142, next to
            // the items at 110 and 140.
            g.setClip(offsetX + 55, (offsetY + 112) + menuIndex * 30, 8, 8);
            g.drawImage(fontImage, offsetX + 55 - 160, offsetY + 112 + menuIndex * 30, 0);
        }

        /**
         * Restarts the intro at introTimer 1 and resets the entry code. Flags at -1 become 0, and
         * flag 2 at 1 is cleared, so that purchase lasts only until the menu is shown again.
         */
        public void initMenu()
        {
            menuIndex = 0;
            frameCounter2 = 0;
            lives2 = 0;
            introTimer = 1;
            resetGame();
            try {
                titleImage = Image.createImage("/t1");
                fontImage = Image.createImage("/f1");
                logoImage = Image.createImage("/t5");
                helpImage = Image.createImage("/help.png");
                if(getEquipFlag(0) == -1) {
                    setEquipFlag(0, 0);
                }
                if(getEquipFlag(2) == 1) {
                    setEquipFlag(2, 0);
                }
                if(getEquipFlag(3) == -1) {
                    setEquipFlag(3, 0);
                }
            }
            catch(Exception _ex) { }
        }

        /**
         * Runs the title sequence: plays the intro images until a key is pressed, then handles the
         * main menu, where a key sequence entered in time sets full health on starting the game.
         * Exceptions during execution are ignored.
         */
        public void updateLogoFlow()
        {
            try {
                // Below 75 the intro advances one frame per call. Any key jumps straight to 75,
                // the menu, and shows /t2.
                if(introTimer < 75) {
                    if(keyBuffer != 0) {
                        introTimer = 75;
                        keyMask = 0;
                        keyBuffer = 0;
                        logoImage = Image.createImage("/t2");
                    } else {
                        introTimer++;
                    }
                    if(introTimer == 62) {
                        logoImage = Image.createImage("/t4");
                    } else
                    if(introTimer == 65) {
                        logoImage = Image.createImage("/t3");
                    } else
                    if(introTimer == 69) {
                        logoImage = Image.createImage("/t2");
                    }
                } else
                if(introTimer == 75) {
                    // The entry code needs keyBuffer to equal exactly 8, 4, 2, 1, 128, 256 in
                    // turn, each within 15 calls of the previous one. A wrong key, or the timer
                    // reaching 0, resets progress. At 6 the timer stops and the code stays
                    // entered.
                    if(keyBuffer == 8 && lives2 == 0) {
                        lives2++;
                        frameCounter2 = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 4 && lives2 == 1) {
                        lives2++;
                        frameCounter2 = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 2 && lives2 == 2) {
                        lives2++;
                        frameCounter2 = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 1 && lives2 == 3) {
                        lives2++;
                        frameCounter2 = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 128 && lives2 == 4) {
                        lives2++;
                        frameCounter2 = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 256 && lives2 == 5) {
                        lives2++;
                        frameCounter2 = 15;
                        keyBuffer = 0;
                    } else
                    if(lives2 != 6) {
                        if(keyBuffer != 0 || frameCounter2 == 0) {
                            lives2 = 0;
                        }
                    }
                    if(frameCounter2 > 0 && lives2 != 6) {
                        frameCounter2--;
                    }
                    // After a code key has matched, keyBuffer is 0, so that key does not also move
                    // the menu.
                    if((keyBuffer & 1) != 0) {
                        keyMask = 0;
                        keyBuffer = 0;
                        // The selection wraps over five items: from 0, -1 + 5 gives 4.
                        menuIndex = (byte)((--menuIndex + 5) % 5);
                    } else
                    if((keyBuffer & 2) != 0) {
                        keyMask = 0;
                        keyBuffer = 0;
                        menuIndex = (byte)(++menuIndex % 5);
                    } else
                    if((keyBuffer & 0x200) != 0 || (keyBuffer & 0x20) != 0 || (keyBuffer & 0x10) != 0) {
                        keyBuffer = 0;
                        keyMask = 0;
                        switch(menuIndex)
                        {
                        case 0: // '\0'
                            // Moving introTimer past 75 leads into the closing phase. lives2 is
                            // set to 1 after the code check.
                            introTimer++;
                            if(lives2 == 6) {
                                healthPoints = 5;
                            }
                            lives2 = 1;
                            break;

                        case 1: // '\001'
                            openUrl("http://games.example/g/s?aid=g_cp_adver&brand=Nokia&series=N73");
                            break;

                        case 2: // '\002'
                            setScreenState(3);
                            break;

                        case 3: // '\003'
                            setScreenState(2);
                            break;

                        case 4: // '\004'
                            // The flags are set and gameThread is cleared before destroyApp and
                            // notifyDestroyed.
                            paused = true;
                            paused3 = true;
                            outer.gameThread = null;
                            outer.destroyApp(false);
                            outer.notifyDestroyed();
                            break;
                        }
                    }
                } else {
                    // The closing phase runs from 76 to 140, then switches to screen state 9.
                    introTimer++;
                    if(introTimer > 140) {
                        setScreenState(9);
                    }
                }
            }
            catch(Exception _ex) { }
        }

    }


}
