/*
 * Fixed slot numbers into GameCanvas.images. Slots 0 to 10 hold the player's pictures, 11 to 33
 * the objects', 34 to 36 the shots', and 37 to 63 the level objects and bosses.
 * GameCanvas.loadImages fills slots 37 to 63 in order from its list of names, so any change here
 * has to keep that list in step.
 */
package peltevio;

/**
 * Slots of GameCanvas.images, one for each picture the game draws.
 */
public final class ImageIds {

    // Player (PlayerSprite.loadImages)
    static final int RAMBO = 0;
    static final int DIE = 1;
    static final int ROPING = 2;
    static final int ROPING_FIRE = 3;
    static final int LEG = 4;
    static final int STAND_LEG = 5;
    static final int FUP = 6;
    static final int FDOWN = 7;
    static final int UP = 8;
    static final int JUMP = 9;
    static final int LYING = 10;

    // Objects (GameObject.loadImages)
    static final int KILLER_TANK = 11;
    static final int GATE = 12;
    static final int BOMB = 13;
    static final int SPIKE = 14;
    static final int LEVER = 15;
    static final int TREE2 = 16;
    static final int DRUM = 17;
    static final int TANK = 18;
    static final int TREE_BOMB = 19;
    static final int TREE = 20;
    static final int TREEMAN0 = 21;
    static final int TREEMAN1 = 22;
    static final int DRUM2 = 23;
    static final int PASHA = 24;
    static final int PASHA_LEG = 25;
    static final int FLY_MACHINE = 26;
    static final int FLY_WING = 27;
    static final int BEE = 28;
    static final int ENEMY_BODY = 29;
    static final int ENEMY_SHEET = 30;
    static final int ENEMY_SHOT = 31;
    static final int ENEMY_PART = 32;
    static final int ENEMY_EFFECT = 33;

    // Shots (Sprite.paint)
    static final int ROUND_SHOT = 34;
    static final int DIRECTIONAL_SHOT = 35;
    static final int VERTICAL_SHOT = 36;

    // Level objects and bosses (Sprite2)
    static final int gate = GATE;
    static final int lever = LEVER;
    static final int cannonBase = 37;
    static final int cannonBarrel = 38;
    static final int cannonShell = 39;
    static final int soldierBody = 40;
    static final int soldierLegs = 41;
    static final int flyer = 42;
    static final int runner = 43;
    static final int towerBase = 44;
    static final int towerGunner = 45;
    static final int crate = 46;
    static final int trap = 47;
    static final int fire = 48;
    static final int pickup = 49;
    static final int ropeSegment = 50;
    static final int ropeTop = 51;
    static final int charge = 52;
    static final int turret = 53;
    static final int turretMuzzle = 54;
    static final int boss1 = 55;
    static final int boss2Body = 56;
    static final int boss2Legs = 57;
    static final int boss2Bomb = 58;
    static final int boss2Claw = 59;
    static final int boss3Body = 60;
    static final int boss3Gun = 61;
    static final int boss3Flame = 62;
    static final int boss3Wheel = 63;

    /**
     * Must stay one past the highest slot, 63, because it sizes GameCanvas.images.
     */
    static final int COUNT = 64;

    // Size of one rope segment; a segment is one tile high
    static final int segmentWidth = 4;
    /**
     * Equal to GameCanvas.tileHeight, so a rope of n segments spans n tiles.
     */
    static final int segmentHeight = 12;

    private ImageIds() {
    }
}
