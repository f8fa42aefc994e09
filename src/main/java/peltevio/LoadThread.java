/*
 * Builds the player sprite and a level loader with its saved settings on a separate thread, then
 * moves the game canvas to the new-game state; any failure is silently dropped.
 */
package peltevio;

final class LoadThread extends Thread {

    private final GameCanvas model;

    LoadThread(GameCanvas model) {
        this.model = model;
    }

    @Override
    public final void run() {
        try {
            model.player = new PlayerSprite(model);
            model.levelLoader = new LevelLoader();
            model.levelLoader.loadSettings();
            System.gc();
            GameCanvas.gameState = PelteVio.STATE_NEW_GAME;
        } catch (Exception e) {
        }
    }
}
