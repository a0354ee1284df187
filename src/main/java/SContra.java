import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import com.qq.sms.QQSMS;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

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
		if (canvas.dirState == 5) {
			canvas.pauseRequested = true;
			canvas.setScreenState(7);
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
		int pressedKeys;
		boolean aligned;
		Image backBuffer,backBuffer0,backBuffer1,backBuffer2,backBuffer3,
				backBuffer4,backBuffer5,backBuffer6,backBuffer7,backBuffer8,
				backBuffer9,backBuffer10,backBuffer11,backBuffer12;
	   /** Back Buffer Graphics */
		Graphics backGraphics; 
		Image frameImage;
	   /** Back Buffer2 Graphics */
		Graphics backGraphics2; 
		
		public DirectGraphics directGraphics;
		
// logic
		private static final byte PAUSESCREEN = 7;
		private static final byte INGAME = 5;

		boolean pauseRequested;
		byte dirState;
		boolean paused;
	    boolean gameOver;
	    boolean bossActive2;
	    boolean blockedRight;
	    boolean blockedLeft;
	    boolean autoScroll;
	    boolean ended;
	    boolean bossActive;
	    boolean paused2;
	    boolean altLayout;
	    boolean paused3;
		int introTimer;
	    int frameCounter2;
	    int readIndex;
	    byte menuIndex;
	    int lives2;
	    byte levelId;
	    byte stage2;
	    int playerX;
	    int playerY;
	    boolean dirty;
	    byte stage;
	    byte direction;
	    byte animFrame;
	    byte lives;
	    byte activeCount;
	    byte deathTimer;
	    boolean dirty2;
	    boolean airborne;
	    byte healthPoints;
	    int score;
	    byte difficulty;
	    short scrollSpeed;
	    boolean hasSpecialWeapon;
	    boolean powerUpActive;
	    short tileIndex;
	    byte dirX;
	    byte deathCount;
	    long seed;
	    int ammo;
	    boolean bossIntro;
	    byte[] bufferA;
	    byte[] levelMap;
	    byte[] tileFlags;
	    byte[] levelData;
	    Image altTileImage;
	    Image bonusTileImage;
	    int mapWidth;
	    int mapRows;
	    int scrollX;
	    int scrollY;
	    int cameraOffset;
	    short[] enemyX;
	    byte[] entities;
	    short[] spawnTable;
	    byte enemyType;
	    byte spawnState;
	    short[] bulletX;
	    byte[] bulletState;
	    byte[][] hitboxes;
	    byte[] paletteData;
	    byte[][] animFrames;
	    byte[][] animFrames2;
	    byte[] spriteData;
	    byte[] bufferB;
	    byte[] bufferC;
	    byte[][] spriteFrames;
	    byte[][] deathFrames;
	    byte[] dataD;
	    byte[][] enemyFrames;
	    byte[][] enemyAnimations;
	    byte[] dataE;
	    byte[][] bulletFrames;
	    byte[] busData;
	    byte[][] busFrames;
	    byte[][] busAnimations;
	    byte[][] offsetTable;
	    
		//short message
	    public SContra midlet;
	    public boolean fullscreen;
	    public SmsSender sender;
	    private byte[] equipFlags;
	    public int dialogMode;
	    private String smsNumber, smsText;
		// 数据模型
	    int menuTop, menuLeft, menuWidth, menuHeight, gap, scrollBarWidth, padding,
				fontHeight, charWidth, charsPerLine, lineCount, linesPerPage,
				pageCount, charsPerPage;
	    Image gameLogo,copyrightImage,centerImage,selectedImage,titleFrameImage,
	    		bossImage,itemImage;
	    byte cursorIndex;
	    
		String confirmText;
	    String labelText;
		String hideText;
		String continueText;
	    private final String adUrl;
	    
	    public Player musicPlayer;
	    
		
		String helperText ;
	    
		public void keyPressed(int keyCode) {
			// Bits are ORed into keyMask while held, so several keys can be down at once.
			int mask = mapKey(keyCode);
			keyMask |= mask;
		}
	    
		public void keyReleased(int keyCode) { 
			int mask = mapKey(keyCode);
			
			// pressedKeys takes only the mask of the last released key, replacing earlier ones, so
			// menus act on key release. keyMask then drops every bit of that mask: releasing a
			// diagonal key also clears its up/down and left/right bits.
			pressedKeys=mask;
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
				confirmText = "是否开启正版激活,购买后将开启后续所有关卡，资费6元，需发送1条短信，6元/条（不含通信费），是否购买？";
			}else
				confirmText = "是否开启正版激活,购买后将开启后续所有关卡，资费4元，需发送2条短信，2元/条（不含通信费），是否购买？";
			
			labelText = "想使用霰弹枪作为初始装备吗？需支付信息费2元，需发送1条短信，2元/条（不含通信费）。";
			hideText = "想本关隐身不受攻击吗？需支付信息费2元，需发送1条短信，2元/条（不含通信费）。";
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
				smsNumber = doFeeCode[1];
				smsText = doFeeCode[0];
			}else {
				String[] result = sms.requestSMS(smsCount);
				smsNumber = result[1];
				String cmd = result[0];
				
				smsText = new StringBuffer().append(cmd).append(" ").append(codes[0]).append(" ").append(codes[1])
							.append(" ").append(codes[2]).append(" ").append(args[0]).append(" ").append(args[1])
							.append(" ").append(args[2]).append(" ").append(args[3]).append(" ").append(args[4])
							.append(" ").append(messages[0]).append(" ").append(messages[1]).append(" ").append(codes[2]).toString();
			}
			
			// A sender that is reused has its status reset to 0, so the dialog opens on the prompt
			// page and not on the last result.
			if(sender==null){
				sender = new SmsSender();
			}else {
				sender.status = 0;
			}
			// cursorIndex is the page shown; 0 is the first page.
			cursorIndex = 0;
			pressedKeys = 0;
			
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

				// bossImage is the dialog background drawn by drawSendStatus. A failed load is
				// swallowed and leaves it null.
				if(bossImage == null) {
					bossImage = Image.createImage("/contentBg.png");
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
			// introTimer is tested before it is incremented, so the logo stays for 22 calls. It
			// then leaves the logo state and frees the image.
			if(this.introTimer>20){
				dirState = 0;
				gameLogo = null;
				introTimer = 0;
				paused = true;
			}else
				introTimer ++;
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
			int quotient = (int)0;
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
				if(bossImage != null) {
					bossImage = null;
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
		public void updateMenu() {
			int count = 3;
			// fullscreen hides the second item, so the shop has two entries and not three.
			if(fullscreen) {
				count = 2;
			}
			if ((pressedKeys & 1) != 0) {
				// Adding count before the modulo keeps the result non-negative: from 0, up wraps
				// to count-1.
				menuIndex = (byte) ((menuIndex - 1 + count) % count);
				pressedKeys = 0;
			} else if ((pressedKeys & 2) != 0) {
				menuIndex = (byte) ((menuIndex + 1 ) % count);
				pressedKeys = 0;
			}else if((pressedKeys & 1024)!= 0) {
				keyMask = 0;
				setScreenState(PAUSESCREEN);
				menuIndex = 1;
				pressedKeys = 0;
			} 
				// Not chained to the branches above, but each of those clears pressedKeys, so one
				// key release never both moves and confirms. Confirm is soft key 1 or either fire
				// bit.
				if((pressedKeys & 512) != 0||(pressedKeys & 0x30) != 0) {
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
					pressedKeys = 0;
				}
		}
		public void drawSendStatus(Graphics g) {
			if(sender == null) return ;
			String contentMessage = null;
			switch(dialogMode) {
				case 0: contentMessage = confirmText;break;
				case 1: contentMessage = labelText;break;
				case 2: contentMessage = hideText;break;
				case 3: contentMessage = continueText;break;
				default: contentMessage = "出错了.....error"; 
			}
			// 页数
			lineCount = ceilDiv(contentMessage.length(), charsPerLine); // 字符串占用的行数
			pageCount = ceilDiv(lineCount, linesPerPage);
			// 创建滚动条
			int scrollBarHeight = (menuHeight - 2 * padding-2) / pageCount; // 滚动条的高度，根据当前菜单的总字符数量计算
			int ypos = menuTop + 1 * padding + scrollBarHeight
					* this.cursorIndex;
			// 背景
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, getHeight());
			g.drawImage(bossImage,offsetX+11,offsetY+5,Graphics.LEFT | Graphics.TOP);
			int promptHeight = 216;
			// sender.status: 0 shows the prompt text, 1 success, -1 failure, 2 returned to game;
			// any other value shows an error message.
			switch(sender.status){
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
							if (this.cursorIndex < 0) {
								this.cursorIndex = 0;
							}
							// The line offset is page*charsPerPage + line*charsPerLine. Example:
							// 15 per line with a 40-char message. The third line starts at 30, and
							// 30+15 >= 40, so it prints chars 30-39 and stops.
							int startIndex = this.cursorIndex * charsPerPage + i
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
							int startIndex =this.cursorIndex * charsPerPage + i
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
					pressedKeys = 0;
					pauseRequested = false;
					break;
				case 1: 
				case 2:	
					setScreenState(-103);
					keyMask = (byte)0;
					pressedKeys = 0;
					break;
				}				
		}
}
}
