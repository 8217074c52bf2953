// Stand-in for the OPPO game SDK (not served): told that the user leaves the app.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
