/*
 * Holds the two fonts used for all screen text, draws strings in them and measures them. load must
 * run before any drawing or measuring, because both fonts stay null until then. drawText picks the
 * font and the colour together from its font argument. labelWidth measures with the title font,
 * which suits soft-key labels; the other measuring methods use the body font.
 */
package peltevio;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing for the menus and message screens, with the device's own fonts:
 * font 0 for titles and soft-key labels, font 1 for body text.
 */
public final class Assets {
    private static final int TITLE_COLOR = 0x00FFCC33;
    private static final int BODY_COLOR = 0x00FFFFFF;
    private static Font titleFont;
    private static Font bodyFont;

    private Assets() {
    }

    public static void load() {
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int font) {
        // Any value other than 0 selects the body font and white.
        if (font == 0) {
            g.setFont(titleFont);
            g.setColor(TITLE_COLOR);
        } else {
            g.setFont(bodyFont);
            g.setColor(BODY_COLOR);
        }
        g.drawString(text, x, y, anchor);
    }

    public static int fontHeight() {
        return bodyFont.getHeight();
    }

    public static int labelWidth(String s) {
        return titleFont.stringWidth(s);
    }

    public static int stringWidth(String s) {
        return bodyFont.stringWidth(s);
    }

    public static int charWidth(char c) {
        return bodyFont.charWidth(c);
    }
}
