// Stand-in for Unity's engine: the player's view, and messages to the game's C# scripts written to the log.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static String Tag = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(Tag, gameObject + "." + method + "(" + message + ")");
    }
}
