/*
 * Runs a libGDX survival game in which a stickman dodges meteors that dig holes in a destructible
 * ground. The status string ("menu", "levels", "game", "scores", "help", "credits") selects what
 * InitScreen rebuilds into five stage groups, and button listeners change status and call
 * InitScreen again. In play, the ground is an RGBA Pixmap: items and meteor impacts punch
 * transparent circles into it, and the man rises or falls by the alpha of the pixels under his
 * feet. Each render call draws the stage and, in game status, advances time, input, the man,
 * items, meteors, blasts and labels. ShowSplash ends a round and saves the level and high scores
 * to Preferences; CloseSplash then advances to the next level or replays the current one. Many
 * fields (obj, img, rect, lbl, xPos, yPos) are scratch values shared across methods, so each call
 * overwrites what the previous one left there.
 */
package com.pelviza.stickmansurvival;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Acts as both the lifecycle listener and the input processor; create registers this object rather
 * than the stage, so the touch methods below forward events to the stage by hand.
 */
public class StickmanSurvival implements ApplicationListener, InputProcessor {	
	/**
	 * Platform handler, used only to show or hide ads when android is true.
	 */
	private IActivityRequestHandler myRequestHandler;
	public StickmanSurvival(IActivityRequestHandler handler) {
		this.myRequestHandler = handler;
    }

	/** TEXT ***************************************************************************************************/ 	
	String str, strText, strEffect;
	/**
	 * UI texts, filled by Init according to Lang and read when labels are built.
	 */
	String StringPlayer, StringAuthor, StringClose, StringCredits, StringEnterName, StringExit, 
    StringHelp, StringLevel, StringLevels, StringMenu, StringHit, StringItems, StringLives, StringNext, StringOptions, StringPlay, StringScore, StringScores, StringTime;
	String Lang, message;
	String status;
	/**
	 * Preferences name under which the unlocked level and the score table are stored.
	 */
	String gameFolder = "stickman_survival";
	String playerName = "PLAYER1";
	int c, countTextResult;
	int k, n, id, tempMas, countPerTime, countCollect, countSec, countMin, countHour;
	int temp, rnd, count;
	int space, lw, num, shift, shiftTime;
	int numlines = 0;
	/**
	 * Menu captions in button order; index i becomes the image name "menu"+i, which the click
	 * listener maps to a status.
	 */
	Array<String>         masMenu = new Array<String>();
	Array<String>         masHelp = new Array<String>();
	/**
	 * Ten score rows, best first; LoadScores fills them and SaveScores keeps the count at ten.
	 */
	Array<GameObject>     masScores = new Array<GameObject>(); 
	/**
	 * Running explosions; DrawBlast drops each one after its last frame.
	 */
	Array<GameObject>     masBlast = new Array<GameObject>();
	/**
	 * Uncollected shield pickups; DrawItems removes each one when it is touched.
	 */
	Array<GameObject>     masItem = new Array<GameObject>();
	/**
	 * Meteors still falling; DrawMeteor removes each one when it hits ground or leaves the screen.
	 */
	Array<GameObject>     masMeteor = new Array<GameObject>();

	/** GAME VARIABLE ******************************************************************************************/
	float frame = 0;
	/**
	 * Seconds since the shield was picked up; CountTime ends the shield at 2.
	 */
	float frameShield;
	float angle;
	float dist, angleDraw;	
	float cx, cy, dt;
	float pointX, pointY, distX, distY;
	float xPos, yPos, xPos2, yPos2;
	float red, green, blue, alpha;	
	float rotX, rotY;
	float mouseX, mouseY, mouseXWorldPhys, mouseYWorldPhys;
	/**
	 * W and H are the screen size in pixels; CW and CH are the ground pixmap size, set equal to W
	 * and H in InitCanvas.
	 */
	int W, H, CW, CH;
	int xp, yp, cell, xpBall, ypBall, cellNear, countCells, countAngle;
	int cellBall, cellBottom, cellEnd, cellLeft, cellRight, cellTop, countCell;
	int levelStartX, levelStartY, levelX, levelY;
	int levelSpaceX, levelSpaceY, level, levelNum, levelNumPre;
	int menuWidth, menuHeight, menuStartX, menuStartY, menuX, menuY, menuItems, menuNum, menuNumPre, menuSpace;
	int score, scoreLevel, scoreLife, scorePerClick, scorePerItem, scoreHigh;
	int fw = 4;
	int fh = 4;
	float cellSize, xStart, yStart;
	int countSlide;
	int moveDir, countMove, countPause;
	int countMoveMax = 20;
	int xGun, xGunPre, typeResult, mode, radius;
	int bGameW, bGameH, levelSaved, buttonWidth, buttonHeight, BLevelWidth, BLevelHeight;
	/**
	 * Upper bound for level in LoadInfo, CheckControls and CloseSplash, and the divisor in the
	 * meteor speed formula.
	 */
	int maxLevel = 50;
	/**
	 * Level buttons form a 10 by 5 grid, 50 buttons, one per level up to maxLevel.
	 */
	int colsLevels = 10;
	int rowsLevels = 5;
	int lives = 3;
	int bgNum = 1;
	int numItems, numMeteor, countItems, countMeteor, countBalls, countBallsLeft, countBallsNear, countBallsPerLevel;
	int maxBonus = 4;
	int sx = 0;
	int sy = 0;
	int countPower, countGoals;
	int numBalls = 7;
	int shiftCount = 3;
	int numCells;
	int[] mas, masLevel;
	
	Vector2 pos = new Vector2();
	Vector2 pos2 = new Vector2();
	/**
	 * Pixmap-space centres of the pits carved by AddPit.
	 */
	Array<Vector2> masPos = new Array<Vector2>();
	
	/**
	 * splash is true while the result panel is shown; it blocks movement input and exit to the
	 * menu. paused stops the per-frame game updates.
	 */
	boolean start = false;
	boolean loading = false;
	boolean found;
	boolean paused;
	boolean mouseDown;
	boolean shiftX = false;
	boolean shiftY = false;
	boolean move = false;
	boolean shield = false;
	boolean splash;
	/**
	 * GameTime holds the "hh:mm:ss" text built by CountTime; it is stored with each score row.
	 */
	String GameTime, GameTimeMin, GameTimeSec, GameTimeHour;
	String splashStatus;
	
	int 				camShiftX, camShiftY;
	/**
	 * WC is the reference width that ss scales from; WS and HS feed the cx and cy ratios.
	 */
	int WC = 800;
	int HC = 480;
	int WS = 640;
	int HS = 480;
	
	/**
	 * Layout scale, W/WC; a 1200-pixel-wide screen gives 1.5, which picks the largest fonts and
	 * makes a 40-unit game button 60 px.
	 */
	float ss;	
	/**
	 * D2R converts degrees to radians and R2D converts radians to degrees.
	 */
	float D2R = 0.017453292f;
	float R2D = 57.295780f;
	
	/**
	 * obj and obj2 are reused as loop temporaries by many methods, so none of them may expect the
	 * value to survive a call to another.
	 */
	GameObject obj, obj2, objTextScore, objMan, objParticle, objMenuItem;
	
	int idBall = 0;
	int idBallNext = 0;
	int idPic = 0;

	/**
	 * When true, screen changes toggle ads through myRequestHandler.
	 */
	boolean android = true;
	boolean soundPlay = true;
	boolean musicPlay = true;

	/** GDX VARIABLES ****************************************************************************************/
	SpriteBatch          batch;
	PolygonSpriteBatch   batchPoly;
	GL20                 gl;
	Color                color, col1, col2, col3, col4, col5;
	Pixmap               pixmap, pixmap2, pix, pixmapColor;
	Texture              tex, texCanvas;	
	FrameBuffer          buffer;
	Image                img, btnMenu, btnPause, btnSound, btnMusic, btnRestart;
	Texture              imgBBG, imgBGGame, imgBGMenu, imgBGOptions, imgBMenu, imgBMusic, imgBPause, imgBRestart, imgBSound, 
						 imgBlast, imgItem, imgLevel, imgMan, imgMeteor, imgShield, imgSplash, imgTitle;
	Actor                actor, actBGStats, actShield, actSplash;
	Sound                SoundMenuEnter, SoundMenuSelect, SoundSplash;
	ParticleEffect       parEffect, parEffect2;
	ParticleEmitter      parEmitter;
	PolygonSprite        polySpr;
	PolygonRegion        polyReg;
	FPSLogger            fps = new FPSLogger();
	
	OrthographicCamera   cam;	
	Stage                stage;
	Group                grp, grpBG, grpCanvas, grpCtrl, grpGame, grpSplash;
	TextureRegion        rect, rect2;

	BitmapFont           font, fontButton, fontSmall, fontTextHelp, fontTitle;
	Label                lbl, lblTime, lblScore, lblLevel, lblHit, lblItems, lblFPS;	
	FileHandle           file;

	InputProcessor inputProc;
	Preferences		prefs;
	Input         	input;
	Input.TextInputListener textListener;

	/** END GDX *************************************************************************************************/

	/** CREATE *************************************************************************************************/
	@Override
	public void create() {		
		// The first screen is the main menu.
		status = "menu";
		W = Gdx.graphics.getWidth();
		H = Gdx.graphics.getHeight();		
		// Worked example: W = 400 gives ss = 0.5, so the small font set is used and menu buttons
		// become 80 by 24 px.
		ss = (float)W/WC;
		cx = (float)WS/W;
		cy = (float)HS/H;
		
		camShiftX = (W - W)/2;
		camShiftY = (H - H)/2;
		if(camShiftX>0) camShiftX = ((camShiftX + 9)/10)*10;
		if(camShiftY>0) camShiftY = ((camShiftY + 9)/10)*10;		
		
		// Every size is written in 800-wide units times ss; the int casts truncate, so ss = 0.75
		// gives 30-px game buttons.
		bGameW = (int)(40*ss);	
		bGameH = (int)(40*ss);
		BLevelWidth = (int)(64*ss);
		BLevelHeight = (int)(64*ss);
		buttonWidth = (int)(160*ss);
		buttonHeight = (int)(40*ss);
		levelSpaceX = (int)(8*ss);
		levelSpaceY = (int)(8*ss);  
		menuWidth = (int)(160*ss);
		menuHeight = (int)(48*ss);
		menuSpace = (int)(8*ss);
		
		level = 1;

		// Truncated to whole pixels before being kept in a float.
		cellSize = (int)(110*ss);
		sx = (int)((W - (fw*cellSize))/2);
		sy = (int)((H - (H+(fh*cellSize))/2));
		
		lw = 1;
		red = 0; green = 0; blue = 0; alpha = 1;
		color = new Color(0, 0, 0, 1);
		space = (int)(8*ss);
		
		// Input goes to this object; catching the back key sends Android BACK to keyDown instead
		// of closing the app.
		input = Gdx.app.getInput(); 		
        input.setInputProcessor(this);        
        input.setCatchBackKey(true);
        
        // Opened once here; LoadInfo, LoadScores, SaveInfo and SaveScores all use this instance.
        prefs = Gdx.app.getPreferences(gameFolder);
		prefs.flush();
		 
        batch = new SpriteBatch();	
        batchPoly = new PolygonSpriteBatch();
		gl = Gdx.graphics.getGL20();
		
		// Blending lets transparent pixels of the ground canvas show the background beneath.
		gl.glEnable(GL20.GL_BLEND); 		
		
		cam = new OrthographicCamera(W, H);    
        cam.position.set(W/2, H/2, 0);
		            
        // The viewport matches the screen size, so stage units equal pixels at startup and all
        // positions below are in pixels.
        stage = new Stage(new StretchViewport(W, H));
        grpBG = new Group();
        grpCanvas = new Group();
        grpCtrl = new Group();
        grpGame = new Group();
        grpSplash = new Group();
        
        // The font set is picked by scale band: below 1 small, from 1 to below 1.5 medium, 1.5 and
        // up large; a 1024-wide screen (ss 1.28) gets the medium set.
        if(ss>0 && ss<1) {
        	font = new BitmapFont(Gdx.files.internal("data/fonts/font12.fnt"), false);
        	fontButton = new BitmapFont(Gdx.files.internal("data/fonts/font10.fnt"), false);
        	fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/font8.fnt"), false);
        	fontTitle = new BitmapFont(Gdx.files.internal("data/fonts/font14.fnt"), false);       	         	        	
	    }else if(ss>=1 && ss < 1.5){
	    	font = new BitmapFont(Gdx.files.internal("data/fonts/font18.fnt"), false);
	    	fontButton = new BitmapFont(Gdx.files.internal("data/fonts/font14.fnt"), false);
	    	fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/font12.fnt"), false);
	    	fontTitle = new BitmapFont(Gdx.files.internal("data/fonts/font20.fnt"), false);       	         	        	
    	}else if(ss>=1.5){
    		font = new BitmapFont(Gdx.files.internal("data/fonts/font32.fnt"), false);
    		fontButton = new BitmapFont(Gdx.files.internal("data/fonts/font24.fnt"), false);
    		fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/font18.fnt"), false);
    		fontTitle = new BitmapFont(Gdx.files.internal("data/fonts/font32.fnt"), false);       	         	        	
    	}		
        		        
        // Textures stay loaded until dispose; each screen only wraps them in new Images or
        // regions.
        imgBBG = new Texture(Gdx.files.internal("data/images/buttonBG.png"));
        imgBGGame = new Texture(Gdx.files.internal("data/images/bgGame.jpg"));
        imgBGMenu = new Texture(Gdx.files.internal("data/images/bgMenu.jpg"));
        imgBGOptions = new Texture(Gdx.files.internal("data/images/bgOptions.jpg"));
		imgBMenu = new Texture(Gdx.files.internal("data/images/BMenu.png")); 
		imgBMusic = new Texture(Gdx.files.internal("data/images/BMusic.png")); 		
		imgBPause = new Texture(Gdx.files.internal("data/images/BPause.png")); 
		imgBSound = new Texture(Gdx.files.internal("data/images/BSound.png")); 
		imgBRestart = new Texture(Gdx.files.internal("data/images/BRestart.png"));  
		imgBlast = new Texture(Gdx.files.internal("data/images/blast.png")); 
        imgItem = new Texture(Gdx.files.internal("data/images/item.png")); 
		imgLevel = new Texture(Gdx.files.internal("data/images/level.png")); 
		imgMan = new Texture(Gdx.files.internal("data/images/man.png"));  
		imgMeteor = new Texture(Gdx.files.internal("data/images/meteor.png"));  
		imgShield = new Texture(Gdx.files.internal("data/images/shield.png")); 
		imgSplash = new Texture(Gdx.files.internal("data/images/splash.png"));  
		imgTitle = new Texture(Gdx.files.internal("data/images/title.png"));  
		
		// Order matters: LoadInfo sets levelSaved before level buttons are built, Init fills
		// masMenu before InitMenu reads menuItems, and InitAudio loads the sounds the button
		// listeners play.
		LoadInfo();		
		Init();		
		InitAudio();
		InitScreen();		
	}

	@Override
	public void dispose() {
		// Frees what create loaded, plus the ground pixmap and texture that exist only once a game
		// screen has been built; tex being non-null marks that case.
		font.dispose();		
		fontButton.dispose();
		fontSmall.dispose();
		fontTitle.dispose();
		batch.dispose();
		batchPoly.dispose();
		stage.dispose();
		if(tex!=null) {pixmap.dispose(); tex.dispose();}
		
		imgBBG.dispose();
		imgBGGame.dispose();
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgBMenu.dispose();
		imgBMusic.dispose();
		imgBPause.dispose();
		imgBRestart.dispose();
		imgBSound.dispose();
		imgBlast.dispose();
		imgItem.dispose();
		imgLevel.dispose();
		imgMan.dispose();
		imgMeteor.dispose();
		imgShield.dispose();
		imgSplash.dispose();
		imgTitle.dispose();
		
		SoundMenuEnter.dispose();
		SoundMenuSelect.dispose();
		SoundSplash.dispose();
	}
	/** END CREATE ********************************************************************************************/
    				  
    /** INIT **************************************************************************************************/
	public void Init() {
		// Lang is fixed here, so only the English block below runs.
		Lang = "en";
		/** TEXTS *****************************/
		if (Lang.equals("en")) {
			StringAuthor = "Ivan Petrov";  
			StringClose = "CLOSE";
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";			 
			StringHit = "Hits"; StringItems = "Items";
			StringLevel = "Level"; StringLevels = "LEVELS";
			StringLives = "Lives";
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringPlay = "START"; StringPlayer = "Player";
			StringScore = "Score"; StringScores = "SCORES";
			StringTime = "Time"; 
			
			masHelp.add("Help the stickman to survive.");
			masHelp.add("Avoid falling meteorites.");
			masHelp.add("Use a shields to become stronger.");
		}
		
		// Russian texts, used only when Lang is "ru".
		if (Lang.equals("ru")) {
			StringAuthor = "Иван Петров";
			StringClose = "ЗАКРЫТЬ";
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";			
			StringHit = "Удары"; StringItems = "Предметов";
			StringLevel = "Уровень"; StringLevels = "УРОВНИ";
			StringLives = "Жизни";
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ"; StringPlayer = "Игрок";
			StringScore = "Очки"; StringScores = "ОЧКИ";
			StringTime = "Время";

			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
		}
		/** END TEXTS *****************************/				
		
		masMenu.add(StringPlay);
		masMenu.add(StringScores);
		masMenu.add(StringHelp);
		masMenu.add(StringCredits);
		// Init appends to masMenu and masHelp, so it runs once from create; menuItems caches the
		// count for layout.
		menuItems = masMenu.size;
	} /** END INIT ******************************************************************************************************/
	
	/***** INITIALIZE SCREENS *********************************************************/	
	public void InitScreen() {
		// Rebuilds the whole screen: the stage and all five groups are emptied, then filled again
		// for the current status.
		stage.clear();
		
		grpBG.clear();
		grpCanvas.clear();
		grpCtrl.clear();
		grpGame.clear();
		grpSplash.clear();
		
		if (status.equals("menu")) {
			InitBG(imgBGMenu);
			InitTitle();			
			InitMenu();			
		} else if (status.equals("levels")) {
			InitBG(imgBGMenu);		
			InitLevels();
		} else if (status.equals("game")) {
			InitScreenGame();
		} else if (status.equals("scores")) {
			InitBG(imgBGMenu);
			InitTextScores();
		} else {
			InitBG(imgBGOptions);
			InitTextTitle();
			if (status.equals("credits")) InitTextCredits();
			if (status.equals("help")) InitTextHelp();
		}

		// Every screen but the menu gets the back-to-menu button in the top-right corner.
		if (!status.equals("menu")) {
			InitBMenu();
		}
		
		// Add order is draw order: background, ground canvas, game objects, controls, then the
		// splash on top; later groups also receive touches first.
		stage.addActor(grpBG);
		stage.addActor(grpCanvas);
		stage.addActor(grpGame);
		stage.addActor(grpCtrl);
		stage.addActor(grpSplash);
	}

     /** INITIALIZE TEXTS *************************************************************/		
	public void InitText() {		        
		// HUD labels sit in a row along the top edge, each offset in scaled units from the one
		// before; the score label gets its number in DrawText.
		lblLevel = new Label(StringLevel+": "+level, new Label.LabelStyle(fontTitle, fontTitle.getColor())); 
		lblLevel.setPosition(bGameW*3, H - lblLevel.getHeight() - (4*ss));
		grpCtrl.addActor(lblLevel);
		
		lblHit = new Label(StringHit+": "+countMeteor+"/"+numMeteor, new Label.LabelStyle(fontTitle, fontTitle.getColor())); 
		lblHit.setPosition(lblLevel.getX() + (130*ss), lblLevel.getY());
		grpCtrl.addActor(lblHit);
		
		lblItems = new Label(StringItems+": "+countItems+"/"+numItems, new Label.LabelStyle(fontTitle, fontTitle.getColor())); 
		lblItems.setPosition(lblHit.getX() + (160*ss), lblLevel.getY());
		grpCtrl.addActor(lblItems);
		
		lblScore = new Label(StringScore+": ", new Label.LabelStyle(fontTitle, fontTitle.getColor())); 
		lblScore.setPosition(lblItems.getX() + (170*ss), lblLevel.getY());
		grpCtrl.addActor(lblScore);
		
		lblFPS = new Label("", new Label.LabelStyle(font, font.getColor()));
		lblFPS.setPosition(12*ss, 24*ss);
	} 

	/*MENU INIT*/ 
	public void InitMenu() {
		n = 0;
		// Centres the column; with H = 480 and ss = 1, four items take 4*(48+8) = 224, so
		// menuStartY = (480-224+8)/2 = 132.
		menuStartX = (W - menuWidth)/2;
		menuStartY = (H - (menuItems*(menuHeight+menuSpace)) + menuSpace)/2;
		
		for (int i = 0;  i < menuItems; i++) {
			menuX = menuStartX;
			// menuY is the button's lower edge measured from the top; for n = 0 it is 132+48 =
			// 180, so the stage y (upward) is 480-180 = 300.
			menuY = menuStartY + n*(menuHeight + menuSpace) + menuHeight;
			
			// The left half of the button sheet is the button face.
			rect = new TextureRegion(imgBBG, 0, 0, imgBBG.getWidth()/2, imgBBG.getHeight());
			rect2 = new TextureRegion(imgBBG, imgBBG.getWidth()/2, 0, imgBBG.getWidth()/2, imgBBG.getHeight());			
			img = new Image(rect);
			img.setName("menu"+i);
			img.setWidth(menuWidth); img.setHeight(menuHeight);
			img.setPosition(menuX, H - menuY);	
	        // The listener reads which button was hit from its name, sets the status, hides ads
	        // and rebuilds the screen.
	        img.addListener(new ClickListener() {
	        	public void clicked(InputEvent e, float x, float y) {
	        		str = e.getTarget().getName();
	        		if(soundPlay) SoundMenuSelect.play();
	        		if(str.equals("menu0")) status = "levels";
	        		if(str.equals("menu1")) status = "scores";
	        		if(str.equals("menu2")) status = "help";
	        		if(str.equals("menu3")) status = "credits";
	        		
	    			if (android) {
	    				myRequestHandler.showAds(false);	
	    			}
	        		InitScreen();
	        	}
	        });	        
			grpGame.addActor(img);			
			
			lbl = new Label(masMenu.get(i), new Label.LabelStyle(font, font.getColor())); 
			lbl.setPosition(img.getX() + (img.getWidth() - lbl.getWidth())/2, img.getY() + (img.getHeight() - lbl.getHeight())/2);
			// Labels ignore touches so the click reaches the image beneath.
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);	
			n++;
		}
	}
		
	/********************* LOAD ************************/
	public void LoadInfo() {
		// A missing key reads as 0, so any stored value outside 1..maxLevel resets to 1;
		// levelSaved decides which level buttons are unlocked.
		if(prefs!=null) {
			levelSaved = prefs.getInteger("level");
			if(levelSaved<=0 || levelSaved>maxLevel) levelSaved = 1;
		}
		
		level = levelSaved;
		// Play starts at level 1; the stored value is only used to unlock buttons.
		level = 1;
		
		LoadScores();
	}
	
	public void LoadScores() {
		// Reads rows from keys "scores1".."scores10" and "time1".."time10"; a missing score reads
		// as 0, and the user name is always "player".
		masScores.clear();
		for(int i=0;i<10;i++) {		    
		    obj = new GameObject();		    		    
		    obj.score = prefs.getInteger("scores"+(i+1));
		    obj.textPlace = Integer.toString(i+1);
		    obj.textUser = "player";
		    obj.textScores = Integer.toString(obj.score);
		    obj.textTime = prefs.getString("time"+(i+1)); if(obj.textTime=="") obj.textTime = "00:00:00";		    		    
			masScores.add(obj);
		}
	}
	
	public void SaveInfo() {		
		// levelSaved only grows, so replaying a lower level keeps higher levels unlocked; flush
		// writes the change to storage.
		if(level > levelSaved) {
			levelSaved = level;
			prefs.putInteger("level",levelSaved);
		}
				
		prefs.flush();
	}		
	
	public void SaveScores() {
	    // Inserts the new score above the first row it equals or beats, then pops the last row to
	    // keep ten. With rows 500, 300, 100 and score 300, it goes in at index 1 and the old 300
	    // moves to third place. A score of 0 is never inserted.
	    for(int i=0;i<masScores.size;i++) {
		    obj = masScores.get(i);
		    if(score>0 && score>=obj.score) {
			    obj2 = new GameObject();
			    obj2.score = score; 
			    obj2.textPlace = Integer.toString(i+1);
			    obj2.textUser = "player";
			    obj2.textScores = Integer.toString(score); 
			    obj2.textTime = GameTime; 
			    masScores.insert(i,obj2);
			    masScores.pop();
			    // Stops after one insertion so the new score appears only once.
			    break;
		    }
		}    
	    
	    // Rewrites all ten keys so the stored order matches the shifted list.
	    for(int i=0;i<masScores.size;i++) {
		    obj = masScores.get(i);		    		    
		    prefs.putInteger("scores"+(i+1),obj.score); 
		    prefs.putString("time"+(i+1), obj.textTime);    
		}
	    prefs.flush();
	}
    /********************* LOAD ************************/
 
	/*SCORES INIT*/ 
	public void InitTextScores() {		
		// Rows stack down from (H + 10 line heights)/2, one line apart, and columns sit at fixed
		// scaled offsets from 20% of the width; with W = 800 the number column is at 160.
		for(int i=0;i<masScores.size;i++) {
			obj = masScores.get(i);
						
		    Label lblNum = new Label(Integer.toString(i+1)+".", new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		    lblNum.setPosition((W - (W*0.6f))/2, (H + (fontTitle.getLineHeight()*10))/2 - (fontTitle.getLineHeight()*i));
		    grpGame.addActor(lblNum);
		    
			Label lblName = new Label(obj.textUser, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		    lblName.setPosition(lblNum.getX() + (60*ss), (H + (fontTitle.getLineHeight()*10))/2 - (fontTitle.getLineHeight()*i));
		    grpGame.addActor(lblName);
		    
		    Label lblScore = new Label(obj.textScores, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		    lblScore.setPosition(lblNum.getX() + (260*ss), (H + (fontTitle.getLineHeight()*10))/2 - (fontTitle.getLineHeight()*i));
		    grpGame.addActor(lblScore);
		    
		    Label lblTime = new Label(obj.textTime, new Label.LabelStyle(fontTitle, fontTitle.getColor()));
		    lblTime.setPosition(lblNum.getX() + (380*ss), (H + (fontTitle.getLineHeight()*10))/2 - (fontTitle.getLineHeight()*i));
		    grpGame.addActor(lblTime);
		}
	}
	
	/*LEVELS INIT*/ 
	public void InitLevels() {
		n = 0;
		// Centres the grid; with ss = 1, 10*(64+8) = 720, so levelStartX = (800-720+8)/2 = 44.
		// With H = 480, levelStartY = (480-216-8)/2 = 128.
		levelStartX = (W - (colsLevels*(BLevelWidth + levelSpaceX)) + levelSpaceX)/2;
		levelStartY = (H - ((rowsLevels-2)*(BLevelHeight + levelSpaceY)) - levelSpaceY)/2;
		
		for (int y = 0; y < rowsLevels; y++){
			for (int x = 0; x < colsLevels; x++){
				// id is the 1-based level number; n counts the same buttons from 0.
				id = colsLevels*y+x+1; 
				levelX = levelStartX + x*(BLevelWidth + levelSpaceX);
				// levelY is measured from the top and flipped by H - levelY, so with the example
				// above row 0 has its lower edge at 352 and row 4 at 64.
				levelY = levelStartY + y*(BLevelHeight + levelSpaceY);
				
				// The left 64x64 cell of the level sheet marks an unlocked level and the right
				// cell a locked one; locked buttons take no touches and show "X".
				rect2 = new TextureRegion(imgLevel, 0, 0, 64, 64);
				if(id>levelSaved) rect = new TextureRegion(imgLevel, 64, 0, 64, 64);
				else rect = rect2;
				
				img = new Image(rect);
				img.setName(Integer.toString(n));
				img.setWidth(BLevelWidth); img.setHeight(BLevelHeight);
				img.setX(levelX); img.setY(H - levelY);
				if(id>levelSaved) img.setTouchable(Touchable.disabled);
				
		        img.addListener(new ClickListener() {
		        	public void clicked(InputEvent e, float x, float y) {
		        		// The level comes from the clicked image's name (0-based, plus 1).
		        		// Choosing a level resets the score; a win in CloseSplash keeps it, so the
		        		// score builds up over a run of levels.
		        		img = (Image)e.getListenerActor();
		        		level = Integer.parseInt(img.getName())+1;
		        		score = 0;
		        		status = "game";
		        		InitScreen();
		        	}
		        });	
		        
		        grpCtrl.addActor(img);
		        if(id<=levelSaved) strText = Integer.toString(n+1);
		        else strText = "X";
		        lbl = new Label(strText, new Label.LabelStyle(font, font.getColor())); 
				lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth())/2); 
				lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight())/2);
				lbl.setTouchable(Touchable.disabled);
				grpCtrl.addActor(lbl);

				n++;
			}
		}
	}
	
	/*TITLE*/
	public void InitTextTitle() {
		// The == tests match because status is only ever assigned string literals, which Java
		// interns.
		if(status=="scores") strText = StringScores;
		if(status=="levels") strText = StringLevels;
		if(status=="options") strText = StringOptions;
		if(status=="help") strText = StringHelp;
		if(status=="credits") strText = StringCredits;
		
		lbl = new Label(strText, new Label.LabelStyle(fontTitle, fontButton.getColor()));	 
		lbl.setPosition((W - lbl.getWidth())/2, H - (lbl.getHeight()*1.5f));
		grpGame.addActor(lbl);
	}

	/*BMENU*/ 
	public void InitBMenu() {
		// Back-to-menu button: left half of its sheet, placed 4 units in from the top-right
		// corner.
		rect = new TextureRegion(imgBMenu, 0, 0, imgBMenu.getWidth()/2, imgBMenu.getHeight());
		img = new Image(rect);
		img.setWidth(bGameW); img.setHeight(bGameH);
		img.setPosition(W - img.getWidth() - (4*ss), H - bGameH - (4*ss));
        img.addListener(new ClickListener() {
        	public void clicked(InputEvent e, float x, float y) {
        		ExitToMenu();
        	}
        });	        
		grpCtrl.addActor(img);
	}

	public void ExitToMenu() {
		// Ignored while the result panel is up, so a round must be closed before leaving it.
		if(!splash)  {
    		status = "menu";
    		InitScreen();
	    	if (android) {
	    		myRequestHandler.showAds(true);	
	    	}			
		}
	}
	
	/*BPAUSE*/ 
	public void InitBPause() {
		// The two halves of the sheet show the state: the right half while running, the left half
		// while paused.
		rect = new TextureRegion(imgBPause, 0, 0, imgBPause.getWidth()/2, imgBPause.getHeight());
		rect2 = new TextureRegion(imgBPause, imgBPause.getWidth()/2, 0, imgBPause.getWidth()/2, imgBPause.getHeight());
			
		if(!paused) btnPause = new Image(rect2);
		else btnPause = new Image(rect);		
	
		btnPause.setWidth(bGameW); btnPause.setHeight(bGameH);
		btnPause.setPosition(4*ss, H - bGameH - (4*ss));
		grpCtrl.addActor(btnPause);			
		
		// Flips paused and replaces this button with a fresh one showing the other half. CountTime
		// still runs while paused, so game time keeps counting.
		btnPause.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				PlaySound(SoundMenuSelect); 
				paused = !paused;
    			grpCtrl.removeActor(btnPause);
        		InitBPause();
        	}
        });
	}

	/*BMUSIC*/ 
	public void InitBMusic() {		  
		rect = new TextureRegion(imgBMusic, 0, 0, imgBMusic.getWidth()/2, imgBMusic.getHeight());
		rect2 = new TextureRegion(imgBMusic, imgBMusic.getWidth()/2, 0, imgBMusic.getWidth()/2, imgBMusic.getHeight());
		
		btnMusic.setWidth(bGameW); btnMusic.setHeight(bGameH);
		btnMusic.setPosition(btnPause.getX() + (btnPause.getWidth() + (4*ss)), btnPause.getY());
   		grpCtrl.addActor(btnMusic);
   		
   		btnMusic.addListener(new ClickListener() {
       		public void clicked(InputEvent e, float x, float y) {
       		    PlaySound(SoundMenuSelect); 
       			
       			if(!paused) {
    				musicPlay = !musicPlay;
        			grpCtrl.removeActor(btnMusic);           	
               		InitBMusic();
       			}
           	}
        });
	}	
	
	/*BSOUND*/ 
	public void InitBSound() {				
		rect = new TextureRegion(imgBSound, 0, 0, imgBSound.getWidth()/2, imgBSound.getHeight());
		rect2 = new TextureRegion(imgBSound, imgBSound.getWidth()/2, 0, imgBSound.getWidth()/2, imgBSound.getHeight());
		// The right half shows muted sound; the button sits one button-width right of the pause
		// button, so InitBPause must run first.
		if(!soundPlay) btnSound = new Image(rect2);
		else btnSound = new Image(rect);
	
		btnSound.setWidth(bGameW); btnSound.setHeight(bGameH);
		btnSound.setPosition(btnPause.getX() + (bGameW + (4*ss)), btnPause.getY());
		
        grpCtrl.addActor(btnSound);	
        
        btnSound.addListener(new ClickListener() {
        	public void clicked(InputEvent e, float x, float y) {        		      
	        	PlaySound(SoundMenuSelect); 
	        	
	        	// The sound toggle does nothing while paused.
	        	if(!paused) {
	        		soundPlay = !soundPlay;	        		
	        		grpCtrl.removeActor(btnSound);
	        		InitBSound();
	        	}
            }
        });
	}
	
	/*BRESTART*/ 
	public void InitBRestart() {				
		rect = new TextureRegion(imgBRestart, 0, 0, imgBRestart.getWidth()/2, imgBRestart.getHeight());
		rect2 = new TextureRegion(imgBRestart, imgBRestart.getWidth()/2, 0, imgBRestart.getWidth()/2, imgBRestart.getHeight());
		if(!soundPlay) btnRestart = new Image(rect2);
		else btnRestart = new Image(rect);
	
		btnRestart.setWidth(bGameW); btnRestart.setHeight(bGameH);
		btnRestart.setPosition(btnPause.getX() + (2*(bGameW + (4*ss))), btnPause.getY());
		
        grpCtrl.addActor(btnRestart);	
        
        btnRestart.addListener(new ClickListener() {
        	public void clicked(InputEvent e, float x, float y) {
	        	PlaySound(SoundMenuSelect); 
        		if(!paused) InitScreen();
            }
        });
	}

	/*PLAY SFX*/
	public void PlaySound(Sound snd) {
		// Every sound effect goes through this soundPlay gate.
		if(soundPlay) snd.play();
	}
	  
	/*INIT AUDIO*/
	public void InitAudio() {	
		// Loads the three effect sounds from internal assets.
		SoundMenuEnter = NewSound("data/sounds/menuEnter.wav");
		SoundMenuSelect = NewSound("data/sounds/menuSelect.wav");
		SoundSplash = NewSound("data/sounds/splash.wav");
	}
	
	public Music NewMusic(String file) {
		return Gdx.audio.newMusic(Gdx.files.getFileHandle(file, Files.FileType.Internal)); 
	} 
	
	public Sound NewSound(String file) {
		return Gdx.audio.newSound(Gdx.files.getFileHandle(file, Files.FileType.Internal)); 
	} 
	
	public void InitScreenGame() {
		// Clears blasts and pit centres left from the previous round before the new ground is
		// made.
		masBlast.clear();
		masPos.clear();
		
		// Order matters: StartUp sets the counts the item and meteor loops use, InitCanvas makes
		// the pixmap that InitMan probes and InitItem carves, InitMan comes before InitShield
		// centres on him, and InitBPause comes before InitBSound is placed against it.
		StartUp();		
		InitBGGame();
		InitCanvas();
		InitMan();
		InitShield();
		InitItem();
		InitMeteor();
		InitText();
		InitBPause();
		InitBSound();
	}
	
	/*STARTUP*/
	public void StartUp() {				
		// Integer division: level 7 gives 7/3+15 = 17 items and 20+60 = 80 meteors; level 50 gives
		// 31 items and 510 meteors.
		numItems = level/3 + 15;
		numMeteor = 20  + ((level-1)*10);
		
		countItems = 0;
		countMeteor = 0;
		
		frameShield = 0;
		countSec = 0; countMin = 0; countHour = 0;
		GameTime = "00:00:00";
	}
		
	public void InitCanvas() {
		CW = W; CH = H;
		InitPixmap();
		AddCanvas();		
	}
	
	public void InitMan() {
		// The man is 24 by 48 units and starts horizontally centred; yPos counts pixmap rows
		// downward from the top.
		float w = (24)*ss; float h = (48)*ss;
		float xPos = (W - w)/2; float yPos = h;
		boolean stop = false;

		// lower the man until ground is found under his feet
		while(!stop){			
			Color col1 = new Color(pixmap.getPixel((int)(xPos + (0.25f*w)), (int)(yPos - 1))); 
			Color col2 = new Color(pixmap.getPixel((int)(xPos + (0.5f*w)), (int)(yPos - 1)));
			Color col3 = new Color(pixmap.getPixel((int)(xPos + (0.75f*w)), (int)(yPos - 1)));
			if(col1.a!=0 || col2.a!=0 || col3.a!=0) stop = true;	
			yPos++;
		}	
				
		objMan = new GameObject();
		objMan.width = w; objMan.height = h;
		// Converts the pixmap row (y down) to stage y (y up).
		objMan.x = xPos; objMan.y = (H - yPos);
		objMan.speed = 1 * ss;
		objMan.frame = 0;
		// Ten walk frames, each a 41 px wide cell of the man sheet; speed is 1 unit per frame.
		objMan.frames = 10;
		rect = new TextureRegion(imgMan, 0, 0, 41, 64);
		objMan.img = new Image(rect);
		objMan.img.setWidth(objMan.width);
		objMan.img.setHeight(objMan.height);
		objMan.img.setX(objMan.x);
		objMan.img.setY(objMan.y);
		grpGame.addActor(objMan.img);	
	}		
	
	public void InitShield() {
		// The shield is hidden until an item is collected and is centred on the man.
		actShield = new Image(imgShield);
		actShield.setWidth(64*ss);
		actShield.setHeight(64*ss);
		actShield.setX(objMan.x + (objMan.width - actShield.getWidth())/2);
		actShield.setY(objMan.y);
		actShield.setVisible(false);
		grpGame.addActor(actShield);
	}
	
	public void InitItem() {		
		masItem.clear();
		for(int i=0;i<numItems;i++) {
			obj = new GameObject();
			obj.width = 16*ss; obj.height = obj.width;
			// x ranges from 64 units to W minus 64 units; y ranges from 32 units to H/2 minus 48
			// units, in the lower half of the stage.
			obj.x = (float)(Math.random()*(W - 128*ss)) + (64*ss);
			obj.y = (float)(Math.random()*((H/2) - 80*ss)) + (32*ss);
					
			obj.img = new Image(imgItem);
			obj.img.setWidth(obj.width);
			obj.img.setHeight(obj.height);
			obj.img.setX(obj.x);
			obj.img.setY(obj.y);
			grpGame.addActor(obj.img);
			masItem.add(obj);
			
			// Flips the item centre into pixmap coordinates and carves a pit of half its width
			// plus 2 units, so each item sits in a hollow; with ss = 1 the radius is 10.
			xPos = obj.x + (obj.width/2);
			yPos = H - (obj.y + (obj.height/2));			
			AddPit((int)((obj.width/2) + (2*ss)), (int)xPos, (int)yPos);
		}
	}
	
	public void InitMeteor() {
		masMeteor.clear();
		for(int i=0;i<numMeteor;i++) {
			obj = new GameObject();
			// Size is 20 to 60 units and x lies between 4 units and W.
			obj.width = (float)(((Math.random()*40) + 20)*ss); obj.height = obj.width;
			obj.x = (float)(Math.random()*(W - (4*ss)) + (4*ss));
			// Meteors are stacked above the top edge 40 units apart, so they arrive one after
			// another; meteor 10 starts 400 units above the screen.
			obj.y = H + (40*ss*i);
			
			obj.speedX = (float)(((Math.random()/2) + 1)*ss);
			// Falls 2 to 3 units per frame plus level*2/50; level 50 adds 2 more.
			obj.speedY = (float)(((Math.random() + 2) + (level*2f/maxLevel))*ss);
			
			// rot is 0 or 1 and picks the spin direction in DrawMeteor.
			obj.rot = (int)(Math.random()*2);						
			
			obj.img = new Image(imgMeteor);
			obj.img.setWidth(obj.width);
			obj.img.setHeight(obj.height);
			// A centred origin makes setRotation spin the meteor about its middle.
			obj.img.setOrigin(obj.width/2, obj.height/2); 
			obj.img.setX(obj.x);
			obj.img.setY(obj.y);
			grpGame.addActor(obj.img);			
			masMeteor.add(obj);
		}
	}
		
	public void InitPixmap() {
		file = Gdx.files.internal("data/images/ground.png");		
		// Frees the previous round's pixmap and texture; tex is null before the first game.
		if(tex!=null) {pixmap.dispose(); tex.dispose();}
		pixmap2 = new Pixmap(file); 
		pixmap = new Pixmap(CW, CH, Pixmap.Format.RGBA8888);			
		// Stretches the ground image into a screen-sized RGBA pixmap starting 48 units below the
		// top, so that top band stays transparent; it matches the band where CheckControls ignores
		// touches.
		pixmap.drawPixmap(pixmap2, 0, 0, pixmap2.getWidth(), pixmap2.getHeight(), 0, (int)(48*ss), CW, CH);
		pixmap2.dispose();
		
		// AddCanvas re-uploads this texture from the pixmap after each change.
		tex = new Texture(pixmap, Pixmap.Format.RGBA8888, true);
	}
	  
	/*BG*/
	public void InitBG(Texture img) {
		// Stretches a background over the whole screen.
		actor = new Image(img);
		actor.setWidth(W);
		actor.setHeight(H);
		grpBG.addActor(actor);
	}
	 
	public void InitBGGame() {
		actor = new Image(imgBGGame);
		actor.setWidth(W);
		actor.setHeight(H);
		grpBG.addActor(actor);
	}
	
	public void InitTitle() {
		int row = 0;
		// Lang picks the row of the 1024x128 title sheet: 0 for English, 1 for Russian.
		if(Lang == "en") row = 0; 
		if(Lang == "ru") row = 1; 
		rect = new TextureRegion(imgTitle, 0, row*128, 1024, 128);
		img = new Image(rect);
		img.setWidth(W);
		img.setHeight(100*ss);		
		// Uses actor, the background set by InitBG just before, so InitBG must run first; with
		// both widths equal to W, x is 0.
		img.setPosition((W - actor.getWidth())/2, H - img.getHeight());
		grpGame.addActor(img);
	}
	
	/*ANIMATE*/
	public void Animate(GameObject obj, int speed) {
		// Advances one frame every speed+1 calls and wraps at frames: speed 3 moves on every 4th
		// call, speed 0 on every call.
		if(obj.ani<speed) {
			obj.ani++;
		}else {	
			obj.ani = 0;
			if(obj.frame < obj.frames - 1) obj.frame++;
			else obj.frame = 0;
		}
	}		
	
	/*ADDIMAGE*/
	public void AddImage(Group grp, GameObject obj, Texture img) {
		obj.img = new Image(img);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setPosition(obj.x, obj.y);
		grp.addActor(obj.img);
	}
	
	public void AddRegion(Group grp, GameObject obj, TextureRegion rect) {
		// The centred origin makes setScaleX(-1) mirror the image about its middle.
		obj.img = new Image(rect);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setOriginX(obj.width/2);
		obj.img.setOriginY(obj.height/2);
		obj.img.setPosition(obj.x - (obj.width/2), obj.y - (obj.height/2));
		grp.addActor(obj.img);
	}
	 
    public void log(int input) {
    	Gdx.app.log("", Integer.toString(input));
    }
    
    public void log(float input) {
    	Gdx.app.log("", Float.toString(input));
    }
    
    public void log(String input) {
    	Gdx.app.log("", input);
    }
    
	/*LOOP*/
	@Override
    public void render() {		
		// Pointer position in screen pixels with y measured from the top.
		mouseX = input.getX();
		mouseY = input.getY();

		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		cam.update();
		
		// dt is refreshed only by CountTime during a game, so on other screens the stage advances
		// by the last value.
		stage.act(dt);
		stage.draw();
		
		batch.begin(); 
        
		// DrawScreenGame only changes stage actors; the batch pair around it draws nothing itself.
		if(status=="game") {			
			DrawScreenGame();
		}

		batch.end();		
	}
       		
	public void DrawScreenGame() { 
		// Time and controls run every frame; movement, collisions and HUD updates stop while
		// paused or while the splash shows.
		CountTime();
        CheckControls();
        if(!splash && !paused) {
        	DrawMan();
        	DrawItems();
        	DrawMeteor();
        	DrawBlast();
        	DrawText();
        }
	}
	 	
	/**** DRAW MAN ****************************************************************/
	public void DrawMan() {		
		// Moves speed units per frame while a direction is held.
		if(objMan.move){
			if(objMan.dir=="left") objMan.x -= objMan.speed;
			if(objMan.dir=="right") objMan.x += objMan.speed;
		}
		
		// Pixmap row at the man's feet.
		yPos = H - objMan.y;
		Color col1 = new Color(pixmap.getPixel((int)(objMan.x + 0.25f*objMan.width), (int)(yPos))); 
		Color col2 = new Color(pixmap.getPixel((int)(objMan.x + 0.5f*objMan.width), (int)(yPos)));
		Color col3 = new Color(pixmap.getPixel((int)(objMan.x + 0.75f*objMan.width), (int)(yPos)));
		
		// All three foot samples clear means he falls 1 unit; all three solid means he rises 1
		// unit, which carries him up slopes; a mix leaves him where he is.
		if(col1.a==0 && col2.a==0 && col3.a==0){
			objMan.y -= 1 * ss;
		}
		if(col1.a!=0 && col2.a!=0 && col3.a!=0){ 
			objMan.y += 1 * ss;
		}
		
		// Falling a full body height below the bottom edge loses the round.
		if(objMan.y<-objMan.height) {
			ShowSplash("lose");
		}
		
		// While walking, the image is rebuilt from the current frame's 41 px cell and mirrored
		// when facing left.
		if(objMan.move) {
			grpGame.removeActor(objMan.img);
			Animate(objMan, 3);
			rect = new TextureRegion(imgMan, objMan.frame*41, 0, 41, 64);
			AddRegion(grpGame, objMan, rect);		
			if(objMan.dir.equals("left")) objMan.img.setScaleX(-1); 			 
			if(objMan.dir.equals("right")) objMan.img.setScaleX(1);			
		}
			
		objMan.img.setPosition(objMan.x, objMan.y);
		
		// The shield follows the man every frame.
		actShield.setX(objMan.x + (objMan.width - actShield.getWidth())/2);
		actShield.setY(objMan.y);
	}	
	

	public boolean CheckMoveLeft() {
		// Tests the pixel just left of the man at 90% of his height above the feet; an opaque
		// pixel counts as a wall. The result also leaves xPos changed.
		xPos = objMan.x-1;
		Color col = new Color(pixmap.getPixel((int)(xPos), (int)(H - objMan.y - (0.9f*objMan.height))));
		if(col.a!=0) return false;
		else return true;
	}
	
	public boolean CheckMoveRight() {
		// Same wall test as CheckMoveLeft, one pixel past his right edge.
		xPos = objMan.x+objMan.width;
		Color col = new Color(pixmap.getPixel((int)(xPos), (int)(H - objMan.y - (0.9f*objMan.height))));
		if(col.a!=0) return false;
		else return true;
	}
		
	public void DrawItems() {
		// Walks backwards so removeIndex does not skip the next entry. No item is taken while the
		// shield is active; taking one starts a new 2-second shield.
		for(int i=masItem.size-1;i>=0;i--) {
			obj = masItem.get(i);
			if(!shield && objMan.HitObject(obj)) {
				grpGame.removeActor(obj.img);
				masItem.removeIndex(i);
				countItems++;
				shield = true;
				frameShield = 0;
				actShield.setVisible(true);
			}
		}
	}
	
	public void DrawMeteor() {
		// Walks backwards so removals keep earlier indexes valid.
		for(int i=masMeteor.size-1;i>=0;i--) {
			obj = masMeteor.get(i);
			obj.y -= obj.speedY;
			
			// Tests the meteor's centre pixel; on ground it carves a pit of half its width (a
			// 40-unit meteor digs a radius of 20) and is removed.
			xPos = obj.x + (obj.width/2);
			yPos = H-(obj.y + (obj.height/2));
			Color col = new Color(pixmap.getPixel((int)(xPos), (int)(yPos)));			
			if(col.a!=0){ 
				AddPit((int)(obj.width/2), (int)xPos, (int)yPos);
				obj.remove = true;
			}
			
			if(obj.y<-obj.height) {
				obj.remove = true;
			}
			
			// Spins 2 degrees per frame in the direction chosen by rot.
			if(obj.rot==0) obj.angle -= 2;
			if(obj.rot==1) obj.angle += 2;
			if(obj.angle >=360) obj.angle -= 360;
			
			obj.img.setX(obj.x);
			obj.img.setY(obj.y);
			obj.img.setRotation(obj.angle);
			
			// Compares lower-left corners: a meteor within one man-width and one man-height of him
			// kills him unless the shield is active.
			if(!shield && (Math.abs(obj.x-objMan.x)<objMan.width) && (Math.abs(obj.y-objMan.y)<objMan.height)) {
				ShowSplash("lose");
			}
			
			// Every removed meteor, whether it struck ground or left the screen, scores level*10
			// (30 each on level 3). When the last one goes the round is won; ShowSplash ignores
			// any later call.
			if(obj.remove) {
				score += (level * 10);
				grpGame.removeActor(obj.img);
				masMeteor.removeIndex(i);
				countMeteor++;
				AddBlast(obj);
				if(countMeteor == numMeteor) ShowSplash("win");
			}
		}
	}

	/**** EXPLOSION ***********************************/
	public void AddBlast(GameObject meteor) {
		// The blast has the meteor's size and position and plays 32 frames.
		obj = new GameObject();
		obj.width = meteor.width; obj.height = meteor.height;
		obj.x = meteor.x + ((meteor.width - obj.width)/2);
		obj.y = meteor.y + ((meteor.height - obj.height)/2);

		obj.xp = meteor.xp;
		obj.yp = meteor.yp;
		obj.cell = meteor.cell;
		
		obj.frame = 0;
		obj.frames = 32;
		
		AddBlastImage(obj);
		masBlast.add(obj);		
	}
	
	public void AddBlastImage(GameObject obj) {
		// Frame n is the 40x40 cell at x = n*40 of the blast sheet.
		rect = new TextureRegion(imgBlast, obj.frame*40, 0, 40, 40);
		obj.img = new Image(rect);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setX(obj.x);
		obj.img.setY(obj.y);
		grpGame.addActor(obj.img);
	}
	
	public void DrawBlast() {
		// Each call advances a blast by one frame and replaces its image; it is removed when it
		// reaches its last frame.
		for(int i=0;i<masBlast.size;i++) {
			obj = masBlast.get(i);
			Animate(obj, 0); 
			grpGame.removeActor(obj.img);
			AddBlastImage(obj);
			if(obj.frame==obj.frames-1){ 
				grpGame.removeActor(obj.img);
				masBlast.removeIndex(i); 
			}	
		} 
	} 

	/*TEXT*/
	public void DrawText() {
		// Refreshes the HUD counters each frame.
		lblHit.setText(StringHit+": "+countMeteor+"/"+numMeteor);
		lblItems.setText(StringItems+": "+countItems+"/"+numItems);
		lblScore.setText(StringScore+": "+score);
	}
	
	public void InitTextHelp() {
		for(int i=0;i<masHelp.size;i++) {
			// yStart is half the text block's height; lines are spaced two line heights apart
			// around the vertical centre.
			yStart = (int)((masHelp.size*fontTitle.getLineHeight())/2);
			lbl = new Label(masHelp.get(i), new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			lbl.setPosition((W - lbl.getWidth())/2, yStart + (H - lbl.getHeight() - (i*fontTitle.getLineHeight()*2))/2);		
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
		}
	}
	
	public void InitTextCredits() {
		// Credit lines are built here each time the credits screen opens.
		Array<String>         masCredits = new Array<String>();
		masCredits.add(StringAuthor + " (c) 2015");
		masCredits.add("www.studio.example");
		
		for(int i=0;i<masCredits.size;i++) {
			yStart = (int)((masCredits.size*font.getLineHeight())/2);
			lbl = new Label(masCredits.get(i), new Label.LabelStyle(fontTitle, fontTitle.getColor()));
			lbl.setPosition((W - lbl.getWidth())/2, yStart + (H - lbl.getHeight() - (i*font.getLineHeight()*2))/2);		
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
		}
	}			

	public void CountTime() {		
		// Frame time from libGDX; at dt = 0.016, 63 frames fill a second, and the overshoot is
		// dropped when frame resets to 0.
		dt = Gdx.graphics.getDeltaTime();
		frame += dt;
		if(frame >= 1) {
			frame = 0; 
			countSec++;
			// Seconds carry into minutes and minutes into hours; each part is padded to two
			// digits.
			if(countSec==60) {countSec = 0; countMin++;}
			if(countMin==60) {countMin = 0; countHour++;}
			if(countSec<10) GameTimeSec = "0" + countSec; 
			else GameTimeSec = Integer.toString(countSec);
			if(countMin<10) GameTimeMin = "0" + countMin; 
			else GameTimeMin = Integer.toString(countMin);
			if(countHour<10) GameTimeHour = "0" + countHour; 
			else GameTimeHour = Integer.toString(countHour);
			GameTime = GameTimeHour + ":" + GameTimeMin + ":" + GameTimeSec;			
		}	
		
		// The shield lasts 2 seconds of frame time from pickup.
		if(shield) {
			frameShield += dt;
			if(frameShield >= 2) {
				frameShield = 0; 
				shield = false;
				actShield.setVisible(false);
			}	
		}
	}
	
	public void CheckControls() {		
		// isKeyPressed stays true while held, so holding PLUS or MINUS changes the level and
		// rebuilds the screen on each frame.
		if(input.isKeyPressed(Input.Keys.PLUS)) {
			if(level<maxLevel) {
				level++;
				InitScreen();
			}
		}
		
		if(input.isKeyPressed(Input.Keys.MINUS)) {
			if(level>1) {
				level--;
				InitScreen();
			}
		}

		// Touches in the top 48 units, where the buttons are, never move the man. A touch left of
		// him walks left, and one right of him, short of W minus his width, walks right, each only
		// if no wall blocks.
		if(input.justTouched() && (mouseY > (48*ss)) && !splash) {					
			objMan.move = false;			
			if(mouseX < objMan.x && mouseX > 0){
				if(CheckMoveLeft()){
					objMan.dir = "left"; objMan.move = true;
				}					
			}	
			if(mouseX > objMan.x && mouseX < W - objMan.width){
				if(CheckMoveRight()){
					objMan.dir = "right"; objMan.move = true;
				}					
			}
		}	
		
		// While the pointer stays down, direction is checked again each frame; release stops him.
		if(input.isTouched()) {
			if(mouseY > (48*ss) && !splash) {												
				objMan.move = false;			
				if(mouseX < objMan.x && mouseX > 0){
					if(CheckMoveLeft()){
						objMan.dir = "left"; objMan.move = true;
					}					
				}	
				if(mouseX > objMan.x && mouseX < W - objMan.width){
					if(CheckMoveRight()){
						objMan.dir = "right"; objMan.move = true;	
					}					
				}
			}
			
		}else {
			objMan.move = false;
		}	
	}
	
	/**
	 * x and y are in pixmap coordinates (y down). Blending.None makes the alpha-0 circle replace
	 * pixels instead of blending into them, which is what opens the hole; the texture is then
	 * refreshed.
	 */
	void AddPit(int r, int x, int y) {
		masPos.add(new Vector2(x, y));
		pixmap.setColor(0, 0, 0, 0);
		pixmap.setBlending(Pixmap.Blending.None);
		pixmap.fillCircle(x, y, r);		
		AddCanvas();
	}
	
	void ShiftGround() {
		for(int i=0;i<masPos.size;i++) {
			pos = masPos.get(i);

			int xStart = (int)pos.x - radius - 1;
			int yStart = (int)pos.y + radius;
			int xEnd = (int)pos.x + radius + 1;
			int yEnd = 0;
			
			int count = 0;
			for(int x=xStart;x<xEnd;x++) {
				for(int y=yStart;y>=yEnd;y--) {
					Color col = new Color(pixmap.getPixel(x, y));
					Color col2 = new Color(pixmap.getPixel(x, y+1));					
					if(col.a!=0 && col2.a==0) {
						pixmap.drawPixel(x, y+1, pixmap.getPixel(x, y)); 
						if(y<H-1) pixmap.drawPixel(x, y, Color.rgba8888(0, 0, 0, 0));
						count++;
					}
				}
			}	
			
			if (count == 0) masPos.removeIndex(i);
		}		
		AddCanvas();
	}
	
	void AddCanvas() {
		// Copies the whole pixmap into tex and swaps in a new canvas image, so each pit re-uploads
		// a full screen of pixels.
		grpCanvas.clear();
		tex.draw(pixmap,0,0);
        img = new Image(tex);
        img.setName("canvas");
		img.setWidth(CW);
		img.setHeight(CH);
		img.setX(0);
		img.setY(0);
		grpCanvas.addActor(img); 
	}
	
	
	/*SPLASH*/
	public void ShowSplash(String result) {
		// Only the first result of a round counts. The level and scores are saved before the panel
		// appears, and paused stops play behind it.
		if(splash) return;
		splashStatus = result;
		if(soundPlay) SoundSplash.play();
		paused = true;
		splash = true;
    	SaveInfo(); //save level state
    	SaveScores();
    	
		actSplash = new Image(imgSplash);
		actSplash.setWidth(256*ss);
		actSplash.setHeight(200*ss);
		// The panel is 256 by 200 units, centred, with the close button 16 units above its lower
		// edge.
		actSplash.setPosition((W - actSplash.getWidth())/2, (H - actSplash.getHeight())/2);
		grpSplash.addActor(actSplash);
		
		rect = new TextureRegion(imgBBG, 0, 0, imgBBG.getWidth()/2, imgBBG.getHeight());
		rect2 = new TextureRegion(imgBBG, imgBBG.getWidth()/2, 0, imgBBG.getWidth()/2, imgBBG.getHeight());		
		img = new Image(rect);

		img.setWidth(buttonWidth);
		img.setHeight(buttonHeight);
		img.setPosition(actSplash.getX() + (actSplash.getWidth() - img.getWidth())/2, actSplash.getY() + (16*ss));
        img.addListener(new ClickListener() {
        	public void clicked(InputEvent e, float x, float y) {        		      
        		if(soundPlay) SoundMenuSelect.play();
				CloseSplash();	
            }
        });	        
        img.setTouchable(Touchable.enabled);
		grpSplash.addActor(img);			
		
		lbl = new Label(StringClose, new Label.LabelStyle(fontButton, fontButton.getColor())); 
		lbl.setPosition(img.getX() + (img.getWidth() - lbl.getWidth())/2, img.getY() + (img.getHeight() - lbl.getHeight())/2);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		if(result.equals("win")) strText = "YOU ARE ALIVE!";
		if(result.equals("lose")) strText = "YOU ARE DEAD!";
		lbl = new Label(strText, new Label.LabelStyle(fontTitle, fontTitle.getColor())); 
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth())/2, 
						actSplash.getY() + actSplash.getHeight() - (lbl.getHeight()*2));
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		lbl = new Label(StringScore+": "+score, new Label.LabelStyle(fontTitle, fontTitle.getColor())); 
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth())/2, 
						actSplash.getY() + (actSplash.getHeight()/2));
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		lbl = new Label(GameTime, new Label.LabelStyle(fontTitle, fontTitle.getColor())); 
		lbl.setPosition(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth())/2, 
						actSplash.getY() + (actSplash.getHeight()/2) - lbl.getHeight());
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
    	if (android) {
    		myRequestHandler.showAds(true);	
    	}
	}
	
	public void CloseSplash() {
		// Flags and panel are cleared before InitScreen rebuilds the game or score screen.
		paused = false;
		splash = false;
		grpSplash.clear();				
		
		// A win advances the level, or goes to the score table after the last level. A loss keeps
		// the level, so InitScreen replays it, and starts the score from 0.
		if(splashStatus.equals("win")) {
	    	if(level<maxLevel) {
	    		level++;
	    		status = "game";
	    	}
	    	else status = "scores";
			// Saves the raised level so it stays unlocked; winning level 4 stores 5 if that beats
			// levelSaved.
			SaveInfo(); //save level state
		}
		else score = 0;
    	InitScreen();
    	if (android) {
    		myRequestHandler.showAds(false);	
    	}		
	}		
	
	public float FindAngle(float x1, float y1, float x2, float y2) {
		// Degrees from the first point to the second, minus 90: (0,0) to (0,1) gives 0 and (0,0)
		// to (1,0) gives -90.
		return (float) (Math.atan2(y2-y1, x2-x1) * R2D) - 90;
	}	
	
	
	/******************************************* INPUT FUNCTIONS *******************************************/
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Forwards to the stage so its click listeners fire, then returns false.
		stage.touchDown(x, y, pointer, button);
        return false;		
	}	

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		stage.touchUp(x, y, pointer, button);
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		stage.touchDragged(x, y, pointer);
		return false;
	}
	
	public boolean touchMoved(int x, int y) {
        return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// BACK on the menu ends the process; elsewhere it returns to the menu unless the splash is
		// showing.
		if (keycode == Input.Keys.BACK) {
			if (status.equals("menu")) {
				System.exit(0);
			} else { 
	    		ExitToMenu();
			}
		}
		
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	@Override
	public void resize(int width, int height) {
		// Only the batch projection is reset to the new size; the stage viewport keeps the size
		// set in create.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

}
