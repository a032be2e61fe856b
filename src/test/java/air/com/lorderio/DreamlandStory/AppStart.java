package air.com.lorderio.DreamlandStory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android starts it: from the launcher intent that the manifest resolves to.
 */
public final class AppStart
{
    public static Intent launcherIntent()
    {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the launcher activity, with launchUrl as the intent's data when it is not null. */
    public static Activity start(String launchUrl) throws ClassNotFoundException
    {
        Intent intent = launcherIntent();
        if (launchUrl != null)
        {
            intent.setData(Uri.parse(launchUrl));
        }
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
