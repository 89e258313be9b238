/*
 * Runs a two-fighter side-view fighting game on an MIDP Canvas. A worker thread ticks every 60 ms,
 * builds one frame in a 120x96 off-screen image, then repaints, and paint copies that image
 * centred on the phone screen. Each tick, drawScreen first loads one image per call behind a
 * progress bar, then hands over to startGame once and to game on later ticks; game either types
 * out story text or advances the fight. In the fight, controlCpuFighter picks AI commands, the key
 * callbacks set the player's command, paintFighters latches commands into states and animates
 * them, and checkForHitFighters with damageFighter settles contact, rounds and the continue
 * countdown. The key callbacks and the worker thread read and write the same fields.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can start a render thread whose loop runs on this object.
 */
public class FightC extends Canvas implements Runnable 
        {
	
	/**
	 * Wall-clock milliseconds taken at construction; paint measures the demo time limit from here.
	 */
	long demoTimer;	
	/**
	 * Zero turns the demo limit off; any positive value is the number of milliseconds after
	 * demoTimer at which paint covers the screen with the end-of-demo message.
	 */
	int demoMode = 0;
	
	/**
	 * While true, the worker thread keeps looping and sleeping but builds and repaints no frames.
	 */
	boolean gameOff = false;
	
	int xMove = 100;
	int div = 0;
	
	//Continues left
	
	int countCont = 10;
	
	
	
	//Thread

	Thread thread;
	
	//Command
	
	Command exitCommand;
	Command menuCommand;
	Command skipCommand;
	Command restartCommand;
	
	//Font
	
	Font fontL;
	
	//Creating logo
	
	boolean infoScreen = false;
	/**
	 * Set by startGame. Until then drawScreen keeps calling startGame rather than game once
	 * loading has finished.
	 */
	boolean logoOffScreen = false;
	boolean deleteFirstScreen = true;
	/**
	 * Cleared at the start of drawScreen and set again at its end; run draws a new frame only
	 * while it is true.
	 */
	boolean finishedpainting = true;
	
	//Important boolean values
	
	boolean repaintBackground = true;
	/**
	 * Set when the player wins a match. The next NEWLEVEL frame in game consumes it to advance
	 * level, wrapping from lastLevel back to 0.
	 */
	boolean rememberLevel = false;
	
	//Images
	
	Image logo;
	/**
	 * Each image is a vertical strip of 30x30 frames; paintFighters clips one frame by shifting
	 * the image up 30 pixels per frame index.
	 */
	Image[] picFighters;//0 for the player, 1-5 for the enemies
        /**
         * One strip holding a 30-pixel-high band per level; paintBackground shows only the band
         * for the current level.
         */
        Image picBackgroundLevels;
	
	//Keep trace of loaded pictures
	
	int numImgs = 9;
	/**
	 * Counts finished load steps. drawScreen runs one step per tick, and step 8 sets logo, which
	 * ends loading; this is why numImgs is 9.
	 */
	int loadedPic=0;
	
	//Graphics
	
	Graphics offGraphics;
	/**
	 * Fixed-size frame buffer that drawScreen draws into through offGraphics and paint copies to
	 * the screen each tick.
	 */
	Image offImage;
	
	//Width and Height of the game screen
	
	int width;
	int height;
	int halfWidth;
	
	//Width and Height of the phone screen
	
	int realw;
	int realh;
	
	//Offsets that center the game screen on the phone screen
	
	int scostaW;
	int scostaH;
	/**
	 * Full buffer height; every temporary clip is lifted by restoring a 0,0,width,remClipY clip.
	 */
	int remClipY;
	
	//Game state 
	
	int DEMOMODE = 0;
	/**
	 * Round-flow values for gameState: GAME is a live round, ROUNDWON ends one round, ENEMYWIN and
	 * PLAYERWIN end a match, NEWLEVEL shows the typed story text.
	 */
	int GAME = 1;
	int ENEMYWIN = 2;
	int PLAYERWIN = 3;
	int ROUNDWON = 4;
	int NEWLEVEL = 5;
	
	//Fighter states
	
	int NONE = -1;
	/**
	 * Codes shared by the command and state fields of both fighters, with NONE meaning idle; they
	 * also select the animation branch in paintFighters.
	 */
	int MOVELEFT = 0;
	int MOVERIGHT = 1;
	int PUNCH = 2;
        int KICK = 3;
	int BLOCK = 4;
	int HITTED = 5;
	int ONFLOOR = 6;
	
	//Player State
	
	int xPlayer;
	/**
	 * commandPlayer is the requested action. It becomes statePlayer only when imagePlayer, the
	 * frame counter within an action, is back at 0, so a started action plays out its frames
	 * first. hpPlayer starts at 40 and roundPlayer counts rounds won.
	 */
	int commandPlayer;
	int statePlayer;
	int imagePlayer;
	int hpPlayer;
	int roundPlayer;
	
	//Enemy State
	
	int xEnemy;
	/**
	 * Mirror of the player fields for the enemy; the enemy stands to the right and faces left.
	 */
	int commandEnemy;
	int stateEnemy;
	int imageEnemy;
	int hpEnemy;
	int roundEnemy;
	
	Random rand = new Random();
	int gameState = DEMOMODE;
	
	//Continue game state
	
	boolean continueGame = false;
	/**
	 * Whole seconds left on the continue countdown, recomputed each frame in game from
	 * continueGameStartingTime.
	 */
	long continueGameTime = 9;
	long continueGameActualTime = 0;
	long continueGameStartingTime = 0;
	
	//Key state kept between press and release
	
	boolean executeCommand = false;
	/**
	 * Last command set by keyPressed. After a key release, paintFighters replays it for one frame,
	 * so a tap shorter than a frame still moves or blocks.
	 */
	int rememberCommand;
	
	//Playergame
	
	boolean playerWinGame = false;
	
	//Level
	
	int level = 0;
	/**
	 * Also the divisor in every blockCounter step formula, so the step grows from 0 at level 0 to
	 * 10 at level 4.
	 */
	int lastLevel = 4;//start from 0
	
	//Level out putting
	
	String[] levelMsgs;
	/**
	 * Typewriter state: text is the visible prefix of the current line, actualText its index from
	 * 0 to 5, count its visible length, len its full length, yPrint its y and strWidth its full
	 * width.
	 */
	String text;
        int actualText = 0;
	
	//Round
	
	int roundCounter = 0;
	/**
	 * While true, paintFighters shows the round banner; roundCounter ends it after seven frames.
	 */
	boolean roundDisplay = true;
	
	//Access to function of the phone
	
	boolean isSound = true;
	/**
	 * Each flag is cleared the first time the matching oemClass call throws, so later hits skip
	 * that call.
	 */
	boolean isVibra = true;
	boolean isLight = true;
	
	//Colors
	
	int blue_col;
	int white_col;
	int black_col;
	
	//Fighter class
        
        Fight FightMainClass;
	
	//Size of the screen check
	
	boolean extraGfxY = false;
	
	/**
	 * Nine colours, one per line of the animated bar under the game area, in a symmetric order so
	 * the repeating cycle has no seam.
	 */
	int[] colorCopper = {0x9999, 0xAAAA, 0xBBBB, 0xCCCC, 0xDDDD, 0xCCCC, 0xBBBB, 0xAAAA, 0x9999};
	
	/**
	 * Row offset from 0 to 8 that advances by one every paint, which scrolls the colours through
	 * the nine lines.
	 */
	int firstCopper = 0;
	
	//Starting first time detector
	
	long logoActualTime = 0;
	/**
	 * Zero until the first demo frame sets logoStartTime. It is set only here, and the 3.5-second
	 * logo display is measured from it.
	 */
	long logoStartTime = 0;
	
	/**
	 * Has two uses: the story-text cursor toggles it between 0 and 1, and the result banner cycles
	 * it from 0 to 8.
	 */
	int blinkCounter;
	int barWidth;
	
	/**
	 * Frames waited after a knockout before the next round or match is set up; game acts once the
	 * count passes 25.
	 */
	int restartFrames = 0;
	
	boolean restartGame = false;
	
	//Game text formatting
	
	int len = 0;
	int count = 0;
	/**
	 * When true, the next NEWLEVEL frame loads six new lines and resets the typewriter.
	 */
	boolean startParsing = true;
	int yPrint = 6;
	/**
	 * Frames spent on a fully typed last line. Counting 0 to 21 means the page stays for 22 frames
	 * before the text moves on.
	 */
	int skipCounter = 0;
        int strWidth;
	int cursorPos;
        
        /**
         * Page of the five-page ending text, 0 to 4; it is read only while playerWinGame is set.
         */
        int page = 0;
	
	/**
	 * Cloud x positions; both wrap from past 180 back to -35, so each cloud re-enters from off the
	 * left edge.
	 */
	int xMovClouds1 = -35;
	int xMovClouds2 = -35;
	
	/**
	 * Threshold for random blocks. An attack on the enemy, or on the player in demo mode, lands
	 * only when rand(0,100), which gives 0 to 99, exceeds it. At 20, 79 of 100 such attacks land.
	 */
	int blockCounter = 20;
        
        /**
         * The platform calls this when the canvas leaves the screen; it calls the owner's
         * pauseApp.
         */
        protected void hideNotify()
        {
            FightMainClass.pauseApp();
        }

	/**
	 * Sets up colours, commands, screen geometry and the off-screen buffer, and starts the render
	 * thread last, so run begins only after these fields are set.
	 */
	public FightC(Fight MainClass)
	{
		demoTimer = Calendar.getInstance().getTime().getTime();
		
		FightMainClass = MainClass;
                FightMainClass.oemClass.setLightOn();
		
		blue_col = 0x2266AA;
		white_col = 0xffffff;
		black_col = 0x000000;
		
		// Commands are only created here; drawScreen, startGame, playGame and skip add and remove
		// them as the flow moves between loading, demo, story text and fight.
		exitCommand = new Command("Esci",Command.EXIT, 1);
		restartCommand = new Command("Fine",Command.EXIT, 1);
		menuCommand = new Command("Menu",Command.SCREEN, 3);
		skipCommand = new Command("Salta",Command.SCREEN, 1);
		
		// The game is always drawn at 120x96 whatever the phone screen size, then centred on it.
		width = 120;
		height = 96;
		
		realw = this.getWidth();
		realh = this.getHeight();
		
		// A screen of at least 120 rows leaves room for the title bar above the 96-row game area
		// and the nine copper lines below it.
		if(realh >= 120)						  
			extraGfxY = true;
			
		// Example: a 176x208 screen gives offsets (176-120)>>1 = 28 and (208-96)>>1 = 56.
		scostaW = (realw - width) >> 1;
		scostaH = (realh - height) >> 1;
		
		halfWidth = width >> 1;

		//Creating images
		offImage = Image.createImage(width, height); 
		offGraphics = offImage.getGraphics();
		offGraphics.setClip(0, 0, width, height);
		remClipY = height;
		
		levelMsgs = new String[6];	
		
		picFighters = new Image[7];
		
		fontL = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		offGraphics.setFont(fontL);

		//Start thread
		thread = new Thread(this);
		thread.start(); 
	}

	/**
	 * Render loop: each pass sleeps 60 ms, builds the next frame off screen and forces a repaint.
	 * It ends only when thread is null, and an exception in any frame is swallowed so the loop
	 * goes on.
	 */
	public void run()
	{
		while(thread!=null)
		{
			try
			{
				Thread.sleep(60);
				if(finishedpainting)
				{
					if(!gameOff)
					{
						drawScreen();
						repaint();
						// Blocks until the pending paint has run, so the buffer is not redrawn
						// while paint is still copying it.
						serviceRepaints();		
					}
				}
			}
			
			catch(Exception e){}
		}
	}
	
	/**
	 * Clears the screen to white, draws the title bar, copies the frame at the centring offsets
	 * with a one-pixel border, then draws the copper lines. Once the demo limit has passed, all of
	 * this is painted over with the end message.
	 */
	public void paint(Graphics g)
	{
		// Done only on the first paint: the whole screen is cleared through a temporary
		// full-screen image before normal drawing.
		if(deleteFirstScreen)
		{
			Image buffer = Image.createImage(realw, realh);
			Graphics bufferG = buffer.getGraphics();
			bufferG.setColor(white_col);
			bufferG.fillRect(0,0, realw, realh);
			g.drawImage(buffer,0,0,Graphics.LEFT | Graphics.TOP);
			deleteFirstScreen = false;
		}
		g.setColor(white_col);
		g.fillRect(0,0,realw, realh);
		if(extraGfxY)
			paintCopperBar(g,false);
		g.drawImage(offImage, scostaW, scostaH, Graphics.LEFT | Graphics.TOP);
		g.setColor(black_col);
		g.drawRect(scostaW,scostaH,width,height);
		if(extraGfxY)
			paintCopperBar(g,true);
		// demoMode doubles as the limit in milliseconds, so with a value of 60000 the message
		// appears one minute after construction.
		if(demoMode > 0) {
			long sysTime = Calendar.getInstance().getTime().getTime();
			if(sysTime - demoTimer >= demoMode) {
				g.setColor(0);
				g.fillRect(0,0,realw, realh);
				g.setColor(0xffffff);
				g.setFont(fontL);
				g.drawString("Fine demo",(realw - fontL.stringWidth("Fine demo")) >> 1,realh >> 1,Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * With copperLines false it draws a 15-row title bar above the game area, showing the level
	 * number (level+1) or the win message; with true it draws the nine copper lines just below.
	 * Demo mode draws neither.
	 */
	public void paintCopperBar(Graphics g, boolean copperLines)
	{
		if(gameState == DEMOMODE)
			return;
		if(copperLines)
		{
			for (int a = 0; a < 9; a++) 
			{
				g.setColor(colorCopper[a]);
				g.drawLine(scostaW, scostaH + height + firstCopper, scostaW + width, scostaH + height + firstCopper);

				// Line rows follow firstCopper, so colour i lands on row (start+i) mod 9. Nine
				// increments bring firstCopper back to its start value.
				firstCopper = ((firstCopper + 1) % 9);
			}
			// The extra step moves the start by one per paint. If this paint began at 0, the next
			// begins at 1, so each colour slides down a row every frame.
			firstCopper = ((firstCopper + 1) % 9);
		}
		
		else
		{
			g.setColor(white_col);
			g.fillRect(scostaW,scostaH - 15,width + 1,15);
			g.setColor(black_col);
			g.fillRect(scostaW,scostaH - 15,width +1, 15);
			g.setColor(white_col);
			g.setFont(fontL);
			if(!playerWinGame)
				g.drawString("Fight - Livello: " + String.valueOf(level + 1),(realw - fontL.stringWidth("Fight - Livello: " + String.valueOf(level + 1))) >> 1,scostaH - 13,Graphics.TOP | Graphics.LEFT);
			else
                            g.drawString("Bravo hai vinto!!!",(realw - fontL.stringWidth("Bravo hai vinto!!!")) >> 1,scostaH - 13,Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * One tick of frame building. While logo is null, it draws the loading screen and runs one
	 * load step. After that, it calls startGame on the first tick and game on every later tick,
	 * because startGame sets logoOffScreen and nothing shown clears it.
	 */
	public void drawScreen()
	{
		//Game logo

                finishedpainting = false;

                if(logo == null)
                {
                        offGraphics.setColor(blue_col);
                        offGraphics.fillRect(0,0,width,height);
                        offGraphics.setColor(black_col);
                        offGraphics.drawString("Fight", halfWidth + 2,32, Graphics.HCENTER | Graphics.BASELINE);
                        offGraphics.drawString("Attendere prego...", halfWidth + 2,82, Graphics.HCENTER | Graphics.BASELINE);
                        offGraphics.setColor(white_col);
                        offGraphics.drawString("Fight", halfWidth, 30, Graphics.HCENTER | Graphics.BASELINE);
                        offGraphics.drawString("Attendere prego...", halfWidth, 80, Graphics.HCENTER | Graphics.BASELINE);
						
                        // Step k shows (k+1)*100/9 percent. The first step shows 11 percent, which
                        // is a bar 9 pixels wide.
                        incPerc(((loadedPic + 1) * 100 / numImgs));

                        // These run on every loading tick; MIDP does nothing when a command is
                        // already on the screen.
                        this.addCommand(exitCommand);
                        this.addCommand(menuCommand);

                        // Paints now so the updated bar is visible before the blocking image load
                        // below.
                        this.repaint();
                        this.serviceRepaints();

                        try
                        {
                                // Steps 0 to 5 load the six fighter strips, step 6 loads nothing,
                                // step 7 loads the backgrounds and step 8 loads the logo.
                                if(loadedPic < 6)
                                {
                                         picFighters[loadedPic] = Image.createImage("/pics/f"+ loadedPic +".png");
                                }
                                else
                                {
                                        if(loadedPic == 6)
                                        {
                                                //No image for this step
                                        }
                                        else if(loadedPic == 7)
                                        {				
                                                picBackgroundLevels = Image.createImage("/pics/b.png");
                                        }
                                        else
                                        {
                                                logo = Image.createImage("/pics/l.png");
                                        }
                                }
                                // Reached only when the load succeeded, so a step that throws
                                // IOException is retried on the next tick.
                                loadedPic++;
                        }
                        catch (IOException ex)
                        {
				System.out.println("Error loading imgages");
                        }
		}
		else
		{
				//Draw the screen

				 if(!logoOffScreen && gameState != GAME)
				 {
						startGame();
				 }
					
				 else
				 {
						game();
				 }			
		}
		
		
		finishedpainting = true;
	}
	
	/**
	 * Draws an 88x10 outline and fills percent of its 86-pixel interior; at 100 the fill spans the
	 * full 87 columns from x 16.
	 */
	private void incPerc(int percent) 
	{
		offGraphics.setColor(white_col);
		offGraphics.drawRect(15, 44, 88, 10);
		barWidth = percent * 86 / 100;
		offGraphics.setColor(0xFF4422);
		offGraphics.fillRect(16, 45, barWidth + 1, 9);
	}
	
	//GAME METHOD
	//*****************************************************************************************
	public void game()
	{
		// A NEWLEVEL frame only runs the story typewriter and returns. Any other frame advances
		// the fight, or the wait after a knockout, and then draws the background and the fighters.
		if(gameState == NEWLEVEL)
		{
			offGraphics.setFont(fontL);
			
			// Example: with lastLevel 4, level 3 becomes 4 and level 4 becomes 0.
			if(rememberLevel)
			{
				if(level == lastLevel)
					level = 0;
				else
					level++;
				
				rememberLevel = false;
			}
			
			// Six lines are loaded per level, or per page of the ending when the whole game has
			// been won; the ending check comes first, so it takes precedence over the level text.
			if(startParsing)
			{                            
				if(playerWinGame)
				{
						// Finishing the game refills the continues for the next run.
						countCont = 10;

                                                if(page == 0)
                                                {
                                                    levelMsgs[0] = "Questa è la fine";
                                                    levelMsgs[1] = "del tuo viaggio.";
                                                    levelMsgs[2] = "Hai sconfitto";
                                                    levelMsgs[3] = "Il malvagio clan";
                                                    levelMsgs[4] = "Bushi distruggendo";
                                                    levelMsgs[5] = "il suo dominio.";
                                                }

                                                else if(page == 1)
                                                {
                                                    levelMsgs[0] = "Ora sei il solo";
                                                    levelMsgs[1] = "ed unico maestro";
                                                    levelMsgs[2] = "dell'antica arte";
                                                    levelMsgs[3] = "marziale Mugen";
                                                    levelMsgs[4] = "Ricordati di";
                                                    levelMsgs[5] = "onorarla per sempre.";
                                                }
                                                
                                                else if(page == 2)
                                                {
                                                    levelMsgs[0] = "Usa il medaglione";
                                                    levelMsgs[1] = "Kazuo per poter";
                                                    levelMsgs[2] = "proteggere il";
                                                    levelMsgs[3] = "mondo e la sua";
                                                    levelMsgs[4] = "gente dalle future";
                                                    levelMsgs[5] = "incombenti minacce.";
                                                }
                                                
                                                else if(page == 3)
                                                {
                                                    levelMsgs[0] = "------------";
                                                    levelMsgs[1] = "Fight";
                                                    levelMsgs[2] = "by";
                                                    levelMsgs[3] = "gamestudio.example";
                                                    levelMsgs[4] = "© 2002";
                                                    levelMsgs[5] = "------------";
                                                }
                                                
                                                else if(page == 4)
                                                {
                                                    levelMsgs[0] = "Codice di:";
                                                    levelMsgs[1] = "Luca";
                                                    levelMsgs[2] = "Bianchi";
                                                    levelMsgs[3] = "Grafica di:";
                                                    levelMsgs[4] = "Paolo";
                                                    levelMsgs[5] = "Verdi.";
                                                }
				}
				else if(level == 0)
				{
						levelMsgs[0] = "Il viaggio inizia";
						levelMsgs[1] = "dalla calma Nagoya.";
						levelMsgs[2] = "Sconfiggi il ninja";
						levelMsgs[3] = "Kunio e recupera";
						levelMsgs[4] = "il primo pezzo";
						levelMsgs[5] = "del medaglione.";
				}
				else if(level == 1)
				{
						levelMsgs[0] = "Prima di morire,";
						levelMsgs[1] = "il ninja parla";
						levelMsgs[2] = "di uno scheletro";
						levelMsgs[3] = "che vive a Sapporo";
						levelMsgs[4] = "e che sa qualche ";
						levelMsgs[5] = "cosa del medaglione.";
				}
				else if(level == 2)
				{
						levelMsgs[0] = "Lo scheletro dice";
						levelMsgs[1] = "di andare verso";
						levelMsgs[2] = "Kyoto per combattere";
						levelMsgs[3] = "il maestro Yugo ed";
						levelMsgs[4] = "ottenere una parte";
						levelMsgs[5] = "del medaglione.";
				}
				else if(level == 3)
				{
						levelMsgs[0] = "Sconfitta Yugo,";
						levelMsgs[1] = "giungi a Tokyo";
						levelMsgs[2] = "per prendere la";
						levelMsgs[3] = "terza parte del";
						levelMsgs[4] = "medaglione dalle";
						levelMsgs[5] = "mani di Taro.";
				}
				else if(level == 4)
				{
						levelMsgs[0] = "Finalmente sei";
						levelMsgs[1] = "a Osaka dove";
						levelMsgs[2] = "potrai infine";
						levelMsgs[3] = "incontrare e";
						levelMsgs[4] = "combattere contro";
						levelMsgs[5] = "il malvagio Keichi.";
				}
				
				//Initializing
				
				yPrint = 6;
				actualText = 0;
				count = 0;
				len = levelMsgs[actualText].length();
				strWidth = fontL.stringWidth(levelMsgs[actualText]);
				
				//Start parsing text
				
				startParsing = false;
			}
			
			// Reveals one more character per frame. count runs from 0 to len inclusive, so a
			// 17-character line takes 18 frames.
			if(count != len)
				count++;
			
			else
			{
				//if last line of text
				
				if(actualText == 5)
				{
					// Index 5 is the last of the six lines. Level text then calls skip after the
					// 22-frame hold; ending text instead turns the page.
					if(!playerWinGame)
					{
						
								if(skipCounter > 20)
								{
									skipCounter = 0;
									skip();
								}
								else
								{
									skipCounter++;
								}
					}
					
					else
					{
                                            // Page 4 is the last ending page; after its hold the
                                            // game returns to demo mode and clears playerWinGame.
                                            if(page == 4)
                                            {
                                                if(skipCounter > 20)
                                                {
                                                        skipCounter = 0;
                                                        page = 0;
                                                        playerWinGame = false;
                                                        gameState = DEMOMODE;
                                                        repaintBackground = true;
                                                }
                                                else
                                                {
                                                        skipCounter++;
                                                }
                                            }
                                        
                                            else
                                            {
                                                if(skipCounter > 20)
                                                {
                                                        startParsing = true;
                                                        page++;
                                                        skipCounter = 0;
                                                        repaintBackground = true;
                                                }
                                                else
                                                {
                                                        skipCounter++;
                                                }
                                            }
					}
				}
				
				else
				{
						//Next text
				
						actualText++;
						len = levelMsgs[actualText].length();
						strWidth = fontL.stringWidth(levelMsgs[actualText]);
						count = 0;
						yPrint = yPrint + 14;
				}
			}
			
			//Output text formatting
			
			text = levelMsgs[actualText].substring(0,count);
			cursorPos = fontL.stringWidth(text);

			//Draw Background
			
			offGraphics.setColor(blue_col);
			offGraphics.fillRect(0,0,width,height);
			
			//New clip setup
			
			offGraphics.clipRect((width - 70) >> 1,(height - 54) >> 1,70, 54);

			offGraphics.setClip(0,0,width,remClipY);
			
			//Display text
			
			for(int a = 0; a < actualText; a++)
			{
				// Finished lines are centred by their own width and drawn twice: black one pixel
				// down and right, then white on top, which gives a drop shadow.
				int widtha = fontL.stringWidth(levelMsgs[a]);
				offGraphics.setColor(black_col);
				offGraphics.drawString(levelMsgs[a], (width - widtha) / 2 + 1, a * 14 + 7 ,Graphics.TOP |Graphics.LEFT);
				offGraphics.setColor(white_col);
				offGraphics.drawString(levelMsgs[a], (width - widtha) / 2, a * 14 + 6  ,Graphics.TOP |Graphics.LEFT);
			}
			
			offGraphics.setColor(black_col);
			// The line being typed is centred by its full width, not by the visible prefix, so its
			// characters stay put as they appear.
			offGraphics.drawString(text, (width - strWidth) / 2 + 1, yPrint + 1  ,Graphics.TOP |Graphics.LEFT);
			if(blinkCounter == 0)
			{						
				// The cursor block sits right after the visible text and is drawn only on frames
				// where blinkCounter is 0, so it blinks every other frame.
				offGraphics.fillRect(((width - strWidth) >> 1) + cursorPos + 1,yPrint + 4,6,6);
			}
			offGraphics.setColor(white_col);
			offGraphics.drawString(text, (width - strWidth) / 2, yPrint ,Graphics.TOP |Graphics.LEFT);
			
			//Blinking
			if(blinkCounter == 0)
			{						
				offGraphics.fillRect(((width - strWidth) >> 1) + cursorPos,yPrint + 3,6,6);
			
			}
			//Toggle the cursor blink
			if(blinkCounter == 0)
				blinkCounter = 1;
				
			else
				blinkCounter = 0;	
			
			
			//Return to the other method paint
			
			
			return;
		}
		
		//+++++++++++++++++++++++++ GAME +++++++++++++++++++++
		if(gameState == GAME && !restartGame)
		{
			// In a live round only the enemy is AI-driven; the player's commands come from the key
			// callbacks.
			controlCpuFighter(true);
			checkForHitFighters();
		}
		
		//+++++++++++++++++++++++ DEMOMODE ++++++++++++++++++++++++
		
		else if(gameState == DEMOMODE && !restartGame)
		{
			// In demo mode the AI drives both sides: false picks the player's command, true the
			// enemy's.
			controlCpuFighter(false);
			controlCpuFighter(true);
			checkForHitFighters();
		}
		
		//Restart the game
		
		else if(restartGame)
		{
			// During the continue countdown nothing restarts. The countdown ends when it drops
			// below 1 second or countCont is below 0, and continueGameTime is then set back to 10.
			if(continueGame)
			{
				if(!(continueGameTime < 1) && countCont >= 0)
				{
						continueGameActualTime = Calendar.getInstance().getTime().getTime();
				
						// Nine seconds minus the elapsed time, in whole seconds: 2500 ms elapsed
						// gives 6500/1000 = 6.
						continueGameTime = (9000 - (continueGameActualTime - continueGameStartingTime)) / 1000;
				}
				else
				{
						continueGameTime = 10;
						continueGame = false;
				}
			}
			
			else
			{
				// Both commands are held at NONE for 26 frames so the knockout pose stays on
				// screen.
				if(restartFrames > 25)
				{
                                    // A side with 2 rounds has won the match, so the match is
                                    // reset through startGame; otherwise the next round starts, or
                                    // from demo mode a fresh demo.
                                    if(roundPlayer != 2 && roundEnemy != 2)
                                    {
                                            if(gameState == DEMOMODE)
                                            {
                                                    startGame();
                                            }

                                            else
                                            {
                                                    playGame();
                                            }
                                    }

                                    else
                                        startGame();

                                    restartGame = false;
                                    restartFrames = 0;
				}
				
				else
				{
					commandEnemy = NONE;
					commandPlayer = NONE;
					restartFrames++;
				}				
			}
		}
		// The background is drawn first so the fighters and banners paint over it.
		paintBackground();
                paintFighters();
	}
	
	/**
	 * Draws the level backdrop band, the three ground stripes, the HUD when flagged and two
	 * drifting clouds. Demo mode draws none of it.
	 */
	private void paintBackground()
	{
		if(gameState == DEMOMODE)
			return;
			
		//Background Fight
		offGraphics.clipRect(0, 31, width, 30);
                // Shifting the strip up 30 rows per level brings that level's band into the 30-row
                // clip at y 31; level 2 draws the image at y -29.
                offGraphics.drawImage(picBackgroundLevels, 0, 31 - (30 *  level),Graphics.LEFT | Graphics.TOP);
		offGraphics.setClip(0, 0, width, remClipY);

		//Land
		
		offGraphics.setColor(0xB5DEBD);
		offGraphics.fillRect(0, 61, width, 20);
		offGraphics.setColor(0x6BC684);
		offGraphics.fillRect(0, 81, width, 12);
		offGraphics.setColor(0x4A7352);
		offGraphics.fillRect(0, 93, width, 3);
		
		offGraphics.setColor(black_col);
		offGraphics.drawLine(0, 61, width, 61);
		offGraphics.drawLine(0, 81, width, 81);
		offGraphics.drawLine(0, 93, width, 93);
		
		// The HUD (names, round counts and health bars) is redrawn only when repaintBackground is
		// set, so the area above y 30 keeps its pixels between hits.
		if(repaintBackground)
		{
			offGraphics.setColor(white_col);
			offGraphics.fillRect(0, 0, width, 30);
			offGraphics.setColor(black_col);
			offGraphics.fillRect(2, 2, width - 3, 27);
			offGraphics.drawLine(0, 30, width, 30);		
			offGraphics.setColor(white_col);
			offGraphics.drawString("Hiroshi - " + roundPlayer, 7, 5, Graphics.LEFT | Graphics.TOP);
			if(level == 0)
			{
				offGraphics.drawString(roundEnemy + " - Kunio", 112, 5, Graphics.RIGHT | Graphics.TOP);
			}
			else if(level == 1)
			{
				offGraphics.drawString(roundEnemy + " - Jun", 108, 5, Graphics.RIGHT | Graphics.TOP);
			}
			else if(level == 2)
			{
				offGraphics.drawString(roundEnemy + " - Yugo", 110, 5, Graphics.RIGHT | Graphics.TOP);
			}
			else if(level == 3)
			{
				offGraphics.drawString(roundEnemy + " - Taro", 112, 5, Graphics.RIGHT | Graphics.TOP);
			}
			else if(level == 4)
			{
				offGraphics.drawString(roundEnemy + " - Keichi", 110, 5, Graphics.RIGHT | Graphics.TOP);
			}
			

			//Hp	       

			offGraphics.setColor(white_col);//player
			// The bars are 1 pixel per health point, 40 at most. The player's grows right from x
			// 7; the enemy's ends at x 113 and grows left.
			offGraphics.fillRect(7, 20, hpPlayer, 6);
			offGraphics.fillRect(113 - hpEnemy, 20, hpEnemy, 6);//enemy
		}
			
                // The first cloud moves 1 pixel per frame and the second 3.
                if(xMovClouds1 < 180)
                    xMovClouds1++;
                else
                    xMovClouds1 = -35;
                
                if(xMovClouds2 < 180)
                    xMovClouds2 += 3;
                else
                    xMovClouds2 = -35;
                //Nuvolette 1
                
                offGraphics.setColor(black_col);
                offGraphics.drawRoundRect(xMovClouds1, 36, 9, 9, 180, 180);
                offGraphics.drawRoundRect(xMovClouds1 + 3, 32, 9, 9, 180, 180);
                offGraphics.drawRoundRect(xMovClouds1 + 8, 35, 9, 9, 180, 180);
                offGraphics.drawRoundRect(xMovClouds1 + 5, 39, 9, 9, 180, 180);

                offGraphics.setColor(white_col);
                offGraphics.fillRoundRect(xMovClouds1 + 1, 37, 7, 7, 180, 180);
                offGraphics.fillRoundRect(xMovClouds1 + 4, 33, 7, 7, 180, 180);
                offGraphics.fillRoundRect(xMovClouds1 + 9, 36, 7, 7, 180, 180);
                offGraphics.fillRoundRect(xMovClouds1 + 6, 40, 7, 7, 180, 180);
                
		//Nuvolette 2
                
                offGraphics.setColor(black_col);
                offGraphics.drawRoundRect(xMovClouds2 + 6, 34, 9, 9, 180, 180);
                offGraphics.drawRoundRect(xMovClouds2, 35, 9, 9, 180, 180);
                offGraphics.drawRoundRect(xMovClouds2 + 3, 38, 9, 9, 180, 180);
                offGraphics.drawRoundRect(xMovClouds2 + 8, 37, 9, 9, 180, 180);

                offGraphics.setColor(white_col);
                offGraphics.fillRoundRect(xMovClouds2 + 7, 35, 7, 7, 180, 180);
                offGraphics.fillRoundRect(xMovClouds2 + 1, 36, 7, 7, 180, 180);
                offGraphics.fillRoundRect(xMovClouds2 + 4, 39, 7, 7, 180, 180);
                offGraphics.fillRoundRect(xMovClouds2 + 9, 38, 7, 7, 180, 180);
                
		repaintBackground= false;
	}
	
	/**
	 * Turns commands into animation states for both fighters, moves them, draws their frames, and
	 * then overlays the round banner, the continue screen or the result banner according to the
	 * flow state. In demo mode it only shows the logo.
	 */
	public void paintFighters()
	{
		// Replays the remembered move or block for this frame after a key release, unless the
		// player is being hit, is down or is already blocking.
		if(executeCommand)
		{
			if((rememberCommand == MOVELEFT || rememberCommand == MOVERIGHT || rememberCommand == BLOCK) && (statePlayer != HITTED && statePlayer != ONFLOOR && commandPlayer != BLOCK))
			{
				commandPlayer = rememberCommand;
			}
		}
				
		// Demo mode draws only the logo. After 3.5 seconds it removes the exit command, calls the
		// owner's pauseApp, and sets level back to 0.
		if(gameState == DEMOMODE)
		{
			offGraphics.fillRect(0,0, width, 18);
			offGraphics.drawImage(logo, 0, 0,Graphics.LEFT | Graphics.TOP);
			if(logoStartTime == 0)
			{
				logoStartTime = Calendar.getInstance().getTime().getTime();				
			}
			logoActualTime = Calendar.getInstance().getTime().getTime();
                        if(logoActualTime - logoStartTime > 3500)
                        {
                            this.removeCommand(exitCommand);
                            FightMainClass.pauseApp();
                            level = 0;
                            repaintBackground = true;
                        }
			return;
		}

		
		//Animation player
		
		if(imagePlayer == 0)
		{
			// A new action is taken only between actions. Punch, kick and hit commands are cleared
			// once latched so they run once, while moves and block stay until a key or the AI
			// changes them.
			statePlayer = commandPlayer;
			if(commandPlayer == PUNCH || commandPlayer == KICK || commandPlayer == HITTED)
				commandPlayer = NONE;
		}
			
		// Frame row in the fighter strip: 0 and 1 walk, 2 punch, 3 hit, 4 on floor, 5 block, 6
		// kick. Any other state shows row 0.
		int mPlayer = 0;
			
		if(statePlayer == BLOCK)
		{
			mPlayer = 5;
		}
		
		else if(statePlayer == MOVELEFT)
		{
			// Walking moves 4 pixels per frame and the two walk frames alternate; the player may
			// go 4 pixels past the left edge.
			xPlayer -= 4;
						
			if(xPlayer < -4)
			{
				xPlayer = -4;
			}
			
			mPlayer = imagePlayer;
								
			if(imagePlayer >= 1)
			{
				imagePlayer = 0;						
			}
			
			else
			{
				imagePlayer++;
			}
		}
		
		else if(statePlayer == MOVERIGHT)
		{			
			xPlayer += 4;
						
			// The player is never moved closer than 27 pixels to the enemy, so the 30-pixel
			// sprites overlap by at most 3 pixels.
			if(xEnemy - xPlayer < 27)
			{
				xPlayer = xEnemy - 27;
			}
			
			mPlayer = imagePlayer;
								
			if(imagePlayer >= 1)
			{
				imagePlayer = 0;
			}
			
			else
			{
				imagePlayer++;				
			}				
		}				
				
		else if(statePlayer == PUNCH)
		{
			// A punch lasts three frames: two lunging 4 pixels forward in the punch frame, then
			// one in frame 0 before imagePlayer returns to 0.
			if(imagePlayer < 2)
			{
				xPlayer += 4;
								
				if(xEnemy - xPlayer < 27)
				{
					xPlayer = xEnemy - 27;
				}
				
				mPlayer = 2;
			}
			
			if(imagePlayer >= 2)
			{
				imagePlayer = 0;						
			}
			
			else
			{
				imagePlayer++;
			}
						
		}
				
		else if(statePlayer == KICK)
		{
			if(imagePlayer < 2)
			{
				xPlayer += 4;
								
				if(xEnemy - xPlayer < 27)
				{
					xPlayer = xEnemy - 27;
				}
				
				mPlayer = 6;
			}
			
			if(imagePlayer >= 2)
			{
				imagePlayer = 0;						
			}
			
			else
			{
				imagePlayer++;
			}
						
		}				
				
		else if(statePlayer == HITTED)
		{
			// Being hit pushes the player back 6 pixels a frame for three frames, stopping at x 1.
			xPlayer -= 6;
									
			if(xPlayer < 1)
			{
				xPlayer = 1;
			}
			
			mPlayer = 3;
								
			if(imagePlayer >= 2)
			{
				imagePlayer = 0;						
			}
			
			else
			{
				imagePlayer++;
			}
		}
				
		else if(statePlayer == ONFLOOR)
		{
			xPlayer -= 6;
									
			if(xPlayer < 2)
			{
				xPlayer = 2;
			}
			
			mPlayer = 4;
								
			// imagePlayer stays at 1 here and never returns to 0, so the player stays on the floor
			// until startGame or playGame resets the fighters.
			if(imagePlayer >= 1)
			{
				imagePlayer = 1;						
			}
			
			else
			{
				imagePlayer++;
			}
		}
		
		else
		{
			// Idle keeps the frame counter at 0 so the next command is latched on the next frame.
			imagePlayer = 0;
		}
		
		//Animation Enemy
		
		if(imageEnemy == 0)
		{
			// Same latching and frame rules as the player, mirrored: the enemy attacks toward the
			// left and is pushed right, up to x 92.
			stateEnemy = commandEnemy;
			if(commandEnemy == PUNCH || commandEnemy == KICK || commandEnemy == HITTED)
				commandEnemy = NONE;
		}
			
		int mEnemy = 0;

		if(stateEnemy == BLOCK)
		{
			mEnemy = 5;
		}
		
		else if(stateEnemy == MOVELEFT)
		{
			xEnemy -= 4;
						
			// Keeps the enemy at least 27 pixels right of the player, the same gap the player's
			// moves keep.
			if(xEnemy - xPlayer < 27)
			{
				xEnemy = xPlayer + 27;
			}
			
			mEnemy = imageEnemy;
								
			if(imageEnemy >= 1)
			{
				imageEnemy = 0;						
			}
			
			else
			{
				imageEnemy++;
			}		
		}
		
		else if(stateEnemy == MOVERIGHT)
		{			
			xEnemy += 4;
						
			if(xEnemy > 92)
			{
				xEnemy = 92;
			}
			
			mEnemy = imageEnemy;
								
			if(imageEnemy >= 1)
			{
				imageEnemy = 0;						
			}
			
			else
			{
				imageEnemy++;
			}					
		}
				
		else if(stateEnemy == PUNCH)
		{
			if(imageEnemy < 2)
			{
				xEnemy -= 4;
								
				if(xEnemy - xPlayer < 27)
				{
					xEnemy = xPlayer + 27;
				}
				
				mEnemy = 2;
			}
			
			if(imageEnemy >= 2)
			{
				imageEnemy = 0;						
			}
			
			else
			{
				imageEnemy++;
			}
						
		}
				
		else if(stateEnemy == KICK)
		{
			if(imageEnemy < 2)
			{
				xEnemy -= 4;
								
				if(xEnemy - xPlayer < 27)
				{
					xEnemy = xPlayer + 27;
				}
				
				mEnemy = 6;
			}
			
			if(imageEnemy >= 2)
			{
				imageEnemy = 0;						
			}
			
			else
			{
				imageEnemy++;
			}
						
		}		
				
		else if(stateEnemy == HITTED)
		{
			xEnemy += 6;
			
			if(xEnemy > 92)
			{
				xEnemy = 92;
			}
			
			mEnemy = 3;
								
			if(imageEnemy >= 2)
			{
				imageEnemy = 0;						
			}
			
			else
			{
				imageEnemy++;
			}
		}
				
		else if(stateEnemy == ONFLOOR)
		{
			xEnemy += 6;
			
			if(xEnemy > 92)
			{
				xEnemy = 92;
			}
			
			mEnemy = 4;
								
			if(imageEnemy >= 1)
			{
				imageEnemy = 1;						
			}
			
			else
			{
				imageEnemy++;
			}
		}
			
		else
		{
			imageEnemy = 0;
		}
		
		//Painting Fighters
		
		
		//Enemy
		
		offGraphics.clipRect(xEnemy, 63, 30, 30);
		// Enemy strips follow the player's at index level+1, so level 0 uses picFighters[1] and
		// level 4 uses picFighters[5].
		offGraphics.drawImage(picFighters[level + 1], xEnemy, 63 - (30 * mEnemy),Graphics.LEFT | Graphics.TOP);
				
		offGraphics.setClip(0,0, width,remClipY);
		
		//Player
		
		offGraphics.clipRect(xPlayer, 63, 30, 30);
		offGraphics.drawImage(picFighters[0], xPlayer, 63 - (30 * mPlayer),Graphics.LEFT | Graphics.TOP);
				
		offGraphics.setClip(0,0, width,remClipY);		
		
		//Command closer
		if(executeCommand)
		{
			// A released key acts for one frame only; clearing commandPlayer stops the replayed
			// action from carrying on.
			executeCommand = false;
			commandPlayer = NONE;
		}
		
		if(gameState == GAME)        
		{
			//Display round
			if(roundDisplay)
			{
				offGraphics.setColor(black_col);
				offGraphics.fillRect(halfWidth - 42, 43, 80 ,30);
				offGraphics.setColor(white_col);
				offGraphics.drawRect(halfWidth - 42, 43, 80 ,30);
				// The round number counts rounds already decided: after one win each, it shows
				// Round 3.
				offGraphics.drawString("Round " + (roundEnemy + roundPlayer + 1),60, 63, Graphics.HCENTER | Graphics.BASELINE);
				// roundCounter runs 0 to 6, so the banner stays for seven frames.
				if(roundCounter > 5)
				{
					roundCounter = 0;
					roundDisplay = false;
				}
				else
					roundCounter++;
			}
			return;
		}
		
		else if(continueGame)
		{
			
                                // Shows the remaining continues and the countdown seconds in a
                                // larger bold font, then restores fontL for the rest of the
                                // drawing.
                                offGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
				offGraphics.setColor(black_col);
				offGraphics.fillRect(halfWidth - 56, 16, 110,30);
				offGraphics.fillRect(halfWidth - 17, 61, 30,30);
				offGraphics.setColor(white_col);
				offGraphics.drawRect(halfWidth - 56, 16, 110,30);
				offGraphics.drawRect(halfWidth - 17, 61, 30,30);
				offGraphics.drawString("CONTINUA x " + countCont, 60, 35, Graphics.HCENTER | Graphics.BASELINE);
				offGraphics.drawString("" + continueGameTime, 60, 82, Graphics.HCENTER | Graphics.BASELINE);
                                offGraphics.setFont(fontL);
		}
		
		//Display custom bar and message
		
		else
		{
			// blinkCounter only runs 0 to 8 here, so this test always holds and the banner is
			// drawn on every frame.
			if(blinkCounter < 550)
			{			
				if(gameState != DEMOMODE)
				{			
					offGraphics.setColor(black_col);
					offGraphics.fillRect(halfWidth - 42, 43, 80 ,30);				
					offGraphics.setColor(white_col);
					offGraphics.drawRect(halfWidth - 42, 43, 80 ,30);					
				}
				
				if(gameState == ENEMYWIN)
				{
					// While GAME OVER is shown, countCont is refilled to 10 and the HUD is flagged
					// for redraw on every frame.
					countCont = 10;
					repaintBackground = true;
					offGraphics.drawString("GAME OVER", 60, 63,  Graphics.HCENTER | Graphics.BASELINE);
				}
				
				else if(gameState == PLAYERWIN || playerWinGame)
				{
					offGraphics.drawString("Hai vinto", 60, 63,  Graphics.HCENTER | Graphics.BASELINE);
				}
				
				else if(gameState == ROUNDWON && hpPlayer > 0)
				{
					offGraphics.drawString("Round tuo", 60, 63,  Graphics.HCENTER | Graphics.BASELINE);				
				}
				
				else if(gameState == ROUNDWON && hpEnemy > 0)
				{
					offGraphics.drawString("Round suo", 60, 63,  Graphics.HCENTER | Graphics.BASELINE);
				}					
			}
			
			// Cycles blinkCounter through 0 to 8.
			if(blinkCounter == 8)
				blinkCounter = 0;
			
			else
				blinkCounter++;
		}		
	}
	
	//Method that check the enemy state and your state then check to see if i HIT
	
	private void checkForHitFighters()
	{
		//If case - if both are near.
		
		if(Math.abs(xEnemy - xPlayer) < 30)
		{
			//C1 = Enemy P + Player P - Draw
			
			if(stateEnemy == PUNCH && statePlayer == PUNCH && gameState != DEMOMODE)
			{
				// The cases are tried in order and only when the fighters are under 30 pixels
				// apart. When both punch, the player takes the hit; when both kick, the enemy
				// does. The first three cases are skipped in demo mode.
				damageFighter(true);
				
				// roundEnemy 1 means this knockout is the enemy's second round, which ends the
				// match. roundEnemy is raised after the test, so it ends at 2, the value game
				// checks.
				if(hpPlayer <= 0)
				{
					
					if(roundEnemy == 1)
					{
						// Losing a match uses up one continue and starts the nine-second continue
						// countdown from now.
						countCont--;
						continueGame = true;						
						continueGameStartingTime = Calendar.getInstance().getTime().getTime();
						
						gameState = ENEMYWIN;						
					}
					else
						gameState = ROUNDWON;	
							
					roundEnemy++;
					
					restartGame = true;
				}				
			}
		
			//C2 = Enemy K + Player K - Draw
			
			else if(stateEnemy == KICK && statePlayer == KICK && gameState != DEMOMODE)
			{
				damageFighter(false);
				
				if(hpEnemy <= 0 && gameState != DEMOMODE)
				{
					if(roundPlayer == 1)
					{
						if(level == lastLevel)
						{
							//Game terminedo you win
							
							playerWinGame = true;
						}
						
						rememberLevel = true;

						gameState = PLAYERWIN;
					}
					else
						gameState = ROUNDWON;				
					
					roundPlayer++;
					
					restartGame = true;
				}	
			}
			
			//C3 = Enemy P + playerK or reverse - Defence value
			
			else if((stateEnemy == KICK && statePlayer == PUNCH || stateEnemy == PUNCH && statePlayer == KICK) && gameState != DEMOMODE)
			{				
				// rand(0,10) gives 0 to 9, so a punch against a kick hurts the enemy on 5 of 10
				// tries and the player otherwise.
				int hitRand = rand(0,10);
				
				if(hitRand > 4)
				{
					damageFighter(false);
				
					if(hpEnemy <= 0 && gameState != DEMOMODE)
					{
						if(roundPlayer == 1)
						{
							if(level == lastLevel)
							{
								//Game terminedo you win
								
								playerWinGame = true;
							}
							
							rememberLevel = true;

							gameState = PLAYERWIN;
						}
						else
							gameState = ROUNDWON;				
						
						roundPlayer++;
						
						restartGame = true;
					}
				}
				
				else
				{
					damageFighter(true);
					
					if(hpPlayer <= 0)
					{
						
						if(roundEnemy == 1)
						{
							countCont--;
							continueGame = true;						
							continueGameStartingTime = Calendar.getInstance().getTime().getTime();
							
							gameState = ENEMYWIN;						
						}
						else
							gameState = ROUNDWON;	
								
						roundEnemy++;
						
						restartGame = true;
					}					
				}
			}
			
			//C4 = Player Block or Enemy - No damage
			
			else if(stateEnemy == PUNCH || stateEnemy == KICK)
			{
				// An enemy attack hurts a player who is not blocking; a block instead cancels the
				// enemy's attack state.
				if(statePlayer != BLOCK)
				{
					damageFighter(true);
					
					if(hpPlayer <= 0 && gameState != DEMOMODE)
					{
						if(roundEnemy == 1)
						{
							countCont--;
							continueGame = true;						
							continueGameStartingTime = Calendar.getInstance().getTime().getTime();
							
							gameState = ENEMYWIN;						
						}
						else
							gameState = ROUNDWON;	
								
						roundEnemy++;
						
						restartGame = true;
					}
					
					else if(hpPlayer <= 0 && gameState == DEMOMODE)
					{
						// In demo mode a knockout only triggers the restart wait; no rounds are
						// counted.
						restartGame = true;
					}				
				}
				
				else
				{	
					// Setting the state to NONE makes the blocked attack stop.
					stateEnemy = NONE;
				}
			}
			
			else if(statePlayer == PUNCH || statePlayer == KICK)
			{
				if(stateEnemy != BLOCK)
				{
					damageFighter(false);
				
					if(hpEnemy <= 0 && gameState != DEMOMODE)
					{
						if(roundPlayer == 1)
						{
							if(level == lastLevel)
							{
								//Game terminedo you win
								
								playerWinGame = true;
							}
							
							rememberLevel = true;

							gameState = PLAYERWIN;
						}
						else
							gameState = ROUNDWON;				
						
						roundPlayer++;
						
						restartGame = true;
					}
					
					else if(hpEnemy <= 0 && gameState == DEMOMODE)
					{
						restartGame = true;
					}
				}
				
				else
				{
					statePlayer = NONE;
				}
			}
		}
	}
	
	/**
	 * whose true damages the player and false damages the enemy. A punch costs 8 of the 40 health
	 * points and a kick 5, so five punches or eight kicks end a round. It is synchronized because
	 * both the key callbacks and the worker thread touch these fields.
	 */
	public synchronized void damageFighter(boolean whose)
	{
		//If damage is to the player.
		
		if(whose)
		{
			//Check to see if is already in damage mode
			
			if(statePlayer == HITTED || statePlayer == ONFLOOR)
				return;
			
			// A fighter already hit or down is skipped above, so one multi-frame attack in contact
			// damages only once; the frame counter restarts so the hit animation plays from its
			// start.
			imagePlayer = 0;		

			//Check to see if the rand() block the enemy attack
			
			if(gameState == DEMOMODE)
			{
				// Only in demo mode can the player block at random; in a live round the player
				// must block by hand.
				int randc = rand(0,100);
			
				if(randc > blockCounter)
				{
					if(stateEnemy == PUNCH)
					{						
						hpPlayer = hpPlayer - 8;
					}
					
					else if(stateEnemy == KICK)
					{
						hpPlayer = hpPlayer - 5;
					} 
					
					if(hpPlayer > 0)
					{
						commandPlayer = statePlayer = HITTED;				
					}
					
					else
					{
						commandPlayer = statePlayer = ONFLOOR;
						hpPlayer = 0;
					}
				}
				
				else
				{
					//Player block
	
					commandPlayer = BLOCK;
				}			
			}
			
			else
			{
				if(stateEnemy == PUNCH)
				{
					hpPlayer = hpPlayer - 8;
				}
				
				else if(stateEnemy == KICK)
				{
					hpPlayer = hpPlayer - 5;
				} 
				
				// Each platform effect is tried until it first throws, after which its flag stays
				// false.
				try
				{		
					if(isVibra)
						FightMainClass.oemClass.vibration();
				}
				catch(Exception e)
				{
					isVibra = false;
				}
					
				try
				{
					if(isSound)
						FightMainClass.oemClass.playSound("alarm");
				}
				catch(Exception e)
				{
					isSound = false;
				}
				//Depending on the level moltiplicate the block counter
				
				blockCounter = 10 + (10 * level / lastLevel);
				
				// blockCounter has just been reset to its level base, 10 at level 0 and 20 at
				// level 4. Health at or below zero is held at 0 and puts the player on the floor.
				if(hpPlayer > 0)
				{
					commandPlayer = statePlayer = HITTED;				
				}
				
				else
				{
					commandPlayer = statePlayer = ONFLOOR;
					hpPlayer = 0;
				}
			}
		}
				
		//Otherwise the damage is to the enemy.
			
		else
		{			
			//Check to see if is already in damage mode
			
			if(stateEnemy == HITTED || stateEnemy == ONFLOOR)
				return;
			
			imageEnemy = 0;		

			//Check to see if the rand() block the player attack
			
			if(rand(0,100) > blockCounter)
			{
				// The hit landed because rand(0,100) beat blockCounter; the damage depends on the
				// player's current attack.
				if(statePlayer == PUNCH)
				{						
					hpEnemy = hpEnemy - 8;
				}
				
				else if(statePlayer == KICK)
				{
					hpEnemy = hpEnemy - 5;
				} 
	
				if(gameState != DEMOMODE)
				{
					try
					{
						if(isSound)
							FightMainClass.oemClass.playSound("confirmation");
					}
					catch(Exception e)
					{
						isSound = false;
					}			
				}
				
				//Depending on the level moltiplicate the block counter
			
				if(blockCounter < 80)
				blockCounter += (10 * level / lastLevel);
				
				// Just before this, blockCounter grew by 10*level/4 while it was under 80, for
				// example by 5 at level 2, so at higher levels the enemy blocks more often as hits
				// land.
				if(hpEnemy > 0)
				{
					commandEnemy = stateEnemy = HITTED;				
				}
				
				else
				{
					commandEnemy = stateEnemy = ONFLOOR;
					hpEnemy = 0;
				}
			}
			
			else
			{
				//Enemy block
				
				commandEnemy = BLOCK;
			}
		}
		// Any call, even a blocked or skipped one, marks the HUD for redraw so the health bars
		// update.
		repaintBackground = true;
	}

	/**
	 * Picks one AI command per call for the enemy (whose true) or, in demo mode, for the player
	 * (false). It draws random attack and move scores that depend on distance, sometimes holds
	 * back, applies block rules and a turn-back nudge, then turns the scores into a command.
	 */
	public void controlCpuFighter(boolean whose)
	{
		int punch = 0;
		int move = 0;
		
		int actualDistance = 0;
		
		if(whose)		
			actualDistance = Math.abs(xEnemy - xPlayer);
		
		else
			actualDistance = Math.abs(xPlayer - xEnemy);
		
		//If near 0 - 44
		//Medium near 44 - 54
		//Medium distance 54 - 64
		//Long distance grather than 64
		
		if(actualDistance < 44)
		{			
			// rand(0,5) gives 0 to 4, so at under 44 pixels an attack is chosen 4 times in 5; from
			// 44 to 53 the punch score is 0 to 2, so 2 times in 3.
			punch = punch + rand(0,5);
			move = move + rand(-5,2);
		}
		
		else if(actualDistance < 54)
		{
			punch = punch + rand(0,3);
			move = move + rand(-4,5);
		}
		
		else if(actualDistance < 64)
		{
			punch = punch + rand(-2,1);
			move = move + rand(-3,5);
		}		

		else
		{
			// From 54 pixels on, the punch score is at most 0, so the AI never attacks at range
			// and only moves.
			punch = punch + rand(-10,1);
			move = move + rand(-2,5);
		}
		
		//Randomly hold back, less often on higher levels
		
		if((punch > 0 || move != 0) && rand(-4, 10) > level)
		{
			// rand(-4,10) gives -4 to 9, so the AI holds back on 9 of 14 tries at level 0 and on 5
			// of 14 at level 4; holding back also stops an enemy walk.
			if(punch > 0)
				punch = 0;
			
			if(move != 0)
				move = 0;
				
			if(stateEnemy == MOVELEFT)
				stateEnemy = NONE;
				
			else if(stateEnemy == MOVERIGHT)
				stateEnemy = NONE;
		}
		
		//Block contro
		
		if(commandEnemy == BLOCK || (commandPlayer == BLOCK && gameState == DEMOMODE))
		{
			// While either side is blocking, this call picks no attack or move, and it also clears
			// the other side's command.
			move = punch = 0; 

			if(commandEnemy == BLOCK)
				commandPlayer = NONE;
			
			if(commandPlayer == BLOCK)
			{
				commandEnemy = NONE;
			}
		}
		
		//Check to see if is moving and counterposition a punch
		
		if(whose && stateEnemy == MOVELEFT)
		{
			// Nudges the choice against the current walking direction. At close range, a move of
			// -3 while walking left becomes 1, so the enemy steps back right.
			move = move + 4;
		}
		
		else if(whose && stateEnemy == MOVERIGHT)
		{
			move = move - 4;
		}
				
		if(!whose && statePlayer == MOVELEFT)
		{
			move += 4;
		}
		
		else if(!whose && statePlayer == MOVERIGHT)
		{
			move -= 4;
		}
		
		//Check to see whose is this turn
		
		if(whose)
		{
			if(punch > 0)
			{
				// Each enemy attack lowers blockCounter by 1 while it is above 20.
				if(blockCounter > 20)
				blockCounter--;
			
				// rand(0,10) above 6 is 3 tries in 10, so the AI kicks 30 percent of the time and
				// punches otherwise.
				if(rand(0, 10) > 6)
				{
					commandEnemy = KICK;				
				}
				
				else
				{
					commandEnemy = PUNCH;
				}
			}
			
			else if(move < 0)
			{
				commandEnemy = MOVELEFT;
			}
			
			else if (move > 0)
			{
				commandEnemy = MOVERIGHT;
			}
			
			else
			{
				commandEnemy = NONE;
			}
		}
		
		//For the player
				
		else
		{
			if(punch > 0)
			{
				//Depending on the level moltiplicate the block counter
			
				if(blockCounter < 70)
				blockCounter += (10 * level / lastLevel);
			
				// The demo player uses the same 3 in 10 kick ratio; each of its attacks first
				// raised blockCounter while it was under 70.
				if(rand(0, 10) > 6)
				{
					commandPlayer = KICK;				
				}
				
				else
				{
					commandPlayer = PUNCH;
				}
			}
			
			else if(move < 0)
			{
				commandPlayer = MOVELEFT;
			}
			
			else if (move > 0)
			{
				commandPlayer = MOVERIGHT;
			}
			
			else
			{
				commandPlayer = NONE;
			}
		}
	}
	
	/**
	 * Returns a value from from to to-1. The unsigned shift makes nextInt non-negative before the
	 * modulo; to must be greater than from.
	 */
	private int rand(int from, int to)
	{
		// Example: rand(-2,5) takes a non-negative value mod 7, giving 0 to 6, then adds -2,
		// giving -2 to 4.
		return (rand.nextInt() >>> 1)%(to - from)+from;
	}
	
	/**
	 * Keys act only during a fight. The digits 2, 4, 5, 6 and 8 act alongside the matching game
	 * actions; 5 blocks. Each punch or kick press raises the enemy's block chance while it is
	 * below 60, so repeated attacks get blocked more often.
	 */
	public void keyPressed(int keyCode)
	{
		// Outside a live round every key is ignored, including during story text and the continue
		// countdown.
		if(gameState != GAME)
			return;
			
		int gameA = this.getGameAction(keyCode);
						
		// Key 5 is tested before the game-action mapping, so it always blocks even if the device
		// maps it to an action.
		if(keyCode == KEY_NUM5)
		{					
			commandPlayer = BLOCK;		
		}
		
		else if(gameA == LEFT || keyCode == KEY_NUM4)
		{
			//Move Left
			
			commandPlayer = MOVELEFT;									
		}
		
		else if(gameA == RIGHT || keyCode == KEY_NUM6)
		{
			//Move Right
			commandPlayer = MOVERIGHT;									
		}
		
		else if(gameA == UP || keyCode == KEY_NUM2)
		{
			//Punch			
			if(blockCounter < 60)
			blockCounter += (10 * level / lastLevel);
			
			commandPlayer = PUNCH;																
		}
		
		else if(gameA == DOWN || keyCode == KEY_NUM8)
		{
			//Kick
			if(blockCounter < 60)
			blockCounter += (10 * level / lastLevel);
			
			commandPlayer = KICK;																			
		}
		
		// Keys that match none of the cases leave commandPlayer as it was, and that value is
		// remembered.
		rememberCommand = commandPlayer;
	}

	/**
	 * Releasing block clears both the command and the remembered block, so no replay follows.
	 * Releasing a move clears the command, and the replay in paintFighters still gives it one
	 * frame. Releasing an attack leaves its command, which is cleared once latched.
	 */
	public void keyReleased(int keyCode)
	{
		if(gameState != GAME)
			return;
			
		int gameA = this.getGameAction(keyCode);
		
		if(keyCode == KEY_NUM5)
		{					
			rememberCommand = NONE;
			commandPlayer = NONE;
		}
		
		else if(gameA == LEFT || keyCode == KEY_NUM4)
		{
			//Move Left
			
			commandPlayer = NONE;									
		}
		
		else if(gameA == RIGHT || keyCode == KEY_NUM6)
		{
			//Move Right
			commandPlayer = NONE;										
		}
		
		// Any release during a round arms the one-frame replay in paintFighters.
		executeCommand = true;		
	}
	
	/**
	 * Resets both fighters and the round counts for a new match. A won match goes on to playGame
	 * and the next level's text; any other state returns to demo mode and removes the story and
	 * in-fight commands.
	 */
	public void startGame()
	{
	
			startParsing = true;
			
			blockCounter = 10 + (10 * level / lastLevel);
			
			//Initialize all vars and go on
	
			logoOffScreen = true;
			
			restartGame = false;
					
			xPlayer = 2;
	
			commandPlayer = NONE;
			statePlayer = NONE;
			imagePlayer = 0;
			hpPlayer = 40;
			roundPlayer = 0;
			
			xEnemy = 92;
			commandEnemy = NONE;
			stateEnemy = NONE;
			imageEnemy = 0;
			hpEnemy = 40;		
			roundEnemy = 0;
			
			// gameState is still PLAYERWIN here only when the player has just won a match.
			if(gameState != PLAYERWIN)
			{
						//Demomode
				
						gameState = DEMOMODE;
						
						this.removeCommand(skipCommand);
						this.removeCommand(restartCommand);
			}
			
			else
			{
						//Game
						//If win game - control parsing text and loading next level
				
						playGame();
			}
			
			
			repaintBackground = true;
	}
	
	/**
	 * Sets up the next round or match. If one is already under way, play goes straight to GAME. A
	 * new match normally starts with NEWLEVEL text, but after a continue it starts directly on the
	 * same level. It also ends the restart wait and the continue state.
	 */
	public void playGame()
	{
						//Game
				startParsing = true;
						
				roundDisplay = true;
				
				blockCounter = 10 + (10 * level / lastLevel);
				
				xPlayer = 2;
	
				commandPlayer = NONE;
				statePlayer = NONE;
				imagePlayer = 0;
				hpPlayer = 40;
		
				xEnemy = 92;
				commandEnemy = NONE;
				stateEnemy = NONE;
				imageEnemy = 0;
				hpEnemy = 40;
				
	
				//Check to see if want to press continue
				
				if(gameState == ENEMYWIN || gameState == PLAYERWIN)
				{
					// A finished match starts again at zero rounds each.
					roundEnemy = 0;
					roundPlayer = 0;
				}

				//Check to see if there is another round to play
				
				if(roundEnemy != 0 || roundPlayer != 0)
				{

						// Rounds already won mean this is a later round of the same match, so the
						// story text is skipped.
						gameState = GAME;
				}
				
                                //New level text or continued game
                                
				else 
				{						
                                    // Without a continue, the level text plays with skip and end
                                    // commands; during the ending text, the menu command stays and
                                    // no skip is offered.
                                    if(!continueGame)
                                    {
                                        gameState = NEWLEVEL;
                                        
                                        if(!playerWinGame)
                                        {
                                            this.removeCommand(menuCommand);
                                            this.addCommand(restartCommand);
                                            this.addCommand(skipCommand);
                                        }
                                    }
                                    else
                                    {
                                        gameState = GAME;
                                        	
                                        this.addCommand(restartCommand);
                                    }
				}
				
				// Clears the knockout wait and the continue state, so game resumes normal frames
				// on the next tick.
				restartFrames = 0;
				restartGame = false;
				continueGame = false;
				
				repaintBackground = true;
	}
	
        /**
         * Ends the story text: swaps the skip command for the menu command and starts the round.
         */
        public void skip()
        {
            this.removeCommand(skipCommand);
            this.addCommand(menuCommand);
            gameState = GAME;
            repaintBackground = true;
        }
}
