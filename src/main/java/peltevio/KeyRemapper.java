package peltevio;

import javax.microedition.lcdui.Canvas;

/**
 * Turns a handset's own soft-key codes into the -6 (left) and -7 (right)
 * that the screens test. Where the handset already uses those, keys pass unchanged.
 */
public final class KeyRemapper {
    // Soft-key pairs (left, right) used by the common handsets
    private static final int[][] SOFT_KEYS = { { -6, -7 }, { -21, -22 }, { 21, 22 }, { -202, -203 }, { 57345, 57346 } };
    private final int leftSoftKey;
    private final int rightSoftKey;

    private KeyRemapper(int leftSoftKey, int rightSoftKey) {
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
    }

    public static KeyRemapper forCanvas(Canvas canvas) {
        for (int i = 0; i < SOFT_KEYS.length; i++) {
            try {
                // The first pair whose left code the handset names as a soft key wins; codes it
                // rejects are skipped.
                String name = canvas.getKeyName(SOFT_KEYS[i][0]);
                if (name != null && name.toUpperCase().indexOf("SOFT") >= 0) {
                    return new KeyRemapper(SOFT_KEYS[i][0], SOFT_KEYS[i][1]);
                }
            } catch (Exception e) {
            }
        }
        // No pair matched: the codes are taken as -6 and -7 already.
        return new KeyRemapper(-6, -7);
    }

    public int remap(int keyCode) {
        // Only the two soft-key codes change; every other code passes as it is.
        if (keyCode == leftSoftKey) {
            return -6;
        }
        if (keyCode == rightSoftKey) {
            return -7;
        }
        return keyCode;
    }
}
