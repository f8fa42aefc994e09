/*
 * Runs the game's MIDlet: it builds the splash, menu list, text form and game canvas, drives them
 * from one self-rescheduling loop, and plays MIDI music from a pool of five player slots. Menu
 * navigation is numeric: commandAction joins the current screen code APPSTATE with the chosen list
 * item into an id, ShowWindow maps that id to a setScreenState action, and that action rebuilds
 * the shared list through changeMenu or fills the shared text form. menuState records which list
 * or form is up so the back command knows where to return, while menuMode and menuIndex carry the
 * item to highlight. The static gameState chooses whether run ticks the game canvas, the splash or
 * the menu.
 */
package peltevio;

import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class PelteVio extends MIDlet implements Runnable,
        CommandListener {

    /**
     * Time of the last game or menu frame; run compares it with currentTime so that a frame runs
     * only once at least one millisecond has passed.
     */
    long lastFrameTime;
    long currentTime;
    private int menuIndex = 0;
    /**
     * Set to 1 once run has started the music for a game state, so the sound is not restarted on
     * every loop pass while it stays 1.
     */
    int soundBusy = 0;
    /**
     * Index of the list item to highlight when a menu is rebuilt; ShowWindow and setScreenState
     * set it before changeMenu runs.
     */
    int menuMode = 0;
    public static Display display;
    private SplashCanvas splashCanvas;
    /**
     * Code of the current menu screen (0 splash, 1 main, 11 level list, 30 options, 21 help list);
     * commandAction multiplies it by 10 and adds the chosen item to form the next ShowWindow id.
     */
    public int APPSTATE;
    private boolean unusedFlagB = false;
    private MessageScreen aboutForm = null;
    MenuList mainMenu;
    /**
     * Resource names indexed by the soundIndex argument of playSound; index 1 is played once, the
     * other index loops.
     */
    private String[] soundFiles = {"sound.mid", "loose.mid"};
    /**
     * Player slots chosen by the curIndex argument of playSound: the splash uses slot 2, the sound
     * toggle slot 1 and the game loop slot 3.
     */
    private Player[] players = new Player[5];
    private Command okCommand = new Command("Ok", 4, 2);
    private Command backCommand = new Command("BACK", 2, 1);
    private Command exitCommand = new Command("Exit", 3, 2);
    private Command selectCommand = new Command("SELECT", 4, 1);
    public short start1 = 0;
    private boolean unusedFlag = false;
    public boolean gameMusic = true;
    private GameCanvas gameCanvas;
    public static Thread th;
    public static String version;
    static boolean hasSavedGame = false;
    /**
     * Last menu code passed to changeMenu, or 20 for a help page and 21 for the about form; the
     * back command switches on it to pick the screen to return to.
     */
    private int menuState = 1;
    private LevelLoader loader;
    private boolean gameStarted = false;
    int screenWidth = 128;
    int screenHeight = 160;
    int offsetX = -6;
    int offsetY = -7;
    /**
     * Per-slot playing flags; getPlayFlag refreshes slots 0 to 3 from the players' states before
     * reading one.
     */
    private boolean[] playFlags = new boolean[5];
    /**
     * STATE_CONTINUE is the ShowWindow and setScreenState id for resuming a game; STATE_NEW_GAME
     * is a GameCanvas state, on which run starts the looping game music.
     */
    public static final int STATE_CONTINUE = 12;
    public static final int STATE_NEW_GAME = 102;
    private int lastSoundIndex;
    private int currentPlayerIndex;
    /**
     * Chooses what run drives on each pass; the splash sets SPLASH when shown and MENU when
     * hidden.
     */
    public static int gameState = 0;
    public static final int GAME = 1;
    public static final int SPLASH = 2;
    public static final int MENU = 3;
    /**
     * Set just before exit so that run returns without calling callSerially again, which ends the
     * loop.
     */
    private boolean exitRequested = false;

    public PelteVio() {
        new Command("Play", 4, 1);

        version = getAppProperty("MIDlet-Version");
        gameCanvas = new GameCanvas(this);
        // The canvas and the MIDlet share this one LevelLoader, so the settings loaded below are
        // the ones destroyApp saves.
        gameCanvas.levelLoader = loader = new LevelLoader();
        (th = new Thread(this)).setPriority(1);
        display = Display.getDisplay(this);
        loader.loadSettings();
        splashCanvas = new SplashCanvas(this);
        mainMenu = new MenuList("Menu", this);
        Assets.load();
        mainMenu.setCommandListener(this);
        aboutForm = new MessageScreen("form", this);
        aboutForm.setCommandListener(this);
        // Started last because run reads display, splashCanvas, mainMenu and gameCanvas, which all
        // have to exist first.
        th.start();

    }

    /**
     * Switches the canvas to full-screen mode and fixes the layout size at 128 by 160 pixels,
     * whatever size the canvas reports.
     */
    public void setScreen(Canvas c) {
        c.setFullScreenMode(true);
        this.screenWidth = 128;
        this.screenHeight = 160;
    }

    /**
     * Called by the splash when its second phase ends; opens the main menu.
     */
    public void resumeMidlet() {
        ShowWindow(1);
    }

    /**
     * Rebuilds the shared mainMenu list for the given menu code (1 main, 13 sound, 14 level, 15
     * help, 16 options) and swaps its commands; code 11 builds nothing and forwards to
     * setScreenState instead. The previous code is kept in lastState and the new one becomes
     * menuState before any branch runs.
     */
    private void changeMenu(int from) {
        int lastState = menuState;
        menuState = from;
        int itemCount;
        switch (from) {
            case 1:
                menuIndex = 0;
                mainMenu.clearItems();
                // Coming back from the sound list preselects the item after CONTINUE, or the first
                // item, before menuMode sets the highlight again just below.
                if (lastState == 13) {
                    if (hasSavedGame) {
                        mainMenu.setSelectedItem(2);
                    } else {
                        mainMenu.setSelectedItem(1);
                    }
                }
                mainMenu.setSelectedItem(menuMode);
                // With a saved game the list gains CONTINUE first, so every later item shifts by
                // one: OPTION is item 2 and yields id 13, while without a save it is item 1 and
                // yields id 12.
                if (hasSavedGame) {
                    mainMenu.setTitle("Fighter Commando");
                    mainMenu.addItem("CONTINUE");
                    mainMenu.addItem("NEW GAME");
                    mainMenu.addItem("OPTION");
                    mainMenu.addItem("EXIT");

                } else {
                    mainMenu.setTitle("Fighter Commando");
                    mainMenu.addItem("NEW GAME");
                    mainMenu.addItem("OPTION");
                    mainMenu.addItem("EXIT");

                }
                mainMenu.removeCommand(backCommand);
                mainMenu.addCommand(selectCommand);
                break;
            // With a saved game this resumes play; otherwise it shows the level list.
            case 11:
                if (hasSavedGame) {
                    setScreenState(12);
                } else {
                    setScreenState(11);
                }
                break;
            case 13:
                // The count is read once before the loop because each removal from the front
                // shrinks the list.
                itemCount = mainMenu.itemCount();
                for (int i = 0; i < itemCount; i++) {
                    mainMenu.removeItem(0);
                }
                mainMenu.setTitle("Option");
                try {
                    if (gameMusic) {
                        mainMenu.addItem("Sound On");
                    } else {
                        mainMenu.addItem("Sound Off");
                    }
                } catch (Exception e) {
                }
                mainMenu.setSelectedItem(menuMode);
                mainMenu.removeCommand(exitCommand);
                mainMenu.addCommand(backCommand);
                break;
            case 14:
                itemCount = mainMenu.itemCount();
                for (int i = 0; i < itemCount; i++) {
                    mainMenu.removeItem(0);
                }
                mainMenu.setTitle("Level");
                // Item order maps to levels: items 0, 1 and 2 chosen under APPSTATE 11 give ids
                // 110, 111 and 112, which set GameCanvas.level to 1, 2 or 3.
                mainMenu.addItem("TROX");
                mainMenu.addItem("DEATH SIDE");
                mainMenu.addItem("LAST STEP");
                mainMenu.setSelectedItem(menuMode);
                mainMenu.removeCommand(exitCommand);
                mainMenu.addCommand(selectCommand);
                mainMenu.addCommand(backCommand);
                break;
            case 15:
                itemCount = mainMenu.itemCount();
                for (int i = 0; i < itemCount; i++) {
                    mainMenu.removeItem(0);
                }
                mainMenu.setTitle("HELP");
                try {
                    mainMenu.addItem("OBJACTIVE ");
                    mainMenu.addItem("HOW TO PLAY");
                    mainMenu.addItem("CONTROL");
                } catch (Exception e) {
                }
                mainMenu.setSelectedItem(menuIndex);
                mainMenu.removeCommand(exitCommand);
                mainMenu.addCommand(selectCommand);
                mainMenu.addCommand(backCommand);
                break;
            case 16:
                itemCount = mainMenu.itemCount();
                for (int i = 0; i < itemCount; i++) {
                    mainMenu.removeItem(0);
                }
                mainMenu.setTitle("OPTION");
                mainMenu.setSelectedItem(menuMode);
                // Item 0 is the sound toggle labelled with the current gameMusic value, then HELP
                // and ABOUT; under APPSTATE 30 these give ids 300, 301 and 302.
                try {
                    if (gameMusic) {
                        mainMenu.addItem("SOUND ON");
                    } else {
                        mainMenu.addItem("SOUND OFF");
                    }
                    mainMenu.addItem("HELP");
                    mainMenu.addItem("ABOUT");
                    checkPermission("javax.microedition.io.Connector.http");
                } catch (Exception e) {
                }
                mainMenu.setSelectedItem(menuIndex);
                mainMenu.removeCommand(exitCommand);
                mainMenu.addCommand(selectCommand);
                mainMenu.addCommand(backCommand);
                break;
        }
    }

    /**
     * Maps a screen id to an action. Ids 1 and 11 to 14 come from the main list, 110 to 112 from
     * the level list, 210 to 212 from the help list, 300 to 303 from options, and 400 to 403 open
     * a web page; most branches set menuMode and then delegate to setScreenState.
     */
    public void ShowWindow(int scrID) {
        switch (scrID) {
            case 0:
                display.setCurrent(splashCanvas);
                APPSTATE = 0;
                break;
            case 11:
            // With the sound list up (menuState 13) nothing is rebuilt; otherwise changeMenu runs
            // and APPSTATE takes the id, so that after id 11 the level selections land in the 110
            // range.
            case 1:
                switch (menuState) {
                    case 13:
                        break;
                    default:
                        changeMenu(scrID);
                        if (scrID == 1) {
                            display.setCurrent(mainMenu);
                            mainMenu.setSelectedItem(menuMode);
                        }
                        APPSTATE = scrID;
                }
                if (APPSTATE == 13) {
                    APPSTATE = 1;
                }
                break;
            // With a saved game the second main item is NEW GAME, so this id leads to the level
            // list; without one it is OPTION and opens the options list under APPSTATE 30.
            case STATE_CONTINUE:
                switch (menuState) {
                    case 13:
                        menuMode = 1;
                        break;
                    default:
                        if (hasSavedGame) {
                            menuMode = 1;
                            APPSTATE = 11;
                            setScreenState(11);
                        } else {
                            menuMode = 0;
                            APPSTATE = 30;
                            setScreenState(30);
                        }
                }
                break;
            // Third main item: OPTION when a game is saved, EXIT otherwise.
            case 13:
                if (hasSavedGame) {
                    APPSTATE = 30;
                    menuMode = 0;
                    setScreenState(30);
                } else {
                    setScreenState(15);
                }
                break;
            // The main list has a fourth item, EXIT, only when a game is saved.
            case 14:
                if (hasSavedGame) {
                    setScreenState(15);
                } else {
                    menuMode = 3;
                    setScreenState(14);
                }
                break;
            case 15:
                if (hasSavedGame) {
                    menuMode = 4;
                    setScreenState(14);
                } else {
                    menuMode = 4;
                    setScreenState(15);
                }
                break;
            case 16:
                if (hasSavedGame) {
                    menuMode = 0;
                    setScreenState(15);
                } else {
                    menuMode = 0;
                    setScreenState(15);
                }
                break;
            // The chosen level-list item plus one becomes the level before a new game starts.
            case 110:
                GameCanvas.level = 1;
                setScreenState(17);
                break;
            case 111:
                GameCanvas.level = 2;
                setScreenState(17);
                break;
            case 112:
                GameCanvas.level = 3;
                setScreenState(17);
                break;
            case 210:
                menuMode = 0;
                setScreenState(210);
                break;
            case 211:
                menuMode = 1;
                setScreenState(211);
                break;
            case 212:
                menuMode = 2;
                setScreenState(212);
                break;
            // Options choices: toggle sound, open the help list under APPSTATE 21, or show the
            // about form.
            case 300:
                setScreenState(16);
                break;
            case 301:
                APPSTATE = 21;
                menuMode = 2;
                setScreenState(13);
                break;
            case 302:
                APPSTATE = 30;
                setScreenState(14);
                break;
            case 303:
                APPSTATE = 40;
                setScreenState(40);
                break;
            // platformRequest returning true means the device must close the MIDlet before it can
            // open the page, so the app is destroyed; a missing handler is only logged.
            case 400:
                try {
                    if (platformRequest("http://store.ovi.com/publisher/ExamplePublisher")) {
                        destroyApp(true);
                    }
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 401:
                try {
                    if (platformRequest("https://m.facebook.com/sharer.php?sid=YOUR_APP_ID&refid=17")) {
                        destroyApp(true);
                    }
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 402:
                try {
                    if (platformRequest("http://store.ovi.mobi/content/YOUR_CONTENT_ID/comments/add")) {
                        destroyApp(true);
                    }
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 403:
                likeUsOnFacebook();
        }
    }

    protected void startApp() {
        // the splash loads its pictures when shown, which the host allows once the MIDlet has started
        if (APPSTATE == 0) {
            ShowWindow(0);
        }
    }

    protected void pauseApp() {
    }

    /**
     * Saves settings first, ignoring failures, then releases every sound player, clears the screen
     * and waits 50 ms before telling the platform the MIDlet is done.
     */
    protected void destroyApp(boolean unconditional) {
        try {
            gameCanvas.levelLoader.saveSettings();
        } catch (Exception e) {
        }
        stopSound();
        display.setCurrent(null);
        try {
            Thread.sleep(50L);
        } catch (Exception e) {
        }
        notifyDestroyed();
    }

    public void alertShow(String st) {
    }

    /**
     * Select turns the highlighted item into a ShowWindow id, back and OK pick a return screen
     * from menuState, and Exit destroys the app.
     */
    public void commandAction(Command command, Displayable screen) {
        if (command == List.SELECT_COMMAND || command == selectCommand) {
            // the next screen id is the current state followed by the chosen item
            int indexNumber;
            // Single-digit states number items from 1, two-digit states from 0: under APPSTATE 1,
            // item 0 gives 11; under APPSTATE 30, item 1 gives 301.
            if (APPSTATE / 10 == 0) {
                indexNumber = mainMenu.selectedItem() + 1;
            } else {
                indexNumber = mainMenu.selectedItem();
            }
            ShowWindow(APPSTATE * 10 + indexNumber);
        } else if (command == backCommand || command == okCommand) {
            // From the help list (15) or the about form (21) back returns to options with HELP or
            // ABOUT highlighted; from options (16) or the level list (14) it returns to the main
            // menu; from a help page (20) it reopens the help list.
            switch (menuState) {
                case 15:
                    APPSTATE = 30;
                    menuMode = 1;
                    menuIndex = 1;
                    changeMenu(16);
                    break;
                case 16:
                    APPSTATE = 11;
                    // OPTION sits at item 2 when CONTINUE is listed and at item 1 otherwise.
                    if (hasSavedGame) {
                        menuMode = 2;
                        menuIndex = 2;
                    } else {
                        menuMode = 1;
                        menuIndex = 1;
                    }
                    ShowWindow(1);
                    break;
                case 18:
                    APPSTATE = 30;
                    menuMode = 3;
                    menuIndex = 3;
                    changeMenu(16);
                    break;
                case 21:
                    APPSTATE = 30;
                    menuMode = 2;
                    menuIndex = 2;
                    changeMenu(16);
                    display.setCurrent(mainMenu);
                    break;
                case 20:
                    ShowWindow(301);
                    display.setCurrent(mainMenu);
                    break;
                case 13:
                    menuMode = 2;
                    changeMenu(15);
                    break;
                case 14:
                    ShowWindow(1);
                    break;
                default:
                    // Any other state goes up one level by dropping its last digit, so APPSTATE 11
                    // gives ShowWindow(1).
                    ShowWindow(APPSTATE / 10);
            }
        } else if (command == exitCommand) {
            destroyApp(true);
        }
    }

    /**
     * Sizes the buffer with getLength, which opens the resource once more, and then reads it
     * fully; a missing resource yields a zero-length array because both reads fail on the null
     * stream and the errors are swallowed.
     */
    public byte[] readFromFile(String str) {
        byte[] buf = new byte[getLength(str)];
        DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(str));
        try {
            dis.readFully(buf);
            dis.close();
        } catch (Exception e) {
        }
        return buf;
    }

    /**
     * Counts a resource's bytes by reading it one byte at a time to the end; returns 0 when the
     * resource cannot be opened.
     */
    public int getLength(String str) {
        int length = 0;
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(str));
        try {
            while (dis.read() != -1) {
                length++;
            }
            dis.close();
        } catch (Exception e) {
        }
        return length;
    }

    public static void backLightOn() {
    }

    /**
     * Releases and empties every one of the five slots, then clears the flag of the slot last
     * passed to playSound; that index is outside the flag array when playSound received 5 or more,
     * hence the separate try.
     */
    public void stopSound() {
        try {
            for (int i = 0; i < 5; i++) {
                if (this.players[i] != null) {
                    this.players[i].deallocate();
                    this.players[i].stop();
                    this.players[i].close();
                    this.players[i] = null;
                    System.gc();
                }
            }
        } catch (Exception e) {
        }
        try {
            this.playFlags[this.currentPlayerIndex] = false;
        } catch (Exception e) {
        }
    }

    /**
     * True when any of slots 0 to 3 holds a started player; slot 4 is not checked.
     */
    public boolean getPlayStatus() {
        try {
            int i = 0;
            while (i < 4) {
                if (this.players[i] != null && this.players[i].getState() == Player.STARTED) {
                    return true;
                }
                i++;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refreshes flags 0 to 3 from the players' states, then returns the flag for curIndex, which
     * must be 0 to 4 because that read sits outside the try.
     */
    public boolean getPlayFlag(int curIndex) {
        try {
            for (int i = 0; i < 4; i++) {
                if (this.players[i] != null && this.players[i].getState() == Player.STARTED) {
                    this.playFlags[i] = true;
                } else {
                    this.playFlags[i] = false;
                }
            }
        } catch (Exception e) {
        }

        return this.playFlags[curIndex];
    }

    /**
     * Plays soundFiles[soundIndex] in slot curIndex. Every slot is stopped first, so sounds
     * started here never overlap; the slot then gets a new MIDI player that is realized and
     * prefetched before it starts. Every sound except index 1 loops without end (loop count -1).
     * Any failure, including an index past the file table, is swallowed and leaves the slot
     * silent. For example, playSound(0, 3) loops /sound.mid in slot 3 and marks flag 3 as playing.
     */
    public void playSound(int soundIndex, int curIndex) {
        stopSound();
        this.currentPlayerIndex = curIndex;
        try {
            // Slots 5 and up play nothing, although currentPlayerIndex has already taken the
            // value.
            if (curIndex < 5) {
                if (soundIndex != lastSoundIndex && players[curIndex] != null) {
                    players[curIndex].deallocate();
                    players[curIndex].stop();
                    players[curIndex].close();
                    players[curIndex] = null;
                    lastSoundIndex = soundIndex;
                    System.gc();
                }
                if (players[curIndex] == null) {
                    if (soundFiles[soundIndex] != null) {
                        // The leading slash makes the resource name resolve from the root of the
                        // application's jar.
                        players[curIndex] = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/" + soundFiles[soundIndex])), "audio/midi");
                        if (players[curIndex] != null) {
                            players[curIndex].realize();
                            players[curIndex].prefetch();
                        }
                    }
                }
                if (this.players[curIndex].getState() != Player.STARTED) {
                    if (players[curIndex] == null) {
                        if (soundFiles[soundIndex] != null) {
                            players[soundIndex] = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/" + soundFiles[soundIndex])), "audio/midi");

                        }
                    }

                    players[curIndex].getControl("VolumeControl");
                    if (players[curIndex] != null) {
                        if (soundIndex != 1) {
                            players[curIndex].setLoopCount(-1);
                        }
                        players[curIndex].start();
                        playFlags[this.currentPlayerIndex] = true;
                    }
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * One pass of the main loop. It queues itself again with callSerially before doing any work,
     * so it keeps running on the display's event thread until exitRequested is set. In the game,
     * states 106 and 107 start the sound at index 1 and state 102 starts the looping music, each
     * in slot 3 and only while soundBusy is 0; the canvas then ticks and repaints.
     */
    public void run() {
        if (exitRequested) {
            return;
        }
        currentTime = System.currentTimeMillis();
        display.callSerially(this);
        switch (gameState) {
            case GAME:
                switch (GameCanvas.gameState) {
                    case 107:
                        if (soundBusy == 0 && gameMusic) {
                            soundBusy = 1;
                            gameCanvas.midlet.stopSound();
                            playSound(1, 3);
                            soundBusy = 1;
                        }
                        break;
                    case 106:
                        if (soundBusy == 0 && gameMusic) {
                            soundBusy = 1;
                            gameCanvas.midlet.stopSound();
                            playSound(1, 3);
                            soundBusy = 1;
                        }
                        break;
                    case 102:
                        if (soundBusy == 0 && gameMusic) {
                            soundBusy = 1;
                            gameCanvas.midlet.stopSound();
                            playSound(0, 3);
                            soundBusy = 1;
                        }
                        break;
                }

                // Math.abs lets a clock that moved backwards still trigger a frame.
                if (Math.abs(currentTime - this.lastFrameTime) >= 1L) {
                    gameCanvas.tick();
                    gameCanvas.repaint();
                    lastFrameTime = currentTime;
                }
                break;
            case SPLASH:
                splashCanvas.run();
                break;
            // The menu case falls through into default, which only breaks.
            case MENU:
                if (Math.abs(currentTime - this.lastFrameTime) >= 1L) {
                    mainMenu.run();
                    lastFrameTime = currentTime;
                }
            default:
                break;
        }
    }

    public void pauseGame(boolean pause) {
    }

    /**
     * Performs the action for an id chosen by ShowWindow: rebuild a list, fill and show the text
     * form, start or resume the game, toggle music or exit.
     */
    public void setScreenState(int state) {
        switch (state) {
            case 11:
                try {
                    menuMode = 0;
                    changeMenu(14);
                } catch (Exception e) {
                }
                break;
            // Resuming switches to the game canvas and stops the menu music; the list is left with
            // only BACK among these three commands, ready for when the menu appears again.
            case STATE_CONTINUE:
                gameState = GAME;
                this.stopSound();
                display.setCurrent(gameCanvas);
                gameCanvas.resumeGame();
                mainMenu.removeCommand(exitCommand);
                mainMenu.removeCommand(selectCommand);
                mainMenu.addCommand(backCommand);
                break;
            case 13:
                if (hasSavedGame) {
                    menuMode = 3;
                } else {
                    menuMode = 2;
                }
                menuIndex = 0;
                changeMenu(15);
                break;
            case 14:
                aboutForm.header = "About Us";
                aboutForm.setText("Developed by:\r"
                        + "Example Studio\r"
                        + "Application Name:\r"
                        + "Commando Mission\r"
                        + "Version:\r"
                        + "1.0\r");
                aboutForm.removeCommand(backCommand);
                aboutForm.addCommand(backCommand);
                display.setCurrent(aboutForm);
                APPSTATE = 30;
                // menuState 21 makes back return to the options list with ABOUT highlighted.
                menuState = 21;
                break;
            case 15:
                // exitRequested is set before exit so that the run loop stops queueing itself.
                exitRequested = true;
                exit();
                break;
            case 16:
                // Flipping the flag and rebuilding the options list updates the item label;
                // turning sound on replays the menu music in slot 1.
                gameMusic = !gameMusic;
                if (gameMusic) {
                    stopSound();
                    this.playSound(0, 1);
                } else {
                    stopSound();
                }
                menuMode = 0;
                menuIndex = 0;
                changeMenu(16);
                break;
            case 17:
                // A new game clears the saved-game flag, so the main list drops CONTINUE the next
                // time it is built.
                hasSavedGame = false;
                gameCanvas.counter = 0;
                display.setCurrent(gameCanvas);
                gameCanvas.startGame();
                gameState = GAME;
                // On the first start only, both frame clocks are set to now, so the first throttle
                // check counts from the moment play begins.
                if (!gameStarted) {
                    gameStarted = true;
                    lastFrameTime = System.currentTimeMillis();
                    this.currentTime = this.lastFrameTime;
                }
                break;
            case 30:
                if (hasSavedGame) {
                    menuMode = 2;
                } else {
                    menuMode = 1;
                }
                changeMenu(16);
                break;
            case 40:
                menuMode = 3;
                menuIndex = 0;
                changeMenu(18);
                break;
            case 210:
                // Help pages set menuState 20, which makes the back command reopen the help list.
                menuState = 20;
                menuIndex = 0;
                aboutForm.header = "Objective";
                aboutForm.setText("The Commando has been put in the secret mission to stop the terrorist activity in the territory. He has to destroy the  base station and complete the challenges to cross the levels. Commando has to cross all three levels in order to save his territory.");
                aboutForm.removeCommand(backCommand);
                aboutForm.addCommand(backCommand);
                display.setCurrent(aboutForm);
                break;
            case 211:
                menuState = 20;
                menuIndex = 1;
                aboutForm.header = "How To Play";
                aboutForm.setText("Protect the Commando from being hit by bullets and ammunition of enemies. Fire bullets to destroy enemy soldiers and tanks in your way. Commando can Jump in Up, Forward or Backward direction. Also he can lay down on ground and can climb on ropes. Whenever a bullet hits commando, he will loose some life and die later when life bar is empty. There are many traps set for him. The doors are locked and will be opened by lever.");
                aboutForm.removeCommand(backCommand);
                aboutForm.addCommand(backCommand);
                display.setCurrent(aboutForm);
                break;
            case 212:
                menuState = 20;
                menuIndex = 2;
                aboutForm.header = "Controls";
                aboutForm.setText("Key Actions:\r"
                        + "\r"
                        + "Left Soft Key/\r"
                        + "Key 0: Fire Bullets.\r"
                        + "\r"
                        + "Right Soft Key:\r"
                        + "Pause game and go back to previous menu.\r"
                        + "\r"
                        + "KEY 1:\r"
                        + "Move in Left Direction or Fire Diagonally Upward.\r"
                        + "\r"
                        + "KEY 2 / KEY UP:\r"
                        + "Fire in Upward Direction.\r"
                        + "\r"
                        + "KEY 3:\r"
                        + "Move in Right Direction and Fire Diagonally Upward.\r"
                        + "\r"
                        + "KEY 4 / KEY LEFT:\r"
                        + "Move in Left Direction and Fire in Left Direction.\r"
                        + "\r"
                        + "KEY 5 / KEY FIRE:\r"
                        + "Jump Up.\r"
                        + "\r"
                        + "KEY 6 / KEY RIGHT:\r"
                        + "Move in Right Direction and Fire in Right Direction.\r"
                        + "\r"
                        + "KEY 7:\r"
                        + "Move in Left Direction and Fire Diagonally Downward.\r"
                        + "\r"
                        + "KEY 8 / KEY DOWN:\r"
                        + "Fire in Downward Direction.\r"
                        + "\r"
                        + "KEY 9:\r"
                        + "Move in Right Direction and Fire Diagonally Downward.\r"
                        + "\r"
                        + "KEY STAR(*):\r"
                        + "JUMP Backward.\r"
                        + "\r"
                        + "KEY POUND(#):\r"
                        + "JUMP Forward.");
                aboutForm.removeCommand(backCommand);
                aboutForm.addCommand(backCommand);
                display.setCurrent(aboutForm);

        }
    }

    /**
     * Destroys the app, which saves settings, and then notifies the platform once more.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Releases a single slot the way stopSound releases all of them; errors, including a bad
     * index, are ignored.
     */
    final void stopPlayer(int index) {
        try {
            if (players[index] != null) {
                players[index].deallocate();
                players[index].stop();
                players[index].close();
                players[index] = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a web page through the platform and exits if the device has to close the MIDlet first.
     */
    public void likeUsOnFacebook() {
        try {
            if (platformRequest("https://m.facebook.com/ExamplePublisher")) {
                this.exit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a sharing page through the platform and exits if the device has to close the MIDlet
     * first.
     */
    public void shareUsOnFacebook() {
        try {
            if (platformRequest("https://m.facebook.com/sharer.php?sid=YOUR_APP_ID&refid=17")) {
                this.exit();
            }
        } catch (Exception e) {
        }
    }
}
