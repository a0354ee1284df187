import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.qq.sms.QQSMS;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SContra extends MIDlet {
	Display display;
	GameCanvas canvas;
	Thread gameThread;

	public SContra() {
		display= Display.getDisplay(this);
		canvas= new GameCanvas(this);
	}
	
	public void startApp() {
		display.setCurrent(canvas);
		// startApp runs again on every resume, so the game thread is created only once and never
		// restarted.
		if(gameThread == null) {
			gameThread= new Thread(canvas);
			gameThread.start();
		}
	}

	public void pauseApp() {
		// Only a pause during play (state 5) switches to the pause screen (7) and sets
		// pauseRequested; music is stopped whatever the state.
		if (canvas.screenState == GameCanvas.INGAME) {
			canvas.pauseRequested = true;
			canvas.setScreenState(GameCanvas.PAUSESCREEN);
		}
		canvas.stopMusic();
	}

	public void destroyApp(boolean unconditional) {
	}
    
	
	class GameCanvas extends FullCanvas implements Runnable {
		int screenWidth;
		int canvasHeight;
		int offsetX;
		int offsetY;
		int keyMask;
		boolean aligned;
		Image backBuffer,backBuffer0,backBuffer1,backBuffer2,backBuffer3,
				backBuffer4,backBuffer5,backBuffer6,backBuffer7,backBuffer8,
				backBuffer9,backBuffer10,backBuffer11,backBuffer12;
	   /** Back Buffer Graphics */
		Graphics backGraphics; 
		Image frameImage;
	   /** Back Buffer2 Graphics */
		Graphics frameGraphics; 
		
		public DirectGraphics directGraphics;
		
// logic
		private static final byte PAUSESCREEN = 7;
		private static final byte INGAME = 5;

		boolean pauseRequested;
		byte screenState;
		boolean stateChanged;
	    boolean levelIntro;
	    boolean bossFight;
	    boolean noScrollRight;
	    boolean noScrollUp;
	    boolean autoScroll;
	    boolean liftStopped;
	    boolean fireToggle;
	    boolean autoFire;
	    boolean altLayout;
	    boolean quitting;
		int stateTimer;
	    int tickCount;
	    int readIndex;
	    byte menuIndex;
	    int scoreStep;
	    byte levelId;
	    byte levelsUnlocked;
	    int playerX;
	    int playerY;
	    boolean facingLeft;
	    byte playerState;
	    byte jumpTicks;
	    byte animFrame;
	    byte weapon;
	    byte activeCount;
	    byte burstCount;
	    boolean dirty2;
	    boolean invincible;
	    byte livesLeft;
	    int score;
	    byte playerTimer;
	    short scrollSpeed;
	    boolean airControl;
	    boolean powerUpActive;
	    short tileIndex;
	    byte shakeX;
	    byte shakeY;
	    long seed;
	    int ammo;
	    boolean bossDefeated;
	    byte[] bufferA;
	    byte[] levelMap;
	    byte[] tileFlags;
	    byte[] bufferTiles;
	    Image altTileImage;
	    Image midTileImage;
	    int mapWidth;
	    int mapRows;
	    int scrollX;
	    int scrollY;
	    int maxScrollY;
	    short[] playerShots;
	    byte[] entities;
	    short[] spawnTable;
	    byte spawnIndex;
	    byte spawnState;
	    short[] sineTable = new short[] { 1000, 966,
				866, 707, 500, 259, 0 };
	    byte[] propClips;
	    byte[][] propFrames;
	    byte[] playerClips;
	    byte[][] playerFrames;
	    byte[][] playerAnims;
	    byte[] playerBoxes;
	    byte[] shotBoxes;
	    byte[] effectClips;
	    byte[][] effectFrames;
	    byte[][] effectAnims;
	    byte[] enemyClips;
	    byte[][] enemyFrames;
	    byte[][] enemyAnimations;
	    byte[] bossClips;
	    byte[][] bossFrames;
	    byte[] bulletClips;
	    byte[][] bulletParts;
	    byte[][] bulletAnims;
	    byte[][] enemyInfo;
	    
		//short message
	    public SContra midlet;
	    public boolean fullscreen;
	    private byte[] equipFlags;
	    public int dialogMode;
		// 数据模型
	    int menuTop, menuLeft, menuWidth, menuHeight, gap, scrollBarWidth, padding,
				fontHeight, charWidth, charsPerLine, lineCount, linesPerPage,
				pageCount, charsPerPage;
	    Image gameLogo,copyrightImage,centerImage,selectedImage,titleFrameImage,
	    		dialogBgImage,itemImage;
	    byte pageIndex;
	    
		String activateText;
	    String shotgunText;
		String stealthText;
		String continueText;
	    private final String adUrl = "http://games.example/g/s?aid=g_cp_adver&brand=Nokia&series=N73";
	    
	    public Player musicPlayer;
	    
		
		String musicName ;
	    
		public void keyPressed(int keyCode) {
			// Bits are ORed into keyMask while held, so several keys can be down at once.
			int mask = mapKey(keyCode);
			keyMask |= mask;
		}
	    
		public void keyReleased(int keyCode) { 
			int mask = mapKey(keyCode);
			
			// keyBuffer takes only the mask of the last released key, replacing earlier ones, so
			// menus act on key release. keyMask then drops every bit of that mask: releasing a
			// diagonal key also clears its up/down and left/right bits.
			keyBuffer=mask;
			keyMask &= ~mask;
		}
		private int mapKey(int keyCode) {
			// Digit and soft keys are matched before getGameAction, so a key code that is both a
			// digit and a game action gets the digit's bits.
			switch (keyCode) {
			case KEY_NUM2: 
				return 1;
			case KEY_NUM8: 
				return 2;
			case KEY_NUM4: 
				return 4;
			case KEY_NUM6: 
				return 8;
			case KEY_NUM5:
				// Key 5 gives 32 while the FIRE action gives 16; menus test 0x30, so either one
				// confirms.
				return 32;
			case KEY_NUM1:
				// Diagonals combine direction bits: 5 = up(1)|left(4), 9 = up|right(8), 6 =
				// down(2)|left, 10 = down|right.
				return 5;
			case KEY_NUM3:
				return 9;
			case KEY_NUM7:
				return 6;
			case KEY_NUM9:
				return 10;
			case KEY_NUM0:
				return 64;
			case KEY_STAR:
				return 128;
			case KEY_POUND:
				return 256;
			case KEY_SOFTKEY1:
				return 512;
			case KEY_SOFTKEY2:
				return 1024;
			}
					
			switch (getGameAction(keyCode)) {
			case UP:
					return 1;
			case DOWN:
					return 2;
			case LEFT:
					return 4;
			case RIGHT:
					return 8;
			case FIRE:
					return 16;
			default:
				return 0;
			}
		}
		/**
		 * Prepares the SMS dialog for dialogMode (0 to 3) and releases the shop images, so only
		 * one screen's images are held at a time.
		 */
		public void initMessages() {
			
			if (fullscreen){
				activateText = "是否开启正版激活,购买后将开启后续所有关卡，资费6元，需发送1条短信，6元/条（不含通信费），是否购买？";
			}else
				activateText = "是否开启正版激活,购买后将开启后续所有关卡，资费4元，需发送2条短信，2元/条（不含通信费），是否购买？";
			
			shotgunText = "想使用霰弹枪作为初始装备吗？需支付信息费2元，需发送1条短信，2元/条（不含通信费）。";
			stealthText = "想本关隐身不受攻击吗？需支付信息费2元，需发送1条短信，2元/条（不含通信费）。";
			continueText = "您想续关吗？续关后将保留当前武器从现在位置继续游戏。需支付信息费1元，需发送1条短信，1元/条（不含通信费）。";
			//============短信接口初始化===========
			QQSMS sms = new QQSMS(midlet);
			String[] args={sms.getChannelFirst(),sms.getChannelSecond(),sms.getInterChannel(),sms.getTerm(),sms.getQQ()};
			String[] messages = {"01","00"};
			String[] codes = {"133","001","Z600"};
			int smsCount;
			switch(dialogMode){
				case 0: {
					smsCount = 2;
					messages[0] = "01";
					messages[1] = "00";
					codes[0] = "133";
					codes[1] = "001";
					codes[2] = "Z600";
				}break;
				case 1: {
					smsCount = 2;
					messages[0] = "04";
					messages[1] = "01";
					codes[0] = "133";
					codes[1] = "001";
					codes[2] = "Z600";
				}break;
				case 2: {
					smsCount = 2;
					messages[0] = "10";
					messages[1] = "02";
					codes[0] = "133";
					codes[1] = "001";
					codes[2] = "Z600";
				}break;
				case 3: {
					smsCount = 1;
					messages[0] = "02";
					messages[1] = "03";
					codes[0] = "133";
					codes[1] = "001";
					codes[2] = "Z600";
				}break;
				default: {
					smsCount = 1;
					messages[0] = "02";
					messages[1] = "00";
					System.out.println("msRunLoad...error");
				}break;
			}
			if (fullscreen){
				String[] doFeeCode = null;
				try{
					// Fee-code index: modes 0, 1 and 2 ask for 1, 2 and 3; mode 3 and above pass
					// through unchanged.
					doFeeCode = sms.getDoFeeCode(dialogMode > 2? dialogMode : dialogMode+1, 133);
					if (sms.getDoFeeCode(dialogMode > 2? dialogMode: dialogMode+1, 133) == null){
						
					}
				}catch(Exception e1){
					doFeeCode = new String[2];
					doFeeCode[0] = "hello World";
					doFeeCode[1] = "12300000000";
				}
				titleText = doFeeCode[1];
				statusText = doFeeCode[0];
			}else {
				String[] result = sms.requestSMS(smsCount);
				titleText = result[1];
				String cmd = result[0];
				
				statusText = new StringBuffer().append(cmd).append(" ").append(codes[0]).append(" ").append(codes[1])
							.append(" ").append(codes[2]).append(" ").append(args[0]).append(" ").append(args[1])
							.append(" ").append(args[2]).append(" ").append(args[3]).append(" ").append(args[4])
							.append(" ").append(messages[0]).append(" ").append(messages[1]).append(" ").append(codes[2]).toString();
			}
			
			// A dialog that is reused has its status reset to 0, so the dialog opens on the prompt
			// page and not on the last result.
			if(dialog==null){
				dialog = new SmsSender();
			}else {
				dialog.status = 0;
			}
			// pageIndex is the page shown; 0 is the first page.
			pageIndex = 0;
			keyBuffer = 0;
			
			menuTop = 5; // 菜单显示到屏幕上的相对位置起点
			menuLeft = 11; // 菜单显示到屏幕上的相对位置起点
			menuWidth = 218; // 菜单显示到屏幕上的宽度，即x轴长度
			menuHeight = 216 ; // 菜单显示到屏幕上的高度，即y轴长度
			padding = 4; // 内边距，即正文与菜单边的距离
			gap = 4; // 滚动条与菜单右侧的距离
			scrollBarWidth = 8; // 滚动条宽度
			fontHeight = Font.getDefaultFont().getHeight();
			charWidth = Font.getDefaultFont().stringWidth("口"); // 一个汉字的宽度
			// Worked example: a 12 px glyph gives (218-8)/12-2 = 15 chars per line. A 16 px font
			// gives 216/16-2 = 11 lines and 165 chars per page.
			charsPerLine = (menuWidth - scrollBarWidth)/ charWidth - 2; // 每行数目
			linesPerPage = (menuHeight)/ fontHeight - 2; // 每页行数
			charsPerPage =  charsPerLine * linesPerPage; // 每页数目
			try{
				if(titleFrameImage != null) {
					this.titleFrameImage =  null;
				}

				if(selectedImage != null) {
					this.selectedImage = null;
				}

				// dialogBgImage is the dialog background drawn by drawSendStatus. A failed load is
				// swallowed and leaves it null.
				if(dialogBgImage == null) {
					dialogBgImage = Image.createImage("/contentBg.png");
				}
			}catch(Exception ex){};	
		}
		public void drawLogo(Graphics g) {
			g.setClip(0, 0, screenWidth, getHeight());
			g.setColor(0xffffff);
			g.fillRect(0,0,screenWidth,getHeight());
			try{
				// The first call only loads the logo; it is drawn from the next frame on.
				if(gameLogo == null) {
					gameLogo = Image.createImage("/qqGameLogo.png");
				}else {
					g.drawImage(gameLogo,screenWidth/2,canvasHeight/2,Graphics.HCENTER|Graphics.VCENTER);
				}
			}catch(Exception ex){
				System.out.println("error in qq_GameLogoPaint....."+ex.toString());
			}
			// stateTimer is tested before it is incremented, so the logo stays for 22 calls. It
			// then leaves the logo state and frees the image.
			if(this.stateTimer>20){
				screenState = 0;
				gameLogo = null;
				stateTimer = 0;
				stateChanged = true;
			}else
				stateTimer ++;
			return;
		}
		
		public void drawCopyright(Graphics g, int x, int y) {
			try{        			        			
				if(copyrightImage == null) {
					copyrightImage = Image.createImage("/copyright.png");
					
				}				
			}catch(Exception ex){};
			int x1 = (getWidth() - copyrightImage.getWidth())/2;
			g.setClip(0, 0, 320, 320);
			g.drawImage(copyrightImage, x1, y , 0);
			return;
		}
		public void drawCenterLogo(Graphics g,int xTheta,int yTheta) {
			try{   
				if(centerImage == null) {
					centerImage = Image.createImage("/qqGameCenter.png");
				}
				
			}catch(Exception ex){};
			g.setClip(0,0,320,320);
			g.drawImage(centerImage,xTheta,yTheta,0);
			return;
		}
		/**
		 * 
		 * @param dividend 被除数
		 * @param divisor 除数
		 * @return 向上取整后的整数值
		 */
		public int ceilDiv(int dividend, int divisor) {
			// The search starts at 1, so any dividend up to divisor, zero included, gives 1.
			// Example: ceilDiv(40, 15) = 3, since 3*15 = 45 >= 40. If no i below 10000 is enough,
			// it returns 0.
			int quotient = 0;
			for (int i = 1; i < 10000; i++) {
				// 条件不可能比积大，所以先来的肯定是商的值
				if (i * divisor >= dividend) {
					quotient = i;
					break;
				}
			}
			// 如果未算出，返回0
			return quotient;
		}
		public void setEquipFlag(int key, int value) {
			equipFlags[key] = (byte) value;
			for (int i = 0; i < 4; i++) {
			}
		}

		public byte getEquipFlag(int key) {
			return equipFlags[key];
		}
		
		public void drawShopMenu(Graphics g) {
			String equip = "";
			String fun = "";
			// Needs loadShopImages first: titleFrameImage and selectedImage are dereferenced
			// without null checks.
			if (getEquipFlag(1) == 1) {
				equip = "(已装备)";
			}
			if (getEquipFlag(2) == 1) {
				fun = "(已装备)";
			}			
			// 菜单背景
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, getHeight());
			// 顶部标题背景
			{
				// The title frame is drawn in three clipped slices. The left half is shifted 20 px
				// left, the centre 40 px strip stays in place, and the right half is shifted 20 px
				// right, widening the frame by 40 px.
				g.setClip(offsetX+120-titleFrameImage.getWidth()/2-20,offsetY+122-60+5-titleFrameImage.getHeight(),titleFrameImage.getWidth()/2,titleFrameImage.getHeight());
				g.drawImage(titleFrameImage,offsetX+120-titleFrameImage.getWidth()/2-20,offsetY+122-60+5,Graphics.LEFT|Graphics.BOTTOM);
				g.setClip(offsetX+120-20,offsetY+122-60+5-titleFrameImage.getHeight(),40,titleFrameImage.getHeight());
				g.drawImage(titleFrameImage,offsetX+120-titleFrameImage.getWidth()/2,offsetY+122-60+5,Graphics.LEFT|Graphics.BOTTOM);
				g.setClip(offsetX+120+20,offsetY+122-60+5-titleFrameImage.getHeight(),titleFrameImage.getWidth()/2,titleFrameImage.getHeight());
				g.drawImage(titleFrameImage,offsetX+120-titleFrameImage.getWidth()/2+20,offsetY+122-60+5,Graphics.LEFT|Graphics.BOTTOM);
			}
			// 绘制顶部标题
			int menuSelectHeight = 24;
			{
				g.setClip(0,0,screenWidth,getHeight());
				g.setColor(0x4f00ff);
				// Each label is drawn first in a shadow colour 1 px down and right, then again on
				// top.
				g.drawString("短信商店", offsetX+120-2*charWidth+1, offsetY+122-60+3-titleFrameImage.getHeight()/2+fontHeight/2+1, Graphics.LEFT | Graphics.BOTTOM);
				g.setColor(0xff2f00);
				g.drawString("短信商店", offsetX+120-2*charWidth, offsetY+122-60+3-titleFrameImage.getHeight()/2+fontHeight/2, Graphics.LEFT | Graphics.BOTTOM);
				g.setColor(0x1818f9);
				g.drawString("霰弹机枪" + equip, offsetX+120-4*charWidth+8+1,  offsetY+122+0*menuSelectHeight+1,Graphics.LEFT | Graphics.BOTTOM);
				if (!fullscreen) {
					g.drawString("本关隐身" + fun, offsetX+120-4*charWidth+8+1,  offsetY+122+1*menuSelectHeight+1,Graphics.LEFT | Graphics.BOTTOM);
				}
				g.drawString("返回", offsetX+120-4*charWidth+8+1,  offsetY+122+2*menuSelectHeight+1,Graphics.LEFT | Graphics.BOTTOM);
				g.setColor(0xffffff);
				g.drawString("霰弹机枪" + equip, offsetX+120-4*charWidth+8, offsetY+122+0*menuSelectHeight ,Graphics.LEFT | Graphics.BOTTOM);
				if (!fullscreen) {
					g.drawString("本关隐身" + fun, offsetX+120-4*charWidth+8, offsetY+122+1*menuSelectHeight,Graphics.LEFT | Graphics.BOTTOM);
				}
				g.drawString("返回", offsetX+120-4*charWidth+8, offsetY+122+2*menuSelectHeight,Graphics.LEFT | Graphics.BOTTOM);
				// With fullscreen the middle entry is hidden, so index 1 means the third row and
				// the marker moves two rows per index.
				if(fullscreen){
					g.drawImage(selectedImage,offsetX+120-5*charWidth+8,offsetY+122+2*menuIndex*menuSelectHeight-5,Graphics.LEFT|Graphics.BOTTOM);
				}else 
					g.drawImage(selectedImage,offsetX+120-5*charWidth+8,offsetY+122+menuIndex*menuSelectHeight-5,Graphics.LEFT|Graphics.BOTTOM);
				
			}
		}
		public void loadShopImages() {
			{
				if(dialogBgImage != null) {
					dialogBgImage = null;
				}
				try{
					if(selectedImage == null) {
						selectedImage = Image.createImage("/selectedFlag.png");
					}
					if(titleFrameImage == null) {
						titleFrameImage = Image.createImage("/titleFrame.png");										
					}
				}catch(Exception ex){};
				fontHeight = Font.getDefaultFont().getHeight();
				charWidth = Font.getDefaultFont().stringWidth("口"); // 一个汉字的宽度
				menuIndex = 0;
			}
		}
		public void updateShopMenu() {
			int count = 3;
			// fullscreen hides the second item, so the shop has two entries and not three.
			if(fullscreen) {
				count = 2;
			}
			if ((keyBuffer & 1) != 0) {
				// Adding count before the modulo keeps the result non-negative: from 0, up wraps
				// to count-1.
				menuIndex = (byte) ((menuIndex - 1 + count) % count);
				keyBuffer = 0;
			} else if ((keyBuffer & 2) != 0) {
				menuIndex = (byte) ((menuIndex + 1 ) % count);
				keyBuffer = 0;
			}else if((keyBuffer & 1024)!= 0) {
				keyMask = 0;
				setScreenState(PAUSESCREEN);
				menuIndex = 1;
				keyBuffer = 0;
			} 
				// Not chained to the branches above, but each of those clears keyBuffer, so one
				// key release never both moves and confirms. Confirm is soft key 1 or either fire
				// bit.
				if((keyBuffer & 512) != 0||(keyBuffer & 0x30) != 0) {
					switch (menuIndex) {
					case 0: {
						// Already-equipped items do nothing. Otherwise the purchase dialog (-102)
						// opens with dialogMode 1 or 2.
						if (getEquipFlag(1) != 1) {
							keyMask = 0;
							setScreenState(-102);
							dialogMode = 1;
							break;
						}
						break;
					}
					case 1: {
						// In fullscreen index 1 is the back entry.
						if(fullscreen){
							keyMask = 0;
							setScreenState(PAUSESCREEN);
							menuIndex = 1;
							break;
						}
						if (getEquipFlag(2) != 1) {
							keyMask = 0;
							setScreenState(-102);
							dialogMode = 2;
							break;
						}
						break;
					}
					case 2: {
						keyMask = 0;
						setScreenState(PAUSESCREEN);
						menuIndex = 1;
						break;
					}
					default:
						break;
					}
					keyBuffer = 0;
				}
		}
		public void drawSendStatus(Graphics g) {
			if(dialog == null) return ;
			String contentMessage = null;
			switch(dialogMode) {
				case 0: contentMessage = activateText;break;
				case 1: contentMessage = shotgunText;break;
				case 2: contentMessage = stealthText;break;
				case 3: contentMessage = continueText;break;
				default: contentMessage = "出错了.....error"; 
			}
			// 页数
			lineCount = ceilDiv(contentMessage.length(), charsPerLine); // 字符串占用的行数
			pageCount = ceilDiv(lineCount, linesPerPage);
			// 创建滚动条
			int scrollBarHeight = (menuHeight - 2 * padding-2) / pageCount; // 滚动条的高度，根据当前菜单的总字符数量计算
			int ypos = menuTop + 1 * padding + scrollBarHeight
					* this.pageIndex;
			// 背景
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, getHeight());
			g.drawImage(dialogBgImage,offsetX+11,offsetY+5,Graphics.LEFT | Graphics.TOP);
			int promptHeight = 216;
			// dialog.status: 0 shows the prompt text, 1 success, -1 failure, 2 returned to game;
			// any other value shows an error message.
			switch(dialog.status){
				case 1: {
					g.setColor(0x1818f9);
					g.drawString("发送成功",offsetX+120+1,offsetY+120+1,Graphics.TOP|Graphics.HCENTER);
					g.setColor(0xffffff);
					g.drawString("发送成功",offsetX+120,offsetY+120,Graphics.TOP|Graphics.HCENTER);
					g.drawString("确定",offsetX+1,offsetY+6+promptHeight,Graphics.TOP|Graphics.LEFT);
				}
					break;
				case -1: {
					g.setColor(0x1818f9);
					g.drawString("发送失败",offsetX+120+1,offsetY+120+1,Graphics.TOP|Graphics.HCENTER);
					g.setColor(0xffffff);
					g.drawString("发送失败",offsetX+120,offsetY+120,Graphics.TOP|Graphics.HCENTER);
					g.drawString("确定",offsetX+1,offsetY+6+promptHeight,Graphics.TOP|Graphics.LEFT);
				}
					break;
				case 2: {
					g.setColor(0x1818f9);
					g.drawString("已经返回游戏(测试用)",offsetX+120+1,offsetY+120+1,Graphics.TOP|Graphics.HCENTER);
					g.setColor(0xffffff);
					g.drawString("已经返回游戏(测试用)",offsetX+120,offsetY+120,Graphics.TOP|Graphics.HCENTER);
					g.drawString("确定",offsetX+1,offsetY+6+promptHeight,Graphics.TOP|Graphics.LEFT);
				}
					break;
				case 0: {
					// 绘制滚动条
					{
						g.setColor(0x302384);
						g.drawRect(offsetX+menuLeft + menuWidth - padding
								- scrollBarWidth, offsetY+menuTop
								+ 1* padding , scrollBarWidth-1,
								menuHeight - 2 * padding-2);
						g.setColor(0x999900);
						g.fillRect(offsetX+menuLeft + menuWidth- padding - scrollBarWidth+1,
							offsetY+ ypos+1, scrollBarWidth - 3,
							scrollBarHeight-1);
					}
	
					// 绘制字符串
					
					int xpos, ypos1;
	
					g.setColor(0x1818f9);
						// This first pass draws the shadow 1 px down and right; the white pass
						// below draws over it.
						for (int i = 0; i < linesPerPage; i++) {
							String outputStr = null;
							if (this.pageIndex < 0) {
								this.pageIndex = 0;
							}
							// The line offset is page*charsPerPage + line*charsPerLine. Example:
							// 15 per line with a 40-char message. The third line starts at 30, and
							// 30+15 >= 40, so it prints chars 30-39 and stops.
							int startIndex = this.pageIndex * charsPerPage + i
									* charsPerLine;
							
							if (startIndex + (charsPerLine) >= contentMessage.length()) {
								outputStr = contentMessage.substring(startIndex, contentMessage.length());
								xpos = offsetX+menuLeft + 1* charWidth+1; // 首行缩进
								ypos1 = offsetY+menuTop + i * fontHeight+1 * fontHeight+1;
								g.drawString(outputStr, xpos, ypos1, Graphics.TOP | Graphics.LEFT);
								break;
							}
							outputStr = contentMessage.substring(startIndex, startIndex + charsPerLine);
							xpos = offsetX+menuLeft + 1 * charWidth+1; // 首行缩进
							ypos1 = offsetY+menuTop + i * fontHeight + 1 * fontHeight+1;
							g.drawString(outputStr, xpos, ypos1, Graphics.TOP | Graphics.LEFT);
						}
						g.setColor(0xffffff);
						for (int i = 0; i < linesPerPage; i++) {
							String outputStr = null;
							int startIndex =this.pageIndex * charsPerPage + i
									* charsPerLine;
							if (startIndex + (charsPerLine) >= contentMessage.length()) {
								outputStr = contentMessage.substring(startIndex, contentMessage.length());
								xpos = offsetX+menuLeft + 1* charWidth; // 首行缩进
								ypos1 = offsetY+menuTop + i * fontHeight+1 * fontHeight;
								g.drawString(outputStr, xpos, ypos1, Graphics.TOP | Graphics.LEFT);
								break;
							}
	
							outputStr = contentMessage.substring(startIndex, startIndex + charsPerLine);
							xpos = offsetX+menuLeft + 1 * charWidth; // 首行缩进
							ypos1 = offsetY+menuTop + i * fontHeight + 1 * fontHeight;
							g.drawString(outputStr, xpos, ypos1, Graphics.TOP | Graphics.LEFT);
						}
						//确定
						g.drawString("确定",offsetX+1,offsetY+6+promptHeight,Graphics.TOP|Graphics.LEFT);
						//返回
						g.drawString("返回",offsetX+240-2*charWidth,offsetY+6+promptHeight,Graphics.TOP|Graphics.LEFT);
				}break;
			
			
			default:{
					g.setColor(0xffffff);
					g.drawString("发送状态错误...",offsetX+120,offsetY+120,Graphics.TOP|Graphics.HCENTER);
					g.drawString("确定",offsetX+1,offsetY+240-fontHeight,Graphics.TOP|Graphics.LEFT);
				
			}
		
		
			}
			
			
		}
		public void handleBack() {
			// Modes 0 and 3 go straight back into play (5) and clear the pending pause. The shop
			// purchases (1, 2) go to state -103. Clearing the key state stops keys held in the
			// dialog from acting on the next screen.
			switch(dialogMode){
				case 0: 
				case 3:
					setScreenState(INGAME);
					keyMask = (byte)0;
					keyBuffer = 0;
					pauseRequested = false;
					break;
				case 1: 
				case 2:	
					setScreenState(-103);
					keyMask = (byte)0;
					keyBuffer = 0;
					break;
				}				
		}
        int keyBuffer;
        Image backdropImage;
        Image effectImage;
        Image playerImage;
        Image stageSheet;
        Image enemySheet;
        Image bulletImage;
        Image propSheet;
        Image spriteSheet;
        Image titleImage;
        Image fontImage;
        Image digitImage;
        Image logoImage;
        Image helpImage;
        boolean musicEnabled;
        byte[] resource;
        public SmsSender dialog;
        private String titleText;
        private String statusText;
        int tick;
        int cursor;
        int pauseFontHeight;
        int bonus;
        Image enemyImage;
        private final SContra outer;

        /**
         * Handles the purchase dialog according to its status: sends the request or cancels it,
         * applies a successful purchase, rolls back a failed one, and clears an error on confirm.
         */
        public void updatePurchaseDialog()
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
                    pageIndex--;
                    if(pageIndex < 0) {
                        pageIndex = 0;
                    }
                    keyBuffer = 0;
                } else
                if((keyBuffer & 2) != 0) {
                    pageIndex++;
                    // The selection clamps to 0..pageCount-1 rather than wrapping.
                    if(pageIndex > (byte)(pageCount - 1)) {
                        pageIndex = (byte)(pageCount - 1);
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
                        if(livesLeft != 5) {
                            livesLeft = 5;
                        }
                        break;

                    case 1: // '\001'
                        setEquipFlag(1, 1);
                        saveRecord();
                        weapon = 3;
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
        public void updatePauseMenu()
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
                setScreenState(INGAME);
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
                    setScreenState(INGAME);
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
                // musicName is put back after playMusic, so the pause tune leaves it unchanged.
                String s = musicName;
                playMusic(1, "pause");
                musicName = s;
            }
        }

        /**
         * Loads the pause images only while they are null and measures the font. It brings
         * menuIndex into the pause range 0..2: larger values, such as those from the five-item
         * title menu or the 3 set by updateHelp, become 0. A load failure leaves the images null.
         */
        public void loadPauseImages()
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
            // pauseFontHeight holds the font height and charWidth the width of one sample glyph.
            // drawPauseMenu positions text with both.
            pauseFontHeight = Font.getDefaultFont().getHeight();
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
            g.drawString("\u6E38\u620F\u6682\u505C", (offsetX + 120 - 2 * charWidth) + 1, ((offsetY + 122 - 60) + 3 - titleFrameImage.getHeight() / 2 + pauseFontHeight / 2) + 1, 4 | 0x20);
            g.setColor(0xFF2F00);
            g.drawString("\u6E38\u620F\u6682\u505C", offsetX + 120 - 2 * charWidth, (offsetY + 122 - 60) + 3 - titleFrameImage.getHeight() / 2 + pauseFontHeight / 2, 4 | 0x20);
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
            // sineTable is read at indices 0..6, a quarter turn of the 24-step circle. Angles
            // outside 0..24 index outside that range.
            if(angle < 6)
                return sineTable[6 - angle];
            if(angle < 12)
                return sineTable[angle - 6];
            if(angle < 18)
                return -sineTable[18 - angle];
            else
                return -sineTable[angle - 18];
        }

        /**
         * Returns the table value for a direction index 0..23, shifted a quarter turn from sinValue.
         */
        public int cosValue(int angle)
        {
            // cosValue(a) equals sinValue((a + 6) % 24). For example, cosValue(0) = sineTable[0] =
            // sinValue(6).
            if(angle < 6)
                return sineTable[angle];
            if(angle < 12)
                return -sineTable[12 - angle];
            if(angle < 18)
                return -sineTable[angle - 12];
            else
                return sineTable[24 - angle];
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
                dis.readFully(data);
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
         * If the store does not hold two records, it writes default values for ammo, levelsUnlocked and the equipment flags.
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
                    levelsUnlocked = 1;
                    // Record 1 holds the music flag, ammo as four big-endian bytes, then levelsUnlocked.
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
                    levelsUnlocked = total[5];
                    flag = total[0] == 1;
                }
            }
            catch(Exception _ex) {
                System.out.println((new StringBuffer()).append("loadRS...error").append(_ex.toString()).toString());
                // On failure, music is reported as on, and ammo, levelsUnlocked and equipFlags keep their
                // previous values.
                flag = true;
            }
            return flag;
        }

        /**
         * Saves music state, ammo count, levelsUnlocked and the equipment flags to the RecordStore;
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
                data[5] = levelsUnlocked;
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
            playerImage = null;
            stageSheet = null;
            enemySheet = null;
            propSheet = null;
            spriteSheet = null;
            altTileImage = null;
            midTileImage = null;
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
                // Digit n%10 is taken from column (n%10)*8 of digitImage, shown through the 8x8
                // clip.
                g.drawImage(digitImage, (offsetX + x - 8) - (n % 10) * 8, offsetY + y, 0);
                x -= 8;
                n /= 10;
                if(--padCount == 0) {
                    padding = false;
                }
            } while(n != 0 || padding);
        }

        /**
         * Draws one 8x16 icon per health point, 12 pixels apart, and at most four even when
         * livesLeft is 5. The source cell is at (96, 16) of effectImage: clip x offsetX+20
         * minus image x offsetX-76, and clip y offsetY+15 minus offsetY-1.
         */
        public void drawLives(Graphics g)
        {
            for(int i = 0; i < 4 && livesLeft > i; i++) {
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
         * Loads game assets step by step while the logo is shown, one step per call according to stateTimer,
         * switching the logo image at some steps. After step 30 it changes to screen state 1.
         * A loading error is printed; the collector is hinted after each step.
         */
        public void loadLogoStep()
        {
            try {
                switch(stateTimer) {
                case 1: // '\001'
                    musicEnabled = loadRecord();
                    logoImage = Image.createImage("/l0");
                    break;
                case 2: // '\002'
                    effectImage = Image.createImage("/ef");
                    // loadResource must come first, because readByteArrays continues from
                    // readIndex in the same resource. The order of the reads has to match the
                    // layout of the file.
                    effectClips = loadResource("eff");
                    effectFrames = readByteArrays();
                    effectAnims = readByteArrays();
                    break;
                case 3: // '\003'
                    bulletImage = Image.createImage("/bu");
                    bulletClips = loadResource("eb");
                    bulletParts = readByteArrays();
                    bulletAnims = readByteArrays();
                    break;
                case 5: // '\005'
                    // The previous logo is released before the next one is created.
                    logoImage = null;
                    logoImage = Image.createImage("/l1");
                    break;
                case 6: // '\006'
                    enemyClips = loadResource("e");
                    enemyFrames = readByteArrays();
                    enemyAnimations = readByteArrays();
                    // This resource is read as three parts in order: the first block, a second
                    // block, then the arrays.
                    playerBoxes = loadResource("i");
                    shotBoxes = readBytes();
                    enemyInfo = readByteArrays();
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
                if(++stateTimer >= 30) {
                    logoImage = null;
                    setScreenState(1);
                }
            }
            catch(Exception e) {
                System.out.println((new StringBuffer()).append("logo3Load....error ").append(stateTimer).toString());
            }
            // The collector is hinted after every call, even after an error.
            System.gc();
        }

        public void drawLoadingLogo(Graphics g)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, getHeight());
            // Anchor 1 | 2 is HCENTER | VCENTER, which centres the logo on the screen.
            g.drawImage(logoImage, screenWidth / 2, getHeight() / 2, 1 | 2);
        }

        public void enterHelp()
        {
        }

        /**
         * Key bits 0x30 or 0x400 set screenState to 1 and menuIndex to 3 and clear the key state.
         * Nothing else changes.
         */
        public void updateHelp()
        {
            if((keyBuffer & 0x30) != 0 || (keyBuffer & 0x400) != 0) {
                screenState = 1;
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
                    screenState = 1;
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
         * Restarts the intro at stateTimer 1 and resets the entry code. Flags at -1 become 0, and
         * flag 2 at 1 is cleared, so that purchase lasts only until the menu is shown again.
         */
        public void initMenu()
        {
            menuIndex = 0;
            tickCount = 0;
            scoreStep = 0;
            stateTimer = 1;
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
        public void updateTitle()
        {
            try {
                // Below 75 the intro advances one frame per call. Any key jumps straight to 75,
                // the menu, and shows /t2.
                if(stateTimer < 75) {
                    if(keyBuffer != 0) {
                        stateTimer = 75;
                        keyMask = 0;
                        keyBuffer = 0;
                        logoImage = Image.createImage("/t2");
                    } else {
                        stateTimer++;
                    }
                    if(stateTimer == 62) {
                        logoImage = Image.createImage("/t4");
                    } else
                    if(stateTimer == 65) {
                        logoImage = Image.createImage("/t3");
                    } else
                    if(stateTimer == 69) {
                        logoImage = Image.createImage("/t2");
                    }
                } else
                if(stateTimer == 75) {
                    // The entry code needs keyBuffer to equal exactly 8, 4, 2, 1, 128, 256 in
                    // turn, each within 15 calls of the previous one. A wrong key, or the timer
                    // reaching 0, resets progress. At 6 the timer stops and the code stays
                    // entered.
                    if(keyBuffer == 8 && scoreStep == 0) {
                        scoreStep++;
                        tickCount = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 4 && scoreStep == 1) {
                        scoreStep++;
                        tickCount = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 2 && scoreStep == 2) {
                        scoreStep++;
                        tickCount = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 1 && scoreStep == 3) {
                        scoreStep++;
                        tickCount = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 128 && scoreStep == 4) {
                        scoreStep++;
                        tickCount = 15;
                        keyBuffer = 0;
                    } else
                    if(keyBuffer == 256 && scoreStep == 5) {
                        scoreStep++;
                        tickCount = 15;
                        keyBuffer = 0;
                    } else
                    if(scoreStep != 6) {
                        if(keyBuffer != 0 || tickCount == 0) {
                            scoreStep = 0;
                        }
                    }
                    if(tickCount > 0 && scoreStep != 6) {
                        tickCount--;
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
                            // Moving stateTimer past 75 leads into the closing phase. scoreStep is
                            // set to 1 after the code check.
                            stateTimer++;
                            if(scoreStep == 6) {
                                livesLeft = 5;
                            }
                            scoreStep = 1;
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
                            stateChanged = true;
                            quitting = true;
                            outer.gameThread = null;
                            outer.destroyApp(false);
                            outer.notifyDestroyed();
                            break;
                        }
                    }
                } else {
                    // The closing phase runs from 76 to 140, then switches to screen state 9.
                    stateTimer++;
                    if(stateTimer > 140) {
                        setScreenState(9);
                    }
                }
            }
            catch(Exception _ex) { }
        }
        byte flags;
        boolean waiting;
        byte subState;
        short bossPhase;
        byte[] frameData;
        byte[][] frameTable;
        byte[][] tileTable;
        public boolean initialized;
        int index;
        int count;
        int value;
        int option;
        String fileName;
        private String resourceName;

        public void paintTitle(Graphics g)
        {
            int offset = -10;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            // For the first 60 ticks, the title rises 3 px per tick from offsetY + 240, clipped to
            // the revealed height up to 38 px. After that it rests at offsetY + 60.
            if (stateTimer < 60)
            {
                g.setClip(offsetX + offset + 32, offsetY + 240 - stateTimer * 3, 193, stateTimer * 3 < 38 ? stateTimer * 3 : 38);
                g.drawImage(titleImage, offsetX + offset + 32, offsetY + 240 - stateTimer * 3, 0);
            } else
            {
                g.drawImage(logoImage, offsetX + offset + 32 + 109, offsetY + 240 - 160 - 51, 0);

                g.setClip(offsetX + offset + 32, offsetY + 60, 193, 38);
                g.drawImage(titleImage, offsetX + offset + 32, offsetY + 60, 0);


                if (stateTimer >= 75)
                {
                    for (int i = 0; i < 5; i++)
                    {
                        // After tick 75, entry 0 is shown only when stateTimer % 8 is 4-7, so it
                        // blinks. The other entries are always drawn.
                        if (stateTimer <= 75 || (stateTimer % 8) >= (8 - (8 / 2))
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

        public void enterLoading()
        {
            // stateTimer restarts at 1 for the next loading countdown. Equip flag 2 is cleared
            // here if set.
            stateTimer = 1;
            levelId++;

            if (getEquipFlag(2) == 1)
            {
                setEquipFlag(2, 0);
            }
            try
            {
                fontImage = Image.createImage("/f1");
                digitImage = Image.createImage("/f2");
            } catch (Exception ex)
            {
            }
        }

        /**
         * Called once per frame. The heavy load happens only on the call where stateTimer is 19,
         * and the increment after it reaches 20 and switches to screen state 5. If stateTimer
         * already starts above 19, nothing is loaded but the state still switches. Any load
         * failure is swallowed, the counter still advances, and the level starts with whatever was
         * loaded.
         */
        public void loadLevel()
        {
            try
            {
                if (stateTimer == 19)
                {
                    //destroy title
                    titleImage = null;
                    // The title images are dropped and collected before any level image is
                    // created, so both sets are never held at once.
                    logoImage = null;
                    helpImage = null;
                    digitImage = null;
                    musicName = null;
                    releaseImages();
                    System.gc();

                    loadMap();
                    spawnTable = loadEntities();
                    bossDefeated = false;
                    bossFight = false;
                    noScrollRight = false;
                    noScrollUp = false;
                    autoScroll = false;
                    liftStopped = true;
                    invincible = false;
                    facingLeft = false;
                    activeCount = 0;
                    burstCount = 0;
                    playerTimer = 20 * 2;
                    tickCount = 0;
                    keyBuffer = 0;
                    keyMask = 0;


                    // Level images are named from levelId, so level 3 loads "/m3" and "/s3".
                    backdropImage = Image.createImage(new StringBuffer().append("/m").append(levelId).toString());
                    stageSheet = Image.createImage(new StringBuffer().append("/s").append(levelId).toString());


                    //init pos mapdata
                    switch (levelId)
                    {
                        case 1:
                            if (getEquipFlag(1) == 1)
                            {
                                weapon = 3;
                            } else
                            {
                                weapon = 1;
                            }
                            dirty2 = false;
                            altLayout = false;
                            playerState = 10;
                            facingLeft = true;
                            playerX = 30 * 4;
                            playerY = 95 * 4;
                            levelIntro = true;
                            animFrame = 2;
                            maxScrollY = 180 * 4;
                            altTileImage = Image.createImage("/me0");
                            renderScreen(0, 16);
                            break;
                        case 6:
                            altLayout = true;
                            playerState = 15;
                            animFrame = 2;
                            playerX = 148;
                            playerY = 2740;
                            maxScrollY = 58 * 48;
                            renderScreen(0, 159);

                            scrollView(2);
                            scrollView(2);
                            noScrollRight = true;
                            bossPhase = 0;
                            break;

                        case 3:
                            altLayout = false;
                            playerState = 8;
                            airControl = true;
                            shakeY = 0;
                            shakeX = 0;
                            playerX = 72;
                            playerY = 120;
                            animFrame = 0;
                            maxScrollY = 240;
                            renderScreen(0, 0);
                            break;

                        case 4:
                            altLayout = false;
                            noScrollUp = true;
                            playerState = 8;
                            airControl = true;
                            playerX = 72;
                            playerY = 2776;
                            animFrame = 0;
                            maxScrollY = 181 * 16;
                            renderScreen(0, 166);
                            break;

                        case 7:
                            altLayout = false;
                            playerState = 8;
                            animFrame = 0;
                            playerX = 48;
                            playerY = 8 * 17;
                            airControl = true;
                            maxScrollY = 240;
                            renderScreen(0, 0);

                            scrollView(2);
                            scrollView(2);
                            noScrollRight = true;
                            autoScroll = true;
                            bossPhase = 0;
                            break;
                        case 8:
                            altLayout = false;
                            playerState = 8;
                            animFrame = 0;
                            playerX = 48;
                            playerY = 40 * 16;
                            altTileImage = Image.createImage("/me3");
                            midTileImage = Image.createImage("/me4");
                            airControl = true;
                            noScrollUp = true;
                            maxScrollY = 48 * 16;
                            renderScreen(0, 33);
                            break;
                        case 5:
                            altLayout = false;
                            playerState = 8;
                            animFrame = 0;
                            maxScrollY = 105 * 16;
                            altTileImage = Image.createImage("/me1");
                            midTileImage = Image.createImage("/me2");
                            airControl = true;
                            playerX = 48;
                            playerY = 1560;
                            renderScreen(0, 90);

                            scrollView(2);
                            scrollView(2);
                            noScrollRight = true;
                            break;
                        case 2:
                            altLayout = true;
                            playerState = 15;
                            animFrame = 2;
                            playerX = 160;
                            playerY = 2952;
                            maxScrollY = 62 * 48;
                            renderScreen(0, 171);
                            break;
                    }


                    if (altLayout)
                    {
                        playerImage = Image.createImage("/p_");
                        enemySheet = null;
                    } else
                    {
                        playerImage = Image.createImage("/pl");
                        if (levelId < 6)
                        {
                            enemySheet = Image.createImage("/en");
                        }
                    }

                    propSheet = Image.createImage(new StringBuffer().append("/s").append(levelId).append("e").toString());
                    fontImage = Image.createImage("/f3");


                    playerClips = loadResource("p");
                    playerFrames = readByteArrays();
                    playerAnims = readByteArrays();
                    bossClips = loadResource(new StringBuffer().append("b").append(levelId).toString());
                    bossFrames = readByteArrays();
                    // Only levels 1, 3 and 6 get propClips and propFrames. paintSprites, their
                    // only reader here, returns early for every level except 1.
                    if (levelId == 1 || levelId == 3 || levelId == 6)
                    {
                        propClips = loadResource(new StringBuffer().append("ex").append(levelId).toString());
                        propFrames = readByteArrays();
                    } else
                    {
                        propClips = null;
                        propFrames = null;
                    }

                    System.gc();


                    // Only the first byte of each 10-byte entity record is cleared, across 60
                    // records. The same applies to the first short of each 5-short enemy record,
                    // across 15 records. entities needs at least 591 bytes and playerShots at least 71
                    // shorts.
                    for (int i = 0; i < 4 * 15; i++)
                    {
                        entities[i * 10] = 0;
                    }

                    for (int i = 0; i < 3 * 5; i++)
                    {
                        playerShots[i * 5] = 0;
                    }

                    // backBuffer is drawn four times in a 2x2 grid whose copies sit 256 px apart.
                    // For example, scrollX=300 gives 300 % 256 = 44, so the columns land at -60
                    // and 196, and together they cover the 240 px view at any scroll. The scroll
                    // values must be non-negative, since Java's % keeps the sign.
                    frameGraphics.drawImage(backBuffer, -(scrollX % 256) - 16, -(scrollY % 256) - 16, 0);
                    frameGraphics.drawImage(backBuffer, -(scrollX % 256) + 240, -(scrollY % 256) - 16, 0);
                    frameGraphics.drawImage(backBuffer, -(scrollX % 256) - 16, -(scrollY % 256) + 240, 0);
                    frameGraphics.drawImage(backBuffer, -(scrollX % 256) + 240, -(scrollY % 256) + 240, 0);
                }
            } catch (Exception ex)
            {
            }
            stateTimer++;
            if (stateTimer >= 20)
            {
                setScreenState(INGAME);
            }
        }

        public void paintStatus(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            g.setClip(offsetX + 50, offsetY + 60, 4 * 8, 13);
            g.drawImage(fontImage, offsetX + 50 - 4 * 8, offsetY + 60 - 13, 0);

            drawNumber(g, score, 190, 63, true);

            g.setClip(offsetX + 50, offsetY + 78, 8 * 1, 16);
            g.drawImage(effectImage, offsetX + 50 - 8 * 12, offsetY + 78 - 16, 0);

            g.setClip(offsetX + (50 + 16), offsetY + 83, 8 * 1, 8);
            g.drawImage(digitImage, offsetX + (50 + 16) - 8 * 10, offsetY + 83, 0);

            // The value shown is livesLeft + 1, so the 4 set in resetGame displays as 5.
            drawNumber(g, livesLeft + 1, 98, 83, false);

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
            tickCount = 0;
            resetPlayer();
            try
            {
                fontImage = Image.createImage("/f1");
                digitImage = Image.createImage("/f2");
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
            tickCount++;
            if ((keyMask & 0x30) != 0 && tickCount >= 50)
            {
                keyBuffer = 0;
                keyMask = 0;
                setScreenState(1);
            }

        }

        public void paintGameOver(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            g.setClip(offsetX + 50, offsetY + 60, 4 * 8, 13);
            g.drawImage(fontImage, offsetX + 50 - 4 * 8, offsetY + 60 - 13, 0);

            drawNumber(g, score, 190, 63, true);

            g.setClip(offsetX + 50, offsetY + 80, 6 * 8, 13);
            g.drawImage(fontImage, offsetX + 50, offsetY + 80 - 13, 0);

            drawNumber(g, ammo, 190, 83, true);

            g.setClip(offsetX + (40 + 48), offsetY + 96 + 24, 8 * 8, 13);
            g.drawImage(fontImage, offsetX + (40 + 48), offsetY + 96 + 24 - 13 - 26, 0);

            // The prompt is visible on the first 5 of every 10 frames.
            if ((tickCount % 10) < (10 / 2) && tickCount >= 50)
            {
                g.setClip(offsetX + (32 + 40), offsetY + 180, 12 * 8, 13);
                g.drawImage(fontImage, offsetX + (32 + 40) - 10 * 8, offsetY + 180 - 13, 0);
            }
        }

        public void enterWin()
        {
            releaseImages();
            System.gc();
            tickCount = 0;
            try
            {
                propSheet = Image.createImage("/o0");
                backdropImage = Image.createImage("/o1");
                altTileImage = Image.createImage("/o2");
                midTileImage = Image.createImage("/o3");
                fontImage = Image.createImage("/f1");
            } catch (Exception ex)
            {
            }
            playMusic(1, "vectory");
        }

        public void updateWin()
        {
            tickCount++;
            if ((keyMask & 0x30) != 0 && tickCount >= 50)
            {
                keyBuffer = 0;
                keyMask = 0;
                levelId = 0;
                stopMusic();
                setScreenState(4);
            }
        }

        /**
         * Three layers scroll at different speeds: the backdrop at 1/3 px per frame, altTileImage
         * at 1, and midTileImage at 1/2. Each layer is drawn again one image width to the right
         * so the wrap leaves no gap. All three images must be non-null with non-zero width.
         */
        public void paintWin(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, getHeight());

            //background
            g.drawImage(backdropImage, offsetX - (tickCount / 3) % backdropImage.getWidth(), offsetY + 44 + altTileImage.getHeight() + midTileImage.getHeight(), 0);
            g.drawImage(backdropImage, offsetX - (tickCount / 3) % backdropImage.getWidth() + backdropImage.getWidth(), offsetY + 44 + altTileImage.getHeight() + midTileImage.getHeight(), 0);
            if (offsetX - (tickCount / 3) % backdropImage.getWidth() + backdropImage.getWidth() * 2 < 240)
            {
                g.drawImage(backdropImage, offsetX - (tickCount / 3) % backdropImage.getWidth() + backdropImage.getWidth() * 2, offsetY + 44 + altTileImage.getHeight() + midTileImage.getHeight(), 0);
            }
            g.drawImage(altTileImage, offsetX - (tickCount % altTileImage.getWidth()), offsetY + 44, 0);
            g.drawImage(altTileImage, offsetX - (tickCount % altTileImage.getWidth()) + altTileImage.getWidth(), offsetY + 44, 0);

            g.drawImage(midTileImage, offsetX - ((tickCount / 2) % midTileImage.getWidth()), offsetY + 44 + altTileImage.getHeight(), 0);
            g.drawImage(midTileImage, offsetX - ((tickCount / 2) % midTileImage.getWidth()) + midTileImage.getWidth(), offsetY + 44 + altTileImage.getHeight(), 0);

            // A 42 px wide window alternates between the two halves of propSheet. Even frames
            // show image columns 42-83 and odd frames show 0-41, and the window bobs down 1 px on
            // odd frames.
            g.setClip(offsetX + 42, offsetY + 80 + (tickCount % 2), 21 * 2, 16 * 2);
            g.drawImage(propSheet, offsetX + 42 * (tickCount % 2), offsetY + 80 + (tickCount % 2), 0);
            if ((tickCount % 10) < (10 / 2) && tickCount >= 50)
            {
                g.setClip(offsetX + (32 + 40), offsetY + 180, 12 * 8, 13);
                g.drawImage(fontImage, offsetX + (32 + 40) - 10 * 8, offsetY + 180 - 13, 0);
            }
        }

        public void clearMenuIndex()
        {
            menuIndex = 0;
        }

        public void updateStageSelect()
        {

            if ((keyMask & 0x01) != 0)
            {
                keyBuffer = 0;
                keyMask = 0;
                if (menuIndex > 0)
                {
                    menuIndex--;
                }
            } else if ((keyMask & 0x02) != 0)
            {
                keyBuffer = 0;
                keyMask = 0;
                // The cursor stops at the lower of entry 7 and the last unlocked entry (levelsUnlocked -
                // 1).
                if (menuIndex < 4 * 2 - 1 && menuIndex < levelsUnlocked - 1)
                {
                    menuIndex++;
                }
            } else if ((keyMask & (0x200 | 0x20 | 0x10)) != 0)
            {
                keyMask = 0;
                keyBuffer = 0;

                dirty2 = false;
                levelIntro = false;

                // The selected row index is stored directly as levelId before switching to state
                // 4.
                levelId = menuIndex;
                setScreenState(4);
            } else if ((keyMask & 0x400) != 0)
            {
                keyBuffer = 0;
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
                if (i < levelsUnlocked)
                {
                    g.setClip(offsetX + (88 + 8), offsetY + 40 + i * 20, 8 * 2, 13);
                    g.drawImage(fontImage, offsetX + (88 + 8) - 2 * 4 * 8, offsetY + 40 + i * 20 - 13, 0);

                    g.setClip(offsetX + (88 + 8) + 8 * 2, offsetY + 40 + i * 20, 8 * 2, 13);
                    g.drawImage(fontImage, offsetX + (88 + 8) - 2 * 8 - i * 8 * 2, offsetY + 40 + i * 20 - 2 * 13, 0);
                    g.setClip(offsetX + (88 + 8) + 8 * 4, offsetY + 40 + i * 20, 8 * 2, 13);
                    g.drawImage(fontImage, offsetX + (88 + 8) + 8 * 4 - 20 * 8, offsetY + 40 + i * 20 - 13 - 13, 0);
                }

            }
            g.setClip(offsetX + 80, offsetY + 42 + menuIndex * 20, 8 * 1, 8);
            g.drawImage(fontImage, offsetX + 80 - (8 * 20), offsetY + 42 + menuIndex * 20, 0);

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
                weapon = 3;
            } else
            {
                weapon = 1;
            }
            // The starting weapon is 3 when equip flag 1 is set and 1 otherwise. The same
            // rule is used for level 1 in loadLevel.
            livesLeft = 2 * 2;
            score = 0;
            tickCount = 0;
        }

        /**
         * The first argument is 2 for levels 3, 4, 6, 7 and 8, and 1 for levels 0-2 and 5. A
         * non-null musicName replaces the level track unless bossDefeated is set.
         */
        public void playMusic()
        {
            if (musicEnabled)
            {
                if (musicName == null)
                {
                    if (levelId >= 3
                            && levelId != 5)
                    {
                        playMusic(2, new StringBuffer().append("bgm").append(levelId).toString());
                    } else
                    {
                        playMusic(1, new StringBuffer().append("bgm").append(levelId).toString());
                    }
                } else if (!bossDefeated)
                {
                    playMusic(2, musicName);
                }
            }
        }

        /**
         * The pause key returns before the frame counter or any game state is touched, so a paused
         * frame changes nothing else.
         */
        public void update()
        {
            if ((keyBuffer & 0x200) != 0)
            {
                pauseRequested = true;
                keyMask = 0;
                keyBuffer = 0;
                setScreenState(PAUSESCREEN);
                menuIndex = 0;
                return;
            }

            if (musicEnabled)
            {
                if (!bossDefeated)
                {
                    // 400 is Player.STARTED, so the current track is restarted whenever it is not
                    // playing.
                    if (musicPlayer.getState() != 400)
                    {
                        playMusic(2, musicName);
                    }
                } else if (musicName.equals("boss1") || musicName.equals("boss2"))
                {
                    if (!bossFight)//neu ko con boss ma goi la boss
                    {
                        if (levelId == 8)
                        {
                            playMusic(1, "end");
                            bossPhase = 0;
                            // Beating the level-8 boss sets levelsUnlocked to 8, which lets updateStageSelect
                            // and paintMenu offer all eight entries.
                            levelsUnlocked = 8;
                        } else
                        {
                            playMusic(1, "win");
                        }
                    }

                }
            }

            tickCount++;

            // While levelIntro is true, only updateIntro runs. Player, entity, spawn and scene
            // updates wait until it clears.
            if (levelIntro)
            {
                updateIntro();
            } else
            {
                if (bossDefeated && !bossFight)
                {
                    updateLevelExit();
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
                    && scrollX == 5024 && bossFight && entities[1 * 8] == 0)
            {
                frameGraphics.drawImage(backBuffer, 0, 0, 0);
            } else if (levelId == 7
                    && scrollY >= 95 * 32)
            {
                frameGraphics.setColor(0);
                frameGraphics.fillRect(0, 0, 240, 240);
                frameGraphics.drawImage(backBuffer, -8, (102 * 32 - scrollY) * 1, 0);
            } else
            {
                // Draw the map (tile engine)
                frameGraphics.drawImage(backBuffer, -(scrollX % 256) - 16, -(scrollY % 256) - 16, 0);
                frameGraphics.drawImage(backBuffer, -(scrollX % 256) + 240, -(scrollY % 256) - 16, 0);
                frameGraphics.drawImage(backBuffer, -(scrollX % 256) - 16, -(scrollY % 256) + 240, 0);
                frameGraphics.drawImage(backBuffer, -(scrollX % 256) + 240, -(scrollY % 256) + 240, 0);

            }
            // Level 1 clears levelIntro by frame 57 in updateIntro. After frame 100, paintSprites
            // has released propSheet, so this guard keeps it from being called again.
            if (levelIntro || tickCount <= 100)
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
            g.drawImage(frameImage, offsetX + shakeX, offsetY + shakeY, 0);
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
                    && !bossFight)
            {
                if (tickCount == 5 || tickCount == 12 || tickCount == 32 || tickCount == 48)
                {
                    animateTiles(false);
                } else if (tickCount == 7 || tickCount == 14 || tickCount == 34 || tickCount == 50)
                {
                    animateTiles(true);
                }

                if (tickCount == 45)
                {
                    facingLeft = false;
                    playerY += 4;
                    playerX = 112;
                } else if (tickCount >= 57)
                {
                    levelIntro = false;
                    playerState = 8;
                    playerX = 108;
                    animFrame = 0;
                } else if (tickCount > 39)
                {
                    playerY += 8;
                }

                // After frame 45, the view scrolls 8 px (two steps of 4) whenever the player is at
                // or below scrollY - 48, so the fall stays on screen.
                if (tickCount > 45)
                {
                    facingLeft = false;
                    if (tickCount < 57)
                        playerX = 112;
                    if (playerY >= scrollY - 48)
                    {
                        scrollView(4);
                        scrollView(4);
                    }
                }

                // playerTimer counts down by one per frame from frame 39 and stops at 0. From the
                // 40 set in loadLevel, it reaches 0 at frame 78.
                if (tickCount >= 39
                        && playerTimer != 0)
                {
                    playerTimer--;
                }
            }
        }

        /**
         * propFrames[0] holds (type, dx, dy) triples placed relative to world point (38, 310). dx is
         * read signed and dy unsigned. propClips holds four bytes per type: source x, source y,
         * width, height in propSheet.
         */
        public void paintSprites(Graphics g)
        {


            if (levelId != 1
                    || bossFight)
            {
                return;
            }

            int tmpX = 0, tmpY = 0;
            byte type = 0;

            for (int i = 0; i < propFrames[0].length / 3; i++)
            {
                type = propFrames[0][i * 3];
                tmpX = (38 - scrollX + 240) / 1 + (propFrames[0][i * 3 + 1]);
                tmpY = (310 - scrollY + 240) / 1 + (propFrames[0][i * 3 + 2] & 0xFF);

                frameGraphics.setClip(tmpX, tmpY, propClips[type * 4 + 2], propClips[type * 4 + 3]);
                frameGraphics.drawImage(propSheet, tmpX - propClips[type * 4 + 0], tmpY - propClips[type * 4 + 1], 0);
            }

            // One of propFrames[1..3] is drawn each frame, cycling with tickCount % 3.
            type = (byte) ((tickCount % 3) + 1);
            tmpX = (38 - scrollX + 240) / 1 + (propFrames[type][1]);
            tmpY = (310 - scrollY + 240) / 1 + (propFrames[type][2]);
            type = propFrames[type][0];

            frameGraphics.setClip(tmpX, tmpY, propClips[type * 4 + 2], propClips[type * 4 + 3]);
            frameGraphics.drawImage(propSheet, tmpX - propClips[type * 4 + 0], tmpY - propClips[type * 4 + 1], 0);

            // The clip is reset to the full 240x240 view so later drawing on frameGraphics is not
            // cut to the last sprite.
            frameGraphics.setClip(0, 0, 240, 240);
            if (tickCount >= 100)
            {
                propSheet = null;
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
            floorY = (short) ((mapRows + 5) * 16);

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
                    // Cells outside the map are left black and keep their old bufferTiles entry.
                    if (index < 0 || index >= levelMap.length || row + tileY < 0) continue;
                    int tile = levelMap[index] & 255;
                    // The back buffer is a 16x16 ring of 16-pixel cells, and bufferTiles mirrors
                    // which tile each cell holds, e.g. tileX 18 lands map column 18 in cell 2.
                    bufferTiles[(col + tileX % 16) % 16 + (row + tileY % 16) % 16 * 16] = (byte)tile;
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
                int savedCounter = tickCount;
                // Rounding to 8 gives phases 0, 8, 16 and 24: phase 0 keeps the backdrop, 16 uses
                // midTileImage, 8 and 24 use altTileImage.
                tickCount = tickCount / 8 * 8;
                if (tickCount % 32 != 0) {
                    if (tickCount % 32 == 16) {
                        if ((levelId == 5 && tile >= 112) || (levelId == 8 && tile >= 149)) {
                            mode = 1;
                        }
                    } else if ((levelId == 5 && tile >= 112) || (levelId == 8 && tile >= 149)) {
                        mode = 2;
                    }
                }
                // The field is restored because other code reads tickCount.
                tickCount = savedCounter;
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
                graphics.drawImage(midTileImage, x - tile % columns * 16, y - tile / columns * 16, 0);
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
            if (bossFight) {
                return false;
            }
            redrawn = false;
            switch (direction) {
                case 2: {
                    if (noScrollRight) {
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
                                bufferTiles[scrollX % 256 / 16 + (row + (scrollY - 240) % 256 / 16) % 16 * 16] = (byte)tile;
                                backGraphics.setClip(scrollX % 256 / 16 * 16, (row + (scrollY - 240) % 256 / 16) % 16 * 16, 16, 16);
                                drawTile(backGraphics, scrollX % 256 / 16 * 16, (row + (scrollY - 240) % 256 / 16) % 16 * 16, tile);
                                continue;
                            }
                            // (scrollY + 16) and (scrollY - 240) differ by 256, so once scrollY is
                            // at least 240 this clears the same ring row the in-map branch would
                            // draw.
                            backGraphics.setClip(scrollX % 256 / 16 * 16, (row + (scrollY + 16) % 256 / 16) % 16 * 16, 16, 16);
                            backGraphics.fillRect(scrollX % 256 / 16 * 16, (row + (scrollY + 16) % 256 / 16) % 16 * 16, 16, 16);
                            bufferTiles[scrollX % 256 / 16 + (row + (scrollY + 16) % 256 / 16) % 16 * 16] = 0;
                        }
                    }
                    break;
                }
                case 3: {
                    if (noScrollUp || autoScroll) {
                        return false;
                    }
                    scrollY -= 4;
                    // Level 3 may scroll above 240 only at scrollX 5024. Elsewhere the view is
                    // pinned at the top, and maxScrollY follows only unpinned moves.
                    if (levelId != 3 && scrollY < 240 || (levelId == 3 && scrollX != 5024)) {
                        scrollY = 240;
                    } else {
                        maxScrollY -= 4;
                    }
                    if (scrollY % 16 == 12) {
                        redrawn = true;
                        for (int col = 0; col < 16; ++col) {
                            // scrollY / 16 - 15 is the top map row of the 15-row view.
                            int index = (col + (scrollX - 240) / 16) + (scrollY / 16 - 15) * mapWidth;
                            if (index < 0 || index >= levelMap.length) {
                                backGraphics.setClip((col + (scrollX - 240) % 256 / 16) % 16 * 16, (scrollY + 16) % 256 / 16 * 16, 16, 16);
                                backGraphics.fillRect((col + (scrollX - 240) % 256 / 16) % 16 * 16, (scrollY + 16) % 256 / 16 * 16, 16, 16);
                                bufferTiles[(col + (scrollX - 240) % 256 / 16) % 16 + (scrollY + 16) % 256 / 16 * 16] = 0;
                                continue;
                            }
                            int tile = levelMap[index] & 255;
                            bufferTiles[(col + (scrollX - 240) % 256 / 16) % 16 + (scrollY - 240) % 256 / 16 * 16] = (byte)tile;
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
                    // Downward scrolling stops at maxScrollY unless autoScroll is on, which moves
                    // the target along with the view.
                    if (scrollY == maxScrollY && !autoScroll) {
                        return redrawn;
                    }
                    scrollY += 4;
                    if (scrollY > mapRows * 16) {
                        scrollY = mapRows * 16;
                    } else if (autoScroll) {
                        maxScrollY += 4;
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
                                bufferTiles[(col + (scrollX - 240) % 256 / 16) % 16 + scrollY % 256 / 16 * 16] = (byte)tile;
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
            int i = actorCount;
            while (i < spawnTable.length / 4 && (spawnTable[i * 4 + 1] & 255) != 112) {
                ++i;
            }
            while (i < spawnTable.length / 4) {
                if (spawnTable[i * 4 + 2] < scrollX
                        && spawnTable[i * 4 + 2] + 32 > (scrollX - 240)) {
                    // Bits 8 to 12 of the type select the kind. Only kinds with remainder 3 redraw
                    // a 32x80 strip at y 160.
                    int kind = spawnTable[i * 4 + 1] >> 8 & 31;
                    if (kind % 4 == 3 && scrollX >= (spawnTable[i * 4] & 16383)) {
                        if (spawnTable[i * 4 + 1] == 8048) {
                            spawnTable[i * 4 + 1] = 0;
                        }
                        backGraphics.setColor(328965);
                        backGraphics.setClip(spawnTable[i * 4 + 2] % 256, 160, 32, 80);
                        backGraphics.fillRect(spawnTable[i * 4 + 2] % 256, 160, 32, 80);
                        if (spawnTable[i * 4 + 3] != 240) {
                            int row = 0;
                            while (row < 5) {
                                backGraphics.setClip(spawnTable[i * 4 + 2] % 256, spawnTable[i * 4 + 3] + (row - 1) * 16, 16, 16);
                                // Map rows 10 to 14 under the two tile columns are redrawn,
                                // shifted by the record's y.
                                int by = levelMap[(10 + row) * mapWidth + spawnTable[i * 4 + 2] / 16] & 255;
                                backGraphics.drawImage(backdropImage, spawnTable[i * 4 + 2] % 256 + -by % 16 * 16, spawnTable[i * 4 + 3] + (row - 1 - by / 16) * 16, 0);
                                backGraphics.setClip((spawnTable[i * 4 + 2] + 16) % 256, spawnTable[i * 4 + 3] + (row - 1) * 16, 16, 16);
                                by = levelMap[(10 + row) * mapWidth + spawnTable[i * 4 + 2] / 16 + 1] & 255;
                                backGraphics.drawImage(backdropImage, (spawnTable[i * 4 + 2] + 16) % 256 + -by % 16 * 16, spawnTable[i * 4 + 3] + (row - 1 - by / 16) * 16, 0);
                                ++row;
                            }
                        }
                    }
                    ++i;
                    continue;
                }
                if (spawnTable[i * 4 + 2] >= scrollX) break;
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
            for (int i = 0; i < bufferTiles.length; ++i) {
                int tile = bufferTiles[i] & 255;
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
                        int color = colorForStage(tickCount % 32 / 4);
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
                    if (tickCount % 32 == 16) {
                        backGraphics.drawImage(midTileImage, (i % 16 - tile % columns) * 16, (i / 16 - tile / columns) * 16, 0);
                    } else {
                        backGraphics.drawImage(altTileImage, (i % 16 - tile % columns) * 16, (i / 16 - tile / columns) * 16, 0);
                    }
                }
                // In level 6, tile keeps its map value here, and tiles below 190 are recoloured by
                // colorIndex.
                if (levelId == 6 && tile < 190) {
                    if (colorIndex == 0) {
                        backGraphics.setColor(0, 0, 171);
                    } else if (colorIndex == 1) {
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
            // On frames with an even, nonzero playerTimer the player is hidden to make it blink,
            // except in stages 6 and 16, which resetPlayer sets.
            if (playerTimer != 0 && playerTimer % 2 == 0 && playerState != 6 && playerState != 16) {
                return;
            }
            // During levelIntro nothing is drawn before frame 39. With equip flag 2 the sprite
            // flashes every other frame after 39.
            if ((levelIntro && tickCount < 39) || (getEquipFlag(2) == 1 && (tickCount % 2 == 0) && tickCount > 39)) {
                return;
            }
            for (int part = 0; part < playerFrames[playerAnims[playerState][animFrame]].length / 3; ++part) {
                // Each part is 3 bytes: image index, x offset and y offset. Each image is 4
                // playerClips bytes: source x, source y, width and height.
                int offset = playerFrames[playerAnims[playerState][animFrame]][part * 3] * 4;
                if (facingLeft) {
                    // When facingLeft, the x offset is mirrored around playerX by subtracting width
                    // plus offset.
                    drawClippedImage(frameGraphics, playerImage, (playerClips[offset + 0] & 255), (playerClips[offset + 1]), (playerClips[offset + 2]), (playerClips[offset + 3]), 2, (playerX - scrollX + 240) * 1 - (playerClips[offset + 2] + playerFrames[playerAnims[playerState][animFrame]][part * 3 + 1]), (playerY - scrollY + 240) * 1 + playerFrames[playerAnims[playerState][animFrame]][part * 3 + 2], 0);
                    continue;
                }
                int x = (playerX - scrollX + 240) * 1 + playerFrames[playerAnims[playerState][animFrame]][part * 3 + 1];
                int y = (playerY - scrollY + 240) * 1 + playerFrames[playerAnims[playerState][animFrame]][part * 3 + 2];
                frameGraphics.setClip(x, y, playerClips[offset + 2], playerClips[offset + 3]);
                frameGraphics.drawImage(playerImage, x - (playerClips[offset + 0] & 255), y - (playerClips[offset + 1]), 0);
            }
            // The clip is reset to the 240x240 view for later drawing.
            frameGraphics.setClip(0, 0, 240, 240);
        }
        public boolean hitsBox(int left, int top, int right, int bottom) {
            byte by = playerAnims[playerState][animFrame];
            // playerBoxes holds 5 bytes per frame. Bytes 0 and 1 are the left and right extents,
            // swapped when facingLeft, and byte 2 offsets from playerY. The box's other vertical bound
            // is playerY - 8.
            return isOverlapping(left, top, right, bottom, playerX - (facingLeft ? playerBoxes[by * 5 + 1] : playerBoxes[by * 5 + 0]), playerX + (facingLeft ? playerBoxes[by * 5 + 0] : playerBoxes[by * 5 + 1]), playerY + playerBoxes[by * 5 + 2], playerY - 8);
        }
        public void resetPlayer() {
            if (altLayout) {
                playerState = 16;
            } else {
                playerState = 6;
            }
            invincible = false;
            animFrame = 0;
            // playerTimer 40 sets the blink length that drawSprites shows once playerState leaves 6
            // or 16.
            playerTimer = 40;
            dirty2 = true;
        }
        boolean optionFlag;
        short colorIndex;

        Image image;

        short bossCounter;

        // Scripted movement: no key input is read here.
        public void updateLevelExit() {
            // With zero health in a hit state (6 or 16), only bossDefeated is cleared and no scripted
            // movement runs.
            if (livesLeft == 0 && (playerState == 6 || playerState == 16)) {
                bossDefeated = false;
                return;
            }
            // Holds the countdown at 0 for as long as movement is scripted.
            playerTimer = 0;
            if (altLayout) {
                if (playerY >= scrollY - 120 || scrollY == 240) {
                    // Reaching exactly 144 needs playerX to be a multiple of 4. Otherwise the
                    // player alternates around it.
                    if (playerX < 144) {
                        playerState = 14;
                        facingLeft = true;
                        playerX += 4;
                    } else if (playerX == 144) {
                        playerState = 15;
                        facingLeft = false;
                    } else {
                        playerState = 14;
                        facingLeft = false;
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
                        playerClips[141] += 4;
                        playerClips[143] -= 4;
                        playerClips[145] += 4;
                        playerClips[147] -= 4;
                        playerClips[149] += 4;
                        playerClips[151] -= 4;
                        playerFrames[32][2] += 4;
                        playerFrames[33][2] += 4;
                        playerFrames[34][2] += 4;
                    }
                    // Wraps to 0 after the last frame of this playerState's row. For a 6-frame row,
                    // frame 5 goes to 0.
                    animFrame = (byte) (animFrame + 1 >= playerAnims[playerState].length ? 0 : animFrame + 1);

                    if (tileAt(playerX, playerY - 4) == 2) {
                        setScreenState(4);
                    }
                } else {
                    scrollView(3);
                }
            } else {
                if (levelId == 8) {
                    bossCounter++;
                    if (bossCounter >= 120) {
                        setScreenState(8);
                    }
                } else {
                    // Scroll right while the player is past the horizontal midline, until the view
                    // reaches the map end at mapWidth * 16.
                    if (playerX > scrollX - 120 + 16 && scrollX != mapWidth * 16) {
                        scrollView(2);
                    } else if (tileAt(playerX + 24, playerY - 80) == 0 && playerX < mapWidth * 16) {
                        if (tileAt(playerX + 16, playerY - 16) == 0) {
                            if (tileAt(playerX + 8, playerY) == 0 && playerState != 7) {
                                playerState = 8;
                                playerY += 8;
                            } else if (playerState != 7) {
                                playerState = 10;
                            }
                            playerX += 4;
                            if (playerX > scrollX - 120 + 16) {
                                scrollView(2);
                            }
                        } else {
                            // jumpTicks counts rising ticks at 8px each, so 8 gives a 64px rise.
                            playerState = 7;
                            jumpTicks = 8;
                        }
                    } else {
                        setScreenState(4);
                    }
                }

                if (jumpTicks > 0) {
                    jumpTicks = (byte) (jumpTicks - 1);
                    playerY -= 8;
                } else if (playerState == 7) {
                    if (tileAt(playerX + 8, playerY) == 0 && tileAt(playerX - 8, playerY) == 0) {
                        playerY += 8;
                    } else {
                        playerState = 10;
                    }
                }
                if (levelId == 8 && playerState == 10) {
                    playerState = 0;
                }

                // Lifts the player out of the ground in 4px steps until a type-0 tile is found.
                while (tileAt(playerX - 4, playerY - 4) != 0) {
                    playerY -= 4;
                }

                animFrame = (byte) (animFrame + 1 >= playerAnims[playerState].length ? 0 : animFrame + 1);
            }
        }

        short[] shortTable;

        public void updateWalkState() {
            int k = 0;
            int l = 0;

            if (playerState != 16) {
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
                    if (l < 0 && playerY < maxScrollY - 120 + 16) {
                        scrollView(3);
                    }
                } else if (tileAt(playerX, playerY + l) == 0) {
                    playerY += l;
                    if (l < 0 && playerY < maxScrollY - 120 + 16) {
                        scrollView(3);
                    }
                } else if (tileAt(playerX + k, playerY) == 0) {
                    playerX += k;
                }

                if (k > 0) {
                    facingLeft = true;
                    if (l > 0) {
                        playerState = 12;
                    } else if (l < 0) {
                        playerState = 14;
                    } else {
                        playerState = 13;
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
                        playerState = 11;
                        facingLeft = false;
                    } else if (l < 0) {
                        playerState = 15;
                        facingLeft = false;
                    }
                } else {
                    facingLeft = false;
                    if (l > 0) {
                        playerState = 12;
                    } else if (l < 0) {
                        playerState = 14;
                    } else {
                        playerState = 13;
                    }
                    if (playerX < 20) {
                        playerX += 4;
                    }
                }

                // Keeps playerY between maxScrollY - 212 and maxScrollY, 4px per tick.
                if (playerY >= maxScrollY) {
                    playerY -= 4;
                } else if (playerY < maxScrollY - 240 + 28) {
                    playerY += 4;
                }

                if (k == 0 && l == 0) {
                    // Snaps to frame 2 of the current group of six by integer division. For
                    // example, frame 9 becomes 8 and frame 4 becomes 2.
                    animFrame = (byte) (animFrame / 6 * 6 + 2);
                } else {
                    animFrame = (byte) (animFrame + 1 >= playerAnims[playerState].length ? 0 : animFrame + 1);
                }
            } else {
                // Unlike the walking animation, the hit animation holds its last frame instead of
                // wrapping.
                animFrame = (byte) (animFrame + 1 >= playerAnims[playerState].length ? playerAnims[playerState].length - 1 : animFrame + 1);
                if (dirty2) {
                    if (animFrame < playerAnims[playerState].length - 1) {
                        playerY -= 4;
                        playerTimer = 6;
                    } else {
                        playerY += 4;
                    }
                    // This test runs before the decrement at the end of the method. Setting 6
                    // while rising and then counting 5..1 while sinking means the knockback ends
                    // when the countdown reaches 1. Ending it starts a 15-tick countdown.
                    if (playerTimer == 1) {
                        dirty2 = false;
                        playerTimer = 15;
                    }
                } else if (playerTimer == 1) {
                    livesLeft--;
                    if (livesLeft < 0 && getEquipFlag(3) == 0) {

                        stopMusic();

                        setScreenState(-102);
                        // Clearing keyMask stops held keys from acting once the dialog closes.
                        pauseRequested = true;
                        keyMask = 0;
                        dialogMode = 3;
                        return;
                    } else if (livesLeft < 0) {
                        setScreenState(6);
                    } else {
                        playerState = 15;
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
                        playerTimer = 40;
                        if (getEquipFlag(1) == 1) {
                            weapon = 3;
                        } else {
                            weapon = 1;
                        }
                        dirty2 = true;
                        facingLeft = false;
                    }
                }
            }

            if (playerTimer != 0) {
                playerTimer--;
            }
        }

        /**
         * Lowest playerY allowed; y grows downward.
         */
        short floorY;

        public void updatePlayer() {

            int playerActing = 0;
            int step = 0;
            // Kept so the view only scrolls right when this tick moved the player in +x.
            int startX = playerX;
            if (playerState != 6) {

                if ((keyMask & 4) != 0) {

                    facingLeft = true;

                    if (tileAt(playerX - 8, playerY - 16) != 1) {
                        if (playerState != 7 && playerState != 8) {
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
                        // Key movement during a fall (playerState 8) is only allowed when
                        // airControl is set. Without it the fall drifts on its own (see the
                        // playerState-8 branch below).
                        if ((playerState != 8 || airControl) && (playerX >= scrollX - 240 + 20) && playerState != 20) {

                            playerX -= 4;
                        }
                    }
                    if (playerState != 7 && playerState != 8) {
                        if ((keyMask & 1) != 0) {
                            if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                                playerState = 18;
                            } else {
                                playerState = 2;
                            }
                        } else if ((keyMask & 2) != 0) {
                            if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                                playerState = 20;
                            } else {
                                playerState = 3;
                            }
                        } else if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            playerState = 17;
                        } else {
                            playerState = 1;
                        }
                    }

                } else if ((keyMask & 8) != 0) {

                    facingLeft = false;

                    if (tileAt(playerX + 16, playerY - 16) != 1) {
                        if (playerState != 7 && playerState != 8) {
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
                        if ((playerState != 8 || airControl) && playerState != 20) {

                            playerX += 4;
                        }
                    }

                    // Moving +x has no margin check before the step, so an overshoot past scrollX
                    // - 20 is undone here.
                    if (playerX > scrollX - 20) {
                        playerX -= 4;
                    }
                    if (playerState != 7 && playerState != 8) {
                        if ((keyMask & 1) != 0) {
                            if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                                playerState = 18;
                            } else {
                                playerState = 2;
                            }
                        } else if ((keyMask & 2) != 0) {
                            if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                                playerState = 20;
                            } else {
                                playerState = 3;
                            }
                        } else if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            playerState = 17;
                        } else {
                            playerState = 1;
                        }
                    }
                }
                else if ((keyMask & 1) != 0) {
                    if (playerState != 7 && playerState != 8) {
                        if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            playerState = 19;
                        } else {
                            playerState = 4;
                        }
                    }
                }
                else if ((keyMask & 2) != 0) {

                    if (playerState != 7 && playerState != 8) {
                        int tileAhead = 0;

                        if (facingLeft) {
                            tileAhead = tileAt(playerX + 4, playerY);
                        } else {
                            tileAhead = tileAt(playerX - 4, playerY);
                        }
                        if (tileAhead == 2 && levelId == 3) {
                            playerState = 20;
                        } else if (tileAhead == 2 && (levelId == 1|| levelId > 4)) {
                            playerState = 9;
                        } else {
                            playerState = 5;
                        }
                    }
                }

                else if (playerState != 7 && playerState != 8) {
                    if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                        playerState = 17;
                    } else {
                        playerState = 0;
                    }
                }
                if ((levelId == 5 || levelId == 8) && playerY < scrollY - 120 && playerState != 7 && playerState != 8) {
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

                if (((keyMask & 0x10) != 0 || (autoFire && (keyMask & 0x20) != 0)) && playerState != 7 && playerState != 8) {

                    // From playerState 5 over a type-3 tile the player drops 8px into a fall instead of
                    // jumping. Level 7 always jumps.
                    if (playerState == 5 && ((findSolidY(playerX, scrollY - playerY - 8) != -1
                            || floorY < scrollY && playerY <= floorY)
                            && tileAt(playerX + 2, playerY) == 3) && levelId != 7) {
                        playerState = 8;
                        playerY += 8;
                        airControl = true;
                    } else {
                        // A jump rises 8px per tick for jumpTicks ticks: 56px normally, 40px from
                        // a type-2 tile on level 3. It also rises 8px at once unless a type-1 tile
                        // is overhead.
                        playerState = 7;
                        if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            jumpTicks = 5;
                        } else {
                            jumpTicks = 7;
                        }

                        if (tileAt(playerX + 2, playerY - 18) !=  1) {
                            playerY -= 8;
                        }
                    }
                }

                // Walking off an edge starts a fall. This only happens above floorY and when no
                // jump or acting step is in progress. A fall started from standing still is
                // key-steered.
                if ((tileAt(playerX - 4, playerY) == 0 && !facingLeft ||
                        tileAt(playerX + 4, playerY) == 0 && facingLeft) &&
                        playerActing == 0 && playerState != 7 && playerState != 4) {

                    if (playerY < floorY) {
                        if (playerState == 0) {
                            airControl = true;
                        }
                        playerState = 8;
                    }
                }

                if (jumpTicks > 0) {
                    jumpTicks = (byte) (jumpTicks - 1);

                    if (tileAt(playerX + 2, playerY - 18) != 1 && playerY - 18 > scrollY - 240
                            && (entities[0] != 64 || playerY - 18 > (entities[3] << 8 | entities[4] & 0xff))) {
                        playerY -= 8;
                    }

                    // Rising may scroll up twice in one tick so the 8px rise cannot outrun the
                    // view.
                    if (playerY < scrollY - 120 && liftStopped) {
                        scrollView(3);
                        if (playerY < scrollY - 120) {
                            scrollView(3);
                        }
                    }
                } else if (playerState == 7 || playerState == 8) {
                    if (playerState == 8 && !airControl) {
                        if (facingLeft) {
                            if (playerX >= scrollX - 240 + 8 && tileAt(playerX - 8, playerY - 8) == 0) {
                                playerX -= 4;
                            }
                        } else if (tileAt(playerX + 8, playerY - 8) == 0) {
                            playerX += 4;
                        }
                    }

                    // Landing needs a non-free tile under either foot. The player is then lifted
                    // out of the ground on the side given by facingLeft.
                    if (playerState == 8 && (tileAt(playerX, playerY) != 0 || tileAt(playerX - 4, playerY) != 0)) {

                        if (levelId == 3 && tileAt(playerX, playerY) == 2) {
                            playerState = 17;
                        } else {
                            playerState = 0;
                        }
                        airControl = false;
                        if (facingLeft) {
                            while (tileAt(playerX, playerY - 4) != 0) {
                                playerY -= 4;
                            }
                        } else {
                            while (tileAt(playerX - 4, playerY - 4) != 0) {
                                playerY -= 4;
                            }
                        }
                    } else {
                        if (playerState == 7 && (tileAt(playerX + 4, playerY + 8) != 0 || tileAt(playerX - 4, playerY + 8) != 0)) {
                            if (levelId == 3 && tileAt(playerX, playerY + 8) == 2) {
                                playerState = 17;
                            } else {
                                playerState = 0;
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

                // floorY is the lowest playerY allowed. Reaching it ends any jump or fall.
                if (playerY > floorY) {
                    playerY = floorY;
                    if (playerState == 7 || playerState == 8) {
                        playerState = 0;
                    }
                }

                if (levelId == 8 && bossFight) {
                    while (tileAt(playerX, playerY - 2) != 0 && playerState < 6) {
                        playerY -= 2;
                    }
                } else if (facingLeft) {
                    // Push out of type-1 walls horizontally, then lift out of the floor 2px at a
                    // time. Stages 6 and above are excluded, and so are players at floorY.
                    while (tileAt(playerX - 8, playerY - 8) == 1) {
                        playerX += 4;
                    }
                    while (tileAt(playerX, playerY - 2) != 0 && playerState < 6 && playerY < floorY) {
                        playerY -= 2;
                    }
                } else {
                    while (tileAt(playerX + 8, playerY - 8) == 1) {
                        playerX -= 4;
                    }

                    if (!aligned) {
                        while (tileAt(playerX - 4, playerY - 2) != 0 && playerState < 6 && playerY < floorY) {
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

                // Below maxScrollY counts as out of the level.
                if (playerY > maxScrollY) {
                    resetPlayer();
                }
                animFrame = (byte) (animFrame + 1 >= playerAnims[playerState].length ? 0 : animFrame + 1);
            } else {
                // Hit state: knock back, then respawn or end the game
                animFrame = (byte) (animFrame + 1 >= playerAnims[playerState].length ? playerAnims[playerState].length - 1 : animFrame + 1);
                if (dirty2) {
                    // Knockback pushes +x when facingLeft. In updatePlayer, facingLeft is set when moving
                    // -x, so the push opposes the last walk.
                    if (facingLeft && playerX < scrollX - 20 &&
                            tileAt(playerX + 8, playerY) == 0) {
                        playerX += 4;
                    } else if (!facingLeft && playerX > scrollX - 240 + 20 &&
                            tileAt(playerX - 8, playerY) == 0) {
                        playerX -= 4;
                    }

                    // For the first 8 frames the player rises 4px per tick, then falls 8px per
                    // tick until ground or floorY.
                    if (animFrame < 8) {
                        if (tileAt(playerX, playerY - 16) == 0) {
                            if (playerY > scrollY - 240) {
                                playerY -= 4;
                            }
                        }
                    } else if (tileAt(playerX, playerY) == 0 && playerY < maxScrollY + 16 && playerY < floorY) {
                        playerY += 8;
                    } else if (entities[0] != 64 || (entities[4] & 0xff) == 80) {
                        dirty2 = false;
                        playerTimer = 15;
                        if (playerY > floorY) {
                            playerY = floorY;
                        } else {
                            while (tileAt(playerX - 4, playerY - 4) != 0) {
                                playerY -= 4;
                            }
                        }
                    }
                } else {
                    if (playerTimer == 0) {
                        if (levelId == 8) {
                            // On level 8 past scrollX 2304, while that 16-bit value is above 124,
                            // the hit state returns here every tick. Health is not taken, the
                            // player stays in playerState 6, and playerTimer stays 0.
                            if (scrollX >= 2304 && entities[0] == 64 && (entities[3] << 8 | entities[4] & 0xff) > 124) {
                                return;
                            }
                        }
                        livesLeft--;
                        if (livesLeft < 0 && getEquipFlag(3) == 0) {

                            stopMusic();

                            setScreenState(-102);
                            pauseRequested = true;
                            keyMask = 0;
                            dialogMode = 3;
                            return;
                        } else if (livesLeft < 0) {
                            setScreenState(6);
                        } else {
                            playerState = 8;
                            animFrame = 0;
                            jumpTicks = 0;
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
                                // playerState 8 lets the player fall from there.
                                for (int solidY = findSolidY(playerX, dropHeight); (solidY == -1 ||
                                        (tileAt(playerX, solidY - 8) != 0 ||
                                                tileAt(playerX - 4, solidY - 8) != 0)) && playerY <= floorY; solidY = findSolidY(playerX, dropHeight)) {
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
                            playerTimer = 40;
                            if (getEquipFlag(1) == 1) {
                                weapon = 3;
                            } else {
                                weapon = 1;
                            }
                            dirty2 = true;
                            facingLeft = false;
                            // Unlike updateWalkState, this respawn sets airControl, so the
                            // respawn fall is key-steered.
                            airControl = true;
                        }
                    }
                    if (playerY > floorY) {
                        playerY = floorY;
                    }
                }
            }
            // Shared countdown, whose meaning depends on the state. invincible is cleared only when
            // it reaches 0.
            if (playerTimer > 0) {
                playerTimer = (byte) (playerTimer - 1);
                if (playerTimer == 0 && invincible) {
                    invincible = false;
                }
            }
        }

        /** Resource data buffer */
        byte[] resourceData;
        /** First byte of the entity resource */
        byte actorCount;

        public void spawnEntity(boolean fromHit, int x, int y) {
            // These gates and the toggle on fireToggle also apply to fromHit calls.
            if (bossDefeated && !bossFight) {
                return;
            }
            // Clears the bit so one press toggles only once.
            if ((keyMask & 0x40) != 0) {
                autoFire = !autoFire;
                keyMask &= ~0x40;
            }
            if (!autoFire && (keyMask & 0x20) == 0) {
                return;
            }
            // While firing is held, only every other call can produce a shot.
            fireToggle = !fireToggle;
            // Standing on a tile 2 cell at playerX % 8 == 4 suppresses this call's shot, except in
            // levels 3 and 6 and stages 0, 4 and 9.
            if (levelId != 6 && levelId != 3 && playerState != 0 && playerState != 9
                && playerState != 4) {
                if (facingLeft) {
                    if (tileAt(playerX - 4, playerY) == 2
                        && playerX % 8 == 4) {
                        fireToggle = false;
                    }
                } else if (tileAt(playerX, playerY) == 2
                    && playerX % 8 == 4) {
                    fireToggle = false;
                }
            }
            if ((playerState == 6 || playerState == 16 || playerState == 20 || !fireToggle)
                && !fromHit) {
                return;
            }
            int count = 0;
            if (fromHit) {
                count = 4;
            } else if (weapon == 3) {
                count = 5;
            } else if (weapon == 4) {
                // Allows no more than two type 4 shots in flight at once.
                if (activeCount >= 2) {
                    return;
                }
                activeCount++;
            } else if (weapon == 5) {
                if (burstCount != 0) {
                    return;
                }
                burstCount = 5;
                count = 5;
            }
            int slot;
            for (slot = 0; slot < 15; slot++) {
                if (playerShots[slot * 5] != 0) {
                    continue;
                }
                if (fromHit) {
                    count--;
                    playerShots[slot * 5] = 4;
                    playerShots[slot * 5 + 1] = (short) x;
                    playerShots[slot * 5 + 2] = (short) y;
                    // After the decrement, count runs 3, 2, 1, 0, so the four fragments get
                    // directions 21, 15, 9 and 3. Each one starts 8 units out from the hit point.
                    // If fewer than four slots are free, fewer fragments appear.
                    playerShots[slot * 5 + 3] = (short) (3 + count * 6);
                    playerShots[slot * 5 + 1] += 8 * cosValue(
                            playerShots[slot * 5 + 3]) / 1000;
                    playerShots[slot * 5 + 2] -= 8 * sinValue(
                            playerShots[slot * 5 + 3]) / 1000;
                    // A timer above 100 marks a fragment. It counts down from 106 to 101, where
                    // 101 % 100 == 1 ends it with an immediate despawn. Fragments skip the wall
                    // test and never touch activeCount.
                    playerShots[slot * 5 + 4] = 100 + 6;
                    if (count <= 0) {
                        return;
                    }
                    continue;
                }
                playerShots[slot * 5] = (short) weapon;
                // The origin offset comes from the current animation frame. It is mirrored when
                // exactly one of altLayout and facingLeft is set.
                playerShots[slot * 5 + 1] = (short) (playerX
                    + playerBoxes[playerAnims[playerState][animFrame] * 5
                        + 3] * (altLayout ^ facingLeft ? -1 : 1));
                playerShots[slot * 5 + 2] = (short) (playerY
                    + playerBoxes[playerAnims[playerState][animFrame] * 5
                        + 4]);
                switch (playerState) {
                    case 2:
                    case 18:
                        if ((tileAt(playerX - 4, this.playerY) != 2
                            && tileAt(playerX, this.playerY) != 2)
                            || levelId == 3) {
                            if (!bossFight
                                && playerX >= scrollX - 120 + 16) {
                                if (facingLeft) {
                                    playerShots[slot * 5 + 3] = 10;
                                } else {
                                    playerShots[slot * 5 + 3] = 2;
                                }
                            } else {
                                if (facingLeft) {
                                    playerShots[slot * 5 + 3] = 9;
                                } else {
                                    playerShots[slot * 5 + 3] = 3;
                                }
                            }
                        } else if (facingLeft) {
                            playerShots[slot * 5 + 3] = 35;
                        } else {
                            playerShots[slot * 5 + 3] = 25;
                        }
                        break;
                    case 3:
                        if (tileAt(playerX - 4, this.playerY) == 2
                            || tileAt(playerX, this.playerY) == 2) {
                            if (facingLeft) {
                                playerShots[slot * 5 + 3] = 38;
                            } else {
                                playerShots[slot * 5 + 3] = 46;
                            }
                        } else if (facingLeft) {
                            playerShots[slot * 5 + 3] = 15;
                        } else {
                            playerShots[slot * 5 + 3] = 21;
                        }
                        break;
                    case 4:
                    case 15:
                    case 19:
                        playerShots[slot * 5 + 3] = 6;
                        break;
                    case 7:
                    case 8:
                        if ((keyMask & 0x4) != 0) {
                            if ((keyMask & 0x1) != 0) {
                                playerShots[slot * 5 + 3] = 9;
                            } else if ((keyMask & 0x2) != 0) {
                                playerShots[slot * 5 + 3] = 15;
                            } else {
                                playerShots[slot * 5 + 3] = 12;
                            }
                        } else if ((keyMask & 0x8) != 0) {
                            if ((keyMask & 0x1) != 0) {
                                playerShots[slot * 5 + 3] = 3;
                            } else if ((keyMask & 0x2) != 0) {
                                playerShots[slot * 5 + 3] = 21;
                            } else {
                                playerShots[slot * 5 + 3] = 0;
                            }
                        } else if ((keyMask & 0x1) != 0) {
                            playerShots[slot * 5 + 3] = 6;
                        } else if ((keyMask & 0x2) != 0 && playerState == 7) {
                            playerShots[slot * 5 + 3] = 18;
                        } else if (facingLeft) {
                            playerShots[slot * 5 + 3] = 12;
                        } else {
                            playerShots[slot * 5 + 3] = 0;
                        }
                        if (playerState == 7) {
                            playerShots[slot * 5 + 1] += 8 * cosValue(
                                    playerShots[slot * 5 + 3]) / 1000;
                            playerShots[slot * 5 + 2] -= 8 * sinValue(
                                    playerShots[slot * 5 + 3]) / 1000;
                        }
                        break;
                    case 11:
                        playerShots[slot * 5 + 3] = 18;
                        break;
                    case 12:
                        if (facingLeft) {
                            playerShots[slot * 5 + 3] = 21;
                        } else {
                            playerShots[slot * 5 + 3] = 15;
                        }
                        break;
                    case 13:
                        if (facingLeft) {
                            playerShots[slot * 5 + 3] = 0;
                        } else {
                            playerShots[slot * 5 + 3] = 12;
                        }
                        break;
                    case 14:
                        if (facingLeft) {
                            playerShots[slot * 5 + 3] = 3;
                        } else {
                            playerShots[slot * 5 + 3] = 9;
                        }
                        break;
                    default:
                        if (facingLeft) {
                            playerShots[slot * 5 + 3] = 12;
                        } else {
                            playerShots[slot * 5 + 3] = 0;
                        }
                }
                if (altLayout) {
                    playerShots[slot * 5 + 4] = (short) (dirty2 ? 17 : 22);
                } else {
                    playerShots[slot * 5 + 4] = 0;
                }
                if (weapon == 3) {
                    // Spreads the five shots around the aimed direction. count runs 5, 4, 3, 2, 1,
                    // giving offsets 0, +1, -1, +2, -2, so an aim of 0 gives directions 0, 1, 23,
                    // 2 and 22. Adding 24 before the modulo keeps -1 and -2 inside 0..23.
                    playerShots[slot * 5 + 3] = (short) (((playerShots[slot * 5
                        + 3] + (6 - count) / 2 * (1 - count % 2 * 2)) + 24)
                        % 24);
                    count--;
                    if (count == 0) {
                        return;
                    }
                } else {
                    if (weapon != 5) {
                        return;
                    }
                    count--;
                    // Start timers of -4, -3, -2, -1 and 0 hold the five shots back by one more
                    // tick each. updateEntities counts negative timers up to 0 and drawEntities
                    // skips them, so the shots leave one after another.
                    playerShots[slot * 5 + 4] = (short) (byte) -count;
                    if (count == 0) {
                        return;
                    }
                }
            }
            // Shots that found no free slot are removed from the count, so burstCount matches the
            // number of type 5 shots actually placed.
            if (count != 0 && weapon == 5) {
                burstCount -= count;
            }
            // The counter was raised before a slot was searched for. If the loop ends with slot ==
            // 15, the table was full, so the increment is undone.
            if (weapon == 4 && slot == 15 && count == 0) {
                activeCount--;
            }
        }

        /**
         * A reset call also clears type 6 slots, tests shots against all enemies, and adds the
         * upward drift unless liftStopped is set.
         */
        public void updateEntities(boolean reset) {
            int slot = 0; while (slot < 15) {
                if (playerShots[slot * 5] == 0) {
                    // Inactive
                } else if (playerShots[slot * 5] == 6) {
                    if (reset) {
                        playerShots[slot * 5] = 0; // Despawned
                    }
                } else {
                    if (playerShots[slot * 5] == 5
                        && playerShots[slot * 5 + 4] < 0) {
                        playerShots[slot * 5 + 4]++;
                        slot++; continue;
                    }
                    // A type 5 shot reaches timer 0 here when its stagger ends. In alternate
                    // layout it gets its lifetime now, because spawnEntity overwrote the lifetime
                    // with the negative start delay.
                    if (playerShots[slot * 5] == 5
                        && altLayout && playerShots[slot * 5 + 4] == 0) {
                        playerShots[slot * 5 + 4] = (short) (dirty2 ? 17 : 22);
                    }
                    // A timer of 0 is never decremented and 0 % 100 is not 1, so those shots live
                    // until they hit something or leave the screen.
                    if (playerShots[slot * 5 + 4] > 1) {
                        playerShots[slot * 5 + 4]--;
                    }
                    if (hitBullets(slot, playerShots[slot * 5 + 1],
                        playerShots[slot * 5 + 2], reset)) {
                        if (playerShots[slot * 5] == 4
                            && playerShots[slot * 5 + 4] <= 100) {
                            activeCount--;
                            spawnEntity(true, playerShots[slot * 5 + 1],
                                    playerShots[slot * 5 + 2]); // Hit
                        } else if (playerShots[slot * 5] == 5) {
                            burstCount--;
                        }
                        if (playerShots[slot * 5 + 4] <= 100) {
                            playerShots[slot * 5] = 6; // Delayed Despawn
                        } else {
                            playerShots[slot * 5] = 0; // Despawned
                        }
                    } else {
                        int tile = tileAt(playerShots[slot * 5 + 1],
                                playerShots[slot * 5 + 2]);
                        // Walls stop only non-fragment shots. Tile 1 always stops them. Tile 2
                        // stops them except in levels 5 and 8.
                        if (playerShots[slot * 5 + 4] <= 100 && (tile == 1
                            || levelId != 5 && levelId != 8 && tile == 2)) {
                            if (playerShots[slot * 5] == 4) {
                                activeCount--;
                                spawnEntity(true, playerShots[slot * 5 + 1],
                                        playerShots[slot * 5 + 2]); // Hit
                            } else if (playerShots[slot * 5] == 5) {
                                burstCount--;
                            }
                            playerShots[slot * 5] = 6;
                            if (levelId == 7 && tile == 1) {
                                damageTile(playerShots[slot * 5 + 1],
                                        playerShots[slot * 5 + 2]);
                            }
                        } else {
                            playerShots[slot * 5 + 1] += (dirty2 ? 8
                                : 6) * cosValue(playerShots[slot * 5 + 3]
                                    % 24) / 1000;
                            playerShots[slot * 5 + 2] -= (dirty2 ? 8
                                : 6) * sinValue(playerShots[slot * 5 + 3]
                                    % 24) / 1000;
                            // Directions above 24 (25, 35, 38, 46) move like direction % 24 and
                            // also rise one extra unit per tick. For example, 25 moves like
                            // direction 1 but climbs one unit faster.
                            if (playerShots[slot * 5
                                + 3] > 24 || (!liftStopped && reset)) {
                                playerShots[slot * 5 + 2]--;
                            }
                            // The visible area is 0..240 in both axes after this shift.
                            int screenX = playerShots[slot * 5 + 1] - scrollX + 240;
                            int screenY = playerShots[slot * 5 + 2] - scrollY + 240;
                            if (screenX < 0 || screenY < 0 || screenX > 240
                                || screenY > 240
                                || playerShots[slot * 5 + 4] % 100 == 1) {
                                if (playerShots[slot * 5] == 4
                                    && playerShots[slot * 5 + 4] <= 100) {
                                    activeCount--;
                                    // Only a type 4 shot whose timer runs out (timer == 1) bursts
                                    // into fragments. One that leaves the screen just frees its
                                    // slot.
                                    if (playerShots[slot * 5 + 4] == 1) {
                                        spawnEntity(true,
                                            playerShots[slot * 5 + 1],
                                            playerShots[slot * 5 + 2]); // Hit
                                    }
                                } else if (playerShots[slot * 5] == 5) {
                                    burstCount--;
                                }
                                // A timed-out shot becomes type 6 so its end sprite is drawn until
                                // the next reset call. A shot that leaves the screen, or a
                                // fragment, is cleared at once.
                                if (playerShots[slot * 5 + 4] == 1) {
                                    playerShots[slot * 5] = 6; // Delayed Despawn
                                } else {
                                    playerShots[slot * 5] = 0; // Despawned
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
            int boxX1 = x + shotBoxes[base + 0];
            int boxX2 = x + shotBoxes[base + 1];
            int boxY1 = y + shotBoxes[base + 2];
            int boxY2 = y + shotBoxes[base + 3];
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
                        tx1 = enemyInfo[type][1] + bx;
                        tx2 = enemyInfo[type][2] + bx;
                        ty1 = enemyInfo[type][3] + by;
                        ty2 = enemyInfo[type][4] + by;
                    } else {
                        tx1 = enemyInfo[type][5] + bx;
                        tx2 = enemyInfo[type][6] + bx;
                        ty1 = enemyInfo[type][7] + by;
                        ty2 = enemyInfo[type][8] + by;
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
                            score += (enemyInfo[type][9] << 8)
                                + (enemyInfo[type][10] & 0xff);
                            if (score >= 20000) {
                                if (score > 9999999) {
                                    score = 9999999;
                                }
                                // Grants one life per ten-thousand boundary crossed since scoreStep
                                // was last updated. For example, with scoreStep at 1, a score moving
                                // from 19500 to 21200 gives one life and sets scoreStep to 2. The
                                // 9999999 cap bounds the loop. Extra lives and the high score are
                                // only checked once the score reaches 20000.
                                while (score / 10000 != scoreStep) {
                                    scoreStep++;
                                    livesLeft++;
                                    if (livesLeft > 99) {
                                        livesLeft = 99;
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
            if (playerShots[slot * 5] == 5) {
                // Lists exactly the directions spawnEntity can give a type 5 shot after % 24. Any
                // other direction leaves index 0, which hitBullets would turn into a negative
                // table offset.
                switch (playerShots[slot * 5 + 3] % 24) {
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
            } else if (playerShots[slot * 5] == 6) {
                index = 38;
            } else {
                // Shot types 1 to 4 map to sprites 30 to 33, and hitBullets reads hit box (index -
                // 30).
                index = 29 + playerShots[slot * 5];
            }
            return index;
        }

        public void drawEntities(Graphics g) {
            int unused1 = 0;
            int unused2 = 0;
            int unused3 = 0;
            for (int slot = 0; slot < 15; slot++) {
                // Also skips staggered shots that have not started yet.
                if (playerShots[slot * 5] == 0
                    || playerShots[slot * 5 + 4] < 0) {
                    continue;
                }
                int sprite = getSpriteIndex(slot);
                int drawX = (playerShots[slot * 5 + 1] - this.scrollX + 240)
                    * 1 + effectFrames[sprite][1];
                int drawY = (playerShots[slot * 5 + 2] - scrollY + 240)
                    * 1 + effectFrames[sprite][2];
                // Clipping to the region's width and height, and drawing the sheet shifted by the
                // region origin, shows only that region. The region's x origin is read as unsigned
                // and its y origin as signed.
                frameGraphics.setClip(drawX, drawY,
                    effectClips[effectFrames[sprite][0] * 4 + 2],
                    effectClips[effectFrames[sprite][0] * 4 + 3]);
                frameGraphics.drawImage(effectImage,
                    drawX - (effectClips[effectFrames[sprite][0] * 4 + 0]
                        & 0xff),
                    drawY - effectClips[effectFrames[sprite][0] * 4 + 1],
                    0);
            }
            // Restores the full 240 by 240 clip for later drawing.
            frameGraphics.setClip(0, 0, 240, 240);
        }

        /**
         * The resource holds one byte that goes to actorCount, then a big-endian short count, then
         * that many big-endian shorts. For example, header bytes 0x00 0x03 mean three shorts
         * follow in six bytes.
         */
        public short[] loadEntities() {
            spawnIndex = 0;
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
        boolean visible;
        boolean ready;
        private String label;

        /**
         * Checks every spawnTable entry against scrollX and scrollY. One-shot entries are handled
         * first, then the controllers.
         */
        public void updateScene() {
            int n1 = 0, n2 = 0;
            // Only entries from spawnIndex to actorCount - 1 are tested, so entries below spawnIndex
            // are never looked at again.
            for (int e = this.spawnIndex; e < this.actorCount; e++) {

                // bit 14 set: triggered by horizontal scroll, otherwise by vertical scroll
                if (((this.spawnTable[e * 4] >> 14) & 1) == 1 ? scrollX >= (this.spawnTable[e * 4] & 0x3FFF)
                        : (scrollY <= (this.spawnTable[e * 4] & 0x3FFF) || levelId == 7)
                                && (scrollY >= (this.spawnTable[e * 4] & 0x3FFF) || levelId != 7)) {
                    // Boss music for the last one-shot entry starts before its type's own
                    // conditions are checked. Types 53, 57 and 60 may still be waiting for
                    // bossFight at this point.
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
                            bossFight = true;
                            break;

                        case 49:
                            // The old image is dropped and a collection requested before the new
                            // sheet is created, so both need not be held at once.
                            stageSheet = null;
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
                                propSheet = null;
                                System.gc();
                                propSheet = Image.createImage("/s3b_");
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
                            bossFight = true;
                            break;

                        case 53:
                            // Until bossFight is set, for example by a type 108 controller, this
                            // entry stays live and is tested again every frame.
                            if (bossFight) {
                                try {
                                    propSheet = null;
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
                                stageSheet = null;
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
                            this.floorY = (short) (mapRows * 16);
                            this.bossCounter = 9;
                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        case 57:
                            if (bossFight) {
                                try {
                                    propSheet = null;
                                    System.gc();
                                    spriteSheet = Image.createImage("/s5b");
                                } catch (Exception ex) {
                                }

                                setRecord(0, 57, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                        12, 0, 0, 0);
                                this.bossCounter = 190;

                                playMusic(1, "boss2");
                                this.spawnTable[e * 4] = 0;// deactivate
                            }
                            break;

                        case 59:
                            try {
                                propSheet = null;
                                System.gc();
                                propSheet = Image.createImage("/s6e_");
                            } catch (Exception ex) {
                            }

                            setRecord(0, 59, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3],
                                    12, 0, 0, 0);

                            playMusic(1, "bgm3_2");
                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        case 60:
                            // Needs both bossCounter of at least 100 and bossFight. Otherwise
                            // the entry waits.
                            if (this.bossCounter >= 100)
                                if (bossFight) {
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
                                backGraphics.drawImage(propSheet, k * 16, 224, 0);

                            DirectGraphics dg = DirectUtils.getDirectGraphics(backGraphics);

                            // Each piece uses three bytes: a frame index, a signed x offset and an
                            // unsigned y offset. bossClips holds four bytes per frame: source x,
                            // source y, width, height.
                            for (int k = 0; k < bossFrames[0].length / 3; k++) {
                                // The clip is the piece's target rectangle. The whole sheet is
                                // then drawn shifted by the source corner, so only that frame
                                // shows.
                                backGraphics.setClip(128 + bossFrames[0][k * 3 + 1], 16 + (bossFrames[0][k * 3 + 2] & 0xFF),
                                        bossClips[bossFrames[0][k * 3] * 4 + 2] & 0xFF, bossClips[bossFrames[0][k * 3] * 4 + 3]);
                                backGraphics.drawImage(spriteSheet,
                                        128 + bossFrames[0][k * 3 + 1]
                                                - bossClips[bossFrames[0][k * 3] * 4 + 0],
                                        16 + (bossFrames[0][k * 3 + 2] & 0xFF)
                                                - (bossClips[bossFrames[0][k * 3] * 4 + 1] & 0xFF),
                                        0);

                                // After a horizontal flip, a piece at source x s with width w
                                // starts at sheetWidth - s - w. Drawing at 128 minus that puts the
                                // flipped piece at 128. Example: sheet width 100, s 20, w 30 gives
                                // 78, so the piece spans 128 to 158.
                                backGraphics.setClip(128, 16 + (bossFrames[0][k * 3 + 2] & 0xFF),
                                        bossClips[bossFrames[0][k * 3] * 4 + 2] & 0xFF, bossClips[bossFrames[0][k * 3] * 4 + 3]);
                                // DRAW MIRROR IMAGE
                                dg.drawImage(spriteSheet,
                                        128 - (spriteSheet.getWidth()
                                                - bossClips[bossFrames[0][k * 3] * 4 + 0]
                                                - (bossClips[bossFrames[0][k * 3] * 4 + 2] & 0xFF)),
                                        16 + (bossFrames[0][k * 3 + 2] & 0xFF)
                                                - (bossClips[bossFrames[0][k * 3] * 4 + 1] & 0xFF),
                                        0,
                                        dg.FLIP_HORIZONTAL);
                            }

                            setRecord(0, 62, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 12, 2, 0, 0);

                            setRecord(1, 63, this.spawnTable[e * 4 + 2], this.spawnTable[e * 4 + 3], 12, 1,
                                    0, 0);
                            this.spawnTable[e * 4] = 0;// deactivate
                            // Like the default case, this moves spawnIndex past one entry. Boss
                            // cases that do not do this stay inside the scanned range.
                            this.spawnIndex++;
                            break;

                        case 65:
                            try {
                                propSheet = null;
                                altTileImage = null;
                                midTileImage = null;
                                System.gc();

                                spriteSheet = Image.createImage("/s8b");
                            } catch (Exception ex) {
                            }

                            bossFight = true;
                            this.bossCounter = 70;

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
                            this.spawnIndex++;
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
                                        noScrollUp = false;
                                    scrollView(3);
                                } else {
                                    // On reaching the target, 108 raises bossFight, except on
                                    // level 8 where it releases noScrollUp instead.
                                    if ((this.spawnTable[e * 4 + 1] & 0xFF) == 108) {
                                        if (levelId == 8) {
                                            noScrollUp = false;
                                        } else {
                                            bossFight = true;
                                        }
                                    }
                                    this.spawnTable[e * 4] = 0;// deactivate
                                }
                            } else {// horizontal
                                if (this.spawnTable[e * 4 + 3] == 0) {
                                    // While the target is ahead the view keeps scrolling. On level
                                    // 8 noScrollUp is held for the whole approach.
                                    if (this.spawnTable[e * 4 + 2] > scrollX) {
                                        scrollView(2);
                                        if (levelId == 8)
                                            noScrollUp = true;
                                    } else {
                                        if ((this.spawnTable[e * 4 + 1] & 0xFF) == 108)
                                            bossFight = true;
                                        if ((this.spawnTable[e * 4 + 1] & 0xFF) == 130) {
                                            noScrollRight = true;
                                            if (levelId == 8)
                                                noScrollUp = false;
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
                            else if (tickCount % 50 == 0 || tickCount % 50 == 5) {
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
                            // During bossDefeated the entry is removed. While bossFight is set and
                            // record 0's byte 8 is 0, it only pauses and stays live.
                            if (bossDefeated || (bossFight && entities[8] == 0)) {
                                if (bossDefeated)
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
                            else if (tickCount % 60 == 0 || tickCount % 60 == 5 || tickCount % 60 == 10) {
                                // In each 60-frame cycle frame 0 always spawns. Frame 5 spawns
                                // only when nextRandom(20) returns 0, and frame 10 only when
                                // nextRandom(40) returns 0.
                                if (tickCount % 60 == 5 && nextRandom(20) > 0) {
                                    // not shooting
                                } else if (tickCount % 60 == 10 && nextRandom(40) > 0) {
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
                                        n1 = groundY > 0 ? addRecord(n1, scrollX, groundY, 12, false) : -1;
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
                                        n1 = groundY > 0 ? addRecord(n1, scrollX - 240, groundY, 0, false) : -1;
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
                                if (tickCount % 8 == 0 && tickCount % 24 != 0) {
                                    animateTiles(false);
                                } else if (tickCount % 8 == 2)
                                    animateTiles(true);
                            } else if (levelId == 4) {
                                if (tickCount % 4 == 0)
                                    animateTiles(true);
                            } else if (levelId == 5 || levelId == 8) {
                                // On levels 5 and 8, every 8th frame animates. Multiples of 32
                                // pass true and the rest pass false.
                                if (tickCount % 8 == 0) {
                                    if (tickCount % 32 == 0)
                                        animateTiles(true);
                                    else
                                        animateTiles(false);
                                }
                            } else if (levelId == 6) {
                                if (tickCount % 4 == 0)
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
                                if (tickCount % 45 == 0
                                        || (tickCount % 45 == 5 && (d == 15 || d == 18))
                                        || (tickCount % 45 == 10 && d == 18)) {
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

                            if (tickCount % 30 == 0) {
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
                            } else if (tickCount % 45 == 0 || tickCount % 45 == 5) {
                                if (playerX > this.spawnTable[e * 4 + 2] + 20) {
                                    addRecord(15, this.spawnTable[e * 4 + 2] - 20, this.spawnTable[e * 4 + 3], 0, true);
                                } else if (playerX < this.spawnTable[e * 4 + 2] - 20)
                                    addRecord(15, this.spawnTable[e * 4 + 2] + 20, this.spawnTable[e * 4 + 3], 12, true);
                            }
                            break;

                        case 111:
                            // shakeY is reset every frame and, while scrollX is before x,
                            // cycles -2, 0, 2 with tickCount.
                            shakeY = 0;
                            if (scrollX < this.spawnTable[e * 4 + 2])
                                shakeY += ((tickCount % 3) - 1) * 2;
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
                            if (tickCount % 5 == 0) {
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
                            this.bossCounter = 10;
                            this.spawnTable[e * 4] = 0;// deactivate
                            break;

                        case 118:
                            if (entities[19 * 10] != 55) {
                                try {
                                    propSheet = null;
                                    System.gc();
                                    propSheet = Image.createImage("/s4e_");
                                } catch (Exception ex) {
                                }
                                entities[19 * 10] = 55;
                                entities[19 * 10 + 6] = 0;

                                // The trigger position minus 240 is used as the y of record 19,
                                // placed at x 0x3F8.
                                int cy = (this.spawnTable[e * 4] & 0x3FFF) - 240;
                                setPosition(19, 0x3F8, cy);
                            } else if (playerY < (this.spawnTable[e * 4] & 0x3FFF) - 240 - 32 && floorY > scrollY)
                                floorY = (short) ((this.spawnTable[e * 4] & 0x3FFF) - 240 - 24);
                            else if (scrollY > this.spawnTable[e * 4 + 3]
                                    && floorY < scrollY
                                    && scrollY <= (this.spawnTable[e * 4] & 0x3FFF) - 240 + 32) {
                                // While this runs, scrollY and maxScrollY rise by 2 per frame,
                                // floorY falls by 2, and record 19 follows at floorY + 24. On
                                // playerState 7 playerY also moves by -2.
                                this.scrollY += 2;
                                this.maxScrollY += 2;
                                scrollView(3);
                                this.floorY -= 2;
                                if (playerState == 7)
                                    this.playerY -= 2;

                                setPosition(19, 0x3F8, this.floorY + 24);

                                this.liftStopped = false;
                            } else if (scrollY <= this.spawnTable[e * 4 + 3] || bossDefeated) {
                                this.spawnTable[e * 4] = 0;
                                this.liftStopped = true;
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
                                        (this.spawnTable[e * 4 + 1] & 0x1FF) == 119 ? 0 : 12, true);
                            }
                            // At 100 the count is cleared, keeping the type and bit 8, and the
                            // cycle of shots at 50, 60 and 70 repeats.
                            if (counter == 100)
                                this.spawnTable[e * 4 + 1] &= 0x1FF;

                            if (this.spawnTable[e * 4 + 3] >= scrollY - 32)
                                this.spawnTable[e * 4] = 0;
                            break;

                        case 120:
                            bossFight = false;
                            noScrollRight = false;
                            noScrollUp = false;
                            this.spawnTable[e * 4] = 0;
                            break;

                        case 121:
                            autoScroll = true;
                            if (levelId == 5) {
                                try {
                                    propSheet = null;
                                    System.gc();
                                    propSheet = Image.createImage("/s5e_");
                                } catch (Exception ex) {
                                }
                            }
                            this.spawnTable[e * 4] = 0;// deactivate

                            break;

                        case 122:
                        case 123:
                            if (scrollY < this.spawnTable[e * 4 + 3]) { // too far!
                                this.spawnTable[e * 4] = 0; // deactivate
                            } else if (tickCount % 30 == 0) {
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
                            } else if (tickCount % 25 == 0 && n1 == 124
                                    || tickCount % 25 == 15 && n1 == 125) {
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
                            // Counts bossCounter up by one every 8 frames and ends only when it
                            // equals 3.
                            if (this.bossCounter == 3)
                                this.spawnTable[e * 4] = 0;
                            else if (tickCount % 8 == 0) {
                                this.bossCounter++;
                                animateTiles(false);
                            }
                            break;

                        case 128:
                            // After bossCounter reaches 50 with bossFight set, it counts every
                            // frame. Past 70 it shakes shakeY and shakeX, and past 1000 it
                            // clears both and ends.
                            if (this.bossCounter >= 50 && bossFight) {
                                this.bossCounter++;
                                if (this.bossCounter > 70) {
                                    shakeY += ((tickCount % 3) - 1) * 2;
                                    shakeX = (byte) ((this.bossCounter % 3) - 1);
                                    if (this.bossCounter > 1000) {
                                        shakeY = 0;
                                        shakeX = 0;
                                        this.spawnTable[e * 4] = 0; // deactivate
                                    }
                                }
                            }
                            break;

                        case 129:
                            if (scrollY >= this.spawnTable[e * 4 + 3])
                                this.spawnTable[e * 4] = 0; // deactivate
                            else if (tickCount % 100 == 0 || tickCount % 100 == 5 && nextRandom(20) == 0
                                    || tickCount % 100 == 10 && nextRandom(40) == 0) {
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
                            // scrollView(4) runs until scrollY reaches y. scrollY and maxScrollY
                            // are then set exactly to y.
                            if (this.spawnTable[e * 4 + 3] > scrollY) {
                                autoScroll = true;
                                scrollView(4);
                            } else {
                                autoScroll = false;
                                noScrollUp = true;
                                scrollY = this.spawnTable[e * 4 + 3];
                                maxScrollY = scrollY;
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
        }  // 对象的数据存储偏移表

		// 设置对象的数据记录
		public void setRecord(int index, int type, int x, int y, int offset, int animFrame, int flags, int direction)
		{		
			// A negative index from a failed slot search is ignored, so a full range writes
			// nothing.
			if (index < 0) return;
			
			// Each record is 10 bytes. A type byte of 0 marks the slot free, so type must be at
			// least 1, which also keeps enemyInfo[type - 1] in range.
			entities[index * 10] = (byte)type; // 对象类型

			// 设置对象的x坐标
			entities[index * 10 + 1] = (byte) (x >> 8);
			// Only the low 16 bits of x and y survive, stored high byte then low byte.
			entities[index * 10 + 2] = (byte) (x & 0xFF);

			// 设置对象的y坐标（注意左上角是原点）
			entities[index * 10 + 3] = (byte) (y >> 8);
			entities[index * 10 + 4] = (byte) (y & 0xFF);

			entities[index * 10 + 5] = (byte)offset; 
			entities[index * 10 + 6] = enemyInfo[type - 1][0];
			entities[index * 10 + 7] = (byte)animFrame;
			entities[index * 10 + 8] = (byte)flags;
			entities[index * 10 + 9] = (byte)direction;
		}

		public int addRecord(int type, int x, int y, int health, boolean force)
		{
			int index = findFreeSlot(type, force); // 找到空闲存储记录
			if (index >= 0)
			{
				setRecord(index, type, x, y, health, 0, 0, 0);
				return index;
			}
			else
			{
				return -1;
			}
		}

		// 查找可用的空闲存储记录
		public int findFreeSlot(int type, boolean force)
		{
			int slotBegin = 0;
			int slotEnd = 60;
			if (type < 0x2E && type != 0x10 && type != 0x12 && type != 0x19 && type != 0x1E && type != 0x21 || type == 0x4A)
			{
				if (type == 0x15)
				{
					slotBegin = 20;
				}
				else {
					slotBegin = 10;
				}
				if (force)
				{
					slotEnd = 30;
				}
				else // 飞行的boss类，小boss, 忍者类
				{
					slotEnd = 20;
				}
			}
			else if (type < 66) // 大兵
			{
				slotEnd = 10;
			}
			else if (type < 86) // 子弹
			{
				slotBegin = 30;
				slotEnd = 0x2F;
			}
			else if (type < 96) // 爆炸动作，要播放，都放到一个地方
			{
				if (type != 0x5D && type != 0x5E && type != 0x5F)
				{
					slotBegin = 47;
				}
				else {
					slotBegin = 0;
				}
				slotEnd = 50;
			}
			else // 道具，物品
			{
				slotBegin = 50;
				if (!force)
				{
					slotEnd = 58;
				}
			}

			// Returns the first slot in [slotBegin, slotEnd) whose type byte is 0, or -1 when that
			// range is full.
			for (int i = slotBegin; i < slotEnd; i++)
			{
				if (entities[i * 10] == 0)
				{
					return i;
				}
			}
			return -1;
		}

		// 在指定的位置创建两个新的对象
		public int addAndPlace(int type1, int type2, int x, int y, int health, boolean force)
		{
			// The first record is always forced and its index is dropped. Only the second record's
			// index is returned.
			addRecord(type1, x, y, health, true);
			return addFlaggedRecord(type2, x, y, force);
		}

		public int addFlaggedRecord(int type, int x, int y, boolean force)
		{
			int index = addRecord(type, x, y, 0, force);
			if (index >= 0)
			{
				entities[index * 10 + 7] = -1;
			}
			return index;
		}

		/** 
		 * 计算两个点之间的方向，24个方向
		 */
		public int directionIndex(int lastX, int lastY, int targetX, int targetY)
		{
			int ratio;
			int result;
			if (lastX == targetX)
			{
				ratio = 10000;
			}
			else {
				ratio = abs(lastY - targetY) * 1000 / abs(targetX - lastX);
			}
	        
			// The thresholds are tan 7.5°, 22.5°, 37.5°, 52.5°, 67.5° and 82.5° times 1000,
			// splitting each quadrant into 15° sectors. For example, dx 10 and dy 10 give a ratio
			// of 1000 and a result of 3 (45°).
			if (ratio < 132)
			{
				result = 0;
			}
			else if (ratio < 414)
			{
				result = 1;
			}
			else if (ratio < 767)
			{
				result = 2;
			}
			else if (ratio < 1303)
			{
				result = 3;
			}
			else if (ratio < 2414)
			{
				result = 4;
			}
			else if (ratio < 7596)
			{
				result = 5;
			}
			else {
				result = 6;
			}
			// Screen y grows downward, so lastY >= targetY means the target is level or above.
			if (targetX > lastX && lastY >= targetY) // 向右上方
			{
				return result;
			}
			else if (lastX >= targetX && lastY > targetY) // 左上方
			{
				return 12 - result;
			}
			else if (targetX > lastX && lastY < targetY) // 右下方
			{
				return (24 - result) % 24;
			}
			else
			{
				return 12 + result;
			}
		}

		// 设置方向，以3的倍数位单位方向
		public int snapDirection(int direction)
		{
			// Rounds to the nearest multiple of 3: 2 gives 3, 1 gives 0, and 23 wraps to 0.
			int dir = (direction + 1) % 24;
			return dir / 3 * 3;
		}

		// 设置对象在地图中的位置
		public void setPosition(int i, int x, int y)
		{
			entities[i * 10 + 1] = (byte) (x >> 8);
			entities[i * 10 + 2] = (byte) (x & 0xFF);
			entities[i * 10 + 3] = (byte) (y >> 8);
			entities[i * 10 + 4] = (byte) (y & 0xFF);
		}
        int originX;
        int originY;
        int scrollStep;
        boolean menuActive;
        boolean stageCleared;
        byte subStage;
        private String subtitleText;
        int bulletCount;
        int optionIndex;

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
                // Contact test. It only runs while playerTimer is 0 or invincible is set, never on
                // playerState 16, 6 and 20, and never while equip flag 2 is 1. It also skips the listed
                // types, dying entities, and type 33 before frame 2. Row type-1 of enemyInfo
                // holds two boxes, each given as two x offsets then two y offsets. Columns 1-4 are
                // used while the state is 0 or negative, columns 5-8 once it is positive. With
                // invincible set, touching an entity kills the entity instead of the player, but
                // only in slots below 30; higher slots are ignored.
                if ((this.playerTimer == 0 || this.invincible) && this.playerState != 16 && this.playerState != 6 && this.playerState != 20 && this.getEquipFlag(2) != 1 && spriteType < 86 && spriteType != 46 && spriteType != 48 && spriteType != 22 && spriteType != 30 && spriteType != 25 && this.entities[spriteIdx * 10 + 8] < 17 && (spriteType != 33 || this.entities[spriteIdx * 10 + 7] >= 2) && (this.entities[spriteIdx * 10 + 8] <= 0 && this.hitsBox(this.enemyInfo[spriteType - 1][1] + spriteX, this.enemyInfo[spriteType - 1][2] + spriteX, this.enemyInfo[spriteType - 1][3] + spriteY, this.enemyInfo[spriteType - 1][4] + spriteY) || this.entities[spriteIdx * 10 + 8] > 0 && this.hitsBox(this.enemyInfo[spriteType - 1][5] + spriteX, this.enemyInfo[spriteType - 1][6] + spriteX, this.enemyInfo[spriteType - 1][7] + spriteY, this.enemyInfo[spriteType - 1][8] + spriteY))) {
                    if (this.invincible) {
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
                                // player. The shot starts 8 px toward the player, enemyInfo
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
                                        this.addAndPlace(66, 97, spriteX, spriteY + this.enemyInfo[spriteType - 1][11], spriteDir, false);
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
                                // A solid wall (tile 1) or reaching maxScrollY cancels this
                                // tick's horizontal move; the vertical move stands.
                                if (this.tileAt(spriteX, spriteY) == 1 || spriteY >= this.maxScrollY) {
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
                            // it becomes type 96, which plays effectAnims[0] on later ticks.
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
                        this.updateGunEmplacement(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot);
                        break;
                    }
                    case 8: 
                    case 9: 
                    case 32: {
                        this.updateActor(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot, spawnDist, spawnType);
                        break;
                    }
                    case 10: {
                        this.updateEightWayShooter(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot);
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
                        this.updateBossGun(spriteIdx, spriteX, spriteY, spriteDir, spriteType, spriteSlot, spawnSlot);
                        break;
                    }
                    case 14: {
                        this.updateBossPart(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 16: {
                        this.updatePopUpGun(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 17: {
                        this.updateAimingSoldier(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 19: {
                        this.updateBossEscort(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 21: {
                        this.updateWalker(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 22: {
                        this.updateFixedGun(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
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
                        this.updateRotatingGun(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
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
                            int muzzleX = spriteX + (this.cosValue(this.entities[spriteIdx * 10 + 5]) < 0 ? this.enemyInfo[26][11] : -this.enemyInfo[26][11]);
                            spriteY += this.enemyInfo[26][12];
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
                        this.updatePopUpHazard(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 34: {
                        this.updateOrbiter(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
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
                        this.updateGrenadier(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 39: {
                        this.updateFallerSpawner(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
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
                        this.updateMissileShooter(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 45: {
                        this.updateLeftShooter(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 46: {
                        this.updateTroopCarrier(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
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
                                this.addFlaggedRecord(99, spriteX, spriteY - 20, true);
                                this.entities[spriteIdx * 10 + 8] = 18;
                                this.entities[spriteIdx * 10 + 9] = 0;
                                break;
                            }
                            case 18: {
                                // Six ticks after the hit effect it disappears, drops propSheet
                                // and rewrites tileFlags entries. These indices are constants and
                                // do not follow the entity's position.
                                if (this.entities[spriteIdx * 10 + 9] >= 6) {
                                    this.entities[spriteIdx * 10] = 0;
                                    this.propSheet = null;
                                    this.tileFlags[411] = this.tileFlags[396] = this.tileFlags[381] = -52;
                                    this.tileFlags[414] = this.tileFlags[413] = this.tileFlags[412] = this.tileFlags[399] = this.tileFlags[398] = this.tileFlags[397] = this.tileFlags[384] = this.tileFlags[383] = this.tileFlags[382] = 0;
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
                        this.updateRisingBoss(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    // The collapse writes states into slots 0-9 by index, and the chain checks
                    // read the neighbouring slots. Type 54 blocks are therefore handled as the
                    // occupants of slots 0-9.
                    case 54: {
                        switch (this.entities[spriteIdx * 10 + 8]) {
                            case -1: {
                                // bossFight puts the block into state -1. Once its hit points
                                // differ from enemyInfo[53][0] (this type's row), the collapse
                                // starts. This block falls at once, slots after it wait one tick
                                // in state 16, and slots before it go to state 1. Ten tileFlags
                                // entries are cleared at index (y / 16) * mapWidth + 51 + slot.
                                // Example: y 160 and mapWidth 64 clear indices 691 to 700.
                                if (this.entities[spriteIdx * 10 + 6] != this.enemyInfo[53][0]) {
                                    int rowStart = spriteY / 16 * this.mapWidth + 51;
                                    this.noScrollRight = true;
                                    this.noScrollUp = false;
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
                                if (this.bossFight) {
                                    this.entities[spriteIdx * 10 + 8] = -1;
                                }
                                break;
                            }
                            case 1: {
                                // State 1 waits on its neighbours. It falls when the next slot is
                                // falling or empty, or, via state 12, when the previous slot is
                                // falling or empty.
                                if (spriteIdx < 9 && (this.entities[(spriteIdx + 1) * 10 + 8] == 10 || this.entities[(spriteIdx + 1) * 10] == 0)) {
                                    this.entities[spriteIdx * 10 + 8] = 10;
                                    this.entities[spriteIdx * 10 + 9] = 2;
                                    break;
                                }
                                if (spriteIdx > 0 && (this.entities[(spriteIdx - 1) * 10 + 8] == 10 || this.entities[(spriteIdx - 1) * 10] == 0)) {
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
                            // Each finished block counts bossCounter down. bossFight clears
                            // only when the count lands on exactly 0.
                            case 17: {
                                this.entities[spriteIdx * 10] = 98;
                                this.entities[spriteIdx * 10 + 7] = 0;
                                --this.bossCounter;
                                break;
                            }
                            default:
                                break;
                        }
                        if (this.bossCounter == 0) {
                            this.bossFight = false;
                        }
                        break;
                    }
                    case 56: {
                        this.updateSpawnerBoss(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 57: {
                        this.updateHoverBoss(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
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
                                this.addFlaggedRecord(99, spriteX, spriteY - 20, true);
                                this.entities[spriteIdx * 10 + 8] = 18;
                                this.entities[spriteIdx * 10 + 9] = 0;
                                break;
                            }
                            case 18: {
                                if (this.entities[spriteIdx * 10 + 9] >= 6) {
                                    this.entities[spriteIdx * 10] = 0;
                                    this.propSheet = null;
                                    this.tileFlags[440] = this.tileFlags[439] = this.tileFlags[424] = this.tileFlags[423] = this.tileFlags[408] = this.tileFlags[407] = this.tileFlags[392] = this.tileFlags[391] = 0;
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
                        this.updateMissileBoss(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 63: {
                        this.updateStationaryBoss(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 64: {
                        this.updateBarrier(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
                        break;
                    }
                    case 65: {
                        this.updateEmergingBoss(spriteIdx, spriteX, spriteY, spriteDir, spriteType);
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
                        // every third tick through bulletAnims[type - 66]. x adds the cosine
                        // term and y subtracts the sine term.
                        int step = spriteType == 68 || spriteType == 82 ? 8 : 5;
                        if (this.entities[spriteIdx * 10 + 9] % 3 == 0) {
                            this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] >= this.bulletAnims[this.entities[spriteIdx * 10] - 66].length ? (byte)0 : this.entities[spriteIdx * 10 + 7];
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
                        this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] >= this.bulletAnims[this.entities[spriteIdx * 10] - 66].length ? (byte)0 : this.entities[spriteIdx * 10 + 7];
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
                        this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] >= this.bulletAnims[this.entities[spriteIdx * 10] - 66].length ? (byte)0 : this.entities[spriteIdx * 10 + 7];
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
                        this.entities[spriteIdx * 10 + 7] = ++this.entities[spriteIdx * 10 + 7] >= this.bulletAnims[this.entities[spriteIdx * 10] - 66].length ? (byte)0 : this.entities[spriteIdx * 10 + 7];
                        // On playerState 6, any state from 3 to 15 is replaced by a single aim at 12
                        // above the player and straight flight in state 2.
                        if (this.playerState == 6 && this.entities[spriteIdx * 10 + 8] >= 3 && this.entities[spriteIdx * 10 + 8] <= 15) {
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
                            // instead. On playerState 16 it always flies straight in state 1.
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
                                if (this.playerState == 16) {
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
                                // On playerState 6, homing lasts one tick, after which state 3 flies
                                // straight.
                                if (this.playerState == 6) {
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
                                // lands on any non-empty tile or at floorY. It then climbs 2 px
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
                                            if (this.tileAt(spriteX + 2, spriteY) != 0 || spriteY >= this.floorY) {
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
                            // Landed items are capped at floorY, or else pulled down in 2-pixel
                            // steps until they touch a tile. That is 1 step normally and up to 6
                            // on level 7.
                            if (!this.altLayout && this.entities[spriteIdx * 10 + 8] == 16) {
                                if (spriteY > this.floorY) {
                                    spriteY = this.floorY;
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
                            // invincible with playerTimer 100, and 87-90 set weapon to type - 85 (2 to
                            // 5).
                            if (this.playerState != 16 && this.playerState != 6 && this.hitsBox(this.enemyInfo[this.entities[spriteIdx * 10] - 1][5] + spriteX, this.enemyInfo[this.entities[spriteIdx * 10] - 1][6] + spriteX, this.enemyInfo[this.entities[spriteIdx * 10] - 1][7] + spriteY, this.enemyInfo[this.entities[spriteIdx * 10] - 1][8] + spriteY)) {
                                this.score += 500;
                                if (this.entities[spriteIdx * 10] == 86) {
                                    this.dirty2 = true;
                                } else if (this.entities[spriteIdx * 10] == 91) {
                                    this.clearSprites();
                                } else if (this.entities[spriteIdx * 10] == 92) {
                                    this.invincible = true;
                                    this.playerTimer = 100;
                                } else {
                                    this.weapon = (byte)(this.entities[spriteIdx * 10] - 85);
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
                        // Effect types 96-100 play effectAnims[type - 96] once, then free the
                        // slot.
                        ++this.entities[spriteIdx * 10 + 7];
                        if (this.entities[spriteIdx * 10 + 7] >= this.effectAnims[this.entities[spriteIdx * 10] - 96].length) {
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
		boolean isPaused;
		int playerCount;
		private String adURL;

		/**
		 * Draws every occupied slot into frameGraphics in slot order, so later slots paint over earlier
		 * ones. Slots 0-46 are drawn by type, and slots 47-59 come from the effect sheet.
		 */
		public void render(Graphics g)
		{
			// entities holds 10 bytes per slot: type at 0 (0 means empty), x at 1-2, y at 3-4,
			// direction at 5, frame at 7, state at 8, counter at 9. render reads 60 slots, so the
			// array must hold at least 600 bytes.
			// The clip tables hold four bytes per rect: source x, source y, width, height. Bytes are
			// signed, so a value over 127 reads right only where it is masked with 0xff. The part
			// tables hold triples of rect index, x offset and y offset from the object's anchor;
			// bytes past the last full triple are never read. The anim tables map a type row and a
			// frame number to a row of the matching part table.
			int index = 0;
			int slot = 0;
			// slot is declared outside the loop so the effect loop below resumes at slot 47. The
			// loop is labeled so that inner while loops can jump straight to the next slot.
			objectLoop: for (; slot < 47; slot++)
			{
				if (entities[slot * 10] != 0)
				{
					// Positions are 16 bits: the high byte keeps its sign and the low byte is
					// masked. Bytes 0x01,0x2C give 300 and 0xFF,0xF0 give -16.
					int tempX = entities[slot * 10 + 1] << 8 | entities[slot * 10 + 2] & 0xff;
					int tempY = entities[slot * 10 + 3] << 8 | entities[slot * 10 + 4] & 0xff;
					// Every case that finishes its drawing ends with continue. Only break falls
					// through to the shared enemy-sheet drawing below the switch, so turning a
					// continue into a break draws that object a second time.
					switch (entities[slot * 10])
					{
					// these types are drawn from the shared enemy sheet after the switch
					case 1:
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 15:
					case 16:
					case 17:
					case 18:
					case 20:
					case 21:
					case 22:
					case 23:
					case 25:
					case 27:
					case 28:
					case 29:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
					case 38:
					case 39:
					case 40:
					case 43:
					case 44:
					case 45:
						break;
					case 2:
					case 3:
					case 5:
					case 7:
						// These types use the same tables as the shared enemy path, but draw from
						// enemySheet with nothing masked, so every index and source coordinate used
						// here must stay below 128.
						index = enemyAnimations[entities[slot * 10] - 1][entities[slot * 10 + 7]];
						if (cosValue(entities[slot * 10 + 5]) > 0)
						{
							// facing the other way: draw mirrored
							frameGraphics.setClip(0, 0, 240, 240);
							for (int part = 0; part < enemyFrames[index].length / 3; part++)
							{
								// A mirrored part lands at anchor - (width + dx). A part with dx 4
								// and width 10 covers anchor-14 to anchor-4, the reflection of
								// anchor+4 to anchor+14.
								drawClippedImage(frameGraphics, enemySheet, enemyClips[enemyFrames[index][part * 3] * 4 + 0], enemyClips[enemyFrames[index][part * 3] * 4 + 1],
										enemyClips[enemyFrames[index][part * 3] * 4 + 2], enemyClips[enemyFrames[index][part * 3] * 4 + 3], 2,
										(tempX - scrollX + 240) * 1 - (enemyClips[enemyFrames[index][part * 3] * 4 + 2] + enemyFrames[index][part * 3 + 1]),
										(tempY - scrollY + 240) * 1 + enemyFrames[index][part * 3 + 2], 0);
							}
							continue;
						}
						for (int part = 0; part < enemyFrames[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + enemyFrames[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + enemyFrames[index][part * 3 + 2];
							// A part is drawn by clipping to its destination box and drawing the
							// whole sheet shifted back by the source corner, so only that cell
							// shows.
							frameGraphics.setClip(drawX, drawY, enemyClips[enemyFrames[index][part * 3] * 4 + 2], enemyClips[enemyFrames[index][part * 3] * 4 + 3]);
							frameGraphics.drawImage(enemySheet, drawX - enemyClips[enemyFrames[index][part * 3] * 4 + 0], drawY - enemyClips[enemyFrames[index][part * 3] * 4 + 1], 0);
						}
						continue;
					case 13:
					case 50:
					{
						index = bossFrames[entities[slot * 10 + 7] + 1][0] * 4;
						if (entities[slot * 10] == 50)
						{
							// Type 50 uses the rect three entries before the one type 13 uses.
							index -= 12;
						}
						if (cosValue(entities[slot * 10 + 5]) > 0)
						{
							frameGraphics.setClip(0, 0, 240, 240);
							drawClippedImage(frameGraphics, spriteSheet, bossClips[index + 0], bossClips[index + 1], bossClips[index + 2], bossClips[index + 3], 2,
									(tempX - scrollX + 240) * 1 - (bossClips[index + 2] + bossFrames[entities[slot * 10 + 7] + 1][1]),
									(tempY - scrollY + 240) * 1 + bossFrames[entities[slot * 10 + 7] + 1][2], 0);
							continue;
						}
						int drawX = (tempX - scrollX + 240) * 1 + bossFrames[entities[slot * 10 + 7] + 1][1];
						int drawY = (tempY - scrollY + 240) * 1 + bossFrames[entities[slot * 10 + 7] + 1][2];
						frameGraphics.setClip(drawX, drawY, bossClips[index + 2], bossClips[index + 3]);
						frameGraphics.drawImage(spriteSheet, drawX - bossClips[index + 0], drawY - bossClips[index + 1], 0);
						continue;
					}
					case 14:
					{
						int drawX = tempX - scrollX + 240;
						int drawY = tempY - scrollY + 240;
						// Counter parity switches between rects 1 and 2 for the six 8 px middle
						// tiles. These sit between the end pieces drawn at -32 and +24.
						index = entities[slot * 10 + 9] % 2 + 1;
						frameGraphics.setClip(drawX - 32, drawY - 16, bossClips[14], bossClips[15]);
						frameGraphics.drawImage(spriteSheet, drawX - 32 + -(bossClips[12] & 0xff), drawY - 16 + -bossClips[13], 0);
						frameGraphics.setClip(drawX + 24, drawY - 16, bossClips[14], bossClips[15]);
						frameGraphics.drawImage(spriteSheet, drawX + 24 + -(bossClips[12] & 0xff), drawY - 16 + -bossClips[13], 0);
						frameGraphics.setClip(drawX - 32, drawY, bossClips[18], bossClips[19]);
						frameGraphics.drawImage(spriteSheet, drawX - 32 + -(bossClips[16] & 0xff), drawY + -bossClips[17], 0);
						frameGraphics.setClip(drawX + 24, drawY, bossClips[18], bossClips[19]);
						frameGraphics.drawImage(spriteSheet, drawX + 24 + -(bossClips[16] & 0xff), drawY + -bossClips[17], 0);
						for (int tile = 0; tile < 6; tile++)
						{
							frameGraphics.setClip(drawX - 24 + tile * 8, drawY, bossClips[index * 4 + 2], bossClips[index * 4 + 3]);
							frameGraphics.drawImage(spriteSheet, drawX - 24 + tile * 8 + -(bossClips[index * 4 + 0] & 0xff), drawY + -bossClips[index * 4 + 1],
									0);
						}
						continue;
					}
					case 19:
					{
						// Here bossFrames rows are read as pairs. Row 6 gives the clip width and
						// height, centred on the object, and the frame's row gives the source x
						// and y.
						int drawX = (tempX - scrollX + 240) * 1 - bossFrames[6][0] / 2;
						int drawY = (tempY - scrollY + 240) * 1 - bossFrames[6][1] / 2;
						frameGraphics.setClip(drawX, drawY, bossFrames[6][0], bossFrames[6][1]);
						frameGraphics.drawImage(spriteSheet, drawX - (bossFrames[entities[slot * 10 + 7]][0] & 0xff), drawY - bossFrames[entities[slot * 10 + 7]][1], 0);
						continue;
					}
					case 24:
					{
						int drawX = (tempX - scrollX + 240) * 1 + bossFrames[1][1];
						int drawY = (tempY - scrollY + 240) * 1 + bossFrames[1][2];
						frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[1][0] * 4 + 2] & 0xff, bossClips[bossFrames[1][0] * 4 + 3] & 0xff);
						frameGraphics.drawImage(spriteSheet, drawX - (bossClips[bossFrames[1][0] * 4 + 0] & 0xff), drawY - (bossClips[bossFrames[1][0] * 4 + 1] & 0xff),
								0);
						// The piece is drawn a second time at fixed screen y 64, whatever the
						// object's y is.
						frameGraphics.setClip(drawX, 64, bossClips[bossFrames[1][0] * 4 + 2] & 0xff, bossClips[bossFrames[1][0] * 4 + 3] & 0xff);
						frameGraphics.drawImage(spriteSheet, drawX - (bossClips[bossFrames[1][0] * 4 + 0] & 0xff), 64 - (bossClips[bossFrames[1][0] * 4 + 1] & 0xff),
								0);
						continue;
					}
					case 26:
						if (entities[slot * 10 + 8] == 0)
						{
							frameGraphics.setClip((tempX - scrollX + 240 - 16) * 1, (tempY - scrollY + 240 - 16) * 1, 32, 32);
							frameGraphics.drawImage(propSheet, (tempX - scrollX + 240 - 16) * 1 - entities[slot * 10 + 7] * 32,
									(tempY - scrollY + 240 - 16) * 1, 0);
							continue;
						}
						// A nonzero state breaks out to the shared enemy-sheet drawing after the
						// switch.
						break;
					case 30:
					case 93:
					case 94:
					case 95:
					{
						index = entities[slot * 10 + 7];
						int drawX = (tempX - scrollX + 240) * 1;
						int drawY = (tempY - scrollY + 240) * 1;
						frameGraphics.setClip(drawX - 16, drawY - 16, 32, 32);
						frameGraphics.setColor(colorForStage(entities[slot * 10 + 9] % 8) & 0xffffff);
						frameGraphics.fillRect(drawX - 16, drawY - 16, 32, 32);
						// Frames 0 and 1 both show the first 32 px column, and any frame n of 1 or
						// more shows column n - 1. The colour fill sits under the image, and &
						// 0xffffff keeps only the RGB bits.
						frameGraphics.drawImage(propSheet, drawX - 16 - (index != 0 ? (index - 1) * 32 * 1 : 0), drawY - 16, 0);
						continue;
					}
					case 31:
					{
						if (cosValue(entities[slot * 10 + 5]) > 0)
						{
							frameGraphics.setClip(0, 0, 240, 240);
							drawClippedImage(frameGraphics, spriteSheet, 136, entities[slot * 10 + 9] * 16 * 1, 16, 16, 2, (tempX - scrollX + 240 - 8) * 1,
									(tempY - scrollY + 240 - 16) * 1, 0);
							continue;
						}
						int drawX = (tempX - scrollX + 240 - 8) * 1;
						int drawY = (tempY - scrollY + 240 - 16) * 1;
						frameGraphics.setClip(drawX, drawY, 16, 16);
						frameGraphics.drawImage(spriteSheet, drawX - 136, drawY - entities[slot * 10 + 9] * 16 * 1, 0);
						continue;
					}
					case 41:
					{
						index = entities[slot * 10 + 7] + 3;
						int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][1];
						int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][2];
						frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][0] * 4 + 2], bossClips[bossFrames[index][0] * 4 + 3]);
						frameGraphics.drawImage(spriteSheet, drawX - bossClips[bossFrames[index][0] * 4 + 0], drawY - (bossClips[bossFrames[index][0] * 4 + 1] & 0xff), 0);
						continue;
					}
					case 42:
					{
						index = entities[slot * 10 + 7] + 9;
						if (cosValue(entities[slot * 10 + 5]) > 0)
						{
							frameGraphics.setClip(0, 0, 240, 240);
							drawClippedImage(frameGraphics, spriteSheet, bossClips[bossFrames[index][0] * 4 + 0], bossClips[bossFrames[index][0] * 4 + 1] & 0xff,
									bossClips[bossFrames[index][0] * 4 + 2], bossClips[bossFrames[index][0] * 4 + 3], 2,
									(tempX - scrollX + 240) * 1 - (bossClips[bossFrames[index][0] * 4 + 2] + bossFrames[index][1]),
									(tempY - scrollY + 240) * 1 + bossFrames[index][2], 0);
							continue;
						}
						int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][1];
						int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][2];
						frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][0] * 4 + 2], bossClips[bossFrames[index][0] * 4 + 3]);
						frameGraphics.drawImage(spriteSheet, drawX - bossClips[bossFrames[index][0] * 4 + 0], drawY - (bossClips[bossFrames[index][0] * 4 + 1] & 0xff), 0);
						continue;
					}
					case 46:
						if (entities[slot * 10 + 8] == 20)
						{
							continue;
						}
						// Three layers are drawn in order: the base row 0, then rows 1-4 cycling
						// with the counter, then rows 5-7 cycling with the counter.
						for (int layer = 0; layer < 3; layer++)
						{
							if (layer == 0)
							{
								index = 0;
							}
							else if (layer == 1)
							{
								index = entities[slot * 10 + 9] % 4 + 1;
							}
							else
							{
								index = entities[slot * 10 + 9] % 3 + 5;
							}
							for (int part = 0; part < bossFrames[index].length / 3; part++)
							{
								int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][part * 3 + 1];
								int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][part * 3 + 2];
								frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][part * 3] * 4 + 2] & 0xff,
										bossClips[bossFrames[index][part * 3] * 4 + 3] & 0xff);
								frameGraphics.drawImage(spriteSheet, drawX - (bossClips[bossFrames[index][part * 3] * 4 + 0] & 0xff),
										drawY - (bossClips[bossFrames[index][part * 3] * 4 + 1] & 0xff), 0);
							}
						}
						if (entities[slot * 10 + 8] == 16)
						{
							index = (entities[slot * 10 + 9] % 3 + 17) * 4;
							int drawX = (tempX - scrollX + 240 + 45) * 1;
							int drawY = (tempY - scrollY + 240 - 8) * 1;
							frameGraphics.setClip(drawX, drawY, bossClips[index + 2] & 0xff, bossClips[index + 3] & 0xff);
							frameGraphics.drawImage(spriteSheet, drawX - (bossClips[index + 0] & 0xff), drawY - (bossClips[index + 1] & 0xff), 0);
						}
						if (entities[slot * 10 + 7] != 0)
						{
							// A nonzero frame adds part row frame + 7 on top of the layers.
							index = entities[slot * 10 + 7] + 7;
							int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][1];
							int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][2];
							frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][0] * 4 + 2] & 0xff, bossClips[bossFrames[index][0] * 4 + 3] & 0xff);
							frameGraphics.drawImage(spriteSheet, drawX - (bossClips[bossFrames[index][0] * 4 + 0] & 0xff),
									drawY - (bossClips[bossFrames[index][0] * 4 + 1] & 0xff), 0);
						}
						continue;
					case 47:
					{
						// Directions 0, 12 and 18 pick rects 14, 16 and 15.
						switch (entities[slot * 10 + 5])
						{
						case 0:
							index = 56;
							break;
						case 12:
							index = 64;
							break;
						case 18:
							index = 60;
							break;
						default:
							break;
						}
						int drawX = (tempX - scrollX + 240) * 1;
						int drawY = (tempY - scrollY + 240) * 1;
						frameGraphics.setClip(drawX, drawY, bossClips[index + 2] & 0xff, bossClips[index + 3] & 0xff);
						frameGraphics.drawImage(spriteSheet, drawX - (bossClips[index + 0] & 0xff), drawY - (bossClips[index + 1] & 0xff), 0);
						continue;
					}
					case 48:
					{
						frameGraphics.setClip(0, 0, 240, 240);
						int drawX = tempX - scrollX + 240;
						int drawY = tempY - scrollY + 240;
						// The clip stays at full screen while the whole obstacle image is drawn 32
						// px left of and 80 px above the anchor.
						frameGraphics.drawImage(propSheet, (drawX - 32) * 1, (drawY - 80) * 1, 0);
						continue;
					}
					case 49:
					{
						if (entities[slot * 10 + 8] == 18)
						{
							continue;
						}
						int drawX = (tempX - scrollX + 240) * 1;
						int drawY = (tempY - scrollY + 240) * 1;
						frameGraphics.setClip(0, 0, 240, 240);
						frameGraphics.setColor(0);
						// An 8 px black strip is filled above part 0 before the part is drawn.
						frameGraphics.fillRect(drawX + bossFrames[0][1], drawY - 8, bossClips[2], 8);
						frameGraphics.setClip(drawX + bossFrames[0][1], drawY + bossFrames[0][2], bossClips[2], bossClips[3]);
						frameGraphics.drawImage(spriteSheet, drawX + bossFrames[0][1] - bossClips[0], drawY + bossFrames[0][2] - bossClips[1], 0);
						if (entities[slot * 10 + 8] == 0)
						{
							frameGraphics.setClip(drawX - 32, drawY - 24, bossClips[14], bossClips[15]);
							frameGraphics.drawImage(spriteSheet, drawX - (bossClips[12] & 0xff) - 32, drawY - 24 - bossClips[13], 0);
							frameGraphics.setClip(drawX + 24, drawY - 24, bossClips[14], bossClips[15]);
							frameGraphics.drawImage(spriteSheet, drawX - (bossClips[12] & 0xff) + 24, drawY - 24 - bossClips[13], 0);
						}
						continue;
					}
					case 51:
					{
						// tiled strip scrolling with the view
						int drawX = -(scrollX - 240) % 128;
						// Java's % keeps the sign. With the left edge at world x 300, the first
						// tile starts at screen x -44 and the next ones at 84 and 212; each tile
						// is 128 px wide.
						while (true)
						{
							if (drawX >= 240)
							{
								continue objectLoop;
							}
							// The tile starting at world x 3328 is the last one. It shows its
							// first 96 columns, then 24 columns taken from image x 128, 120 px in
							// all, and nothing is drawn to its right.
							if (drawX + scrollX - 240 == 3328)
							{
								frameGraphics.setClip(drawX * 1, 16, 96, 64);
								frameGraphics.drawImage(propSheet, drawX * 1, 16, 0);
								frameGraphics.setClip((drawX + 96) * 1, 16, 24, 64);
								frameGraphics.drawImage(propSheet, (drawX + 96 - 128) * 1, 16, 0);
								continue objectLoop;
							}
							frameGraphics.setClip(drawX * 1, 16, 128, 64);
							frameGraphics.drawImage(propSheet, drawX * 1, 16, 0);
							drawX += 128;
						}
					}
					case 52:
						index = entities[slot * 10 + 7];
						for (int part = 0; part < propFrames[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + propFrames[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + propFrames[index][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, propClips[propFrames[index][part * 3] * 4 + 2], propClips[propFrames[index][part * 3] * 4 + 3]);
							// For parts using rect 0, counter % 4 picks the colour of a 16x16
							// square at -8,-32 from the anchor. It is filled after the part's clip
							// is set, so only the overlap with the part's box shows, under the
							// image.
							if (propFrames[index][part * 3] == 0)
							{
								int colorIndex = entities[slot * 10 + 9] % 4;
								if (colorIndex != 0)
								{
									frameGraphics.setColor(colorForStage(colorIndex));
									frameGraphics.fillRect(drawX - propFrames[index][part * 3 + 1] - 8, drawY - propFrames[index][part * 3 + 2] - 32, 16, 16);
								}
							}
							frameGraphics.drawImage(propSheet, drawX - propClips[propFrames[index][part * 3] * 4 + 0], drawY - propClips[propFrames[index][part * 3] * 4 + 1], 0);
						}
						continue;
					case 53:
						if (entities[slot * 10 + 8] == 19)
						{
							continue;
						}
						if (entities[slot * 10 + 8] != 0)
						{
							// 14 tiles per row, cut off at y 168
							for (int tile = 0; tile < bossClips.length && tempY + tile / 14 * 16 < 168; tile++)
							{
								// Tile numbers are read from bossClips as a tile map. The source
								// sheet has 15 tiles per row, so tile 17 comes from column 2, row
								// 1.
								int drawX = (tempX - scrollX + 240 + tile % 14 * 16) * 1;
								int drawY = (tempY - scrollY + 240 + tile / 14 * 16) * 1;
								// Rows starting at world y 156, 160 and 164 are trimmed to 12, 8
								// and 4 px so nothing shows below y 168.
								if (tempY + tile / 14 * 16 == 160)
								{
									frameGraphics.setClip(drawX, drawY, 16, 8);
								}
								else if (tempY + tile / 14 * 16 == 164)
								{
									frameGraphics.setClip(drawX, drawY, 16, 4);
								}
								else if (tempY + tile / 14 * 16 == 156)
								{
									frameGraphics.setClip(drawX, drawY, 16, 12);
								}
								else
								{
									frameGraphics.setClip(drawX, drawY, 16, 16);
								}
								frameGraphics.drawImage(spriteSheet, drawX - bossClips[tile] % 15 * 16, drawY - bossClips[tile] / 15 * 16, 0);
							}
						}
						if (entities[slot * 10 + 8] != 1)
						{
							// counter / 4 picks the fill colour. Values 3 and 4 leave the 64x48
							// box undrawn.
							int colorIndex = entities[slot * 10 + 9] / 4;
							if (colorIndex != 3 && colorIndex != 4)
							{
								frameGraphics.setColor(colorForStage(colorIndex));
								int drawX = (tempX - scrollX + 240) * 1;
								int drawY = (tempY - scrollY + 240) * 1;
								frameGraphics.setClip(drawX + 80, drawY + 32, 64, 48);
								frameGraphics.fillRect(drawX + 80, drawY + 32, 64, 48);
								frameGraphics.drawImage(spriteSheet, drawX + 80, drawY + 32, 0);
							}
						}
						continue;
					case 54:
					{
						int drawX = tempX - scrollX + 240;
						int drawY = tempY - scrollY + 240;
						frameGraphics.setClip((drawX - 8) * 1, (drawY - 8) * 1, 16, 16);
						frameGraphics.drawImage(propSheet, (drawX - 8) * 1, (drawY - 8) * 1, 0);
						continue;
					}
					case 55:
					{
						// This x leaves out the +240, so the strip runs from 248 px left of the
						// object's screen x to 8 px right of it. It is a 24 px left cap from image
						// x 0, 13 tiles of 16 px from image x 32, and a 24 px right cap from image
						// x 56, 256 px in total.
						int drawX = tempX - scrollX;
						int drawY = tempY - scrollY + 240;
						frameGraphics.setClip((drawX - 8) * 1, (drawY - 32) * 1, 24, 32);
						frameGraphics.drawImage(propSheet, (drawX - 8) * 1, (drawY - 32) * 1, 0);
						frameGraphics.setClip((drawX + 240 - 16) * 1, (drawY - 32) * 1, 24, 32);
						frameGraphics.drawImage(propSheet, (drawX + 240 - 24 - 48) * 1, (drawY - 32) * 1, 0);
						for (int tile = 0; tile < 13; tile++)
						{
							frameGraphics.setClip((drawX + 16 + tile * 16) * 1, (drawY - 32) * 1, 16, 32);
							frameGraphics.drawImage(propSheet, (drawX + 16 + tile * 16 - 32) * 1, (drawY - 32) * 1, 0);
						}
						continue;
					}
					case 56:
						if (entities[slot * 10 + 8] != 19)
						{
							for (int part = 0; part < bossFrames[0].length / 3; part++)
							{
								int drawX = (tempX - scrollX + 240) * 1 + bossFrames[0][part * 3 + 1];
								int drawY = (tempY - scrollY + 240) * 1 + bossFrames[0][part * 3 + 2];
								frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[0][part * 3] * 4 + 2] & 0xff,
										bossClips[bossFrames[0][part * 3] * 4 + 3] & 0xff);
								frameGraphics.drawImage(spriteSheet, drawX - (bossClips[bossFrames[0][part * 3] * 4 + 0] & 0xff),
										drawY - (bossClips[bossFrames[0][part * 3] * 4 + 1] & 0xff), 0);
							}
						}
						continue;
					case 57:
					{
						byte bodyFrame = entities[slot * 10 + 7];
						int drawX = (tempX - scrollX + 240) * 1;
						int drawY = (tempY - scrollY + 240) * 1;
						// The coloured square is filled before the parts so that the parts paint
						// over it.
						frameGraphics.setClip(drawX - 8, drawY - 24, 16, 16);
						frameGraphics.setColor(colorForStage(entities[slot * 10 + 9] % 8) & 0xffffff);
						frameGraphics.fillRect(drawX - 8, drawY - 24, 16, 16);
						for (int part = 0; part < bossFrames[bodyFrame].length / 3; part++)
						{
							int partX = (tempX - scrollX + 240) * 1 + bossFrames[bodyFrame][part * 3 + 1];
							int partY = (tempY - scrollY + 240) * 1 + bossFrames[bodyFrame][part * 3 + 2];
							frameGraphics.setClip(partX, partY, bossClips[bossFrames[bodyFrame][part * 3] * 4 + 2] & 0xff, bossClips[bossFrames[bodyFrame][part * 3] * 4 + 3]);
							frameGraphics.drawImage(spriteSheet, partX - bossClips[bossFrames[bodyFrame][part * 3] * 4 + 0], partY - bossClips[bossFrames[bodyFrame][part * 3] * 4 + 1],
									0);
						}
						// both sides animate on a 60-frame cycle, the second one mirrored
						int phase = bossCounter % 60;
						int sideFrame;
						// Phases 17-18 use frame 4 and phases 19-26 use frame 5, otherwise frame
						// 3. The mirrored side below runs the same pattern 15 frames later, at
						// 32-33 and 34-41.
						if (phase != 17 && phase != 18)
						{
							if (phase >= 19 && phase <= 26)
							{
								sideFrame = 5;
							}
							else
							{
								sideFrame = 3;
							}
						}
						else
						{
							sideFrame = 4;
						}
						int sideX = (tempX - scrollX + 240) * 1 + bossFrames[sideFrame][1];
						int sideY = (tempY - scrollY + 240) * 1 + bossFrames[sideFrame][2];
						frameGraphics.setClip(sideX, sideY, bossClips[bossFrames[sideFrame][0] * 4 + 2], bossClips[bossFrames[sideFrame][0] * 4 + 3]);
						frameGraphics.drawImage(spriteSheet, sideX - bossClips[bossFrames[sideFrame][0] * 4 + 0], sideY - bossClips[bossFrames[sideFrame][0] * 4 + 1], 0);
						frameGraphics.setClip(0, 0, 240, 240);
						if (phase != 32 && phase != 33)
						{
							if (phase >= 34 && phase <= 41)
							{
								index = 5;
							}
							else
							{
								index = 3;
							}
						}
						else
						{
							index = 4;
						}
						drawClippedImage(frameGraphics, spriteSheet, bossClips[bossFrames[index][0] * 4 + 0], bossClips[bossFrames[index][0] * 4 + 1], bossClips[bossFrames[index][0] * 4 + 2],
								bossClips[bossFrames[index][0] * 4 + 3], 2, (tempX - scrollX + 240) * 1 - (bossClips[bossFrames[index][0] * 4 + 2] + bossFrames[index][1]),
								(tempY - scrollY + 240) * 1 + bossFrames[index][2], 0);
						continue;
					}
					case 58:
					{
						frameGraphics.setClip(0, 0, 240, 240);
						int drawX = tempX - scrollX + 240;
						int drawY = tempY - scrollY + 240;
						frameGraphics.drawImage(propSheet, (drawX - 32) * 1, (drawY - 56) * 1, 0);
						continue;
					}
					case 59:
						for (int part = 0; part < propFrames[3].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + propFrames[3][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + propFrames[3][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, propClips[propFrames[3][part * 3] * 4 + 2], propClips[propFrames[3][part * 3] * 4 + 3]);
							frameGraphics.drawImage(propSheet, drawX - propClips[propFrames[3][part * 3] * 4 + 0], drawY - propClips[propFrames[3][part * 3] * 4 + 1], 0);
						}
						if (entities[slot * 10 + 8] != 0)
						{
							frameGraphics.setClip(0, 0, 240, 240);
							frameGraphics.setColor(colorForStage(entities[slot * 10 + 9] % 8) & 0xffffff);
							// This bar sits at a fixed screen position and is drawn between base
							// row 3 and the current frame.
							frameGraphics.fillRect(72, 16, 96, 8);
						}
						index = entities[slot * 10 + 7];
						for (int part = 0; part < propFrames[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + propFrames[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + propFrames[index][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, propClips[propFrames[index][part * 3] * 4 + 2], propClips[propFrames[index][part * 3] * 4 + 3]);
							frameGraphics.drawImage(propSheet, drawX - propClips[propFrames[index][part * 3] * 4 + 0], drawY - propClips[propFrames[index][part * 3] * 4 + 1], 0);
						}
						continue;
					case 60:
						index = entities[slot * 10 + 7];
						for (int part = 0; part < bossFrames[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][part * 3] * 4 + 2], bossClips[bossFrames[index][part * 3] * 4 + 3]);
							frameGraphics.drawImage(spriteSheet, drawX - bossClips[bossFrames[index][part * 3] * 4 + 0], drawY - bossClips[bossFrames[index][part * 3] * 4 + 1], 0);
						}
						// State 0 overlays row 2. Otherwise direction 12 overlays row 3, direction
						// 0 overlays row 4, and any other direction adds nothing.
						if (entities[slot * 10 + 8] == 0)
						{
							index = 2;
						}
						else if (entities[slot * 10 + 5] == 12)
						{
							index = 3;
						}
						else
						{
							if (entities[slot * 10 + 5] != 0)
							{
								continue;
							}
							index = 4;
						}
						for (int part = 0; part < bossFrames[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][part * 3] * 4 + 2], bossClips[bossFrames[index][part * 3] * 4 + 3]);
							frameGraphics.drawImage(spriteSheet, drawX - bossClips[bossFrames[index][part * 3] * 4 + 0], drawY - bossClips[bossFrames[index][part * 3] * 4 + 1], 0);
						}
						continue;
					case 61:
					{
						index = entities[slot * 10 + 7];
						int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][1];
						int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][2];
						// Objects whose first part would start above screen y 84 are not drawn.
						if (drawY < 84)
						{
							continue;
						}
						byte direction = entities[slot * 10 + 5];
						// Frames 6 to 8 are mirrored when direction and state disagree: moving
						// down with state below 4, or moving up with state above 3.
						if (index >= 6 && index <= 8
								&& (sinValue(direction) > 0 && entities[slot * 10 + 8] < 4 || sinValue(direction) < 0 && entities[slot * 10 + 8] > 3))
						{
							frameGraphics.setClip(0, 0, 240, 240);
							drawClippedImage(frameGraphics, spriteSheet, bossClips[bossFrames[index][0] * 4 + 0], bossClips[bossFrames[index][0] * 4 + 1], bossClips[bossFrames[index][0] * 4 + 2],
									bossClips[bossFrames[index][0] * 4 + 3], 2,
									(tempX - scrollX + 240) * 1 - (bossClips[bossFrames[index][0] * 4 + 2] + bossFrames[index][1]),
									(tempY - scrollY + 240) * 1 + bossFrames[index][2], 0);
							continue;
						}
						frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][0] * 4 + 2], bossClips[bossFrames[index][0] * 4 + 3]);
						frameGraphics.drawImage(spriteSheet, drawX - bossClips[bossFrames[index][0] * 4 + 0], drawY - bossClips[bossFrames[index][0] * 4 + 1], 0);
						continue;
					}
					case 62:
						index = entities[slot * 10 + 7] + 6;
						// Frame 0 maps to row 6, which is skipped.
						if (index != 6)
						{
							for (int part = 0; part < bossFrames[index].length / 3; part++)
							{
								int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][part * 3 + 1];
								int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][part * 3 + 2];
								frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][part * 3] * 4 + 2], bossClips[bossFrames[index][part * 3] * 4 + 3]);
								frameGraphics.drawImage(spriteSheet, drawX - bossClips[bossFrames[index][part * 3] * 4 + 0], drawY - bossClips[bossFrames[index][part * 3] * 4 + 1], 0);
							}
						}
						continue;
					case 63:
						index = entities[slot * 10 + 7];
						if (index == 0)
						{
							continue;
						}
						for (int part = 0; part < bossFrames[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][part * 3 + 1];
							// Part y offsets are unsigned here, from 0 to 255 below the anchor.
							int drawY = (tempY - scrollY + 240) * 1 + (bossFrames[index][part * 3 + 2] & 0xff);
							frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][part * 3] * 4 + 2] & 0xff, bossClips[bossFrames[index][part * 3] * 4 + 3]);
							frameGraphics.drawImage(spriteSheet, drawX - bossClips[bossFrames[index][part * 3] * 4 + 0],
									drawY - (bossClips[bossFrames[index][part * 3] * 4 + 1] & 0xff), 0);
						}
						continue;
					case 64:
					{
						int drawY = tempY - scrollY + 240;
						int drawX;
						// Tiling starts at the object when its x is not left of the view's left
						// edge. Otherwise it starts at the scroll phase plus 4, then repeats every
						// 128 px until past the right screen edge or past world x 4700.
						if (scrollX - tempX <= 240)
						{
							drawX = tempX - scrollX + 240;
						}
						else
						{
							drawX = -(scrollX - 240) % 128 + 4;
						}
						do
						{
							if (drawX >= 240)
							{
								break;
							}
							frameGraphics.drawImage(propSheet, drawX * 1, (drawY - 164) * 1, 0);
							drawX += 128;
						} while (drawX + scrollX - 240 - 4 <= 4700);
						continue;
					}
					case 65:
					{
						if (entities[slot * 10 + 8] == 19)
						{
							continue;
						}
						index = entities[slot * 10 + 7];
						int part = 0;
						while (true)
						{
							if (part >= bossFrames[index].length / 3)
							{
								continue objectLoop;
							}
							int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][part * 3 + 2];
							// cut the part off at the bottom edge
							int clipHeight = bossClips[bossFrames[index][part * 3] * 4 + 3];
							// A part reaching past y 194 is cut to end at 192, so drawY 180 with
							// height 20 gets a clip of 12. A part starting at 192 or lower ends
							// the whole object and skips its remaining parts.
							if (drawY + clipHeight > 194)
							{
								clipHeight = 192 - drawY;
							}
							if (clipHeight <= 0)
							{
								continue objectLoop;
							}
							frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][part * 3] * 4 + 2] & 0xff, clipHeight);
							frameGraphics.drawImage(spriteSheet, drawX - (bossClips[bossFrames[index][part * 3] * 4 + 0] & 0xff),
									drawY - bossClips[bossFrames[index][part * 3] * 4 + 1], 0);
							part++;
						}
					}
					case 66:
					case 67:
					case 68:
					case 69:
					case 70:
					case 71:
					case 72:
					case 73:
					case 75:
					case 76:
					case 77:
					case 78:
					case 79:
					case 80:
					case 82:
					case 83:
					case 84:
					{
						byte animFrame = entities[slot * 10 + 7];
						// The bulletAnims row is type - 66. Type 74 is handled on its own.
						index = bulletAnims[entities[slot * 10] - 66][animFrame];
						for (int part = 0; part < bulletParts[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + bulletParts[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + bulletParts[index][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, bulletClips[bulletParts[index][part * 3] * 4 + 2], bulletClips[bulletParts[index][part * 3] * 4 + 3]);
							frameGraphics.drawImage(bulletImage, drawX - bulletClips[bulletParts[index][part * 3] * 4 + 0], drawY - bulletClips[bulletParts[index][part * 3] * 4 + 1],
									0);
						}
						continue;
					}
					case 74:
					{
						index = entities[slot * 10 + 7];
						int drawX = (tempX - scrollX + 240) * 1;
						int drawY = (tempY - scrollY + 240) * 1;
						frameGraphics.setClip(drawX - 8, drawY - 64, 16, 64);
						frameGraphics.drawImage(propSheet, drawX - 24, drawY - 32, 0);
						// Frames 5 and up shift the source to image x 32; lower frames use image x
						// 0.
						frameGraphics.drawImage(propSheet, drawX - (8 + (index < 5 ? 0 : 32)) * 1, drawY - 64, 0);
						continue;
					}
					case 81:
					{
						byte animFrame = entities[slot * 10 + 7];
						// Type 81 uses the bullet tables but draws from stageSheet, with source x
						// masked.
						index = bulletAnims[entities[slot * 10] - 66][animFrame];
						for (int part = 0; part < bulletParts[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + bulletParts[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + bulletParts[index][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, bulletClips[bulletParts[index][part * 3] * 4 + 2], bulletClips[bulletParts[index][part * 3] * 4 + 3]);
							frameGraphics.drawImage(stageSheet, drawX - (bulletClips[bulletParts[index][part * 3] * 4 + 0] & 0xff),
									drawY - bulletClips[bulletParts[index][part * 3] * 4 + 1], 0);
						}
						continue;
					}
					case 85:
						index = entities[slot * 10 + 7] + 4;
						// Frame 2 maps to row 6, which is skipped.
						if (index != 6)
						{
							for (int part = 0; part < bossFrames[index].length / 3; part++)
							{
								int drawX = (tempX - scrollX + 240) * 1 + bossFrames[index][part * 3 + 1];
								int drawY = (tempY - scrollY + 240) * 1 + bossFrames[index][part * 3 + 2];
								frameGraphics.setClip(drawX, drawY, bossClips[bossFrames[index][part * 3] * 4 + 2] & 0xff, bossClips[bossFrames[index][part * 3] * 4 + 3]);
								frameGraphics.drawImage(spriteSheet, drawX - (bossClips[bossFrames[index][part * 3] * 4 + 0] & 0xff),
										drawY - bossClips[bossFrames[index][part * 3] * 4 + 1], 0);
							}
						}
						continue;
					default:
						// The effectAnims row is type - 96, so any type that reaches default here must
						// be 96 or more.
						index = effectAnims[entities[slot * 10] - 96][entities[slot * 10 + 7]];
						for (int part = 0; part < effectFrames[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + effectFrames[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + effectFrames[index][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, effectClips[effectFrames[index][part * 3] * 4 + 2], effectClips[effectFrames[index][part * 3] * 4 + 3]);
							frameGraphics.drawImage(effectImage, drawX - (effectClips[effectFrames[index][part * 3] * 4 + 0] & 0xff),
									drawY - effectClips[effectFrames[index][part * 3] * 4 + 1], 0);
						}
						continue;
					}
					// The enemyAnimations row is type - 1 and the frame entry is masked, so part rows
					// up to 255 work. Rect indexes and source x and y are masked too, but widths
					// and heights are not.
					index = enemyAnimations[entities[slot * 10] - 1][entities[slot * 10 + 7]] & 0xff;
					if (cosValue(entities[slot * 10 + 5]) > 0)
					{
						frameGraphics.setClip(0, 0, 240, 240);
						for (int part = 0; part < enemyFrames[index].length / 3; part++)
						{
							drawClippedImage(frameGraphics, stageSheet, enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 0] & 0xff,
									enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 1] & 0xff, enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 2],
									enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 3], 2,
									(tempX - scrollX + 240) * 1 - (enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 2] + enemyFrames[index][part * 3 + 1]),
									(tempY - scrollY + 240) * 1 + enemyFrames[index][part * 3 + 2], 0);
						}
					}
					else
					{
						for (int part = 0; part < enemyFrames[index].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + enemyFrames[index][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + enemyFrames[index][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 2], enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 3]);
							frameGraphics.drawImage(stageSheet, drawX - (enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 0] & 0xff),
									drawY - (enemyClips[(enemyFrames[index][part * 3] & 0xff) * 4 + 1] & 0xff), 0);
						}
					}
				}
			}
			// the remaining slots are drawn from the effect sheet
			for (; slot < 60; slot++)
			{
				if (entities[slot * 10] != 0)
				{
					int tempX = entities[slot * 10 + 1] << 8 | entities[slot * 10 + 2] & 0xff;
					int tempY = entities[slot * 10 + 3] << 8 | entities[slot * 10 + 4] & 0xff;
					if (entities[slot * 10] < 96)
					{
						// State 0 draws only the first triple of fx row 0.
						if (entities[slot * 10 + 8] == 0)
						{
							int drawX = (tempX - scrollX + 240) * 1 + effectFrames[0][1];
							int drawY = (tempY - scrollY + 240) * 1 + effectFrames[0][2];
							frameGraphics.setClip(drawX, drawY, effectClips[effectFrames[0][0] * 4 + 2], effectClips[effectFrames[0][0] * 4 + 3]);
							frameGraphics.drawImage(effectImage, drawX - effectClips[effectFrames[0][0] * 4 + 0], drawY - effectClips[effectFrames[0][0] * 4 + 1], 0);
						}
						else
						{
							// Types below 96 in these slots use fx frames in blocks of four after
							// entry 0. Type 87 with frame 2 gives (87 - 86) * 4 + 2 + 1 = 7, so
							// the type must be at least 86.
							int fxFrame = (entities[slot * 10] - 86) * 4 + entities[slot * 10 + 7] + 1;
							for (int part = 0; part < effectFrames[fxFrame].length / 3; part++)
							{
								int drawX = (tempX - scrollX + 240) * 1 + effectFrames[fxFrame][part * 3 + 1];
								int drawY = (tempY - scrollY + 240) * 1 + effectFrames[fxFrame][part * 3 + 2];
								frameGraphics.setClip(drawX, drawY, effectClips[effectFrames[fxFrame][part * 3] * 4 + 2], effectClips[effectFrames[fxFrame][part * 3] * 4 + 3]);
								frameGraphics.drawImage(effectImage, drawX - effectClips[effectFrames[fxFrame][part * 3] * 4 + 0], drawY - effectClips[effectFrames[fxFrame][part * 3] * 4 + 1], 0);
							}
						}
					}
					else
					{
						byte animFrame = entities[slot * 10 + 7];
						// A negative frame is clamped to 0 before the effectAnims lookup.
						if (animFrame < 0)
						{
							animFrame = 0;
						}
						byte fxFrame = effectAnims[entities[slot * 10] - 96][animFrame];
						for (int part = 0; part < effectFrames[fxFrame].length / 3; part++)
						{
							int drawX = (tempX - scrollX + 240) * 1 + effectFrames[fxFrame][part * 3 + 1];
							int drawY = (tempY - scrollY + 240) * 1 + effectFrames[fxFrame][part * 3 + 2];
							frameGraphics.setClip(drawX, drawY, effectClips[effectFrames[fxFrame][part * 3] * 4 + 2], effectClips[effectFrames[fxFrame][part * 3] * 4 + 3]);
							frameGraphics.drawImage(effectImage, drawX - (effectClips[effectFrames[fxFrame][part * 3] * 4 + 0] & 0xff), drawY - effectClips[effectFrames[fxFrame][part * 3] * 4 + 1],
									0);
						}
					}
				}
			}
			// The full clip is restored so that later drawing is not confined to the last part's
			// box.
			frameGraphics.setClip(0, 0, 240, 240);
		}
        boolean gameFlag;
        boolean eventFlag;
        long frameTime;
        private String message;
        private String caption;
        int counter;

        /**
         * The x and y parameters hold this entity's own position; the view scroll is in the fields
         * scrollX and scrollY, and setPosition writes the parameter values back. The same holds in
         * every update method below.
         */
        public void updateSoldier(int slot, int x, int y, int side, int type) {
            switch (this.entities[slot * 10 + 8]) {

                case 0: {
                    if (type != 3) {
                        // face the player
                        if (playerX > x) {
                            this.entities[slot * 10 + 5] = 0;
                        } else {
                            this.entities[slot * 10 + 5] = 12;
                        }
                        if (type != 4) {
                            if (playerY < y - 8) {
                                this.entities[slot * 10 + 7] = 4;
                            } else if (playerY > y + 8) {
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
                            int recordSlot = addRecord(67, x, y + this.enemyInfo[type - 1][11],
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
                                effectId = directionIndex(x, y + 16, playerX, playerY);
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
                                ox = this.enemyInfo[type - 1][11 + this.entities[slot * 10 + 7]];
                            } else {
                                ox = -this.enemyInfo[type - 1][11 + this.entities[slot * 10 + 7]];
                            }
                            addAndPlace(66, 97, x + ox,
                                y + this.enemyInfo[type - 1][12 + this.entities[slot * 10 + 7]],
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
                    y -= 8;
                    this.entities[slot * 10 + 9] = 0;
                    this.entities[slot * 10 + 8] = 18;
                    setPosition(slot, x, y);
                    break;
                }

                case 18: {
                    y -= 8;

                    // This is integer division, so a cosine value under 500 in magnitude gives no
                    // horizontal step. Larger ones move x against the sign of the cosine.
                    int arcX = x - cosValue(this.entities[slot * 10 + 5]) * 2 / 1000;
                    int arcY;
                    // After the timer passes 3 the entity becomes type 96 and rises a further 8
                    // pixels.
                    if (this.entities[slot * 10 + 9] > 3) {
                        this.entities[slot * 10] = 96;
                        y -= 8;
                        this.entities[slot * 10 + 7] = 0;
                        arcY = y;
                    } else {
                        arcY = y;
                    }
                    setPosition(slot, arcX, arcY);
                    break;
                }
            }
        }

        public void updateActor(int slot, int x, int y, int facing, int type,
                int stepX, int stepY, int actorType, int subType) {

            int newDir;

            // A break to this label skips movement, but the direction and frame update and
            // setPosition below still run. So newDir must be assigned on every path first.
            update:
            if (type == 9 && this.entities[slot * 10 + 9] % 30 == 0
                    && this.entities[slot * 10 + 8] != 17) {
                // Adding 12 marks the firing variant of states 0–3. Cases 12–15 subtract it again
                // on the next call.
                this.entities[slot * 10 + 8] += 12;
                int targetDir = directionIndex(x, y, this.playerX, this.playerY);
                int bulletSlot = snapDirection(targetDir) / 3;
                int spawnX = x + this.enemyInfo[8][11 + bulletSlot * 2];
                int spawnY = y + this.enemyInfo[8][12 + bulletSlot * 2];
                setRecord(findFreeSlot(66, true), 66, spawnX, spawnY, targetDir, 0, 0, -20);
                addFlaggedRecord(97, spawnX, spawnY, false);
                newDir = snapDirection(targetDir);

            } else if (type == 32 && this.entities[slot * 10 + 9] == 35
                    && this.entities[slot * 10 + 8] != 17
                    && nextRandom(4) != 0) {
                int targetDir = directionIndex(x, y, this.playerX, this.playerY);
                int dirFrame = snapDirection(targetDir) / 3;
                setRecord(findFreeSlot(66, true), 66, x, y, targetDir, 0, 0, -20);
                addFlaggedRecord(97, stepX, stepY, false);
                newDir = snapDirection(targetDir);

            } else {
                int targetX = this.playerX;
                int targetY = this.playerY;

                // States 1 and 3 head straight vertically. The target keeps the actor's x and lies
                // 30 past this.scrollY when the actor is within 160 of it, otherwise 250 short of
                // it.
                if (this.entities[slot * 10 + 8] == 1 || this.entities[slot * 10 + 8] == 3) {
                    targetX = x;
                    if (y >= this.scrollY - 160) {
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
                        newDir = snapDirection(directionIndex(x, y, targetX, targetY));
                        // avoid flipping straight between up and down
                        if ((newDir == 18 && this.entities[slot * 10 + 5] == 6)
                         || (newDir == 6  && this.entities[slot * 10 + 5] == 18)) {
                            // When the new heading would reverse straight between 6 and 18, a
                            // horizontal heading is taken instead: 12 when x is over 120,
                            // otherwise 0.
                            newDir = (x > 120) ? 12 : 0;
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
                        if (y >= this.scrollY - 60 && newDir < 12) {
                            this.entities[slot * 10 + 8] = 1;
                        } else if (y <= this.scrollY - 180 && newDir > 12) {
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
                            y -= 8;
                            this.entities[slot * 10 + 7] = 1;
                            this.entities[slot * 10 + 9] = 0;
                        }
                        break update;
                    }

                    default:
                        break update;
                }

                // stepX/stepY double as the step along the current direction
                if (cosValue(newDir) > 0) stepX = 2;
                else if (cosValue(newDir) < 0) stepX = -2;
                if (sinValue(newDir) > 0) stepY = -2;
                else if (sinValue(newDir) < 0) stepY = 2;

                if (tileAt(x + stepX, y + stepY) != 0) {
                    // blocked: try to slide along one axis
                    if (tileAt(x, y + 2) == 0
                            && targetY > y && stepX != 0) {
                        newDir = 18; y += 2;
                    } else if (tileAt(x, y - 2) == 0
                            && targetY < y && stepX != 0) {
                        newDir = 6; y -= 2;
                    } else if (tileAt(x + 2, y) == 0
                            && targetX > x && stepY != 0) {
                        newDir = 0; x += 2;
                    } else if (tileAt(x - 2, y) == 0
                            && targetX < x && stepY != 0) {
                        newDir = 12; x -= 2;
                    } else {
                        // turn around and step back
                        newDir = (this.entities[slot * 10 + 5] + 12) % 24;
                        x -= stepX;
                        y -= stepY;
                    }
                } else {
                    // path clear: commit the move
                    x += stepX;
                    y += stepY;
                    // choose a new direction once the target is passed on the other axis
                    if (x > targetX + 16
                            && tileAt(x - 2, y) == 0
                            && (newDir == 6 || newDir == 18)
                        || x < targetX - 16
                            && tileAt(x + 2, y) == 0
                            && (newDir == 6 || newDir == 18)
                        || y > targetY + 32
                            && tileAt(x, y - 2) == 0
                            && (newDir == 12 || newDir == 0)
                        || y < targetY - 32
                            && tileAt(x, y + 2) == 0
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
                    // In playerState 16 a roaming actor switches to state 1 at once. Elsewhere it does
                    // so only inside one of the view bands tested below, with the matching
                    // heading, and more than 60 pixels across from the player.
                    if (this.playerState == 16) {
                        this.entities[slot * 10 + 8] = 1;
                    } else if (y >= this.scrollY - 60
                            && newDir > 12
                            && abs(x - this.playerX) > 60) {
                        this.entities[slot * 10 + 8] = 1;
                    } else if (y <= this.scrollY - 180
                            && newDir < 12
                            && abs(x - this.playerX) > 60) {
                        this.entities[slot * 10 + 8] = 1;
                    } else if (type == 32) {
                        if ((y - this.playerY > 60 && newDir > 12)
                                || (this.playerY - y > 60 && newDir < 12)) {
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

            setPosition(slot, x, y);

            // Type 9 fires when the timer is a multiple of 30. Resetting at 60 keeps the shots at
            // 0 and 30.
            if (this.entities[slot * 10 + 9] == 60) {
                this.entities[slot * 10 + 9] = 0;
            }
        }

        public void updateGunEmplacement(int slot, int x, int y, int side, int type,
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
                                    int ox = this.enemyInfo[type - 1][11];
                                    int oy = this.enemyInfo[type - 1][12];
                                    addAndPlace(68, 97, x + ox, y + oy, 12, false);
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
                            setRecord(recordSlot, 69, x + this.enemyInfo[17][11],
                                    y + this.enemyInfo[17][12],
                                    this.enemyInfo[17][baseFrame + 13], 0,
                                    this.enemyInfo[17][baseFrame + 14],
                                    this.enemyInfo[17][baseFrame + 15]);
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
                    addFlaggedRecord(99, x, y - 16, true);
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

        public void updateEightWayShooter(int slot, int x, int y, int dir, int type, int s2, int s3) {
            switch (this.entities[slot * 10 + 8]) {

                case 0: {
                    int targetDir = directionIndex(x, y, this.playerX, this.playerY);

                    if (this.entities[slot * 10 + 9] == 20
                            || this.entities[slot * 10 + 9] == 23) {
                        // The snapped heading divided by 3 selects the x,y pair at 11 + 2k in row
                        // 8.
                        int bulletSlot = snapDirection(targetDir) / 3;
                        int spawnX = x + this.enemyInfo[8][11 + bulletSlot * 2];
                        int spawnY = y + this.enemyInfo[8][12 + bulletSlot * 2];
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
                    y -= 8;
                    this.setPosition(slot, x, y);
                    this.entities[slot * 10 + 7] = 0;
                    this.entities[slot * 10 + 9] = 0;
                    break;
                }
            }

            if (this.entities[slot * 10 + 9] == 30) {
                this.entities[slot * 10 + 9] = 0;
            }
        }

        public void updateSpreadGunner(int slot, int x, int y, int side, int type,
                int arg5, int arg6) {
            if (this.entities[slot * 10 + 8] == 17) {
                this.entities[slot * 10 + 9] = 0;
                this.entities[slot * 10 + 8] = 18;
                addFlaggedRecord(99, x - 12, y - 20, true);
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
                    this.bossFight = false;
                }
            } else {
                int faceDir = snapDirection(directionIndex(x, y, this.playerX, this.playerY));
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
                    int xOff = this.enemyInfo[10][11 + frameVar * 2]
                              * (faceDir == 0 || faceDir == 21 ? -1 : 1);
                    int bx = x + xOff;
                    int by = y + this.enemyInfo[10][12 + frameVar * 2];
                    setRecord(findFreeSlot(66, true), 66, bx, by - 6, faceDir, 0, 0, -22);
                    addFlaggedRecord(97, bx, by - 5, false);
                    this.entities[slot * 10 + 7] += 3;
                }

                // three-way spread every 24 ticks
                if (this.entities[slot * 10 + 9] % 24 == 0) {
                    setRecord(findFreeSlot(68, true), 68, x, y - 6,
                        18, 0, 0, -16);
                    addFlaggedRecord(97, x, y - 5, false);
                    setRecord(findFreeSlot(68, true), 68, x - 10, y - 6,
                        17, 0, 0, -16);
                    addFlaggedRecord(97, x - 10, y - 5, false);
                    setRecord(findFreeSlot(68, true), 68, x + 10, y - 6,
                        19, 0, 0, -16);
                    addFlaggedRecord(97, x + 10, y - 5, false);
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

        public void updateRifleman(int slot, int x, int y, int dir, int type, int s2, int s3) {
            switch (this.entities[slot * 10 + 8]) {
                case 0: {
                    this.entities[slot * 10 + 5] = (byte) (x > this.playerX ? 12 : 0);
                    if (this.entities[slot * 10 + 9] % 48 == 0) {
                        int bx = x + this.enemyInfo[10][11] * (this.entities[slot * 10 + 5] == 0 ? -1 : 1);
                        int by = y + this.enemyInfo[10][12];
                        setRecord(findFreeSlot(66, true), 66, bx, by, this.entities[slot * 10 + 5], 0, 0, -18);
                        addFlaggedRecord(97, bx, by, false);
                    }
                    break;
                }
                case 17: {
                    this.entities[slot * 10 + 8] = 18;
                    this.entities[slot * 10 + 9] = 0;
                    addFlaggedRecord(99, x - 12, y - 20, true);
                    break;
                }
                case 18: {
                    if (this.entities[slot * 10 + 9] == 10) {
                        this.entities[slot * 10] = 0;
                    }
                    break;
                }
            }
            if (this.entities[slot * 10 + 9] == 48) {
                this.entities[slot * 10 + 9] = 0;
            }
        }

        public void updateSniper(int slot, int x, int y, int facing, int type, int s2, int s3) {

            switch (this.entities[slot * 10 + 8]) {

                case 0: {
                    // activate once the player is close below
                    if (this.playerY - y < 96 && this.playerY > y) {
                        this.entities[slot * 10 + 8] = 1;
                    }
                    break;
                }

                case 1: {
                    int bulletDir = directionIndex(x, y, this.playerX, this.playerY);
                    int dir = snapDirection(bulletDir);

                    // Headings 1–11 are replaced by a horizontal one toward the player's side.
                    // This keeps the frames within 0–4: 18→0, 21→1, 0→2, 15→3, 12→4.
                    if (dir < 12 && dir > 0) {
                        if (x > this.playerX) {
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
                        int bx = x + this.enemyInfo[11][11 + this.entities[slot * 10 + 7] * 2];
                        int by = y + this.enemyInfo[11][12 + this.entities[slot * 10 + 7] * 2];
                        setRecord(findFreeSlot(66, true), 66, bx, by, bulletDir, 0, 0, -18);
                        addFlaggedRecord(97, bx, by, false);
                    }

                    // Once the sniper is more than 56 pixels below the player, it leaves the
                    // firing state for 19.
                    if (y - this.playerY > 56) {
                        this.entities[slot * 10 + 8] = 19;
                        this.entities[slot * 10 + 6] = -1;
                    }
                    break;
                }

                case 17: {
                    this.entities[slot * 10 + 8] = 18;
                    this.entities[slot * 10 + 9] = 0;
                    addFlaggedRecord(99, x - 12, y - 16, true);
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

        public void updateBossGun(int slot, int x, int y, int side, int type,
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
                    this.bossDefeated = true;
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
                    this.entities[slot * 10 + 8] = 19;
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
                    int bxOff = this.enemyInfo[12][11 + (this.entities[slot * 10 + 7] - 2) * 2] * sign;
                    int byOff = this.enemyInfo[12][12 + (this.entities[slot * 10 + 7] - 2) * 2];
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

        public void updateBossPart(int slot, int x, int y, int dir, int type) {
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

        public void updatePopUpGun(int slot, int x, int y, int dir, int type) {

            switch (this.entities[slot * 10 + 8]) {

                case 0: {
                    // The trigger arms when the view is more than 48 past its x, and only while
                    // its frame is 0.
                    if (this.scrollX > x + 48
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
                        int ox = this.enemyInfo[type - 1][11];
                        int oy = this.enemyInfo[type - 1][12];
                        addAndPlace(66, 97, x + ox, y + oy, 12, false);
                    }
                    if (this.entities[slot * 10 + 9] >= 45) {
                        this.entities[slot * 10 + 9] = 0;
                    }
                    // The trigger falls back to state 0 once the player's x exceeds its own by
                    // more than 64.
                    if (this.playerX - x > 64) {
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
                    setPosition(slot, x + 24, y - 16);
                    break;
                }
            }
        }
		int state;
		int frame;
		boolean active;
		boolean locked;
		boolean finished;
		byte[][] imageData;
		byte[][] mapData;
		public boolean loaded;
		private String text;
		int keyValue;
		int timer;

		/**
		 * Entity updates. Each entity takes ten bytes of entities: 0 its type,
		 * 5 its direction, 7 its frame, 8 its state and 9 a counter.
		 */
	   public void updateAimingSoldier(int slot, int x, int y, int dir, int type) {
      // State 0 is timed by the counter. At 10 and 23 it faces the player, at 13 it enters state
      // 12 one frame on, at 24 it shows frame 0, and at 40 the counter resets.
      switch (entities[slot * 10 + 8]) {
        case 0:
          if (entities[slot * 10 + 9] == 10 || entities[slot * 10 + 9] == 23) {
            if (this.playerX > x) {
              this.entities[slot * 10 + 5] = 0;
            } else {
              this.entities[slot * 10 + 5] = 12;
            }
            this.entities[slot * 10 + 7] = 1;
          } else if (this.entities[slot * 10 + 9] == 13) {
            this.entities[slot * 10 + 8] = 12;
            this.entities[slot * 10 + 7] += 1;
          } else if (this.entities[slot * 10 + 9] == 24) {
            this.entities[slot * 10 + 7] = 0;
          } else if (this.entities[slot * 10 + 9] == 40) {
            this.entities[slot * 10 + 9] = 0;
          }
          return;
        case 12:
          // It fires at counter 17 and returns to state 0 at 21, undoing the frame step made on
          // entry.
          if (this.entities[slot * 10 + 9] == 17) {
            // (direction - 6) / 6 mirrors the muzzle offset, giving -1 for direction 0 and +1 for
            // direction 12. type must be at least 1 because row type - 1 is read.
            int nx = x + (this.enemyInfo[type-1][11] * (this.entities[slot * 10 + 5] - 6) / 6);
            int ny = y + this.enemyInfo[type-1][12];
            this.addAndPlace(66, 97, nx, ny, directionIndex(nx, ny, this.playerX, this.playerY - 16), false);
          } else if (this.entities[slot * 10 + 9] == 21) {
            this.entities[slot * 10 + 8] = 0;
            this.entities[slot * 10 + 7] -= 1;
          }
          return;
        case 17:
          this.entities[slot * 10] = 2;
          this.entities[slot * 10 + 7] = 4;
          return;
      }
	   }

	   public void updateBossEscort(int slot, int x, int y, int dir, int type) {
      switch (entities[slot * 10 + 8]) {
        case 0:
          if (entities[slot * 10 + 9] == 5) {
            this.entities[slot * 10 + 9] = 0;
            this.entities[slot * 10 + 8] = 1;
          }
          break;
        case 1:
          {
            x += (cosValue(this.entities[slot * 10 + 5]) * 3) / 1000;
            y -= (sinValue(this.entities[slot * 10 + 5]) * 3) / 1000;
            // The frame changes every two counter values: counter 0, 1, 2, 3 gives frames 2, 2, 3,
            // 3.
            this.entities[slot * 10 + 7] = (byte) ((this.entities[slot * 10 + 9] % 4) / 2 + 2);
            if (this.entities[slot * 10 + 9] == 20) {
              this.entities[slot * 10 + 9] = 0;
              this.entities[slot * 10 + 7] = 1;
              this.entities[slot * 10 + 8] = 12;
            }
          }
          break;
        case 2:
          // The bounds are tested with ==, so a step that jumps past one of these values never
          // stops the runner.
          if (x == 4824 || x == 4984 || y == -12 || y == 88) {
            // At a bound the counter drives a fixed sequence. Frame 1 becomes 0 at 5, 9 or 31. At
            // 8, 12 or 34 it fires and shows frame 5. Frame 5 becomes 4 at 11, 15 or 37. At 42 it
            // turns around and goes to state 3.
            if (this.entities[slot * 10 + 7] == 1
                && (this.entities[slot * 10 + 9] == 5
                    || this.entities[slot * 10 + 9] == 9
                    || this.entities[slot * 10 + 9] == 31)) {
              this.entities[slot * 10 + 7] = 0;
            } else if (this.entities[slot * 10 + 7] == 0
                && (this.entities[slot * 10 + 9] == 8
                    || this.entities[slot * 10 + 9] == 12
                    || this.entities[slot * 10 + 9] == 34)) {
              this.addAndPlace(66, 97, x, y, directionIndex(x, y, this.playerX, this.playerY), false);
              this.entities[slot * 10 + 7] = 5;
            } else if (this.entities[slot * 10 + 7] == 5
                && (this.entities[slot * 10 + 9] == 11
                    || this.entities[slot * 10 + 9] == 15
                    || this.entities[slot * 10 + 9] == 37)) {
              this.entities[slot * 10 + 7] = 4;
            } else if (this.entities[slot * 10 + 9] == 42) {
              this.entities[slot * 10 + 9] = 0;
              this.entities[slot * 10 + 8] = 3;
              // Adding 12 in a 24-step circle reverses the direction, e.g. 3 becomes 15 and 15
              // becomes 3.
              this.entities[slot * 10 + 5] = (byte) ((this.entities[slot * 10 + 5] + 12) % 24);
            }
          } else {
            x += (cosValue(this.entities[slot * 10 + 5]) * 2) / 1000;
            y -= (sinValue(this.entities[slot * 10 + 5]) * 2) / 1000;
            if (x == 4824 || x == 4984 || y == -12 || y == 88) {
              this.entities[slot * 10 + 7] = 1;
            } else {
              this.entities[slot * 10 + 7] = (byte) ((this.entities[slot * 10 + 9] % 4) / 2 + 2);
            }
          }
          break;
        case 3:
          // This is the state 2 sequence on the inner bounds 4864, 4944, -8 and 72. At 42 it turns
          // 3 steps and goes back to state 1.
          if (x == 4864 || x == 4944 || y == -8 || y == 72) {
            if (this.entities[slot * 10 + 7] == 1
                && (this.entities[slot * 10 + 9] == 5
                    || this.entities[slot * 10 + 9] == 9
                    || this.entities[slot * 10 + 9] == 31)) {
              this.entities[slot * 10 + 7] = 0;
            } else if (this.entities[slot * 10 + 7] == 0
                && (this.entities[slot * 10 + 9] == 8
                    || this.entities[slot * 10 + 9] == 12
                    || this.entities[slot * 10 + 9] == 34)) {
              this.addAndPlace(66, 97, x, y, directionIndex(x, y, this.playerX, this.playerY), false);
              this.entities[slot * 10 + 7] = 5;
            } else if (this.entities[slot * 10 + 7] == 5
                && (this.entities[slot * 10 + 9] == 11
                    || this.entities[slot * 10 + 9] == 15
                    || this.entities[slot * 10 + 9] == 37)) {
              this.entities[slot * 10 + 7] = 4;
            } else if (this.entities[slot * 10 + 9] == 42) {
              this.entities[slot * 10 + 9] = 0;
              this.entities[slot * 10 + 8] = 1;
              // Three of 24 steps is an eighth of a turn, and the modulo wraps it: 22 becomes (22
              // + 3) % 24 = 1.
              this.entities[slot * 10 + 5] = (byte) ((this.entities[slot * 10 + 5] + 3) % 24);
            }
          } else {
            x += (cosValue(this.entities[slot * 10 + 5]) * 2) / 1000;
            y -= (sinValue(this.entities[slot * 10 + 5]) * 2) / 1000;
            if (x == 4864 || x == 4944 || y == -8 || y == 72) {
              this.entities[slot * 10 + 7] = 1;
            } else {
              // Here the frame changes on every counter value: 2, 3, 2, 3.
              this.entities[slot * 10 + 7] = (byte) ((this.entities[slot * 10 + 9] % 2) + 2);
            }
          }
          break;
        case 12:
          if (this.entities[slot * 10 + 9] == 3) {
            this.entities[slot * 10 + 7] = 0;
          } else if (this.entities[slot * 10 + 9] == 5) {
            this.addAndPlace(66, 97, x, y, directionIndex(x, y, this.playerX, this.playerY), false);
          } else if (this.entities[slot * 10 + 9] == 10) {
            this.entities[slot * 10 + 7] = 1;
          } else if (this.entities[slot * 10 + 9] == 15) {
            this.entities[slot * 10 + 9] = 0;
            this.entities[slot * 10 + 8] = 2;
            this.entities[slot * 10 + 5] = (byte) ((this.entities[slot * 10 + 5] + 3) % 24);
          }
          break;
        case 17:
          this.entities[slot * 10] = 98;
          this.entities[slot * 10 + 7] = 0;
          break;
      }
      // This runs after the switch so every state's move is saved; state 17 saves the unchanged
      // spot.
      this.setPosition(slot, x, y);
	   }

	   public void updateWalker(int slot, int x, int y, int dir, int type) {
      if (this.entities[slot * 10 + 6] > 0
          && tileAt(x + (cosValue(this.entities[slot * 10 + 5]) * 6 / 1000), y - 8) == 1) {
        // XOR 12 swaps directions 0 and 12; other directions do not mirror this way, e.g. 6
        // becomes 10.
        this.entities[slot * 10 + 5] ^= 12;
      }
      switch (entities[slot * 10 + 8]) {
        case 0: // walk; jump when the player is near or the ground ends
          if (this.floorY < this.scrollY && abs(this.floorY - y) < 4) {
            y = this.floorY;
          }
          // && binds tighter than ||, so any of three cases starts a jump. The player is within
          // -36..+32 in x on another row, there is no ground ahead off the anchor row, or the
          // counter is at 80.
          if (this.playerX >= x - 36
                  && this.playerX <= x + 32
                  && this.playerY != y
              || tileAt(x + (cosValue(this.entities[slot * 10 + 5]) * 4 / 1000), y) == 0
                  && y != this.floorY
              || this.entities[slot * 10 + 9] == 80) {
            this.entities[slot * 10 + 7] = 4;
            this.entities[slot * 10 + 8] = 1;
            if (x > this.playerX) {
              this.entities[slot * 10 + 5] = 12;
            } else {
              this.entities[slot * 10 + 5] = 0;
            }
            this.entities[slot * 10 + 9] = 0;
          } else {
            x += (cosValue(this.entities[slot * 10 + 5]) * 4 / 1000);
            // The frame steps 0, 1, 2, 3 and wraps to 0.
            this.entities[slot * 10 + 7] = ++this.entities[slot * 10 + 7] > 3 ? (byte) 0 : this.entities[slot * 10 + 7];
          }
          break;
        case 1: // jump
          if (this.entities[slot * 10 + 9] == 3) {
            this.entities[slot * 10 + 9] = 0;
            this.entities[slot * 10 + 8] = 10;
            break;
          } else {
            this.entities[slot * 10 + 7] = 5;
            x += (cosValue(this.entities[slot * 10 + 5]) * 4 / 1000);
            y -= 4;
          }
          break;
        case 10: // fall till landing
          if (this.entities[slot * 10 + 9] < 3) {
            x += (cosValue(this.entities[slot * 10 + 5]) * 4 / 1000);
            y += 4;
          } else {
            x += (cosValue(this.entities[slot * 10 + 5]) * 4 / 1000);
            y += 8;
            // Falling 8 per update into the 8-wide band [floorY, floorY + 8) cannot skip the
            // band. Landing in it snaps y to floorY unless a tile was hit.
            if (tileAt(x - 2, y) != 0 || y >= this.floorY && y < this.floorY + 8) {
              if (tileAt(x - 2, y) == 0) {
                y = this.floorY;
              }
              this.entities[slot * 10 + 7] = 0;
              this.entities[slot * 10 + 8] = 0;
              if (x > this.playerX) {
                this.entities[slot * 10 + 5] = 12;
              } else {
                this.entities[slot * 10 + 5] = 0;
              }
              this.entities[slot * 10 + 9] = 0;
              break;
            }
          }
          break;
        case 17: // hit
          this.entities[slot * 10 + 7] = 5;
          this.entities[slot * 10 + 9] = 0;
          this.entities[slot * 10 + 8] = 18;
          y -= 8;
          break;
        case 18: // thrown back, then turned into type 96
          y -= 8;
          // Subtracting the cosValue term pushes the walker against its facing.
          x -= (cosValue(this.entities[slot * 10 + 5]) * 2 / 1000);
          if (this.entities[slot * 10 + 9] > 3) {
            this.entities[slot * 10] = 96;
            y -= 8;
            this.entities[slot * 10 + 7] = 0;
          }
          break;
      }
      this.setPosition(slot, x, y);
	   }

	   public void updateFixedGun(int slot, int x, int y, int dir, int type) {
      switch (entities[slot * 10 + 8]) {
        case 0: // aim at the player and fire
          {
            int tSeq;
            int ti = directionIndex(x, y, this.playerX, this.playerY - 16);
            // Clearing the low bit pairs up direction indexes. Remainder 0 gives frame 0, 4 gives
            // frame 1 and 2 gives frame 2.
            tSeq = (ti & 254) % 6;
            if (tSeq == 0) {
              this.entities[slot * 10 + 7] = 0;
            } else if (tSeq == 4) {
              this.entities[slot * 10 + 7] = 1;
            } else {
              this.entities[slot * 10 + 7] = 2;
            }
            // A flyer facing 12 fires at 45 and again at 50, because only the 50 case resets the
            // counter.
            if (this.entities[slot * 10 + 9] == 50
                || this.entities[slot * 10 + 9] == 45 && this.entities[slot * 10 + 5] == 12) {
              this.entities[slot * 10 + 8] = 12;
              if (this.entities[slot * 10 + 9] == 50) {
                this.entities[slot * 10 + 9] = 0;
              }
              // Whether (ti & 254) / 6 is odd decides if the x and y offsets swap; ti 8 gives 8 /
              // 6 = 1, so they swap. x is negated from index 12 on, and y for indexes 6 to 17.
              tSeq = (ti & 254) / 6 % 2;
              this.addAndPlace(
                  66, 97,
                  x
                      + (this.enemyInfo[21][11 + this.entities[slot * 10 + 7] * 2] * (1 - tSeq)
                          + this.enemyInfo[21][12 + this.entities[slot * 10 + 7] * 2] * tSeq)
                          * (ti < 12 ? 1 : -1),
                  y
                      + (this.enemyInfo[21][11 + this.entities[slot * 10 + 7] * 2] * tSeq
                          + this.enemyInfo[21][12 + this.entities[slot * 10 + 7] * 2] * (1 - tSeq))
                          * (ti >= 6 && ti <= 17 ? -1 : 1),
                  ti,
                  false);
            }
            // It enters state 16 once y reaches 16 above scrollY. This method never moves the
            // flyer.
            if (y >= this.scrollY - 16) {
              this.entities[slot * 10 + 8] = 16;
            }
          }
          break;
        case 12:
          this.entities[slot * 10 + 8] = 0;
          break;
        case 17:
          {
            this.addFlaggedRecord(98, x, y, true);
            this.entities[slot * 10] = 0;
          }
          break;
      }
	   }

	   public void updatePatrol(int slot, int x, int y, int dir, int type) {
      switch (entities[slot * 10 + 8]) {
        case 0: // choose patrol direction
          if (this.entities[slot * 10 + 5] == 0) {
            // The starting counter picks the patrol half. Above 60 it moves left, at or below 60
            // it moves right, and 120 wraps to 0. So 30 and 90 start in opposite halves.
            this.entities[slot * 10 + 9] = 30;
          } else {
            this.entities[slot * 10 + 9] = 90;
          }
          this.entities[slot * 10 + 8] = 1;
          break;
        case 1: // patrol and fire
          if (this.entities[slot * 10 + 9] > 60) {
            x -= 2;
            if (this.entities[slot * 10 + 9] == 120) {
              this.entities[slot * 10 + 9] = 0;
            }
          } else {
            x += 2;
          }
          if (this.playerX >= x - 30 && this.playerX <= x + 30) {
            this.entities[slot * 10 + 7] = 1;
          } else {
            this.entities[slot * 10 + 7] = 0;
          }
          if (this.playerX > x + 30) {
            this.entities[slot * 10 + 5] = 0;
          } else {
            this.entities[slot * 10 + 5] = 12;
          }
          this.setPosition(slot, x, y);
          // It fires on every multiple of 80, but only while playerY > y.
          if (this.entities[slot * 10 + 9] % 80 == 0 && this.playerY > y) {
            // Facing 0 puts the muzzle offset on the negative x side.
            int nx = x + this.enemyInfo[22][11 + this.entities[slot * 10 + 7] * 2] * (this.entities[slot * 10 + 5] == 0 ? -1 : 1);
            int ny = y + this.enemyInfo[22][12 + this.entities[slot * 10 + 7] * 2];
            this.addAndPlace(66, 97, nx, ny, directionIndex(nx, ny, this.playerX, this.playerY - 16), false);
          }
          break;
        case 17:
          {
            this.addFlaggedRecord(98, x, y, true);
            this.entities[slot * 10] = 0;
          }
          break;
      }
	   }

	   public void updateSpawner(int slot, int x, int y, int dir, int type) {
      int t;
      // X follows record 0, whose byte 1 is the signed high part and byte 2 the low part. Byte 2
      // is masked with 255 because Java bytes are signed. With byte 1 = 19 and byte 2 = (byte)
      // 200, this gives 19 * 256 + 200 = 5064 plus the offset in byte 5; without the mask it would
      // be 4808.
      int nx = (this.entities[1] << 8) + (this.entities[2] & 255) + this.entities[slot * 10 + 5];
      switch (entities[slot * 10 + 8]) {
        case 0:
          if (this.entities[8] == 1) {
            this.entities[slot * 10 + 8] = 1;
          }
          break;
        case 12:
          if (this.entities[slot * 10 + 9] < 4) {
            y += 4;
          } else if (this.entities[slot * 10 + 9] == 4) {
            for (int j = 0; j < 6; j++) {
              t = this.addRecord(73, nx, y + 16, j, true);
              if (t != -1) {
                // The child's state byte is overwritten with this record's index, so slot must fit in
                // a byte.
                this.entities[t * 10 + 8] = (byte) slot;
              }
            }
          } else if (this.entities[slot * 10 + 9] < 8) {
            y -= 4;
          } else {
            this.entities[slot * 10 + 8] = 1;
          }
          break;
        case 17:
          {
            // bossCounter counts down once per destroyed spawner, and record 0 is set to state 17
            // only when it reaches 0.
            this.bossCounter -= 1;
            this.addFlaggedRecord(98, nx, y, true);
            this.entities[slot * 10] = 0;
            if (this.bossCounter == 0) {
              this.entities[8] = 17;
            }
          }
          break;
      }
      // The position is stored from nx, not x, so x always follows record 0 plus this record's
      // offset.
      this.setPosition(slot, nx, y);
	   }

	   public void updateCannon(int slot, int x, int y, int dir, int type) {
      int tSeq;
      switch (entities[slot * 10 + 8]) {
        case 0: // awake
          if (this.entities[slot * 10 + 7] == 0) {
            // It wakes once playerY < y + 40. The frame then runs 1, 2, 3, one per update, before
            // tracking starts.
            if (this.playerY < y + 40) {
              this.entities[slot * 10 + 7] = 1;
            }
          } else {
            this.entities[slot * 10 + 7] += 1;
            if (this.entities[slot * 10 + 7] == 3) {
              this.entities[slot * 10 + 8] = 1;
              this.entities[slot * 10 + 9] = 0;
            }
          }
          break;
        case 1: // track & fire
          // It tracks only when the player is at or above and on its facing side. Otherwise the
          // counter is held at 0, so shots restart at 10 and 13.
          if (this.playerY <= y
              && (this.playerX > x && this.entities[slot * 10 + 5] == 0
                  || this.playerX < x && this.entities[slot * 10 + 5] == 12)) {
            // The frame is 5, 4 or 3 for the player 60 or more above, 40 or more above, or nearer.
            // Frames 3 to 5 read offset columns 11 to 16.
            if (this.playerY <= y - 60) {
              this.entities[slot * 10 + 7] = 5;
            } else if (this.playerY <= y - 40) {
              this.entities[slot * 10 + 7] = 4;
            } else {
              this.entities[slot * 10 + 7] = 3;
            }
            if (this.entities[slot * 10 + 9] == 10 || this.entities[slot * 10 + 9] == 13) {
              tSeq = directionIndex(x, y, this.playerX, this.playerY);
              this.addAndPlace(
                  66, 97,
                  x
                      + (cosValue(this.entities[slot * 10 + 5]) < 0
                          ? this.enemyInfo[type-1][5 + this.entities[slot * 10 + 7] * 2]
                          : -this.enemyInfo[type-1][5 + this.entities[slot * 10 + 7] * 2]),
                  y + this.enemyInfo[type-1][6 + this.entities[slot * 10 + 7] * 2],
                  tSeq,
                  false);
            }
          } else {
            this.entities[slot * 10 + 9] = 0;
          }
          // The counter wraps at 30, giving two shots per cycle.
          if (this.entities[slot * 10 + 9] == 30) {
            this.entities[slot * 10 + 9] = 0;
          }
          break;
        case 17:
          this.entities[slot * 10] = 98;
          this.entities[slot * 10 + 7] = 0;
          this.setPosition(slot, x, y - 20);
          break;
      }
	   }

	   public void updateRotatingGun(int slot, int x, int y, int dir, int type) {
      int t;
      switch (entities[slot * 10 + 8]) {
        case 0: // wake up
          if (this.entities[slot * 10 + 7] == 0) {
            if (this.playerY < y + 60) {
              this.entities[slot * 10 + 7] = 1;
            }
          } else {
            this.entities[slot * 10 + 7] = 0;
            this.entities[slot * 10 + 8] = 1;
            this.entities[slot * 10 + 9] = -1;
            t = this.addRecord(30, x, y, 0, true);
            if (t != -1) {
              this.entities[t * 10 + 7] = 5;
            }
          }
          break;
        case 1: // rotate & fire
          // The first update in state 1 only sets frame 10, skipping aiming and firing.
          if (this.entities[slot * 10 + 7] == 0) {
            this.entities[slot * 10 + 7] = 10;
            break;
          } else {
            // The frame is half the direction index plus 1, so indexes 0 to 23 give frames 1 to
            // 12; anything larger is printed.
            this.entities[slot * 10 + 7] = (byte) (directionIndex(x, y, this.playerX, this.playerY) / 2 + 1);
            if (this.entities[slot * 10 + 7] > 12) {
              System.out.println(directionIndex(x, y, this.playerX, this.playerY));
            }
          }
          // Three shots at 10, 13 and 16, then the counter wraps at 40.
          if (this.entities[slot * 10 + 9] == 10
              || this.entities[slot * 10 + 9] == 13
              || this.entities[slot * 10 + 9] == 16) {
            t = directionIndex(x, y, this.playerX, this.playerY);
            // Columns 9 + 2 * frame and 10 + 2 * frame are read, so frame 12 reaches columns 33
            // and 34.
            this.addAndPlace(66, 97, x + this.enemyInfo[type-1][9 + this.entities[slot * 10 + 7] * 2], y + this.enemyInfo[type-1][10 + this.entities[slot * 10 + 7] * 2], t, false);
          }
          if (this.entities[slot * 10 + 9] == 40) {
            this.entities[slot * 10 + 9] = 0;
          }
          break;
        case 17:
          this.entities[slot * 10] = 98;
          this.entities[slot * 10 + 7] = 0;
          break;
      }
	   }

	   public void updateCrawler(int slot, int x, int y, int dir, int type) {
      switch (entities[slot * 10 + 8]) {
        case 0: // crawl along the terrain
          // Direction 18 drops 6 per update until tile 2, then climbs out 2 at a time. It then
          // faces 0 below y 304 and 12 otherwise.
          if (this.entities[slot * 10 + 5] == 18) {
            y += 6;
            if (tileAt(x, y) == 2) {
              while (tileAt(x, y - 2) != 0) {
                y -= 2;
              }
              if (y > 304) {
                this.entities[slot * 10 + 5] = 0;
              } else {
                this.entities[slot * 10 + 5] = 12;
              }
              this.entities[slot * 10 + 9] = 0;
            }
          } else {
            if (this.entities[slot * 10 + 5] == 0 || this.entities[slot * 10 + 5] == 12) {
              // On 0 or 12, an empty tile ahead on an odd counter tilts the direction to 1 or 13.
              // Otherwise the crawler hugs the ground with y += 2.
              if (tileAt(x + (cosValue(this.entities[slot * 10 + 5]) * 4 / 1000), y + 4) == 0
                  && this.entities[slot * 10 + 9] % 2 == 1) {
                this.entities[slot * 10 + 5] += 1;
              } else {
                y += 2;
                x += (cosValue(this.entities[slot * 10 + 5]) * 4 / 1000);
              }
            } else {
              x += (cosValue(this.entities[slot * 10 + 5]) * 4 / 1000);
              y += 8;
              if (tileAt(x, y) == 2) {
                // This undoes the tilt and reverses: 13 - 1 = 12 becomes 0, and 1 - 1 = 0 becomes
                // 12.
                this.entities[slot * 10 + 5] -= 1;
                this.entities[slot * 10 + 5] ^= 12;
                while (tileAt(x + 2, y - 2) != 0) {
                  y -= 2;
                }
                this.entities[slot * 10 + 9] = 0;
              }
            }
          }
          this.entities[slot * 10 + 7] = ++this.entities[slot * 10 + 7] > 3 ? (byte) 0 : this.entities[slot * 10 + 7];
          this.setPosition(slot, x, y);
          break;
        case 17: // destroyed
          this.entities[slot * 10] = 98;
          this.entities[slot * 10 + 7] = 0;
          this.setPosition(slot, x, y - 12);
          break;
      }
	   }

	   public void updateSentry(int slot, int x, int y, int dir, int type) {
      switch (entities[slot * 10 + 8]) {
        case 0: // wake when the player comes near
          // The frame rises while y - playerY < 20 and the counter is not 1; frame 2 starts state
          // 1.
          if (this.entities[slot * 10 + 9] != 1 && y - this.playerY < 20) {
            this.entities[slot * 10 + 7] += 1;
          }
          if (this.entities[slot * 10 + 7] == 2) {
            this.entities[slot * 10 + 9] = 0;
            this.entities[slot * 10 + 8] = 1;
          }
          break;
        case 1:
          if (this.entities[slot * 10 + 9] == 25) {
            this.entities[slot * 10 + 9] = 0;
            this.addRecord(75, x + this.enemyInfo[type-1][11], y + this.enemyInfo[type-1][12], 12, true);
          }
          break;
        case 17:
          this.entities[slot * 10] = 98;
          this.entities[slot * 10 + 7] = 0;
          this.setPosition(slot, x, y - 12);
          break;
      }
      // This runs in every state: a sentry more than 240 left of scrollX is cleared to type 0.
      if (x < this.scrollX - 240) {
        this.entities[slot * 10] = 0;
      }
	   }

	   public void updateHopper(int slot, int x, int y, int dir, int type) {
      switch (entities[slot * 10 + 8]) {
        case 0: // rise
          y -= 4;
          if (this.entities[slot * 10 + 9] > 2) {
            this.entities[slot * 10 + 8] = 10;
          }
          break;
        case 1: // sliding
          x += (cosValue(this.entities[slot * 10 + 5]) * 6 / 1000);
          break;
        case 10: // fall until landing
          if (this.entities[slot * 10 + 5] == 0) {
            // While falling, drifting stops at 1548 going right and at 1344 going left.
            if (x < 1548) {
              x += 2;
            }
          } else if (x > 1344) {
            x -= 2;
          }
          y += 6;
          // It lands on tile 1, climbs out 2 at a time, reverses with XOR 12 and slides at 6 per
          // update.
          if (tileAt(x, y) == 1) {
            while (tileAt(x, y - 2) != 0) {
              y -= 2;
            }
            this.entities[slot * 10 + 5] ^= 12;
            this.entities[slot * 10 + 8] = 1;
          }
          break;
        case 17: // destroyed
          this.entities[slot * 10] = 98;
          this.entities[slot * 10 + 7] = 0;
          break;
      }
      // This resets the counter once it passes 2, so every state sees it at 2 or below next time.
      if (this.entities[slot * 10 + 9] > 2) {
        this.entities[slot * 10 + 9] = 0;
      }
      this.setPosition(slot, x, y);
	   }
	boolean running;

	/**
	 * Handlers receive the record's slot and current position; a move takes effect only where
	 * setPosition is called. These methods only reset or set the counter in [9].
	 */
	public void updatePopUpHazard(int slot, int x, int y, int dir, int type)
	{
		int off = slot * 10;
		// Each frame index lasts 3 counter ticks; for example, counter values 12 to 14 all give
		// frame index 4.
		int frameIdx = entities[off + 9] / 3;
		switch (entities[off + 8])
		{
		case 0:
			if (frameIdx == 3)
			{
				entities[off + 7] = 1;
			}
			else if (frameIdx == 4 || frameIdx == 8 || frameIdx == 12)
			{
				// When nextRandom(8) returns 0, the counter jumps to 27 (frame index 9) and that
				// part of the cycle replays instead of entering state 1.
				if ((frameIdx == 12) && nextRandom(8) == 0)
				{
					entities[off + 9] = 27;
					entities[off + 7] = 1;
				}
				else
				{
					entities[off + 8] = 1;
					entities[off + 7] = 2;
				}
			}
			else
			{
				if (frameIdx == 17)
				{
					entities[off + 7] = 0;
				}
				else if (frameIdx == 16)
				{
					entities[off + 0] = 0;
				}
			}
			break;

		case 1:
			// State 1 shows frames 3, 2, 1 over three frame indexes and then returns to state 0,
			// where the next index (8, 12 or 16) decides again.
			if ((frameIdx != 5) && ((frameIdx != 9) && (frameIdx != 13)))
			{
				if ((frameIdx != 6) && ((frameIdx != 10) && (frameIdx != 14)))
				{
					if ((frameIdx == 7) || ((frameIdx == 11) || (frameIdx == 15)))
					{
						entities[off + 8] = 0;
						entities[off + 7] = 1;
					}
				}
				else
				{
					entities[off + 7] = 2;
				}
			}
			else
			{
				entities[off + 7] = 3;
			}
			break;

		// Every update method here handles state 17 the same way: byte [0] becomes 0x62 and the
		// frame goes back to 0.
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
			break;
		default:
			break;

		}
	}

	public void updateOrbiter(int slot, int x, int y, int facing, int type)
	{
		int off = slot * 10;


		switch (entities[off + 8])
		{
		case 0:

			if (entities[off + 5] == 0x12)
			{
				entities[off + 7] = 4;
			}
			else
			{
				entities[off + 7] = 0;
			}

			int dir = directionIndex(x, y, playerX, playerY - 16);
			x += ((cosValue(dir) * 8) / 1000);
			y -= ((sinValue(dir) * 8) / 1000);
			int distX = x - playerX;
			int distY = y - playerY + 16;


			// 4096 is 64 squared, so within 64 units of the point 16 above the player the runner
			// starts circling.
			if (((distX * distX) + (distY * distY)) < 4096)
			{
				entities[off + 8] = 16;
				entities[off + 5] = (byte) dir;
			}
			break;

		case 1:
			x -= (cosValue(entities[off + 5]) * 8) / 1000;
			y += (sinValue(entities[off + 5]) * 8) / 1000;
			if ((x > scrollX) || (x < 0) || (y > scrollY) || (y < (scrollY - 240)))
			{
				entities[off + 0] = 0;
			}
			break;

		case 16:
			// Direction indexes run from 0 to 23. The orbit steps back one index per tick and
			// wraps from 0 to 23.
			entities[off + 5]--;

			if (entities[off + 5] < 0)
			{
				entities[off + 5] = 23;
			}

			// This places the runner on a circle of radius 64 around the point 16 above the
			// player, opposite the direction it came in on.
			x = playerX-((cosValue(entities[off+5])*64)/1000);
			y = playerY-16+((sinValue(entities[off+5])*64)/1000);
			if(entities[off+5]==4||entities[off+5]==10)
			{
				entities[off+7]=1;
			}
            else if (entities[off + 5] == 1|| entities[off + 5] == 13)
			{
			entities[off + 7] = 2;
			}
			else if (entities[off + 5] == 22|| entities[off + 5] == 16)
			{
			entities[off + 7] = 3;
			}
			else if (entities[off + 5] == 19)
			{
			entities[off + 7] = 4;
			}
			else
			{
			if(entities[off+5]==7)
				{
				entities[off+7]=0;
				}

			}
			// Once the player is at or above y 0x4c0, the runner leaves along its last angle and
			// is cleared outside x 0 to scrollX or the 240 rows above scrollY.
			if (playerY <= 0x4c0)
			{
				entities[off + 8] = 1;
			}
			break;
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
		break;
		default: break;
		}
		// This runs in every state, so state 17 also writes back the incoming position.
		setPosition(slot,x, y);
	}

	public void updateDiver(int slot, int x, int y, int dir, int type)
	{
		int off = slot * 10;
		switch (entities[off + 8])
		{
		case 0:  break;
		case 1:
			x += (cosValue(entities[off + 5]) * 8) / 1000;
			y -= (sinValue(entities[off + 5]) * 8) / 1000;
			setPosition(slot, x, y);
			if(cosValue(entities[off + 5]) > 0)
			{
				if(x > 0xdc)
				{
				entities[off + 0] = 0;
				}
			}
			else
			{
				if(x<0x24)
				{
				entities[off + 0] = 0;
				}
			}

			break;
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
			// State 17 and the default return here, skipping the launch check and the frame toggle
			// below.
			return;
		default:
			return;
		}

		// The diver launches once the counter passes 15. State 1 is excluded so the heading is
		// kept. The heading depends on the player's side and on bands 32 above and below the
		// player.
		if ((entities[off + 9] >0x0f) && (entities[off + 8] != 1))
		{
			entities[off + 8] = 1;

			if (x > playerX)
			{
				if (y < (playerY - 32))
				{
					entities[off + 5] = 0xd;
				}
				else
				{
					if (y > (playerY + 32))
					{
						entities[off + 5] = 0xb;

					}
					else
					{
						entities[off + 5] = 0xc;
					}

				}
			}
			else
			{
				if (y < (playerY - 32))
				{
					entities[off + 5] = 0x17;
				}
				else
				{
					if (y > (playerY + 32))
					{
						entities[off + 5] = 1;
					}
					else
					{
						entities[off + 5] = 0;
					}

				}
			}
		}
		entities[off + 7] = (byte) (entities[off + 7] ^ 1);
	}

	public void updateClimber(int slot, int x, int y, int dir, int type, int param2, int param3, int param4, int param5)
	        {

		int off = slot * 10;
		int frameIdx;
		entities[off + 7] = (byte) (entities[off + 7] ^ 1);
		switch (entities[off + 8])
		{
		case 0:
			y += 4;
			x += (cosValue(entities[off + 5]) * 3) / 1000;
			if (tileAt(x, y) == 0)
			{
				entities[off + 8] = 1;
				entities[off + 5] = (byte) directionIndex(x, y, playerX, playerY - 16);
			}
			break;

		case 1:
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			y -= (sinValue(entities[off + 5]) * 4) / 1000;
			entities[off + 5] = (byte) directionIndex(x, y, playerX, playerY);
			if ((abs(x - playerX) < 10) && (abs(y - playerY) < 10))
			{
				entities[off + 8] = 2;
			}
			break;

		case 2:
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			y -= (sinValue(entities[off + 5]) * 4) / 1000;
			if (abs(x - playerX) > 16)
			{
				entities[off + 8] = 3;
				entities[off + 5] = 0;
				entities[off + 9] = 0;
			}
			break;

		case 3:
			// In this state frameIdx holds a direction index, not a frame.
			frameIdx = entities[off + 5];
			int dx = (cosValue(frameIdx) * 5) / 1000;
			int dy = -(sinValue(frameIdx) * 4) / 1000;
			x += dx;
			y += dy;
			// x already includes dx, so this probes one more step ahead; with dx 5 it tests 10
			// past the old x. On a hit the step is undone and the direction turns to 6 or 0x12.
			if (tileAt(x + dx, y) == 1 && dx != 0)
			{
				if (dx > 0)
				{
					frameIdx = 6;
				}
				else
				{
					frameIdx = 0x12;
				}
				x-= dx;
				// Setting the counter to 1 delays the next one-step turn, which otherwise happens
				// every 6 ticks.
				entities[off + 9] = 1;
			}
			if (tileAt(x, y + dy) == 1 && dy != 0)
			{
				if (dy > 0)
				{
					frameIdx = 0;
				}
				else
				{
					frameIdx = 0xc;
				}
				y -= dy;
				entities[off + 9] = 1;
			}
			if (y == (scrollY - 32))
			{
				frameIdx = 0;
			}
			if ((entities[off + 9] %6) == 0)
			{
				frameIdx = (frameIdx + 1) % 24;
			}
			entities[off + 5] = (byte) frameIdx;
			// Straying more than 128 across or 112 vertically switches to homing in state 4, which
			// returns here once within 40.
			if ((abs(x - playerX) > 128) || (abs(y - playerY) > 112))
			{
				entities[off + 8] = 4;
			}
			break;

		case 4:
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			y -= (sinValue(entities[off + 5]) * 4) / 1000;
			entities[off + 5] = (byte) directionIndex(x, y, playerX, playerY - 16);
			if ((abs(x - playerX) < 40) && (abs(y - playerY) < 40))
			{
				entities[off + 8] = 3;
				entities[off + 9] = 0;
			}
			break;
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
			// This is the only handler shown that lowers bossCounter.
			bossCounter--;
			break;
		default:
			break;
		}
		// The clamp keeps y at most scrollY - 32. State 3 resets the direction to 0 when the
		// climber sits on that line.
		if (y > scrollY - 32) y = scrollY - 32;
		setPosition(slot, x, y);
	}

	public void updateGrenadier(int slot, int x, int y, int dir, int type)
	{
		int off = slot * 10;

		entities[off + 7] = (byte) (entities[off + 7] ^ 1);
		switch (entities[off + 8])
		{
		case -1:
			y += 4;
			if (tileAt(x, y + 32) != 0)
			{
				entities[off + 8] = 16;
			}
			setPosition(slot, x, y);
			break;

		case 0:
			// The gunner waits until it is at least 40 above scrollY, then falls.
			if (scrollY >= (y + 40)) entities[off + 8] = -1;
			break;

		case 1:
			if (playerX > x)
			{
				entities[off + 5] = 0;
			}
			else
			{
				entities[off + 5] = 12;
			}
			if ((entities[off + 9] % 2) == 0)
			{
				x += cosValue(entities[off + 5]) / 1000;
			}
			if (entities[off + 9] > 12)
			{
				entities[off + 8] = 16;
			}
		// There is no break above: state 1 falls through into the ground check of state 16 and
		// then into case 10, so states 1, 16 and 10 all fire and call setPosition.
		case 16:
			if (tileAt(x, y + 32) == 0)
			{
				if (tileAt(x, y + 64) == 0)
				{
					entities[off + 8] = 10;
				}
				else
				{
					y++;
				}
			}
			else
			{
				if (tileAt(x, y + 24) == 2)
				{
					y--;
				}
			}
		case 10:
			// This checks the state itself because states 1 and 16 fall through into this case;
			// only state 10 keeps dropping 4 per tick.
			if (entities[off + 8] == 10)
			{
				if (tileAt(x, y + 32) != 0)
				{
					entities[off + 8] = 16;
				}
				else
				{
					y += 4;
				}
			}
			if (entities[off + 9] % 8 == 0)
			{
				// Every 8 ticks the gunner spawns record 0x4e, 8 units in front and 16 above.
				setRecord(findFreeSlot(0x4e, false), 0x4e, x + ((entities[off + 5] == 0) ? 8 : -8), y - 16, entities[off + 5], 0,3+nextRandom(3), 0);
					}
			setPosition(slot, x, y);
			break;
		case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
		break;
		default: break;

		}
	}

	public void updateFallerSpawner(int slot, int x, int y, int dir, int type)
	{
		int off = slot * 10;
		switch (entities[off + 8])
		{
		case 0:
			if ((entities[off + 9] % 2) == 0)
				{
				entities[off + 7] = (byte) (entities[off + 7] ^ 1);
				}
			if (y <= playerY)
			{
				entities[off + 8] = 1;
				entities[off + 9] = 0;
			}
			break;

		case 1:
			if ((entities[off + 9] % 2) == 0)
			{
				entities[off + 7] = (byte) (entities[off + 7] ^ 1);
			}
			// This uses ==, so the wait depends on the counter being 0 on entry to state 1.
			if (entities[off + 9] == 20)
			{
				entities[off + 9] = 0;
				entities[off + 8] = 16;
				entities[off + 7] = 1;
			}
			break;

		case 16:
			if (entities[off + 9] == 5)
			{
				entities[off + 7] = 2;
				int dir_16;
				if(x>playerX)
				{
				dir_16 = 0xc;
				}
				else
				{
				dir_16 = 0;
				}
				// Record 0x28 spawns 24 above the hopper, facing the player. A negative slot means
				// no record was added; otherwise the new record gets frame 2 and state 1 or 2.
				int projSlot = addRecord(0x28, x, y - 24, dir_16, true);
				if (projSlot >= 0)
				{
					entities[projSlot * 10 + 7] = 2;
					entities[projSlot * 10 + 8] = (byte) (1 + nextRandom(2));


				}
			}
			else
			{
				if (entities[off + 9] >= 10)
				{
					entities[off + 9] = 0;
					entities[off + 8] = 1;
					entities[off + 7] = 1;
				}
			}
			break;
			case 17:
			entities[off + 0] = 0x62;
			entities[off + 7] = 0;
			setPosition(slot,x,y-12);
		break;
		default: break;
		}
	}

	public void updateFaller(int slot, int x, int y, int dir, int type)
	{
		int off = slot * 10;


		switch (entities[off + 8])
		{
		case 0:
			entities[off + 7] = (byte) (entities[off + 7] ^ 1);
			x += (cosValue(entities[off + 5]) * 6) / 1000;
			if (tileAt(x, y) == 0)
			{
				entities[off + 7] = 2;
				entities[off + 8] = 10;
				entities[off + 9] = 0;
			}
			break;

		case 1:
			y -= 4;
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			// This state check is always true. After more than 3 rising ticks, state 1 becomes 3
			// and state 2 becomes 4.
			if ((entities[off + 9] > 3) && (entities[off + 8] == 1))
			{
				entities[off + 8] = 3;
			}
			break;

		case 2:
			x += (cosValue(entities[off + 5]) * 8) / 1000;
			y -= 4;
			if ((entities[off + 9] > 3) && (entities[off + 8] == 2))
			{
				entities[off + 8] = 4;
			}
			break;

		// The net descent is 4 per tick (down 8, up 4), and these tail steps still run on the
		// landing tick.
		case 3:
			y += 8;
			if (tileAt(x, y) == 1)
			{
				entities[off + 8] = 0;
				entities[off + 7] = 0;
				if (x > playerX)
				{
					entities[off + 5] = 12;
				}
				else
				{
					entities[off + 5] = 0;
				}
			}
			y -= 4;
			x += (cosValue(entities[off + 5]) * 4) / 1000;
			if ((entities[off + 9] > 3) && (entities[off + 8] == 1))
			{
				entities[off + 8] = 3;
			}
			break;

		case 4:
			y += 8;
			if (tileAt(x, y) == 1)
			{
				entities[off + 8] = 0;
				entities[off + 7] = 0;
				if (x > playerX)
				{
					entities[off + 5] = 12;
				}
				else
				{
					entities[off + 5] = 0;
				}
			}
			x += (cosValue(entities[off + 5]) * 8) / 1000;
			y -= 4;
			if ((entities[off + 9] > 3) && (entities[off + 8] == 2))
			{
				entities[off + 8] = 4;
			}
			break;
			case 10:
				y+=4;
				if(entities[off+9]>6)
				{
				// The fall speeds up over time; at counter 12 it drops 4 + 2*2 = 8 per tick.
				y+=((entities[off+9])/6)*2;
				}
				x+=cosValue(entities[off+5])/1000;
			if(tileAt(x,y)==1)
			{
				// After landing, the faller backs up 2 units at a time until the tile above reads
				// 0.
				while(tileAt(x,y-2)!=0)
				{
				y-=2;
				}
			entities[off+8]=0;
			entities[off+7]=0;
			if(x>playerX)
			{
			entities[off+5]=0xc;
			}
			else
			{
			entities[off+5]=0;
			}
			}
			break;
			case 0x11:
				entities[off+0]=0x62;
				entities[off+7]=0;
				y-=8;
			break;
			default: break;
		}
		setPosition(slot, x, y  );
	}

	public void updateBlinker(int slot, int x, int y, int dir, int type)
	{

		int off = slot * 10;

			entities[off + 7] = ++entities[off + 7] >= 4 ? 0 : entities[off + 7];

		switch (entities[off + 8])
		{
		case 0:
			if (entities[off + 9] > 7)
			{
				entities[off + 8] = 1;
			}
			break;

		case 1:
			x += (cosValue(entities[off + 5]) * 8) / 1000;
			y -= (sinValue(entities[off + 5]) * 8) / 1000;
			setPosition(slot, x, y);
			break;
			case 0x11:
				entities[off+0]=0x62;
				entities[off+7]=0;
		break;
		default: break;
		}
	}

	public void updateSweeper(int slot, int x, int y, int dir, int type)
	{
		int off = slot * 10;

		switch (entities[off + 8])
		{
		case 0:
			if ((entities[off + 7] != 2) && (entities[off + 9] % 2) == 0)
			{
				entities[off + 7]++;
				y += 8;
			}
			else
			{
				if (entities[off + 7] == 2)
				{
					y += 4;
					if (y >= 3104)
					{
						entities[off + 7] = 6;
						entities[off + 8] = 1;
						entities[off + 9] = 0;
					}
				}
			}
			break;

		case 1:
			if (entities[off + 7] == 6)
			{
				entities[off + 7] = 8;
			}
			else
			{
				entities[off + 7] = 6;
				// It moves only on ticks that set frame 6, which is every other tick. When the
				// counter modulo 12 is 10 or 11, it steps backwards.
				if ((entities[off + 9] % 12) > 9)
				{
					x -= (cosValue(entities[off + 5]) * 3) / 1000;
				}
				else
				{
					x += (cosValue(entities[off + 5]) * 3) / 1000;
				}
			}

			if (entities[off + 9] % 12 == 0)
			{
				if (x > playerX)
				{
					entities[off + 5] = 12;
				}
				else
				{
					entities[off + 5] = 0;
				}
			}
			// Two lanes split at x 128: 164 to 224 and 32 to 92. Reaching an end turns it around.
			if (x > 128)
			{
				if (x > 224)
				{
					x = 224;
					entities[off + 5] = 12;
				}
				else
				{
					if (x < 164)
					{
						x = 164;
						entities[off + 5] = 0;
					}

				}
			}
			else
			{
				if (x > 92)
				{
					x = 92;
					entities[off + 5] = 12;
				}
				else
				{
					if (x < 32)
					{
						x = 32;
						entities[off + 5] = 0;
					}
				}
			}

			// After 36 ticks, the stop points 208, 172, 192, 48, 84 and 64 catch it and start the
			// drop in state 10.
			if (entities[off + 9] > 36)
			{
				if (abs(x - 208) < 8)
				{
					x = 208;
					entities[off + 8] = 10;
				}
				if (abs(x - 172) < 4)
				{
					x = 172;
					entities[off + 8] = 10;
				}
				if (abs(x - 192) < 4)
				{
					x = 192;
					entities[off + 8] = 10;
				}
				if (abs(x - 48) < 8)
				{
					x = 48;
					entities[off + 8] = 10;
				}
				if (abs(x - 84) < 4)
				{
					x = 84;
					entities[off + 8] = 10;
				}
				if (abs(x - 64) < 4)
				{
					x = 64;
					entities[off + 8] = 10;
				}
			}
			break;

		case 2:

			if (entities[off + 7] == 7)
			{
				entities[off + 7] = 9;
			}
			else
			{
				entities[off + 7] = 7;
			}
			x += (cosValue(entities[off + 5]) * 6) / 1000;
			break;

		case 10:
			if (x > 128)
			{
				entities[off + 5] = 0;
			}
			else
			{
				entities[off + 5] = 12;
			}
			if (entities[off + 7] > 5)
			{
				entities[off + 7] = 3;
				entities[off + 9] = 0;
			}
			// Each stepping tick lifts 8 to cancel the drop below, so frames 3 to 5 hold height.
			// Frame 6 wraps to 2, which ends the stepping.
			if ((entities[off + 9] % 2) == 0 && (entities[off + 9] != 0) && (entities[off + 7] != 2))
			{
				entities[off + 7]++;
				y -= 8;
				if (entities[off + 7] == 6)
				{
					entities[off + 7] = 2;
				}
			}
			y += 8;
			if (y >= 3252)
			{
				y = 3252;
				entities[off + 8] = 2;
				if (x > playerX)
				{
					entities[off + 5] = 12;
				}
				else
				{
					entities[off + 5] = 0;
				}
				entities[off + 7] = 7;
			}
			break;
			case 0x11:
					entities[off+0]=0x62;
					entities[off+7]=0;
			break;
			default: break;
				}
		setPosition(slot, x, y);
	}

	public void updateMissileShooter(int slot, int x, int y, int dir, int type)
	{
		int off = slot * 10;

		switch (entities[off + 8])
		{
		case 0:
			// Facing 12, it waits until it is more than 16 left of scrollX and below scrollY -
			// 240.
			if (entities[off + 5] == 12)
			{
				if (x < (scrollX - 16))
				{
					if (y > scrollY - 240)
					{
						entities[off + 8] = 1;
						entities[off + 9] = 0;
					}
				}
			}
			break;

		case 1:
			if ((entities[off + 9] % 2) == 0)
			{
				entities[off + 7] = (byte) (entities[off + 7] ^ 1);
			}
			if (entities[off + 9] == 30)
			{
				entities[off + 8] = 12;
				entities[off + 9] = 0;
			}
			break;

		case 12:
			// Attack timing by counter: frame 2 at 2 and 6; at 4, frame 3 and record 80 aimed at
			// the player; at 8, back to state 1.
			if ((entities[off + 9] == 2) || (entities[off + 9] == 6))
			{
				entities[off + 7] = 2;
			}
			else
			{
				if (entities[off + 9] == 4)
				{
					entities[off + 7] = 3;
					addRecord(80, x, y - 4, directionIndex(x, y, playerX, playerY), true);
				}
				else
				{
					if (entities[off + 9] == 8)
					{
						entities[off + 7] = 1;
						entities[off + 8] = 1;
						entities[off + 9] = 0;
					}
				}
			}
			break;
			case 0x11:
						entities[off+0]=0x62;
						entities[off+7]=0;
		break;
		default:
		break;
		}

	}






    public void updateLeftShooter(int slot, int x, int y, int dir, int type) {
        switch(entities[slot * 10 + 8]) // 状态 
        {
            case 0:
                // The actor activates once the scroll position is 24 past its x.
                if(scrollX >= x + 24)
                {
                    entities[slot * 10 + 8] = 1;
                    entities[slot * 10 + 9] = 0;
                }
                break;

            case 1:
                // With the counter reset at 77, one cycle runs 0 to 77. Shots fire at 0, 25 and 50
                // (75 is excluded), the attack frame shows at 23 and 48 (73 is excluded), and
                // frame 0 returns at 2, 27, 52 and 77.
                if(entities[slot * 10 + 9] % 25 == 23 && entities[slot * 10 + 9] != 73)
                    entities[slot * 10 + 7] = 1; // 攻击
                if(entities[slot * 10 + 9] % 25 == 0 && entities[slot * 10 + 9] != 75)
                    addRecord(82, x + 12, y - 12, 12, true);
                if(entities[slot * 10 + 9] % 25 == 2)
                    entities[slot * 10 + 7] = 0; // 奔跑
                if(entities[slot * 10 + 9] == 77)
                    entities[slot * 10 + 9] = 0;
                break;

            case 17:
                entities[slot * 10 + 0] = 98;
                entities[slot * 10 + 7] = 0;
                setPosition(slot, x + 16, y - 16);
                break;
        }
    }

    /**
     * x and y are local copies of the slot's position, so movement counts only through the
     * setPosition call at the end.
     */
    public void updateTroopCarrier(int slot, int x, int y, int facing, int type) {
        // Wrapping at 120 keeps offset 9 below the byte limit of 127.
        if (entities[slot * 10 + 9] >= 120) entities[slot * 10 + 9] = 0;
        // The normal update runs unless getEquipFlag(0) is 0 or 1 and the counter has reached 30.
        // In that case the else branch stops the music and requests a pause.
        if (getEquipFlag(0) != 0 && getEquipFlag(0) != 1 || entities[slot * 10 + 9] < 30) {
            if (getEquipFlag(0) == -1) // 失败
            {
                setScreenState(6);
            }
            switch (entities[slot * 10 + 8]) {
                default:
                    break;


                // This falls through into case 16 on purpose, so the first frame already moves.
                // The state becomes 16 only once offset 0 of slots 1 to 4 is all zero.
                case 0: if(entities[10] == 0 && entities[20] == 0 && entities[30] == 0 && entities[40] == 0) entities[slot * 10 + 8] = 16;//行走
                case 16:

                    // 移动前的方向
                    byte dir = entities[slot * 10 + 5];
                    switch(dir)//方向
                    {

                        // Case 8 has no break: it sets the frame and then moves like case 9.
                        case 8:
                            // These checkpoints are exact matches, and x only ever moves by 2
                            // here, so a checkpoint at an odd x would never fire.
                            if(x == 3250) entities[slot * 10 + 7] = 0;
                            else if(x == 3256) entities[slot * 10 + 7] = 1;
                            else if (x == 3260) entities[slot * 10 + 7] = 2;
                            // 继续执行 case 9

                        case 9:
                            x -= 2;
                            y -= 2;
                            if(y <= 64) entities[slot * 10 + 5] = 15;
                            if(x <= 3038) entities[slot * 10 + 5] = 3;
                            break;


                        case 12://跑
                            x -= 2; // X坐标
                            if(x <= 2992)
                            {
                                entities[slot * 10 + 5] = 0;
                            }
                            if(x == 3148) entities[slot * 10 + 7] = 0;//动作
                            else if (x == 3154) entities[slot * 10 + 7] = 1;
                            else if (x == 3158) entities[slot * 10 + 7] = 2;
                            break;


                        case 21:
                            x += 2;
                            y += 2;
                            if(y >= 116) entities[slot * 10 + 5] = 3;//换方向
                            if(x >= 3234) entities[slot * 10 + 5] = 15;
                            break;


                        case 0://从左到右跑 
                            x += 2;
                            if (y < 116) y += 2;
                            if (x >= 3278) {
                                entities[slot * 10 + 5] = 8;
                            }
                            if(x == 3128) entities[slot * 10 + 7] = 1;
                            else if(x == 3134) entities[slot * 10 + 7] = 2;
                            else if (x == 3138) entities[slot * 10 + 7] = 3;//站立射击
                            break;


                        case 1:
                            x += 2;
                            if (x >= 3316) {
                                entities[slot * 10 + 5] = 11;
                            }
                            if(x == 3286) entities[slot * 10 + 7] = 1;
                            else if(x == 3292) entities[slot * 10 + 7] = 2;
                            else if (x == 3296) entities[slot * 10 + 7] = 3;//倾斜射击
                            break;


                        case 11://斜着往左上
                            x -= 2;
                            if (x <= 3244) {
                                y -= 2;
                                if (y <= 80) {
                                    entities[slot * 10 + 5] = 12;
                                }
                            }
                            break;
                        case 3:
                        
                            x += 2;
                            y -= 2;
                            if(y <= 64) {
                                entities[slot * 10 + 5] = 21;
                            }
                            if(x >= 3234) {
                                entities[slot * 10 + 5] = 9;
                            }
                            break;


                        case 15:
                            x -= 2;
                            y += 2;
                            if (y >= 116) entities[slot * 10 + 5] = 9;
                            if (x <= 3038) entities[slot * 10 + 5] = 21;
                            break;


                        case 22:
                            x += 2;
                            if (x >= 3188) {
                                y += 2;
                                if (y >= 116) {
                                    entities[slot * 10 + 5] = 1;
                                }
                            }
                            break;

                        case 23:
                            x += 2;
                            if (x >= 3016) {
                                y += 2;
                                if (y >= 64) entities[slot * 10 + 5] = 22;
                            }
                            break;

                    }
                    // This uses dir, the direction at the start of the frame, so a turn taken at a
                    // threshold changes the animation only from the next frame.
                    if(dir == 3 || dir == 21) // 斜着的时候跑
                    {
                        if(x == 3128) entities[slot * 10 + 7] = 1;
                        else if(x == 3134) entities[slot * 10 + 7] = 2;
                        else if (x == 3140) entities[slot * 10 + 7] = 3;
                    }
                    else
                    if(dir == 9 || dir == 15) // 趴着的时候跑
                    {
                        if(x == 3128 && entities[slot * 10 + 7] == 1) entities[slot * 10 + 7] = 0;
                        else if(x == 3134 && entities[slot * 10 + 7] == 2) entities[slot * 10 + 7] = 1;
                        else if(x == 3140 && entities[slot * 10 + 7] == 3) entities[slot * 10 + 7] = 2;
                    }


                    if(entities[slot * 10 + 7] == 3 && entities[slot * 10 + 9] % 8 == 0 && nextRandom(5) < 3)
                    {
                        byte p1 = 1;
                        // bossCounter counts shots 0 to 5 here, and every sixth shot uses record
                        // type 7 instead of 1.
                        if(bossCounter == 5) p1 = 7;

                        int i = findFreeSlot(p1, true);

                        setRecord(i, p1, x - 18, y + 26, 13, 4, 6, 15);

                        bossCounter ++;
                        if(bossCounter >= 6) bossCounter = 0;
                    }

                    // Stepping down and up by one pixel on even and odd counts gives a bob with no
                    // net drift.
                    if(entities[slot * 10 + 9] % 2 == 0) y--;
                    else
                        y++;
                    break;

                case 17:
                    bossDefeated = true;
                    bossCounter = 0;
                    setRecord(50, 99, x + 80, y - 8, 0, -1, 0, 0);
                    setRecord(51, 99, x + 24, y , 0, 0, 0, 0);
                    clearSprites();
                    entities[slot * 10 + 8] = 18;
                    break;


                case 18:
                    if(y >= 115)
                    {
                        // Each bossClips entry drops by 2 per frame once y passes its own threshold,
                        // and stops at the floor in its guard.
                        if(bossClips[15] > 0) bossClips[15] -= 2;
                        if(y >= 137)
                            if(bossClips[35] > 4) bossClips[35] -= 2;
                        if(y >= 136)
                            if(bossClips[39] > 0) bossClips[39] -= 2;
                        if(y >= 126)
                            if(bossClips[43] > 0) bossClips[43] -= 2;
                        if(y >= 131)
                            if(bossClips[3] > 38) bossClips[3] -= 2;
                    }
                    if(y <= 154)
                    {
                        // bossCounter is reset on every sinking step, so the 14-frame wait below
                        // only starts once y passes 154.
                        bossCounter = 0;
                        // entities[500] and entities[510] are offset 0 of slots 50 and 51. A
                        // cleared record is recreated and a live one is only moved, which keeps
                        // both at fixed offsets from this actor.
                        if(entities[500] == 0)
                            setRecord(50, 99, x + 80, y - 8, 0, -1, 0, 0);
                        else
                        {
                            setPosition(50, x + 80, y - 8);
                        }
                        if(entities[510] == 0)
                            setRecord(51, 99, x + 24, y , 0, -1, 0, 0);
                        else
                            setPosition(51, x + 24, y);

                        y += 2;
                    }

                    bossCounter ++;
                    if(bossCounter > 14) entities[slot * 10 + 8] = 19;
                    break;


                case 19:
                    bossCounter ++;
                    entities[slot * 10 + 9] --;
                    if(bossCounter > 20) entities[slot * 10 + 8] = 20;
                    break;


                case 20:
                    bossCounter++;
                    if(bossCounter > 30)
                    {
                        entities[slot * 10 + 0] = 0;
                        bossFight = false;
                        // playerState 6, 7 and 8 keep their value; any other returns to 0.
                        if(playerState != 7 && playerState != 8 && playerState != 6)
                            playerState = 0;
                        facingLeft = false;
                        animFrame = 1;
                    }
                    break;
            }
            setPosition(slot, x, y);
        } else {
            stopMusic();
            setScreenState(-102);
            pauseRequested = true;
            keyMask = 0;
            dialogMode = 0;
        }
    }

    public void updateTurret(int slot, int x, int y, int dir, int type) {
        switch (entities[slot * 10 + 8]) {
            default:
                break;


            case 0://open
                if(playerX > x)
                {
                    // Down is chosen when the player is below by more than twice the horizontal
                    // distance. For example, 10 px aside and 25 px below gives 25 > 20, so down.
                    if(playerY - y > (  playerX -x)*2)
                    {
                        entities[slot * 10 + 5] = 18;// down
                    }
                    else
                        entities[slot * 10 + 5] = 0;//right
                } else
                if(playerY - y > (x - playerX) * 2)
                {
                    entities[slot * 10 + 5] = 18;//down
                }
                else
                    entities[slot * 10 + 5] = 12;//left


                // It fires only on counter 45, or on counter 3 when nextRandom(3) is 0. On every
                // other frame it leaves here after aiming.
                if(entities[slot * 10 + 9] != 45 && (entities[slot * 10 + 9] != 3 || nextRandom(3) != 0)) // 发射子弹
                    break;





                // Counter 45 restarts the cycle, and nextRandom(3) returning 0 then skips the
                // shot.
                if(entities[slot * 10 + 9] == 45)
                {
                    entities[slot * 10 + 9] = 0;
                    if(nextRandom(3) == 0) //是否有概率射击
                        break;
                }

                // The muzzle shifts by facing: +12 right, +4 left, +8 down, and 12 lower in every
                // case.
                switch (entities[slot * 10 + 5]) {
                    default:
                        break;
                    case 0: //right
                        x += 12;
                        break;

                    case 12: // left
                        x += 4;
                        break;

                    case 18: // down
                        x += 8;
                        break;

                }

                y += 12;
                addAndPlace(66, 97, x, y, directionIndex(x, y, playerX, playerY), false);//射击
                break;

            case 17:
                addFlaggedRecord(99, x, y, true);
                entities[slot * 10 + 8] = 18;
                entities[slot * 10 + 9] = 0;
                break;


            case 18:
                if(entities[slot * 10 + 9] >= 6)
                {
                    entities[slot * 10 + 0] = 0;
                }
                break;
        }
        // Whatever the state, the turret is pinned to slot 0. X is rebuilt from bytes 1 and 2
        // (signed high, unsigned low), plus 1, plus 24 for each slot after the first. Y comes from
        // bytes 3 and 4, minus 5. Example: bytes 12 and (byte)0xB2 give 3250, so slot 2 sits at
        // 3275.
        setPosition(slot, (entities[1] << 8) + (entities[2] & 0xff) + 1 + 24 * (slot - 1), (entities[3] << 8) + (entities[4] & 0xff) - 5);
    }

    public void updateBossCore(int slot, int x, int y, int dir, int type) {

        switch (entities[slot * 10 + 8]) {
            default:
                break;

            case 0: // 行走状态
                switch(entities[slot * 10 + 5])//方向
                {

                    case 6:
                        if(entities[slot * 10 + 9] < 3) y +=2;
                        else
                            y -= 2;
                        // Case 6 moves down while the counter is under 3, then up. At y 264 or
                        // less it turns horizontal, away from the edge it came from.
                        if (y <= 264)
                        {
                            if(x <= 64)
                                entities[slot * 10 + 5] = 0; // 向右移动
                            else
                                entities[slot * 10 + 5] = 12; // 向左移动
                        }
                        break;

                    case 18:
                        y += 2;
                        // The boss moves down until the counter is exactly 3, then turns away from
                        // the edge.
                        if (entities[slot * 10 + 9] == 3)
                        {
                            if(x <= 64)
                                entities[slot * 10 + 5] = 0; // 向右移动
                            else
                                entities[slot * 10 + 5] = 12; // 向左移动
                        }
                        break;





                    default:
                        // The horizontal step is cosValue doubled, then divided by 1000 in integer
                        // math. A value of 1000 gives 2, 707 gives 1, and anything under 500 in
                        // size gives 0.
                        x += (cosValue(entities[slot * 10 + 5]) * 2) / 1000;

                        // Inside 64..176 the boss keeps walking. At either edge it turns vertical,
                        // relative to the player's y.
                        if(x > 64 && x < 176)
                            break;
                        // Going up from the floor at 294 starts the counter at 2 rather than 0.
                        // That leaves fewer counter values below 3, which is the downward part of
                        // case 6.
                        if(y > playerY || y >= 294)
                        {
                            entities[slot * 10 + 5] = 6;
                            if(y >= 294)
                            {
                                entities[slot * 10 + 9] = 2;
                            } else
                                entities[slot * 10 + 9] = 0;
                        } else
                        {
                            entities[slot * 10 + 5] = 18;
                            entities[slot * 10 + 9] = 0;
                        }
                        break;
                }
                if((playerX == 96 && playerY == 164 || playerX == 160 && playerY == 168) && playerState == 14 && playerState != 16)
                    resetPlayer();
                break;


            case 17:
            case 18:
                // The death sequence is keyed to the counter: an explosion at 10, slots 2 and 3
                // cleared at 20, and removal at 35. At 20, state 17 also becomes 18.
                if(entities[slot * 10 + 9] == 10)
                    addFlaggedRecord(99, x - 10, y - 24, true);
                else
                if(entities[slot * 10 + 9] == 20)
                {
                    entities[10 * 2] = 0;
                    entities[10 * 3] = 0;

                    entities[slot * 10 + 8] = 18;
                } else
                if(entities[slot * 10 + 9] == 35)
                {
                    entities[slot * 10 + 0] = 0;
                    bossFight = false;
                    animFrame = 2;
                }
                break;

            case 1:
                // Slots 1 to 4 are overwritten with the boss parts at fixed offsets from the boss.
                setRecord(1, 50, x, y - 56, 18, 0, 0, 4);
                setRecord(2, 13, x - 28, y - 32, 18, 0, 0, 7);
                setRecord(3, 13, x + 28, y - 32, 18, 0, 0, 10);
                setRecord(4, 14, x, y - 16, 18, 0, 0, 8);


                entities[slot * 10 + 8] = 0;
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
                // The boss waits in state 16 until bossFight is set, then starts the music once
                // and moves to state 1.
                if(bossFight)
                {
                    playMusic(1, "boss2");
                    entities[slot * 10 + 8] = 1;
                }
                break;
        }

        setPosition(slot, x, y);
    }

    public void updateGate(int slot, int x, int y, int dir, int type) {

        int i = 0;

        switch (entities[slot * 10 + 8]) {

            case 0://open
                // The gate moves only on even counter values.
                if(entities[slot * 10 + 9] % 2 == 0)
                {
                    if (entities[slot * 10 + 5] == 12)
                    {
                        // The frame counts 0..8 and wraps to 0. A move happens on frames 2, 4, 6
                        // and 8, so one cycle shifts the gate 32 px left.
                        entities[slot * 10 + 7] = ++entities[slot * 10 + 7] >= 9 ? 0 : entities[slot * 10 + 7];
                        if(entities[slot * 10 + 7] > 0 && entities[slot * 10 + 7] % 2 == 0)
                        {
                            x -= 8;

                            // i is the tileFlags index of the gate's column on row 9. For example,
                            // mapWidth 240 and x 3600 give 2160 + 225 = 2385.
                            i = 9 * mapWidth + x / 16;

                            // At a 16-px boundary, four whole cells get 80 and the trailing cell
                            // is cleared. Between boundaries, the edge cells get 16 and 64
                            // instead.
                            if(x % 16 == 0)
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
                        if(x <= 3584) entities[slot * 10 + 5] = 0;
                    } else {
                        // Moving right, the frame counts down 8..0 and wraps from -1 to 8. Moves
                        // happen on frames 7, 5, 3 and 1, again 32 px per cycle.
                        entities[slot * 10 + 7] = --entities[slot * 10 + 7] < 0 ? 8 : entities[slot * 10 + 7];
                        if(entities[slot * 10 + 7] % 2 == 1)
                        {
                            x += 8;

                            i = 9 * mapWidth + x / 16;

                            if(x % 16 == 0)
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
                        if(x >= 3768) entities[slot * 10 + 5] = 12;
                    }
                    setPosition(slot, x, y);
                }
                // The gate closes only when the frame is back at 0 and the counter is at 36 or
                // more.
                if(entities[slot * 10 + 9] >= 36 && entities[slot * 10 + 7] == 0)
                {
                    entities[slot * 10 + 9] = 0;
                    entities[slot * 10 + 8] = 12; // 拱门关闭
                }
                break;


            case 12:
                if(entities[slot * 10 + 9] == 4)
                {
                    entities[slot * 10 + 9] = 0;
                    entities[slot * 10 + 8] = 0;
                    // At counter 4 the gate reopens, heading left if it is to the right of the
                    // player.
                    if(x > playerX)
                        entities[slot * 10 + 5] = 12;
                    else
                        entities[slot * 10 + 5] = 0;
                } else
                if(entities[slot * 10 + 9] == 2)
                {
                    // At counter 2 the gate fires six shots in mirrored pairs. enemyInfo[51]
                    // entries 11-16 are added on one side and subtracted on the other, with
                    // directions 9/3, 12/0 and 15/21 paired.
                    addAndPlace(68, 97, x + enemyInfo[51][11], y + enemyInfo[51][12], 9, false);
                    addAndPlace(70, 97, x + enemyInfo[51][13], y + enemyInfo[51][14], 12, false);
                    addAndPlace(68, 97, x + enemyInfo[51][15], y + enemyInfo[51][16], 15, false);
                    addAndPlace(68, 97, x - enemyInfo[51][11], y + enemyInfo[51][12], 3, false);
                    addAndPlace(70, 97, x - enemyInfo[51][13], y + enemyInfo[51][14], 0, false);
                    addAndPlace(68, 97, x - enemyInfo[51][15], y + enemyInfo[51][16], 21, false);
                }
                break;


            case 17:
                clearEffects();
                addFlaggedRecord(99, x, y - 32, true);
                entities[slot * 10 + 8] = 18;
                entities[slot * 10 + 9] = 0;
                break;

            case 18:
                if(entities[slot * 10 + 9] == 14)
                {
                    // At counter 14 the gate clears cells i-3..i+2 on row 9, which covers every
                    // cell its movement writes.
                    i = 9 * mapWidth + x / 16;
                    tileFlags[i - 3] = 0;
                    tileFlags[i - 2] = 0;
                    tileFlags[i - 1] = 0;
                    tileFlags[i] = 0;
                    tileFlags[i + 1] = 0;
                    tileFlags[i + 2] = 0;
                    bossFight = false;
                    playMusic(1, "bgm3_2");
                    entities[slot * 10 + 0] = 0;
                }
                break;
        }
    }
        int mode;

        public void updateLauncher(int slot, int x, int y, int dir, int type) {
            switch (this.entities[(slot * 10) + 8]) {
                case 16:
                    if (this.entities[(slot * 10) + 9] >= 30) {
                        this.entities[(slot * 10) + 8] = 0;
                        this.entities[(slot * 10) + 9] = 0;
                    }
                    break;
                case 0:
                    // Both launchers fire an aimed shot every 40 ticks.
                    if (this.entities[(slot * 10) + 9] >= 40) {
                        this.entities[(slot * 10) + 9] = 0;
                        for (int side = -1; side <= 1; side += 2) {
                            int bx = x + side * 28;
                            int by = y - 24;
                            setRecord(findFreeSlot(66, true), 66, bx, by, snapDirection(directionIndex(bx, by, this.playerX, this.playerY)), 0, 0, -18);
                            addFlaggedRecord(97, bx, by, false);
                        }
                    }
                    break;
                case 17:
                    clearSprites();
                    addFlaggedRecord(99, x - 12, y - 20, true);
                    this.entities[(slot * 10) + 8] = 18;
                    this.entities[(slot * 10) + 9] = 0;
                    break;
                case 18:
                    if (this.entities[(slot * 10) + 9] > 20) {
                        this.entities[slot * 10] = 0;
                        this.bossDefeated = true;
                        this.bossFight = false;
                    }
                    break;
                default:
                    break;
            }
        }

        public void updateRisingBoss(int slot, int x, int y, int dir, int type) {
            switch (this.entities[(slot * 10) + 8]) {
                case 0:
                    this.entities[(slot * 10) + 9] %= 32;
                    break;
                case 1:
                    // State 1 raises y by 4 per call until it is exactly -24. A start that is not
                    // -24 plus a multiple of 4 never stops.
                    if (y == -24) {
                        this.shakeX = 0;
                        this.entities[(slot * 10) + 8] = 0;
                        this.entities[(slot * 10) + 9] = 0;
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
                        // bossClips is drawn on a grid 14 cells wide starting at (8, 16). Its cells
                        // come from a sheet 15 cells wide, so value 17 picks column 2, row 1.
                        for (int t = 0; t < this.bossClips.length; t++) {
                            this.backGraphics.setClip(8 + t % 14 * 16, 16 + t / 14 * 16, 16, 16);
                            this.backGraphics.drawImage(this.spriteSheet, 8 + t % 14 * 16 - this.bossClips[t] % 15 * 16,
                                    16 + t / 14 * 16 - this.bossClips[t] / 15 * 16, 0);
                        }
                        break;
                    }
                    // Timer % 3 values of 0, 1 and 2 give shakeX of -1, 0 and 1.
                    this.shakeX = (byte) (this.entities[(slot * 10) + 9] % 3 - 1);
                    y -= 4;
                    setPosition(slot, x, y);
                    break;
                case 17:
                    setRecord(50, 99, x + 112, y + 56, 0, -1, 0, 0);
                    clearSprites();
                    renderScreen(299, -3);
                    this.entities[(slot * 10) + 9] = 0;
                    this.bossFight = false;
                    scrollView(4);
                    this.entities[(slot * 10) + 8] = 18;
                    break;
                case 18:
                    // y falls by 4 per call to exactly 80. A start that is not 80 minus a multiple
                    // of 4 never stops.
                    if (y != 80) {
                        y += 4;
                        this.shakeX = (byte) (this.entities[(slot * 10) + 9] % 3 - 1);
                        // maxScrollY only grows until scrollY reaches mapRows * 16, the map
                        // height in pixels.
                        if (this.scrollY != this.mapRows * 16) {
                            this.maxScrollY += 4;
                        }
                        scrollView(4);
                        setPosition(slot, x, y);
                        setPosition(50, x + 112, y + 56);
                        break;
                    }
                    this.shakeX = 0;
                    this.entities[(slot * 10) + 9] = 0;
                    this.entities[(slot * 10) + 8] = 19;
                    break;
                case 19:
                    if (this.entities[(slot * 10) + 9] == 20) {
                        this.entities[slot * 10] = 0;
                        this.bossDefeated = true;
                        // playerState 6, 7 and 8 keep their value. Any other resets to 0.
                        if (this.playerState != 7 && this.playerState != 8 && this.playerState != 6) {
                            this.playerState = 0;
                        }
                        this.facingLeft = false;
                        this.animFrame = 1;
                    }
                    break;
                default:
                    break;
            }
        }

        public void updateSpawnerBoss(int record, int x, int y, int dir, int type) {
            switch (this.entities[(record * 10) + 8]) {
                case 0:
                    // x drops 12 per call and must hit 864 exactly, or the state never changes.
                    x -= 12;
                    if (x == 864) {
                        this.entities[(record * 10) + 8] = 1;
                        this.entities[(record * 10) + 5] = 0;
                        this.entities[(record * 10) + 9] = 0;
                    }
                    break;
                case 1: {
                    int count = 0;
                    if (this.entities[(record * 10) + 5] == 0) {
                        x += 2;
                        // Count the free slots before the last occupied one
                        for (; count < 9 && this.entities[(9 - count) * 10] != 24; count++) {}
                        // The rightward stop is 928 plus 16 for each counted slot, so a count of 2
                        // stops at 960.
                        if (x == 928 + (count * 16)) {
                            this.entities[(record * 10) + 8] = 16;
                        }
                        break;
                    }
                    // A nonzero direction byte moves the record left 1 px per call. It stops at
                    // 864 minus 16 for each non-24 slot, counted up from slot 1.
                    x--;
                    for (; count < 9 && this.entities[(count + 1) * 10] != 24; count++) {}
                    if (x == 864 - (count * 16)) {
                        this.entities[(record * 10) + 8] = 16;
                    }
                    break;
                }
                case 16:
                    // The direction byte counts from 0 up to 12, or from 12 through 23 to 0. Each
                    // pause therefore flips between the two directions that state 1 handles.
                    this.entities[(record * 10) + 5] = (byte) ((this.entities[(record * 10) + 5] + 1) % 24);
                    if (this.entities[(record * 10) + 5] % 12 == 0) {
                        this.entities[(record * 10) + 8] = 1;
                    }
                    break;
                case 17:
                    addFlaggedRecord(99, x, y + 24, true);
                    this.entities[(record * 10) + 8] = 18;
                    this.entities[(record * 10) + 9] = 0;
                    break;
                case 18:
                    if (this.entities[(record * 10) + 9] == 14) {
                        addFlaggedRecord(99, x, y + 24, true);
                        break;
                    }
                    if (this.entities[(record * 10) + 9] == 28) {
                        this.entities[(record * 10) + 8] = 19;
                        this.entities[(record * 10) + 9] = 0;
                    }
                    break;
                case 19:
                    if (this.entities[(record * 10) + 9] == 30) {
                        this.bossDefeated = true;
                        this.entities[record * 10] = 0;
                        this.bossFight = false;
                        this.noScrollRight = false;
                        if (this.playerState != 7 && this.playerState != 8 && this.playerState != 6) {
                            this.playerState = 0;
                        }
                        this.facingLeft = false;
                        this.animFrame = 1;
                    }
                    break;
                default:
                    break;
            }
            if ((this.entities[(record * 10) + 8] == 1 || this.entities[(record * 10) + 8] == 16) && this.entities[(record * 10) + 9] == 13) {
                // Wake the next slot of type 24, scanning down for negative cursors and up otherwise
                if (this.entities[(record * 10) + 7] < 0) {
                    int slot;
                    // The cursor sweeps slots 1 to 9 upward, then 9 to 1 downward. On this branch
                    // the next scan starts one slot below the slot just woken, so waking slot 5
                    // stores -4. If nothing is found, or slot 1 was woken, the cursor becomes 1
                    // and the upward sweep starts again.
                    for (slot = -this.entities[(record * 10) + 7]; slot > 0; slot--) {
                        if (this.entities[slot * 10] == 24) {
                            this.entities[(slot * 10) + 8] = 12;
                            this.entities[(slot * 10) + 9] = 0;
                            break;
                        }
                    }
                    this.entities[(record * 10) + 7] = (byte) ((-slot) + 1);
                    if (this.entities[(record * 10) + 7] == 0 || slot == 0) {
                        this.entities[(record * 10) + 7] = 1;
                    }
                } else {
                    int slot;
                    for (slot = this.entities[(record * 10) + 7]; slot < 10; slot++) {
                        if (this.entities[slot * 10] == 24) {
                            this.entities[(slot * 10) + 8] = 12;
                            this.entities[(slot * 10) + 9] = 0;
                            break;
                        }
                    }
                    // The upward scan resumes just after the slot woken. Once it passes slot 9 the
                    // cursor becomes -9, which starts the downward sweep.
                    this.entities[(record * 10) + 7] = (byte) (slot + 1);
                    if (this.entities[(record * 10) + 7] == 10 || slot == 10) {
                        this.entities[(record * 10) + 7] = -9;
                    }
                }
                this.entities[(record * 10) + 9] = 0;
            }
            setPosition(record, x, y);
        }

        public void updateHoverBoss(int slot, int x, int y, int dir, int type) {
            switch (this.entities[(slot * 10) + 8]) {
                case 0:
                    // The slot sinks 2 px per call while waiting.
                    int n7 = y + 2;
                    x += cosValue(this.entities[(slot * 10) + 5]) * 4 / 1000;
                    // scrollX - x is kept between 68 and 164. Beyond 164 the direction byte
                    // becomes 0, and within 68 it becomes 12. Those two values are half of the 24
                    // angle steps apart.
                    if (this.scrollX - x > 164) {
                        this.entities[(slot * 10) + 5] = 0;
                    }
                    if (this.scrollX - x < 68 && this.entities[(slot * 10) + 5] == 0) {
                        this.entities[(slot * 10) + 8] = 1;
                        this.entities[(slot * 10) + 5] = 12;
                        this.entities[(slot * 10) + 9] = 0;
                        y = n7;
                        break;
                    } else {
                        y = n7;
                        break;
                    }
                case 1:
                    x += cosValue(this.entities[(slot * 10) + 5]) * 3 / 1000;
                    // k1 takes away the previous bob offset before the current one is added, so y
                    // follows the sine without drifting. When the timer is 24, the term removed is
                    // index 23 and the term added is index 0, which keeps the wrap continuous.
                    int k1 = y - (sinValue(this.entities[(slot * 10) + 9] - 1) * 8 / 1000);
                    if (this.entities[(slot * 10) + 9] == 24) {
                        this.entities[(slot * 10) + 9] = 0;
                    }
                    y = (sinValue(this.entities[(slot * 10) + 9]) * 8 / 1000) + k1;
                    if (this.scrollX - x > 164) {
                        this.entities[(slot * 10) + 5] = 0;
                    }
                    if (this.scrollX - x < 68) {
                        this.entities[(slot * 10) + 5] = 12;
                    }
                    // Every 150 bossCounter ticks the slot drops into state 10.
                    if (this.bossCounter % 150 == 0) {
                        this.entities[(slot * 10) + 8] = 10;
                        break;
                    }
                    break;
                case 9:
                    // In states 10 and 9 the slot falls until y > 616, then rises until y < 504
                    // and goes back to state 1. It moves 8 px per call above y 556 and 6 px below
                    // it.
                    if (y > 556) {
                        y -= 6;
                    } else {
                        y -= 8;
                    }
                    if (this.scrollX - x <= 164 && this.entities[(slot * 10) + 5] == 12) {
                        x -= 3;
                    } else if (this.scrollX - x >= 68 && this.entities[(slot * 10) + 5] == 0) {
                        x += 3;
                    }
                    if (y < 504) {
                        this.entities[(slot * 10) + 8] = 1;
                    }
                    if (this.entities[(slot * 10) + 9] == 24) {
                        this.entities[(slot * 10) + 9] = 0;
                    }
                    break;
                case 10:
                    if (y > 556) {
                        y += 6;
                    } else {
                        y += 8;
                    }
                    if (this.scrollX - x <= 164 && this.entities[(slot * 10) + 5] == 12) {
                        x -= 3;
                    } else if (this.scrollX - x >= 68 && this.entities[(slot * 10) + 5] == 0) {
                        x += 3;
                    }
                    if (y > 616) {
                        this.entities[(slot * 10) + 8] = 9;
                    }
                    if (this.entities[(slot * 10) + 9] == 24) {
                        this.entities[(slot * 10) + 9] = 0;
                    }
                    break;
                case 17:
                    setRecord(50, 99, x - 16, y - 32, 0, -1, 0, 0);
                    clearSprites();
                    this.entities[(slot * 10) + 8] = 18;
                    break;
                case 18:
                    if (y < 596) {
                        y += 2;
                        // entities[500] is slot 50's type byte. Zero means no slot is there,
                        // so the slot is set up again instead of moved.
                        if (this.entities[500] == 0) {
                            setRecord(50, 99, x - 16, y - 32, 0, -1, 0, 0);
                            break;
                        }
                        setPosition(50, x - 16, y - 32);
                        break;
                    }
                    // Stage 6 never finishes here.
                    if (this.entities[500] == 0 && this.playerState != 6) {
                        this.entities[slot * 10] = 0;
                        this.bossDefeated = true;
                        this.bossFight = false;
                        if (this.playerState != 7 && this.playerState != 8) {
                            this.playerState = 0;
                        }
                        this.facingLeft = false;
                        this.animFrame = 0;
                    }
                    break;
                default:
                    break;
            }
            // Attacks run only before state 17.
            if (this.entities[(slot * 10) + 8] < 17) {
                int n8 = this.bossCounter % 60;
                // In each 60-tick cycle, shots go left at 20 and 25 and right at 35 and 40.
                if (n8 == 20 || n8 == 25) {
                    addRecord(31, x - 40, y - 32, 12, true);
                } else if (n8 == 35 || n8 == 40) {
                    addRecord(31, x + 40, y - 32, 0, true);
                }
                // In each 80-tick cycle the frame is set to 1 at 30, 2 at 35, 1 at 45 and 0 at 50.
                // At 40, three records are added 32 px apart.
                int i3 = this.bossCounter % 80;
                if (i3 == 40) {
                    addRecord(76, x - 32, y + 16, 0, true);
                    addRecord(76, x, y + 16, 0, true);
                    addRecord(76, x + 32, y + 16, 0, true);
                } else if (i3 == 30 || i3 == 45) {
                    this.entities[(slot * 10) + 7] = 1;
                } else if (i3 == 35) {
                    this.entities[(slot * 10) + 7] = 2;
                } else if (i3 == 50) {
                    this.entities[(slot * 10) + 7] = 0;
                }
                // 7200 is a multiple of 60, 80 and 150, so the wrap keeps every cycle in phase. It
                // also fits in a short.
                if (++this.bossCounter >= 7200) {
                    this.bossCounter = 0;
                }
            }
            setPosition(slot, x, y);
        }

        public void updateFireShots(int slot, int x, int y, int dir, int type) {
            switch (this.entities[(slot * 10) + 8]) {
                case 0:
                    if (this.bossFight) {
                        this.entities[(slot * 10) + 8] = 1;
                        // The timer starts at 52, so the first volley waits for the reset at 56.
                        this.entities[(slot * 10) + 9] = 52;
                        // bossCounter is reused here to count the type-36 records added. That
                        // count stops at 6.
                        this.bossCounter = 0;
                        break;
                    }
                    break;
                case 1:
                    // Shots fire at timer 8, 12, ... 36, while timer 4 only changes the frame.
                    // Timer 28 is skipped once six type-36 records have been added.
                    if (this.entities[(slot * 10) + 9] == 4) {
                        this.entities[(slot * 10) + 7] = 1;
                    } else if (this.entities[(slot * 10) + 9] == 8) {
                        this.entities[(slot * 10) + 7] = 2;
                        int aim = directionIndex(x, y + 40, this.playerX, this.playerY) + nextRandom(3) - 1;
                        int n20 = findFreeSlot(66, true);
                        setRecord(n20, 66, x, y + 40, aim, 0, 0, -30);
                        addFlaggedRecord(97, x, y + 40, false);
                    } else if (this.entities[(slot * 10) + 9] == 40) {
                        this.entities[(slot * 10) + 7] = 0;
                    } else if (this.entities[(slot * 10) + 9] % 4 == 0 && this.entities[(slot * 10) + 9] < 40 && !(this.entities[(slot * 10) + 9] == 28 && this.bossCounter == 6)) {
                        int aim2 = directionIndex(x, y + 40, this.playerX, this.playerY) + nextRandom(3) - 1;
                        int n21 = findFreeSlot(66, true);
                        setRecord(n21, 66, x, y + 40, aim2, 0, 0, -30);
                        addFlaggedRecord(97, x, y + 40, false);
                        if (this.entities[(slot * 10) + 9] == 36) {
                            this.entities[(slot * 10) + 7] = 1;
                        }
                    }
                    if (this.entities[(slot * 10) + 9] == 56) {
                        this.entities[(slot * 10) + 9] = 0;
                        // Each cycle adds a slot at (216, 92) and one at (40, 92) until six
                        // exist in all. The counter goes 0, 2, 4, 6.
                        if (this.bossCounter < 6) {
                            addRecord(36, 216, 92, 12, true);
                            this.bossCounter = (short) (this.bossCounter + 1);
                            if (this.bossCounter < 6) {
                                addRecord(36, 40, 92, 0, true);
                                this.bossCounter = (short) (this.bossCounter + 1);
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
                    this.entities[(slot * 10) + 8] = (byte) (this.entities[(slot * 10) + 8] + 1);
                    this.entities[(slot * 10) + 9] = 0;
                    return;
                case 18:
                    if (this.entities[(slot * 10) + 9] > 10) {
                        this.entities[(slot * 10) + 8] = (byte) (this.entities[(slot * 10) + 8] + 1);
                        this.entities[(slot * 10) + 9] = 0;
                        addFlaggedRecord(99, x - 8, y + 28, true);
                        return;
                    }
                    return;
                case 19:
                    if (this.entities[(slot * 10) + 9] >= 10) {
                        this.entities[slot * 10] = 0;
                        this.bossCounter = 50;
                        // The image references are dropped so System.gc can reclaim them.
                        this.propSheet = null;
                        this.stageSheet = null;
                        System.gc();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        public void updateLift(int slot, int x, int y, int dir, int type) {
            switch (this.entities[(slot * 10) + 8]) {
                case 0:
                    // The slot descends 4 px per call and is clamped at 112.
                    int n27 = y + 4;
                    if (n27 >= 112) {
                        n27 = 112;
                        this.bossCounter = 1000;
                        this.entities[(slot * 10) + 8] = 1;
                        this.entities[(slot * 10) + 9] = 0;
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
                    setPosition(slot, x, n27);
                    return;
                case 12:
                    // Shots fire at timer 30, 35, 40, 55 and 60, skipping 45 and 50. Java's %
                    // keeps the sign, so every multiple of 5 below 30 also matches.
                    if ((this.entities[(slot * 10) + 9] - 30) % 5 == 0 && this.entities[(slot * 10) + 9] != 45 && this.entities[(slot * 10) + 9] != 50) {
                        int shot = addRecord(77, x, y - 24, directionIndex(x, y, this.playerX, this.playerY - 4), true);
                        // && binds tighter than ||. While slot 7 still has type 61, a shot
                        // landing in slot 35 or above is dropped. A shot above slot 40 is always
                        // dropped.
                        if (this.entities[70] == 61 && shot >= 35 || shot > 40) {
                            this.entities[shot * 10] = 0;
                        }
                    }
                    if (this.entities[(slot * 10) + 9] == 60) {
                        this.entities[(slot * 10) + 8] = 1;
                        this.entities[(slot * 10) + 7] = 0;
                        this.entities[(slot * 10) + 9] = 0;
                    }
                    // falls through to keep tracking the player
                case 1:
                    // The direction is 12 when the player is more than 24 px to the left and 0
                    // when more than 24 px to the right. Inside that band it is 18.
                    if (x - 24 > this.playerX) {
                        this.entities[(slot * 10) + 5] = 12;
                    } else if (x + 24 < this.playerX) {
                        this.entities[(slot * 10) + 5] = 0;
                    } else {
                        this.entities[(slot * 10) + 5] = 18;
                    }
                    if (this.entities[(slot * 10) + 9] == 30) {
                        this.entities[(slot * 10) + 8] = 12;
                        this.entities[(slot * 10) + 7] = 1;
                    }
                    // resetPlayer runs only when the player is at (72, 120) with key bit 4 set, or
                    // at (188, 120) with key bit 8 set. It never runs in playerState 16.
                    if (((this.playerX != 72 || this.playerY != 120 || (this.keyMask & 4) == 0) && (this.playerX != 188 || this.playerY != 120 || (this.keyMask & 8) == 0)) || this.playerState == 16) {
                        return;
                    }
                    resetPlayer();
                    return;
                case 17:
                    clearSprites();
                    addFlaggedRecord(99, x - 8, y - 28, true);
                    this.entities[(slot * 10) + 8] = (byte) (this.entities[(slot * 10) + 8] + 1);
                    this.entities[(slot * 10) + 9] = 0;
                    return;
                case 18:
                    if (this.entities[(slot * 10) + 9] > 8) {
                        addFlaggedRecord(99, x + 8, y - 16, true);
                        this.entities[(slot * 10) + 8] = (byte) (this.entities[(slot * 10) + 8] + 1);
                        this.entities[(slot * 10) + 9] = 0;
                        return;
                    }
                    return;
                case 19:
                    if (this.entities[(slot * 10) + 9] <= 20 || this.playerState == 16) {
                        return;
                    }
                    this.entities[slot * 10] = 0;
                    this.bossDefeated = true;
                    this.bossFight = false;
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

        public void updateRotor(int slot, int x, int y, int angle,
                                int type) {
            if (slot != 7) {
                // Every part except record 7 has byte 6 set to 100 on each call.
                this.entities[(slot * 10) + 6] = 100;
            }
            switch (this.entities[(slot * 10) + 8]) {
                case 0:
                    // Record 7 waits 48 ticks and record 1 waits 12. Each lower index starts 6
                    // ticks sooner.
                    if (this.entities[(slot * 10) + 9] >= 48 - ((7 - slot) * 6)) {
                        this.entities[(slot * 10) + 9] = 0;
                        // Parts starting right of x 128 take state 2, which uses sign +1. All
                        // others take state 4, which uses sign -1.
                        if (x > 128) {
                            this.entities[(slot * 10) + 8] = 2;
                            this.entities[(slot * 10) + 5] = 0;
                            break;
                        }
                        this.entities[(slot * 10) + 8] = 4;
                        this.entities[(slot * 10) + 5] = 0;
                    }
                    break;
                case 2:
                case 4: {
                    // Outer circle: interpolate between two of 24 angle steps
                    angle = ((this.entities[(slot * 10) + 5] + 7) - slot) % 24;
                    this.entities[(slot * 10) + 9] %= 6;
                    byte bval = this.entities[(slot * 10) + 9];
                    // The position blends angle a and angle a - 1 in sixths, with weight b on a -
                    // 1. Weight 6 would equal weight 0 of the next step, so the path has no jump.
                    // The circle has radius 88 around (128, 120).
                    setPosition(slot, 128 + (this.entities[(slot * 10) + 8] == 2 ? 1 : -1)
                            * (cosValue(angle) * (6 - bval) + cosValue((angle + 23) % 24) * bval) * 88 / 6
                            / 1000,
                            120 - (sinValue(angle) * (6 - bval) + sinValue((angle + 23) % 24) * bval) * 88
                                    / 6 / 1000);
                    // After weight 5 the part moves to the next angle, and -1 wraps to 23.
                    if (bval == 5) {
                        this.entities[(slot * 10) + 5]--;
                        if (this.entities[(slot * 10) + 5] == -1) {
                            this.entities[(slot * 10) + 5] += 24;
                        }
                        break;
                    }
                    // At angle 18 the part moves onto the inner circle, from state 2 to 3 or from
                    // 4 to 5. At angle 11 it parks in state 0.
                    if (bval == 0 && angle == 18) {
                        this.entities[(slot * 10) + 8]++;
                        break;
                    }
                    if (bval == 0 && angle == 11) {
                        this.entities[(slot * 10) + 8] = 0;
                    }
                    break;
                }
                case 3:
                case 5: {
                    // Inner circle, half the radius
                    angle = ((this.entities[(slot * 10) + 5] + 7) - slot) % 24;
                    this.entities[(slot * 10) + 9] %= 3;
                    byte bval2 = this.entities[(slot * 10) + 9];
                    // The inner circle has radius 44 around (128, 164) and moves in thirds. Half
                    // the radius at twice the step rate gives the same speed as the outer circle.
                    // 120 + 88 equals 164 + 44, so both circles line up at y 208 below their
                    // centres.
                    setPosition(slot, 128 + (this.entities[(slot * 10) + 8] == 3 ? 1 : -1)
                            * (cosValue(angle) * (3 - bval2) + cosValue((angle + 23) % 24) * bval2) * 44 / 3
                            / 1000,
                            164 - (sinValue(angle) * (3 - bval2) + sinValue((angle + 23) % 24) * bval2) * 44
                                    / 3 / 1000);
                    if (bval2 == 2) {
                        this.entities[(slot * 10) + 5]--;
                        if (this.entities[(slot * 10) + 5] == -1) {
                            this.entities[(slot * 10) + 5] += 24;
                        }
                        break;
                    }
                    if (bval2 == 0 && angle == 18) {
                        // At angle 18 the part returns to the outer circle.
                        this.entities[(slot * 10) + 8]--;
                    }
                    break;
                }
                case 17:
                    // Parts 1 to 6 always change here, whichever record reached state 17.
                    this.entities[slot * 10] = 98;
                    this.entities[(slot * 10) + 7] = 0;
                    for (int part = 1; part < 7; part++) {
                        this.entities[(part * 10) + 6] = 0;
                        this.entities[part * 10] = 98;
                        this.entities[(part * 10) + 7] = 0;
                    }
                    break;
                default:
                    break;
            }
            if (slot == 7 && this.entities[(slot * 10) + 8] != 17) {
                if (angle == 1 || angle == 0 || angle == 23) {
                    this.entities[(slot * 10) + 7] = 5;
                } else if (angle == 11 || angle == 12 || angle == 13) {
                    this.entities[(slot * 10) + 7] = 9;
                } else if (angle == 17 || angle == 18 || angle == 19 || angle == 5 || angle == 6 || angle == 7) {
                    this.entities[(slot * 10) + 7] = 7;
                } else if (cosValue(angle) > 0) {
                    this.entities[(slot * 10) + 7] = 6;
                } else {
                    this.entities[(slot * 10) + 7] = 8;
                }
            }
        }

		int frameCounter3;

		/**
		 * Boss state machine. States 1 and 12 swap every 30 ticks, 17 to 19 play the death
		 * sequence, and the rest do nothing.
		 */
		public void updateMissileBoss(int slot, int x, int y, int dir, int type) {
			// While the boss is alive and record 1's state byte is nonzero, every 30th increment
			// of bossCounter fires one record from each side of the screen.
			if ((entities[slot * 10 + 8] < 17) && (entities[18] != 0) && (++bossCounter % 30 == 0)) {
				addRecord(42, 58, y + 36,
						12, true);
				addRecord(42, 198, y + 36, 0, true);
			}
			switch (entities[slot * 10 + 8]) {
				case 0:
					// Byte 10 is record 1's type byte. The fight starts only after that record has
					// been cleared.
					if (entities[10] == 0) {
						entities[slot * 10 + 8] = 1;
						entities[slot * 10 + 9] = 0;
					}
					break;
				case 1:
					entities[slot * 10 + 7] = 2;
					if (entities[slot * 10 + 9] >= 30) {
						entities[slot * 10 + 8] = 12;
						entities[slot * 10 + 9] = 0;
						entities[slot * 10 + 7] = 1;
					}
					break;
				case 12:
					// Byte 7 is set to 1 on entry to state 12 and cleared just below, so the
					// three-shot spread fires once per visit, not every tick.
					if (entities[slot * 10 + 7] == 1) {
						int aimDir = directionIndex(x, y, playerX, playerY);
						addRecord(79, x, y + 56, aimDir, true);
						addRecord(79, x, y + 56, aimDir - 3, true);
						addRecord(79, x, y + 56, aimDir + 3, true);
					}
					entities[slot * 10 + 7] = 0;
					if (entities[slot * 10 + 9] >= 30) {
						entities[slot * 10 + 8] = 1;
						entities[slot * 10 + 9] = 0;
						entities[slot * 10 + 7] = 1;
					}
					break;
				case 17:
					clearSprites();
					addFlaggedRecord(99, x - 8, y + 56, true);
					addFlaggedRecord(99, x + 32, y + 48, true);
					addFlaggedRecord(99, x - 48, y + 48, true);
					entities[slot * 10 + 8]++;
					entities[slot * 10 + 9] = 0;
					break;
				case 18:
					if (entities[slot * 10 + 9] > 10) {
						entities[slot * 10 + 8]++;
						addFlaggedRecord(99, x,
								y + 56, true);
						entities[slot * 10 + 9] = 0;
					}
					break;
				// playerState 7 and 8 keep their number once the boss is gone. Any other except 6
				// is reset to 0, and playerState 6 skips this teardown entirely.
				case 19:
					if (entities[slot * 10 + 9] > 20) {
						if (playerState != 6) {
							entities[slot * 10] = 0;
							bossDefeated = true;
							bossFight = false;
							noScrollRight = false;
							if (playerState != 7) {
								if (playerState != 8) {
									if (playerState != 6) {
										playerState = 0;
									}
								}
							}
							facingLeft = false;
							animFrame = 0;
						}
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 13:
				case 14:
				case 15:
				case 16:
				default:
					break;
			}
		}

		/**
		 * Byte 7 alternates between 1 and 2 with the state. State 12 fires one aimed shot only on
		 * the tick it is entered, aiming 16 px above the player.
		 */
		public void updateStationaryBoss(int slot, int x, int y, int dir, int type) {
			switch (entities[slot * 10 + 8]) {
				case 0:
					// This needs an exact match, so the enemy wakes only if scrollY lands on 3264
					// exactly.
					if (scrollY == 3264) {
						bossFight = true;
						entities[slot * 10 + 8] = 1;
						entities[slot * 10 + 9] = 0;
					}
					break;
				case 1:
					entities[slot * 10 + 7] = 1;
					if (entities[slot * 10 + 9] >= 30) {
						entities[slot * 10 + 8] = 12;
						entities[slot * 10 + 9] = 0;
						entities[slot * 10 + 7] = 2;
					}
					break;
				case 12:
					if (entities[slot * 10 + 7] == 2) {
						addRecord(41, x, y + 96, directionIndex(x, y, playerX,
								playerY - 16), true);
					}
					entities[slot * 10 + 7] = 0;
					if (entities[slot * 10 + 9] >= 30) {
						entities[slot * 10 + 8] = 1;
						entities[slot * 10 + 9] = 0;
						entities[slot * 10 + 7] = 2;
					}
					break;
				case 17:
					// On death the record turns into type 98 and moves 96 px down. No other state
					// is changed here.
					entities[slot * 10] = 98;
					entities[slot * 10 + 7] = 0;
					setPosition(slot, x, y + 96);
					break;
				case 10:
				case 11:
				case 13:
				case 14:
				case 15:
				case 16:
				default:
					break;
			}
		}

		/**
		 * A platform that moves 8 px per update and rewrites the collision flags under itself as
		 * it goes.
		 */
		public void updateBarrier(int slot, int x, int y, int dir, int type) {
			switch (entities[slot * 10 + 8]) {
				case 0:
					if (scrollX > 4980) {
						entities[slot * 10] = 0;
					}
					break;
				case 1:
					if (entities[slot * 10 + 9] > 30) {
						entities[slot * 10 + 8] = 10;
					}
					break;
				case 9:
					setPosition(slot, x, y - 8);
					// This walks the 16 tile columns of the 256 px view that ends at scrollX. For
					// example, scrollX 320 covers columns 20 down to 5.
					for (int col = scrollX / 16; col > (scrollX - 256) / 16; col--) {
						if ((y - 8) % 16 == 0) {
							tileFlags[(y / 16) * mapWidth
									+ col] = 80;
						} else {
							tileFlags[(y / 16) * mapWidth
									+ col] = 0;
						}
					}
					if (y - 8 <= 80) {
						entities[slot * 10 + 8] = 0;
						// When the platform is back at the top it spawns six records in mirrored
						// pairs. Their x is scrollX-120 plus or minus 16, 48 and 80, and their y
						// is 88, 96 and 104.
						for (int col = 0; col < 6; col++) {
							int spawned = addRecord(81, scrollX - 120
									+ (col % 2 == 0 ? 1 : -1) * (16 + col / 2 * 32), 88 + col / 2 * 8,
									18, true);
							// A returned slot above 41 is cleared at once. Lower ones start in
							// state 16.
							if (spawned > 41) {
								entities[spawned * 10] = 0;
							} else {
								entities[spawned * 10 + 8] = 16;
							}
						}
					}
					break;
				case 10:
					setPosition(slot, x, y + 8);
					for (int col = scrollX / 16; col > (scrollX - 256) / 16; col--) {
						if (y % 16 == 0) {
							tileFlags[(y / 16) * mapWidth
									+ col] = 80;
						} else {
							tileFlags[(y / 16) * mapWidth
									+ col] = 85;
						}
					}
					// This carries the player down with the platform when the player stands within
					// reach of its new top edge.
					if (playerY - 18 <= y + 8) {
						playerY += 8;
					}
					if (y + 8 >= 208) {
						entities[slot * 10 + 8] = 16;
						entities[slot * 10 + 9] = 0;
					}
					break;
				case 16:
					if (entities[slot * 10 + 9] > 30) {
						entities[slot * 10 + 8] = 9;
						setPosition(slot, x, 208);
						for (int col = scrollX / 16; col > (scrollX - 256) / 16; col--) {
							tileFlags[((y - 8) / 16)
									* mapWidth + col] = 85;
						}
					} else {
						// shake the platform while it waits at the bottom
						int phase = (entities[slot * 10 + 9] - 1) % 4;
						int yOffset;
						if (phase == 1) {
							yOffset = -4;
						} else if (phase == 3) {
							yOffset = 0;
						} else {
							yOffset = -2;
						}
						setPosition(slot, x, 208 + yOffset);
					}
					break;
				case 17:
					entities[slot * 10 + 8] = 0;
					entities[slot * 10 + 6] = -1;
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				default:
					break;
			}
		}

		/**
		 * Each step of 8 px moves the solid tile flags on columns 329 to 337 along with the boss.
		 * A half-tile offset writes 5 or 0 and a tile-aligned row writes 85 or 5.
		 */
		public void updateEmergingBoss(int slot, int x, int y, int dir, int type) {
			switch (entities[slot * 10 + 8]) {
				case -1:
					// The intro lasts 121 ticks. On every 6th tick an 8 px black band is painted
					// into the back buffer. For example, tick 1 gives (0+8)%32*16/2 = 64.
					if (entities[slot * 10 + 9] >= 121) {
						entities[slot * 10 + 8] = 0;
						entities[slot * 10 + 9] = 0;
					} else {
						if (entities[slot * 10 + 9] % 6 == 1) {
							backGraphics.setClip(0, 0, 256, 256);
							backGraphics.setColor(0);
							backGraphics.fillRect(0, (entities[slot * 10 + 9] / 6 + 8)
									% 32 * 16 / 2, 256, 8);
						}
						if (entities[slot * 10 + 9] % 2 == 0) {
							// Spawn x alternates 5396, 5388, 5404 on even ticks, stepping y down
							// by 8 px every 6 ticks from 324.
							int startX = 5396;
							if (entities[slot * 10 + 9] % 6 == 2) {
								startX -= 8;
							} else if (entities[slot * 10 + 9] % 6 == 4) {
								startX += 8;
							}
							addRecord(85, startX, (entities[slot * 10 + 9] - 1) / 6
									* 8 + 324, 12, true);
						}
					}
					break;
				case 0:
					// The boss rises 2 px per update until it reaches y 392. y is the position
					// before this move.
					if (y > 392) {
						setPosition(slot, x, y - 2);
						if (y % 8 == 0) {
							// Only the local copy is shifted to find the tile row. The record
							// itself keeps the position set above.
							y -= 40;
							int row = y / 16;
							if (y % 16 != 0) {
								tileFlags[row * mapWidth + 334] = 5;
								tileFlags[row * mapWidth + 335] = 5;
								tileFlags[row * mapWidth + 336] = 5;
								tileFlags[row * mapWidth + 337] = 5;
							} else {
								tileFlags[row * mapWidth + 334] = 85;
								tileFlags[row * mapWidth + 335] = 85;
								tileFlags[row * mapWidth + 336] = 85;
								tileFlags[row * mapWidth + 337] = 85;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 3) * mapWidth + 333] = 5;
							} else {
								tileFlags[(row + 3) * mapWidth + 333] = 85;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 5) * mapWidth + 331] = 5;
								tileFlags[(row + 5) * mapWidth + 332] = 5;
							} else {
								tileFlags[(row + 5) * mapWidth + 331] = 85;
								tileFlags[(row + 5) * mapWidth + 332] = 85;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 6) * mapWidth + 330] = 5;
							} else {
								tileFlags[(row + 6) * mapWidth + 330] = 85;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 7) * mapWidth + 329] = 5;
							} else {
								tileFlags[(row + 7) * mapWidth + 329] = 85;
							}
						}
					} else {
						entities[slot * 10 + 8] = 1;
						entities[slot * 10 + 7] = 1;
						// bossCounter is reused by this boss. State 12 stores the aim direction
						// in it, so its value here only matters until then.
						bossCounter = 1000;
					}
					addRecord(85, 5404
							- nextRandom(16) * 8, 476, 12, true);
					addRecord(85, 5404
							- nextRandom(16) * 8, 476, 12, true);
					break;
				case 1:
					// Byte 7 cycles 1, 1, 2, 3, 3, 2 over each 6 ticks.
					switch (entities[slot * 10 + 9] % 6) {
						case 0:
						case 1:
							entities[slot * 10 + 7] = 1;
							break;
						case 2:
						case 5:
							entities[slot * 10 + 7] = 2;
							break;
						case 3:
						case 4:
						default:
							entities[slot * 10 + 7] = 3;
							break;
					}

					// Random shots are tried on even ticks 8 to 28 and skipped whenever
					// nextRandom(8) returns 0.
					if ((entities[slot * 10 + 9] >= 8)
							&& (entities[slot * 10 + 9] <= 28)
							&& (entities[slot * 10 + 9] % 2 == 0)
							&& (nextRandom(8) != 0)) {
						addRecord(84, x + 20, y + 64,
								23 + nextRandom(9), true);
					}
					if (entities[slot * 10 + 9] > 38) {
						entities[slot * 10 + 8] = 12;
						entities[slot * 10 + 9] = 0;
					}
					break;
				case 12:
					// The aim is fixed on tick 1, and all six shots on ticks 5 to 10 use that same
					// direction.
					if (entities[slot * 10 + 9] == 1) {
						bossCounter = (short) directionIndex(x + 16, y
								- 16, playerX, playerY - 16);
					}
					if ((entities[slot * 10 + 9] >= 5)
							&& (entities[slot * 10 + 9] <= 10)) {
						addRecord(83, x + 16, y - 16,
								bossCounter, true);
					}
					if (entities[slot * 10 + 9] == 15) {
						entities[slot * 10 + 8] = 1;
						entities[slot * 10 + 9] = 0;
					}
					break;
				case 17:
					addFlaggedRecord(99, x, y, true);
					addFlaggedRecord(99, x + 24, y + 4, true);
					clearSprites();
					entities[slot * 10 + 8]++;
					break;
				case 18:
					// The boss sinks 2 px per update until y 456. At y 420 a second pair of
					// explosions is added.
					if (y < 456) {
						setPosition(slot, x, y + 2);
						if (y == 420) {
							addFlaggedRecord(99, x, y, true);
							addFlaggedRecord(99, x + 24, y + 4, true);
						}
						if (y % 8 == 0) {
							y -= 32;
							int row = y / 16;
							if (y % 16 != 0) {
								tileFlags[row * mapWidth + 334] = 0;
								tileFlags[row * mapWidth + 335] = 0;
								tileFlags[row * mapWidth + 336] = 0;
								tileFlags[row * mapWidth + 337] = 0;
							} else {
								tileFlags[row * mapWidth + 334] = 5;
								tileFlags[row * mapWidth + 335] = 5;
								tileFlags[row * mapWidth + 336] = 5;
								tileFlags[row * mapWidth + 337] = 5;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 3) * mapWidth + 333] = 0;
							} else {
								tileFlags[(row + 3) * mapWidth + 333] = 5;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 5) * mapWidth + 331] = 0;
								tileFlags[(row + 5) * mapWidth + 332] = 0;
							} else {
								tileFlags[(row + 5) * mapWidth + 331] = 5;
								tileFlags[(row + 5) * mapWidth + 332] = 5;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 6) * mapWidth + 330] = 0;
							} else {
								tileFlags[(row + 6) * mapWidth + 330] = 5;
							}
							if (y % 16 != 0) {
								tileFlags[(row + 7) * mapWidth + 329] = 0;
							} else {
								tileFlags[(row + 7) * mapWidth + 329] = 5;
							}
							// Row 30, columns 329 to 332, is set back to 5 on each step, however
							// far the boss has sunk.
							tileFlags[30 * mapWidth + 329] = 5;
							tileFlags[(30 * mapWidth)
									+ 330] = 5;
							tileFlags[(30 * mapWidth)
									+ 331] = 5;
							tileFlags[(30 * mapWidth)
									+ 332] = 5;

							bossCounter++;
							// shakeY moves by -2, 0 or 2, and shakeX becomes -1, 0 or 1,
							// depending on the counters modulo 3.
							shakeY += (tickCount
									% 3 - 1) * 2;
							shakeX = (byte) (bossCounter
									% 3 - 1);
						}
					} else {
						shakeY = 0;
						shakeX = 0;
						int row;
						for (row = 26; row < 30; row++) {
							tileFlags[row * mapWidth + 333] = 0;
							tileFlags[row * mapWidth + 334] = 0;
							tileFlags[row * mapWidth + 335] = 0;
							tileFlags[row * mapWidth + 336] = 0;
							tileFlags[row * mapWidth + 337] = 0;
						}
						// After the loop, row is 30. Rows 26 to 29 are cleared and row 30 becomes
						// 5.
						tileFlags[row * mapWidth + 333] = 5;
						tileFlags[row * mapWidth + 334] = 5;
						tileFlags[row * mapWidth + 335] = 5;
						tileFlags[row * mapWidth + 336] = 5;
						tileFlags[row * mapWidth + 337] = 5;

						entities[slot * 10 + 8]++;
					}
					break;
				case 19:
					if ((entities[slot * 10 + 9] > 20) && (playerState == 0)) {
						entities[slot * 10] = 0;
						bossDefeated = true;
						bossFight = false;
						animFrame = 1;
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 13:
				case 14:
				case 15:
				case 16:
				default:
					break;
			}
		}

		/**
		 * State 400 is Player.STARTED and 200 is Player.REALIZED. A started player is stopped and
		 * a realized one is prefetched. Exceptions are ignored.
		 */
		public void stopMusic() {
			try {
				if (musicPlayer != null) {
					if (musicPlayer.getState() == 400) {
						musicPlayer.stop();
					} else if (musicPlayer.getState() == 200) {
						musicPlayer.prefetch();
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * This does nothing when music is off. The old player is closed before the new one is
		 * created. Any failure is ignored and can leave musicPlayer null.
		 */
		public void playMusic(int track, String name) {
			if (!musicEnabled) {
				return;
			}
			musicName = name;
			try {
				if (musicPlayer != null) {
					if (musicPlayer.getState() == 400) {
						musicPlayer.stop();
						musicPlayer.deallocate();
						musicPlayer.close();
						musicPlayer = null;
					} else {
						musicPlayer.close();
						musicPlayer = null;
					}
				}
				musicPlayer = null;
				System.gc();
				// The resource path is "/" + name + "_" + track + ".mid". For example, name "bg"
				// with track 2 gives "/bg_2.mid".
				musicPlayer = Manager.createPlayer(
						new DataInputStream(getClass().getResourceAsStream(
								"/" + musicName + "_" + track + ".mid")), "audio/midi");
				musicPlayer.realize();
				musicPlayer.prefetch();
				// track 1 plays once, all others loop
				if (track == 1) {
					musicPlayer.setLoopCount(1);
				} else {
					// A loop count of -1 repeats the track without end.
					musicPlayer.setLoopCount(-1);
				}
				musicPlayer.start();
			} catch (Exception e) {
			}
		}

		GameCanvas(SContra owner) {
			outer = SContra.this;
			autoFire = true;
			fullscreen = false;
			gameLogo = null;
			copyrightImage = null;
			centerImage = null;
			enemyImage = null;
			titleFrameImage = null;
			dialogBgImage = null;
			itemImage = null;

			midlet = owner;
			screenWidth = getWidth();
			canvasHeight = getHeight();

			// This centres the 240x240 frame. offsetX can be negative on narrow screens, but
			// offsetY is clamped to 0 and rounded up to even. For example, a height of 246 gives
			// 3, which becomes 4.
			offsetX = (screenWidth - 240) / 2;
			offsetY = (canvasHeight - 240) / 2;

			if (offsetY < 0) {
				offsetY = 0;
			}

			if (offsetY % 2 == 1) {
				offsetY++;
			}

			backBuffer = Image.createImage(256, 256);
			backGraphics = backBuffer.getGraphics();

			frameImage = Image.createImage(240, 240);
			frameGraphics = frameImage.getGraphics();
			directGraphics = DirectUtils.getDirectGraphics(frameGraphics);

			playerShots = new short[75];
			entities = new byte[600];
			bufferTiles = new byte[256];
			seed = System.currentTimeMillis();
			// This sets screenState to 0 and stateChanged to true, but the next line overrides screenState to
			// -101.
			setScreenState(0);
			screenState = -101;
		}

		public void run() {
			long nextFrame = System.currentTimeMillis();
			do {
				long now = System.currentTimeMillis();
				if (now < nextFrame) {
					try {
						Thread.sleep(nextFrame - now);
					} catch (Exception e) {
					}
				} else {
					Thread.yield();
				}

				// one frame every 70 ms
				nextFrame = System.currentTimeMillis() + 70L;
				updateState();
				// When quitting is set the thread returns and the loop never resumes.
				if (quitting) {
					return;
				}

				repaint();
				serviceRepaints();
			} while (true);

		}

		/**
		 * This sets stateChanged, so the next updateState runs the new state's one-time entry step, and
		 * paint draws nothing until then.
		 */
		public void setScreenState(int state) {
			stateChanged = true;
			screenState = (byte) state;
		}

		/**
		 * Each state's entry work runs once, on the first update after setScreenState, before its
		 * per-frame update.
		 */
		public void updateState() {
			switch (screenState) {
				case -101:
					if (stateChanged) {
						stateTimer = 1;
						stateChanged = false;
					}
					break;
				case 0:
					if (stateChanged) {
						stateTimer = 1;
						stateChanged = false;
						fullscreen = isFeeModeOne();
					}
					loadLogoStep();
					break;
				case 1:
					if (stateChanged) {
						initMenu();
						stateChanged = false;
					}
					updateTitle();
					break;
				case -102:
					if (stateChanged) {
						stateTimer = 1;
						stateChanged = false;
						initMessages();
					}
					updatePurchaseDialog();
					break;
				case -103:
					if (stateChanged) {
						stateTimer = 1;
						stateChanged = false;
						loadShopImages();
					}
					updateShopMenu();
					break;
				case 2:
					if (stateChanged) {
						enterHelp();
						stateChanged = false;
					}
					updateHelp();
					break;
				case 3:
					if (stateChanged) {
						stateChanged = false;
						resetMenu();
					}
					handleMenuInput();
					break;
				case 4:
					if (stateChanged) {
						enterLoading();
						stateChanged = false;
					}
					loadLevel();
					break;
				case INGAME:
					if (stateChanged) {
						playMusic();
						stateChanged = false;
					}
					update();
					break;
				case 6:
					if (stateChanged) {
						enterGameOver();
						stateChanged = false;
					}
					updateGameOver();
					break;
				case PAUSESCREEN:
					if (stateChanged) {
						loadPauseImages();
						stateChanged = false;
					}
					updatePauseMenu();
					break;
				case 8:
					if (stateChanged) {
						enterWin();
						stateChanged = false;
					}
					updateWin();
					break;
				case 9:
					if (stateChanged) {
						clearMenuIndex();
						stateChanged = false;
					}
					updateStageSelect();
			}

		}

		public boolean isFeeModeOne() {
			QQSMS sms = new QQSMS(midlet);
			return sms.getFeeMode() == 1;
		}

		public synchronized void paint(Graphics g) {
			if (stateChanged) {
				return;
			}

			switch (screenState) {
				case -103:
					drawShopMenu(g);
					break;
				case -102:
					drawSendStatus(g);
					break;
				case -101:
					drawLogo(g);
					break;
				case 0:
					drawLoadingLogo(g);
					break;
				case 1:
					paintTitle(g);
					break;
				case 2:
					drawHelp(g);
					break;
				case 3:
					drawOptions(g);
					break;
				case 4:
					paintStatus(g);
					break;
				case INGAME:
					paintGame(g);
					break;
				case 6:
					paintGameOver(g);
					break;
				case PAUSESCREEN:
					drawPauseMenu(g);
					break;
				case 8:
					paintWin(g);
					break;
				case 9:
					paintMenu(g);
			}

		}

		/**
		 * Showing the canvas runs the same code as hiding it, so it stops music and pauses a game
		 * that is in progress.
		 */
		public void showNotify() {
			hideNotify();
		}

		public void hideNotify() {
			// leaving the screen during play opens the pause screen
			if (screenState == INGAME) {
				pauseRequested = true;
				setScreenState(PAUSESCREEN);
			}

			stopMusic();

		}
}
}
