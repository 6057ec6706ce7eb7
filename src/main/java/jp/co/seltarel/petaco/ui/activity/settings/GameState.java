package jp.co.seltarel.petaco.ui.activity.settings;

/**
 * Class to store program state information
 */
enum GameState {

    /**
     * Two states: the game is running or it has ended.
     */
    GAME, GAMEOVER
}
