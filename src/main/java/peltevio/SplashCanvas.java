/*
 * Shows a white screen with a centred logo, then a full-screen front image with menu music, then
 * hands over to the main menu. The MIDlet's loop calls run while the splash is visible, and run
 * counts steps of more than 50 ms; 60 steps end each phase. Showing the canvas loads both images
 * and points the loop at this canvas, and hiding it frees the images and stops the music slot.
 */
package peltevio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable {

    private PelteVio app;
    private boolean finished = false;
    private Image frontImage = null;
    private Image logoImage = null;
    private int frameCount = 0;
    private double lastFrameMs = 0.0d;
    private double nowMs = 0.0d;

    public SplashCanvas(PelteVio midlet) {
        setFullScreenMode(true);
        app = midlet;
        app.setScreen(this);
    }

    @Override
    public final void showNotify() {
        frameCount = 0;
        try {
            frontImage = Image.createImage("/front.jpg");
        } catch (Exception e) {
        }
        try {
            logoImage = Image.createImage("/logo.jpg");
        } catch (Exception e) {
        }
        PelteVio.gameState = PelteVio.SPLASH;
        lastFrameMs = (nowMs = System.currentTimeMillis());
    }

    @Override
    public final void hideNotify() {
        PelteVio.gameState = PelteVio.MENU;
        // Slot 2 holds the music started by run when the first phase ends.
        app.stopPlayer(2);
        frontImage = null;
        logoImage = null;
    }

    @Override
    public final void run() {
        nowMs = System.currentTimeMillis();
        // At most one step counts per call, so each 60-step phase lasts more than three seconds.
        if (Math.abs(nowMs - lastFrameMs) > 50.0d) {
            frameCount++;
            lastFrameMs = nowMs;
        }
        if (frameCount >= 60 && !finished) {
            if (app.gameMusic) {
                app.stopSound();
                app.playSound(0, 2);
            }
            finished = true;
            repaint();
            frameCount = 0;
        } else if (frameCount >= 60 && finished) {
            app.resumeMidlet();
            frameCount = 0;
        }
    }

    @Override
    public final void paint(Graphics g) {
        PelteVio.backLightOn();
        try {
            if (finished) {
                try {
                    g.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                    // A null image makes drawImage throw, and the frame is then left undrawn.
                    return;
                }
            } else {
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, app.screenWidth, app.screenHeight);
                try {
                    g.drawImage(logoImage, app.screenWidth / 2, app.screenHeight / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            g.drawString("This is splash Screen", 0, app.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
