package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here: a plain view. UnitySendMessage
 * records and prints what Unity would receive; pause, resume and destroy only keep state.
 */
public class UnityPlayer extends FrameLayout {
    /** Every message sent to Unity, as "object.method message", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    private boolean paused;
    private boolean destroyed;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + " " + message;
        messages.add(line);
        System.out.println("unity <- " + line);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }
}
