package com.LibAndroid.Utils.Application;

import java.util.ArrayList;
import java.util.List;

import app.ui2.CardGame;

// The launcher without libGDX's GL view (Robolectric has no EGL); the game records the events it is sent
public class TestLauncher extends QuarzoLauncher {
    final List<String> gameEvents = new ArrayList<>();

    @Override
    protected void startGame(CardGame game) {
        // The game argument is ignored. The subclass records each "code:payload" and still
        // forwards it, so the real handling runs.
        this.game = new CardGame(gameKey, platformInput) {
            @Override
            public synchronized int onPlatformMessage(int code, String payload) {
                gameEvents.add(code + ":" + payload);
                return super.onPlatformMessage(code, payload);
            }
        };
    }
}
