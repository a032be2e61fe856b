// Stand-in for the Unity engine's player activity, which is not rebuilt here: once created it is
// the activity that the game's scripts reach, as the engine's player makes it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
