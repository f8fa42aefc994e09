/*
 * Runs the play screen. startGame starts a loading thread. tick is called repeatedly: it loads the
 * level once the state is the new-game state and a player exists. After that it runs one frame per
 * 50 ms in state 102, or counts out the level-complete (106) and game-over (107) messages. A frame
 * updates the player, the map's objects, the extra objects and both shot lists. It then tests the
 * player's shots against the objects and the enemy shots against the player, and prunes finished
 * shots. paint draws tiles, objects and shots shifted by the scroll, then the player and the life
 * bar in screen space. The scroll, the level and the state are static fields, read by the tests as
 * well.
 */
package peltevio;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play screen. Loads a level's map and objects, runs one frame of the
 * game about every 50 ms and draws the world translated by the scroll,
 * then the player and the life bar.
 * Objects, shots and tiles are in world pixels; the player is in screen pixels.
 */
public final class GameCanvas extends Canvas implements Task {

    // Tile codes; the level maps write them as the characters of TILE_CHARS
    private static final int TILE_EMPTY = 0;
    private static final int TILE_GROUND = 1;
    private static final int TILE_WALL = 2;
    private static final int TILE_HAZARD = 3;
    /**
     * A map character's index in this string is its tile code. readMap turns any other character
     * into TILE_EMPTY.
     */
    private static final String TILE_CHARS = ".#W^";
    /**
     * Indexed by tile code. Entry 0 is never drawn, because paintTiles skips empty tiles.
     */
    private static final int[] TILE_COLORS = { 0, 0x00996633, 0x00808080, 0x00CC0000 };

    /**
     * The minimum gap between frames in tick, so the game runs at most 20 frames a second.
     */
    private static final int FRAME_MS = 50;
    private static final int MAX_LIFE = 100;
    private static final int SHOT_DAMAGE = 10;
    /**
     * Taken on each frame that updateObject finds a hittable object that is neither a rope nor a
     * pickup. Staying on one drains a full bar in 100 frames.
     */
    private static final int TOUCH_DAMAGE = 1;
    /**
     * Counted in frames by counter, so each message stays about 3 seconds.
     */
    private static final int MESSAGE_FRAMES = 60;

    /**
     * Set by the constructor to the most recently built canvas.
     */
    static GameCanvas instance;
    /**
     * Indexed by the ImageIds slots. The loaders fill only null entries, so images are kept from
     * level to level.
     */
    static Image[] images = new Image[ImageIds.COUNT];
    static int level = 1;
    static int gameState = 0;
    static int scrollX = 0;
    static int scrollY = 0;
    static final int tileWidth = 12;
    static final int tileHeight = 12;
    static final int SCREEN_PIXEL_SIZE = 128;
    static int frameTick = 0;
    static int particleIndex = 0;
    static int nextShot = 0;
    /**
     * Enemy shots, which are moved and tested against the player each frame. The player's shots
     * are kept in effectList.
     */
    static Vector activeShots = new Vector();
    static boolean controlsLocked = false;
    static int shotDelay = 0;
    static Image particleImage;
    static Image fallbackImage;

    PelteVio midlet;
    PlayerSprite player;
    LevelLoader levelLoader;
    int counter = 0;
    int viewWidth = 128;
    int viewHeight = 160;
    int levelWidth;
    int scrollLimitY;
    int viewCenter = 64;
    int topBound = 0;
    /**
     * The live map, which gates change. baseTiles keeps the map as it was read, and tileOwner
     * holds, per tile, the table row of the object placed there, or -1.
     */
    int[][] tiles;
    int[][] baseTiles;
    int[][] tileOwner;
    /**
     * One slot per object table row. Rows whose type is 0 stay null.
     */
    Sprite2[] objects = new Sprite2[0];
    Vector extraObjects = new Vector();
    /**
     * Fixed pools of 10, filled by the constructor.
     */
    Sprite[] particles = new Sprite[10];
    Sprite[] shots = new Sprite[10];
    Vector effectList = new Vector();
    int[][] doorState = new int[3][1];
    int[][] activeTarget = new int[1][1];
    boolean upHeld;
    boolean downHeld;
    boolean crouchHeld;
    boolean rollHeld;
    boolean stopHeld;
    boolean jumpHeld;
    boolean shotHigh;
    boolean shotLow;
    boolean debugOverlay;
    boolean moveLeft;
    boolean moveRight;
    boolean atLeftEdge;
    boolean atRightEdge;
    // Respawn set up by restartLevel, run by PlayerSprite for actionCode 10
    int savedDirection;
    int groundRow;
    int columnCount;
    /**
     * A scroll value, so it is zero or negative.
     */
    int cameraTargetX;
    // The level's boss
    Sprite2 exitTrigger;
    boolean levelReady = false;
    int life = MAX_LIFE;
    private long lastFrameTime;

    /**
     * Registers itself as the shared instance and as the MIDlet's screen, then fills both pools.
     * The shot sprites start dead.
     */
    public GameCanvas(PelteVio midlet) {
        setFullScreenMode(true);
        instance = this;
        this.midlet = midlet;
        this.midlet.setScreen(this);
        for (int i = 0; i < 10; i++) {
            particles[i] = new Sprite(1, 0, 0, 0, this);
            shots[i] = new Sprite(3, 0, 0, 0, this);
            shots[i].dead = true;
        }
    }

    /**
     * Clears the scroll, the shots and the flags a level leaves behind.
     */
    static void resetWorld() {
        scrollX = 0;
        scrollY = 0;
        frameTick = 0;
        particleIndex = 0;
        nextShot = 0;
        shotDelay = 0;
        controlsLocked = false;
        activeShots.removeAllElements();
        GameObject.paused = false;
        GameObject.frozen = false;
    }

    /**
     * Clears levelReady before the LoadThread starts, so tick and paint treat the level as not yet
     * loaded.
     */
    final void startGame() {
        levelReady = false;
        gameState = 0;
        new LoadThread(this).start();
    }

    /**
     * Restarts frame timing from now, so the first frame after resuming waits a full 50 ms.
     */
    final void resumeGame() {
        midlet.soundBusy = 0;
        lastFrameTime = System.currentTimeMillis();
    }

    private static void loadImages() {
        // The 27 names follow the slots cannonBase (37) to boss3Wheel (63), so names[i] goes to
        // slot 37 + i.
        String[] names = { "cannonbase", "cannonbarrel", "cannonshell", "soldierbody", "soldierlegs", "flyer",
                "runner", "towerbase", "towergunner", "crate", "trap", "fire", "pickup", "ropesegment", "ropetop",
                "charge", "turret", "turretmuzzle", "boss1", "boss2body", "boss2legs", "boss2bomb", "boss2claw",
                "boss3body", "boss3gun", "boss3flame", "boss3wheel" };
        // One image that fails to load stops the rest from loading. The error is only printed, and
        // the slots that were not loaded stay null.
        try {
            for (int i = 0; i < names.length; i++) {
                if (images[ImageIds.cannonBase + i] == null)
                    images[ImageIds.cannonBase + i] = Image.createImage("/" + names[i] + ".png");
            }
            if (images[ImageIds.ROUND_SHOT] == null)
                images[ImageIds.ROUND_SHOT] = Image.createImage("/roundshot.png");
            if (images[ImageIds.DIRECTIONAL_SHOT] == null)
                images[ImageIds.DIRECTIONAL_SHOT] = Image.createImage("/shots.png");
            if (images[ImageIds.VERTICAL_SHOT] == null)
                images[ImageIds.VERTICAL_SHOT] = Image.createImage("/vshot.png");
            if (particleImage == null)
                particleImage = Image.createImage("/bullet.png");
            if (fallbackImage == null)
                fallbackImage = Image.createImage("/enemyshot.png");
        } catch (Exception e) {
            System.out.println("Error loading level images " + e);
        }
    }

    /**
     * Loads the images, the object table and the map of the current level,
     * builds its objects and places the player at the start.
     */
    private void loadLevel() {
        PlayerSprite.loadImages();
        GameObject.loadImages();
        loadImages();
        levelLoader.loadLevel();
        // The map has to be read before the objects are built, because their loop writes tileOwner
        // and tiles.
        readMap();
        // the bosses read the player's scroll range as they are configured
        player.resetLevel();
        effectList.removeAllElements();
        extraObjects.removeAllElements();
        // New arrays, so no door or target state carries over from the previous level.
        doorState = new int[3][1];
        activeTarget = new int[1][1];
        exitTrigger = null;
        int[][] table = levelLoader.objectTable;
        // Because there is one slot per row, an object's index is also its table row and its
        // tileOwner value.
        objects = new Sprite2[table.length];
        for (int i = 0; i < table.length; i++) {
            int type = table[i][0];
            if (type == 0)
                continue;
            int col = table[i][1];
            int row = table[i][2];
            // Positions are in world pixels: column 5, row 9 gives 60, 108.
            objects[i] = new Sprite2(type, col * tileWidth, row * tileHeight, table[i][3], i);
            objects[i].configure(type, col * tileWidth, row * tileHeight, table[i][3], i);
            // An object placed outside the map gets no owner entry.
            if (row < tiles.length && col < tiles[row].length)
                tileOwner[row][col] = i;
            if (type == 19) {
                // A closed gate blocks its two tiles
                tiles[row][col] = TILE_WALL;
                // tiles[row + 1] has no bounds check, so a gate must not stand on the last map
                // row.
                tiles[row + 1][col] = TILE_WALL;
            } else if (type > 100) {
                // When several entries have a type above 100, the last one wins.
                exitTrigger = objects[i];
            }
        }
        life = MAX_LIFE;
        counter = 0;
        lastFrameTime = System.currentTimeMillis();
        levelReady = true;
        midlet.soundBusy = 0;
    }

    /**
     * Reads the level's map: one text line a tile row, one character a tile.
     */
    private void readMap() {
        // Lines are split only on '\n'. trim removes a trailing '\r' and any spaces at either end,
        // so a row must not begin with spaces. Blank lines are not counted as rows.
        String text = new String(midlet.readFromFile("/level" + level + ".txt"));
        Vector lines = new Vector();
        int start = 0;
        // The loop runs one past the end, so a last line without a newline is still taken.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                String line = text.substring(start, i).trim();
                if (line.length() > 0)
                    lines.addElement(line);
                start = i + 1;
            }
        }
        int rows = lines.size();
        // The first line sets the width: shorter lines are padded with empty tiles and longer ones
        // are cut. A file with no non-blank line leaves no first line, and elementAt throws.
        int cols = ((String) lines.elementAt(0)).length();
        tiles = new int[rows][cols];
        baseTiles = new int[rows][cols];
        tileOwner = new int[rows][cols];
        for (int row = 0; row < rows; row++) {
            String line = (String) lines.elementAt(row);
            for (int col = 0; col < cols; col++) {
                int tile = col < line.length() ? TILE_CHARS.indexOf(line.charAt(col)) : TILE_EMPTY;
                tiles[row][col] = tile < 0 ? TILE_EMPTY : tile;
                baseTiles[row][col] = tiles[row][col];
                tileOwner[row][col] = -1;
            }
        }
        // The map's size in world pixels: 86 columns give 1032.
        levelWidth = cols * tileWidth;
        scrollLimitY = rows * tileHeight;
    }

    /**
     * Anything off the map, or before a map is read, counts as empty, so every is* query is false
     * there.
     */
    private int tileAt(int col, int row) {
        if (tiles == null || row < 0 || row >= tiles.length || col < 0 || col >= tiles[row].length)
            return TILE_EMPTY;
        return tiles[row][col];
    }

    /**
     * Ground and walls block; hazards and empty tiles do not.
     */
    final boolean isSolid(int col, int row) {
        int tile = tileAt(col, row);
        return tile == TILE_GROUND || tile == TILE_WALL;
    }

    /**
     * Only ground counts as floor, so a closed gate's wall tiles are solid but are not floor.
     */
    final boolean isFloor(int col, int row) {
        return tileAt(col, row) == TILE_GROUND;
    }

    final boolean isWall(int col, int row) {
        return tileAt(col, row) == TILE_WALL;
    }

    final boolean isHazard(int col, int row) {
        return tileAt(col, row) == TILE_HAZARD;
    }

    /**
     * Drops every held-movement and shot flag. It is called on a key release, on pause and on
     * respawn.
     */
    final void clearEffects() {
        upHeld = false;
        downHeld = false;
        crouchHeld = false;
        rollHeld = false;
        stopHeld = false;
        jumpHeld = false;
        shotHigh = false;
        shotLow = false;
    }

    /**
     * Sets up the respawn after a death: the nearest ground at or behind the
     * player that the unscrolled view shows, and the scroll that brings it in view.
     */
    final void restartLevel() {
        clearEffects();
        savedDirection = PlayerSprite.facingDirection;
        PlayerSprite.actionCode = 10;
        frameTick = 0;
        // The world column under the player's left edge: xPos 50 with scrollX -300 gives (50 +
        // 300) / 12 = 29.
        int col = Math.max(0, (PlayerSprite.xPos - scrollX) / tileWidth);
        // Walks back until a column has ground within the first screen's rows. Column 0 is tried
        // last even if it has no ground, and then groundRow is -1.
        while (col > 0 && groundRowAt(col) < 0)
            col--;
        groundRow = groundRowAt(col);
        columnCount = col + 1;
        // The scroll that puts the ground column 32 pixels from the left edge, kept within the
        // map. For column 29 on a 1032-pixel map, 29 * 12 - 32 = 316, which lies between 0 and
        // 904, so the target is -316.
        cameraTargetX = -Math.max(0, Math.min(col * tileWidth - viewCenter / 2, levelWidth - viewWidth));
        scrollY = 0;
    }

    private int groundRowAt(int col) {
        // Tests the rows from 2 to 13, the last row that starts inside the 160-pixel view. It
        // returns the first floor tile that has no solid tile above it.
        for (int row = 2; row * tileHeight < viewHeight; row++) {
            if (isFloor(col, row) && !isSolid(col, row - 1))
                return row;
        }
        return -1;
    }

    /**
     * Runs one frame about every 50 ms, however often it is called.
     */
    public final void tick() {
        long now = System.currentTimeMillis();
        // Calls closer together than 50 ms do nothing and are not counted, so counter counts
        // frames.
        if (now - lastFrameTime < FRAME_MS)
            return;
        lastFrameTime = now;
        counter++;
        // Until a level is ready, a frame only loads it, on the calling thread, and only in the
        // new-game state with a player present.
        if (!levelReady) {
            if (gameState == PelteVio.STATE_NEW_GAME && player != null)
                loadLevel();
            return;
        }
        switch (gameState) {
            case 102:
                playFrame();
                break;
            case 106:
                // After about 60 frames, levels 1 and 2 clear levelReady so that the following
                // frames load the next level. After level 3 the menu is shown with no saved game.
                if (counter > MESSAGE_FRAMES) {
                    if (level < 3) {
                        level++;
                        levelReady = false;
                        gameState = PelteVio.STATE_NEW_GAME;
                    } else {
                        showMenu(false);
                    }
                }
                break;
            case 107:
                if (counter > MESSAGE_FRAMES)
                    showMenu(false);
                break;
        }
    }

    private void playFrame() {
        frameTick++;
        // The player moves first, so the objects and shots of the same frame see its new position.
        player.update();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null)
                updateObject(objects[i]);
        }
        for (int i = 0; i < extraObjects.size(); i++)
            updateObject((Sprite2) extraObjects.elementAt(i));
        for (int i = 0; i < effectList.size(); i++)
            ((Sprite) effectList.elementAt(i)).move();
        for (int i = 0; i < activeShots.size(); i++)
            ((Sprite) activeShots.elementAt(i)).move();
        // The player's shots against the objects
        for (int i = 0; i < effectList.size(); i++) {
            Sprite shot = (Sprite) effectList.elementAt(i);
            // Only shot kinds 1 and 5 hurt objects. A shot is no longer tested once an object
            // marks it dead.
            if (shot.kind != 1 && shot.kind != 5)
                continue;
            for (int j = 0; j < objects.length && !shot.dead; j++) {
                if (objects[j] != null && !objects[j].isDead())
                    objects[j].collidesWith(shot);
            }
        }
        // The enemies' shots against the player
        for (int i = 0; i < activeShots.size(); i++) {
            Sprite shot = (Sprite) activeShots.elementAt(i);
            // Shots are in world pixels and the player is in screen pixels, so the scroll is
            // added: world x 400 with scrollX -350 is screen x 50.
            if (!shot.dead && hitsPlayer(shot.posX + scrollX, shot.posY + scrollY)) {
                shot.dead = true;
                shot.owner.execute();
                hurt(SHOT_DAMAGE);
            }
        }
        // Prunes the shots that died during this frame.
        execute();
        if (life <= 0) {
            gameState = 107;
            // Resets counter so the game-over message stays for 60 frames.
            counter = 0;
            midlet.soundBusy = 0;
        }
    }

    private void updateObject(Sprite2 object) {
        // Dead objects are skipped. Live objects move first and act on the player only while
        // canBeHit is true.
        if (object.isDead())
            return;
        object.update();
        if (!object.canBeHit())
            return;
        switch (object.kind) {
            case 18:
                // A rope is grabbed from the air
                if (PlayerSprite.actionCode == 1 || PlayerSprite.actionCode == 5 || PlayerSprite.actionCode == 6
                        || PlayerSprite.actionCode == 9) {
                    PlayerSprite.actionCode = 12;
                    // This reads the rope's width and height fields as a world x and top, and
                    // adding the scroll turns them into screen pixels.
                    PlayerSprite.xPos = object.width + scrollX;
                    player.ropeTop = object.height + scrollY;
                    // phase counts rope segments, each one tile high, so 5 segments give 60
                    // pixels.
                    player.ropeLength = object.phase * tileHeight;
                }
                break;
            case 5:
                // A pickup switches the shot mode and disappears.
                PlayerSprite.shotMode = 1;
                object.dead = true;
                break;
            default:
                hurt(TOUCH_DAMAGE);
        }
    }

    /**
     * Life may go below zero; paint clamps the bar at 0.
     */
    private void hurt(int damage) {
        if (!PlayerSprite.invincible)
            life -= damage;
    }

    // Whether a point in screen pixels lies on the player
    private boolean hitsPlayer(int x, int y) {
        int w = PlayerSprite.playerWidth;
        int h = PlayerSprite.playerHeight;
        // The box depends on the pose: codes 1, 6 and 9 use the jump frame, code 7 the lying
        // frame, and code 10 can never be hit.
        switch (PlayerSprite.actionCode) {
            case 1:
            case 6:
            case 9:
                w = PlayerSprite.jumpFrameW;
                h = PlayerSprite.jumpFrameH;
                break;
            case 7:
                w = PlayerSprite.lyingW;
                h = PlayerSprite.lyingH;
                break;
            case 10:
                return false;
        }
        // A half-open box: a point at xPos + w is outside it.
        return x >= PlayerSprite.xPos && x < PlayerSprite.xPos + w && y >= PlayerSprite.yPos
                && y < PlayerSprite.yPos + h;
    }

    /**
     * Called when a shot is finished: drops finished shots from the lists.
     */
    public final void execute() {
        prune(effectList);
        prune(activeShots);
    }

    /**
     * Walks from the end, so a removal never shifts an entry not yet visited. It drops dead
     * sprites and any later copy of a sprite that is already in the list, which keeps the first
     * entry.
     */
    private static void prune(Vector sprites) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            Object sprite = sprites.elementAt(i);
            if (((Sprite) sprite).dead || sprites.indexOf(sprite) < i)
                sprites.removeElementAt(i);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Turns the handset's soft keys into -6 and -7 before any test.
        keyCode = KeyRemapper.forCanvas(this).remap(keyCode);
        if (!levelReady || gameState != PelteVio.STATE_NEW_GAME)
            return;
        // -7 is the right soft key: it pauses to the menu with CONTINUE offered.
        if (keyCode == -7) {
            clearEffects();
            showMenu(true);
        } else if (keyCode == -6 || keyCode == Canvas.KEY_NUM0) {
            if (!debugOverlay)
                player.handleKey(53);
        } else {
            player.handleKey(playerKey(keyCode));
        }
    }

    protected final void keyReleased(int keyCode) {
        keyCode = KeyRemapper.forCanvas(this).remap(keyCode);
        if (!levelReady)
            return;
        if (keyCode == -6 || keyCode == Canvas.KEY_NUM0) {
            if (debugOverlay)
                player.handleKey(53);
        } else {
            // Releasing any other key drops all held flags, so releasing one of two held keys
            // stops both.
            clearEffects();
        }
    }

    // Turns a key into the code PlayerSprite.handleKey takes
    private int playerKey(int keyCode) {
        // Digits and the navigation game actions map to the same codes: up 22, fire -1, left -3,
        // right -4, down -2. Diagonals, star and pound pass through as their own key codes.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return 22;
            case Canvas.KEY_NUM5:
                return -1;
            case Canvas.KEY_NUM4:
                return -3;
            case Canvas.KEY_NUM6:
                return -4;
            case Canvas.KEY_NUM8:
                return -2;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
            case Canvas.KEY_STAR:
            case Canvas.KEY_POUND:
                return keyCode;
        }
        int action = 0;
        // getGameAction may throw for an unknown code. Such a key keeps action 0 and passes
        // through unchanged.
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case Canvas.UP:
                return 22;
            case Canvas.FIRE:
                return -1;
            case Canvas.LEFT:
                return -3;
            case Canvas.RIGHT:
                return -4;
            case Canvas.DOWN:
                return -2;
        }
        return keyCode;
    }

    // Back to the main menu; a saved game offers CONTINUE there
    private void showMenu(boolean saved) {
        PelteVio.hasSavedGame = saved;
        midlet.stopSound();
        midlet.mainMenu.notifyAction(PelteVio.MENU);
        midlet.ShowWindow(1);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        // While loading, only the black view and the text are drawn.
        if (!levelReady) {
            Assets.drawText(g, "LOADING...", viewWidth / 2, viewHeight / 2, 17, 0);
            return;
        }
        // After this shift, world coordinates draw in place.
        g.translate(scrollX, scrollY);
        paintTiles(g);
        for (int i = 0; i < objects.length; i++)
            paintObject(g, objects[i]);
        for (int i = 0; i < extraObjects.size(); i++)
            paintObject(g, (Sprite2) extraObjects.elementAt(i));
        paintSprites(g, activeShots);
        paintSprites(g, effectList);
        // Undoes all translation, whatever the drawing left, before the player is drawn in screen
        // space.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, viewWidth, viewHeight);
        player.render(g);
        // Resets the clip, because render may narrow it.
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0x00FFFFFF);
        g.drawRect(3, 3, 41, 5);
        g.setColor(0x0000CC00);
        // The bar is 40 pixels wide at full life: life 55 gives 55 * 40 / 100 = 22, and negative
        // life draws nothing.
        g.fillRect(4, 4, Math.max(0, life) * 40 / MAX_LIFE, 4);
        if (gameState == 106)
            Assets.drawText(g, level < 3 ? "LEVEL COMPLETE" : "MISSION COMPLETE", viewWidth / 2, viewHeight / 2, 17, 0);
        else if (gameState == 107)
            Assets.drawText(g, "GAME OVER", viewWidth / 2, viewHeight / 2, 17, 0);
    }

    private void paintTiles(Graphics g) {
        // The first visible tile comes from the scroll: scrollX -300 gives column 25. The loops
        // draw one tile more than fits, to cover a view that starts partway into a tile.
        int firstCol = Math.max(0, -scrollX / tileWidth);
        int firstRow = Math.max(0, -scrollY / tileHeight);
        for (int row = firstRow; row < tiles.length && row <= firstRow + viewHeight / tileHeight + 1; row++) {
            for (int col = firstCol; col < tiles[row].length && col <= firstCol + viewWidth / tileWidth + 1; col++) {
                if (tiles[row][col] != TILE_EMPTY) {
                    g.setColor(TILE_COLORS[tiles[row][col]]);
                    g.fillRect(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                }
            }
        }
    }

    /**
     * A failing paint is skipped. The clip is then reset to the view in world coordinates, because
     * paint may narrow it.
     */
    private void paintObject(Graphics g, Sprite2 object) {
        if (object == null || object.isDead())
            return;
        try {
            object.paint(g);
        } catch (Exception e) {
        }
        g.setClip(-scrollX, -scrollY, viewWidth, viewHeight);
    }

    private void paintSprites(Graphics g, Vector sprites) {
        for (int i = 0; i < sprites.size(); i++) {
            try {
                ((Sprite) sprites.elementAt(i)).paint(g);
            } catch (Exception e) {
            }
            g.setClip(-scrollX, -scrollY, viewWidth, viewHeight);
        }
    }

    /**
     * Draws the part (srcX, srcY, w, h) of an image strip at x, y.
     */
    static void drawClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int w, int h) {
        // Clips to the target box and shifts the whole image so the source part lands in it: srcX
        // 24 puts the image's x 24 at x. The clip is left set.
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws an image at drawX, drawY, showing only the given clip rectangle.
     */
    static void drawClippedImage(Graphics g, Image image, int clipX, int clipY, int clipW, int clipH, int drawX,
            int drawY) {
        // The clip and the image position are independent, and the clip is left set.
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a beaten boss breaking up: n slices of the image drifting apart and falling.
     */
    final void drawFrame(Graphics g, Image image, int x, int y, int anchor, int n) {
        // Each piece is clipped to its own slice. With n = 3 the slices drift -2, 0 and +2 pixels
        // per frame while all of them fall 2 pixels per frame. Width not divisible by n drops the
        // remainder pixels.
        int pieceWidth = image.getWidth() / n;
        for (int i = 0; i < n; i++) {
            int drift = (2 * i - n + 1) * frameTick;
            g.setClip(x + i * pieceWidth + drift, y + 2 * frameTick, pieceWidth, image.getHeight());
            g.drawImage(image, x + drift, y + 2 * frameTick, anchor);
        }
    }
}
