/*
 * Builds the current level's object table and keeps the music setting and level number in the
 * device record store. loadLevel picks a fixed list of placements by GameCanvas.level and passes
 * each one to addObject. addObject writes the row at objectCount, derives its tile column, and
 * advances the counter, so rows fill in call order. loadSettings reads both stores and then
 * deletes them, so a saved state is restored only once unless saveSettings runs again in between.
 * Both storage methods use the music flag of the canvas captured at construction.
 */
package peltevio;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

/**
 * Builds the object table of the current level and saves/restores
 * the music setting and level number in the record store.
 */
public final class LevelLoader {

    /**
     * Taken from GameCanvas.instance in the constructor, so the canvas must exist before a
     * LevelLoader is created; only the two storage methods use it.
     */
    private GameCanvas game;

    // Level object table, one row per object:
    // {typeCode, gridX, gridY, width, index, hitPoints, direction}
    int[][] objectTable;
    /**
     * Write cursor into objectTable; loadLevel resets it to 0 before filling the table.
     */
    int objectCount = 0;

    // Screen column of each object, by table index
    private static int[] tileColumns = new int[100];

    LevelLoader() {
        this.game = GameCanvas.instance;

        // Objects created here are never used
        String dataError = new String(" error in lagend data ");
        Alert recordLoader = new Alert("get record");
    }

    /**
     * Fills the object table for the current world number.
     */
    final void loadLevel() {
        // Runs before the new table is allocated, the step that needs the most memory.
        System.gc();

        GameCanvas.resetWorld();
        this.objectCount = 0;

        // Levels other than 1 to 3 leave objectTable as it was, possibly null, with objectCount at
        // 0.
        switch (GameCanvas.level) {

        // ============ Level 1 ============
        case 1:
            // Clearing the reference first leaves the old table unreachable while the new one is
            // allocated.
            this.objectTable = null;
            this.objectTable = new int[100][7];

            // Arguments are (type, gridX, gridY, width, direction, hitPoints), but the row stores
            // hit points before direction: this call yields {18, 5, 1, 6, 0, 0, 0}, and the next
            // yields {2, 6, 3, 6, 1, 5, 0}.
            addObject(18, 5, 1, 6, 0, 0);
            addObject(2, 6, 3, 6, 0, 5);
            addObject(7, 7, 12, 0, 0, 5);
            addObject(2, 10, 14, 6, 0, 5);
            addObject(4, 10, 14, 4, 0, 5);
            addObject(2, 13, 5, 6, 0, 5);
            addObject(7, 14, 14, 0, 0, 0);

            addObject(19, 31, 7, 0, 1, 0);
            addObject(20, 29, 16, 0, 1, 0);
            addObject(19, 41, 1, 0, 2, 0);
            addObject(20, 39, 9, 0, 2, 0);

            addObject(2, 22, 14, 5, 0, 5);
            addObject(4, 27, 9, 6, 0, 5);
            addObject(4, 53, 14, 4, 0, 5);
            addObject(7, 36, 9, 0, 0, 0);
            // These two rows hold the same values; they differ only in column 4, their own row
            // number.
            addObject(6, 20, 13, 5, 0, 10);
            addObject(6, 20, 13, 5, 0, 10);
            addObject(6, 47, 4, 5, 0, 10);
            addObject(6, 51, 10, 5, 0, 10);

            // Each level has one type code above 100 (101, 102, 103 in levels 1 to 3), always with
            // 50 hit points.
            addObject(101, 70, 3, 4, 0, 50);
            this.objectCount = 0;
            break;

        // ============ Level 2 ============
        case 2:
            this.objectTable = null;
            this.objectTable = new int[100][7];

            addObject(6, 73, 13, 5, 0, 5);

            addObject(6, 71, 13, 7, 0, 5);

            addObject(18, 5, 1, 6, 1, 0);
            addObject(18, 21, 1, 12, 1, 0);
            addObject(18, 38, 1, 5, 1, 0);
            addObject(18, 42, 6, 11, 1, 0);
            addObject(18, 79, 1, 8, 1, 0);
            addObject(18, 75, 6, 3, 0, 0);
            addObject(18, 73, 6, 5, 0, 0);
            addObject(18, 71, 6, 8, 0, 0);

            addObject(2, 5, 10, 6, 0, 5);

            addObject(2, 8, 3, 7, 0, 5);
            addObject(2, 2, 16, 4, 0, 5);
            addObject(2, 14, 19, 7, 0, 5);

            addObject(2, 29, 7, 7, 0, 5);

            addObject(2, 27, 13, 6, 0, 5);
            addObject(2, 32, 13, 5, 0, 5);
            addObject(2, 33, 7, 4, 0, 5);
            addObject(2, 61, 5, 4, 0, 5);

            addObject(2, 73, 5, 6, 0, 5);
            addObject(2, 74, 5, 6, 0, 5);
            addObject(2, 72, 17, 6, 0, 5);
            addObject(2, 66, 17, 7, 0, 5);
            addObject(2, 82, 15, 6, 0, 5);
            addObject(2, 50, 19, 6, 0, 5);
            addObject(4, 40, 19, 9, 0, 5);
            addObject(4, 61, 5, 6, 0, 5);

            addObject(19, 15, 17, 0, 1, 0);
            addObject(19, 30, 5, 0, 2, 0);
            addObject(19, 87, 13, 0, 3, 0);

            addObject(20, 59, 17, 0, 3, 0);
            addObject(20, 33, 13, 0, 2, 0);
            addObject(20, 3, 16, 0, 1, 0);

            addObject(22, 5, 18, 0, 0, 0);
            addObject(3, 31, 16, 5, 1, 0);
            addObject(3, 27, 16, 5, 2, 0);
            addObject(3, 29, 16, 5, 3, 0);
            addObject(23, 31, 15, 0, 0, 0);
            addObject(3, 52, 1, 6, 5, 0);
            addObject(3, 50, 1, 6, 6, 0);
            addObject(3, 49, 1, 6, 7, 0);
            addObject(23, 54, 1, 0, 0, 0);

            addObject(21, 33, 19, 7, 1, 0);
            addObject(21, 36, 19, 4, 2, 0);
            addObject(21, 37, 19, 2, 3, 0);

            addObject(21, 54, 5, 7, 5, 0);
            addObject(21, 57, 5, 4, 6, 0);
            addObject(21, 60, 5, 2, 7, 0);

            addObject(102, 90, 10, 7, 7, 50);
            break;

        // ============ Level 3 ============
        case 3:
            // Larger table for this level: 200 entries
            this.objectTable = null;
            // Level 3 places fifty objects, which would also fit in 100 rows.
            this.objectTable = new int[200][7];

            addObject(2, 15, 7, 6, 0, 5);
            addObject(2, 24, 7, 8, 0, 5);
            addObject(2, 28, 8, 6, 0, 5);
            addObject(2, 43, 10, 7, 0, 5);
            addObject(2, 38, 6, 6, 0, 5);
            addObject(2, 42, 6, 6, 0, 5);
            addObject(2, 58, 10, 5, 0, 5);
            addObject(2, 65, 8, 6, 0, 5);
            addObject(2, 72, 6, 6, 0, 5);
            addObject(2, 82, 10, 6, 0, 5);
            addObject(2, 88, 10, 6, 0, 5);
            addObject(2, 100, 4, 7, 0, 5);
            addObject(2, 125, 8, 6, 0, 5);
            addObject(2, 116, 6, 6, 0, 5);
            addObject(2, 149, 7, 5, 0, 5);
            addObject(2, 165, 8, 6, 0, 5);

            addObject(6, 49, 7, 3, 0, 10);
            addObject(6, 106, 3, 5, 0, 10);
            addObject(6, 133, 2, 5, 0, 10);
            addObject(6, 138, 5, 5, 0, 10);

            addObject(1, 31, 6, 0, 0, 3);
            addObject(1, 35, 6, 0, 0, 3);
            addObject(1, 39, 6, 0, 0, 3);
            addObject(1, 63, 8, 0, 0, 3);
            addObject(1, 67, 6, 0, 0, 3);
            addObject(1, 70, 6, 0, 0, 3);
            addObject(1, 80, 10, 0, 0, 3);
            addObject(1, 87, 6, 0, 0, 3);
            addObject(1, 110, 6, 0, 0, 3);
            addObject(1, 114, 6, 0, 0, 3);
            addObject(1, 122, 6, 0, 0, 3);
            addObject(1, 120, 6, 0, 0, 3);
            addObject(1, 118, 6, 0, 0, 3);
            addObject(1, 156, 7, 0, 0, 3);
            addObject(1, 163, 5, 0, 0, 3);
            addObject(1, 180, 5, 0, 0, 3);

            addObject(18, 128, 0, 10, 0, 0);
            addObject(18, 130, 0, 4, 0, 0);
            addObject(18, 132, 0, 8, 0, 0);
            addObject(18, 134, 4, 5, 0, 0);
            addObject(18, 136, 0, 10, 0, 0);
            addObject(18, 138, 0, 4, 0, 0);
            addObject(18, 140, 0, 5, 0, 0);
            addObject(18, 142, 0, 7, 0, 0);
            addObject(18, 151, 0, 6, 0, 0);

            addObject(13, 82, 10, 0, 0, 0);
            addObject(13, 44, 8, 0, 0, 0);
            addObject(13, 93, 4, 0, 0, 0);

            addObject(13, 98, 4, 6, 0, 0);

            addObject(103, 183, 6, 0, 0, 50);
            break;

        default:
            break;
        }

        GameCanvas.resetWorld();
    }

    /**
     * Restores the music setting and the level number from the
     * record stores, then deletes both stores.
     */
    public final void loadSettings() {
        try {
            RecordStore store;
            // With createIfNecessary false, a missing store throws and the catch skips the whole
            // restore; an empty store is skipped by the record count test.
            if ((store = RecordStore.openRecordStore("SettingsAndGameMode", false)) != null
                && store.getNumRecords() > 0) {
                byte[] settingsData;
                if ((settingsData = store.getRecord(1)) != null) {
                    // Music flag, stored in each of the three bytes
                    for (int i = 0; i < 3; i++) {
                        // Each of the three bytes overwrites the flag, so only the last byte
                        // decides: {1, 1, 0} gives music off.
                        if (settingsData[i] == 1) {
                            game.midlet.gameMusic = true;
                        } else {
                            game.midlet.gameMusic = false;
                        }
                    }
                }

                store.closeRecordStore();
                // The store is deleted straight after reading, so a second loadSettings finds
                // nothing unless saveSettings has run in between.
                RecordStore.deleteRecordStore("SettingsAndGameMode");

                RecordStore levelStore;
                byte[] levelData;
                // Reached only after the settings store is already deleted; if the level store is
                // missing, the exception lands in the catch, keeping the restored music flag but
                // not the level.
                if ((levelData = (levelStore = RecordStore.openRecordStore("level", false)).getRecord(1)) != null) {
                    // The byte is signed, so a stored value of 128 or more comes back negative.
                    GameCanvas.level = levelData[0];
                }

                levelStore.closeRecordStore();
                RecordStore.deleteRecordStore("level");
            }
        } catch (Exception ex) {
            // Missing or unreadable stores are ignored
        }
    }

    /**
     * Writes the music setting and the level number to the record stores.
     */
    final void saveSettings() {
        try {
            // Created if missing, so a save works after loadSettings has deleted the store.
            RecordStore store = RecordStore.openRecordStore("SettingsAndGameMode", true);

            byte[] settingsData = new byte[3];

            for (int i = 0; i < 3; i++) {
                if (game.midlet.gameMusic) {
                    settingsData[i] = 1;
                } else {
                    settingsData[i] = 0;
                }
            }

            // In a new or emptied store this added record gets id 1 and setRecord rewrites the
            // same data; if records remain, each save appends another copy while loadSettings
            // still reads only record 1.
            store.addRecord(settingsData, 0, settingsData.length);

            store.setRecord(1, settingsData, 0, 3);

            store.closeRecordStore();

            RecordStore levelStore = RecordStore.openRecordStore("level", true);

            // Current level number in the first byte
            byte[] levelByte;
            (levelByte = new byte[10])[0] = (byte)GameCanvas.level;

            levelStore.addRecord(levelByte, 0, levelByte.length);

            levelStore.setRecord(1, levelByte, 0, levelByte.length);

            levelStore.closeRecordStore();
        } catch (Exception ex) {
            // Write errors are ignored
        }
    }

    /**
     * Add a game object to the object table
     */
    final void addObject(int typeCode, int gridX, int gridY,
                         int width, int direction, int hitPoints) {
        // objectCount must be below the table length; a further call throws
        // ArrayIndexOutOfBoundsException.
        objectTable[objectCount][0] = typeCode;
        objectTable[objectCount][1] = gridX;
        objectTable[objectCount][2] = gridY;
        objectTable[objectCount][3] = width;
        // The row records its own position, so code holding a row copy can find its slot again.
        objectTable[objectCount][4] = objectCount;
        objectTable[objectCount][5] = hitPoints;
        objectTable[objectCount][6] = direction;
        // Integer division, rounding toward zero; tileColumns has 100 slots, so more than 100
        // objects overflows it even when a 200-row table still has room.
        tileColumns[objectCount] = gridX / GameCanvas.SCREEN_PIXEL_SIZE;
        objectCount++;
    }
}
