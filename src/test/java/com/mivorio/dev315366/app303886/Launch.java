/*
 * Opens one page under Robolectric through Host, prints a text dump of what its screen shows, and
 * writes a PNG of its window. The page class comes from the page system property. An empty value
 * means the package's launch activity. A value containing a dot is used as the full class name. A
 * bare name gets the package name put in front of it. The dump covers the station rows the
 * RecyclerView has laid out, the now-playing title and time, and the state of five transport
 * buttons.
 */
package com.mivorio.dev315366.app303886;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app's launcher page (or the page named by {@code -Dpage=<class>}) under Robolectric
 * and prints what its screen shows; saves a screenshot to {@code target/<page>.png}. Not a test:
 * run it with {@code mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        String page = System.getProperty("page", "");
        // For example, -Dpage=Radio opens com.mivorio.dev315366.app303886.Radio, while
        // -Dpage=a.b.Radio opens a.b.Radio unchanged.
        String name = page.isEmpty()
                ? host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())
                        .getComponent().getClassName()
                : page.contains(".") ? page : host.app.getPackageName() + "." + page;
        Activity activity = host.open(Class.forName(name).asSubclass(Activity.class)).get();

        StringBuilder screen = new StringBuilder("page: " + name + "\ntitle: " + activity.getTitle() + "\n");
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Only rows the RecyclerView has laid out are its children, so a long list prints just the
        // rows that fit. isActivated is how the adapter marks the current row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            screen.append("station ").append(i + 1).append(": ")
                    .append(((TextView) row.findViewById(R.id.title_text)).getText()).append(" - ")
                    .append(((TextView) row.findViewById(R.id.description_text)).getText())
                    .append(row.isActivated() ? "  (current)" : "").append('\n');
        }
        screen.append("now playing: ").append(((TextView) activity.findViewById(R.id.track_title)).getText())
                .append("  ").append(((TextView) activity.findViewById(R.id.time_current)).getText()).append('\n');
        // Each line is the button's resource entry name, such as "play: shown". Any visibility
        // other than VISIBLE prints as hidden.
        for (int id : new int[] {R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next}) {
            View button = activity.findViewById(id);
            screen.append(activity.getResources().getResourceEntryName(id)).append(button.getVisibility() == View.VISIBLE
                    ? (button.isEnabled() ? ": shown" : ": shown, disabled") : ": hidden").append('\n');
        }
        System.out.print(screen);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the shot covers the whole window.
        // NATIVE graphics mode is what lets draw produce pixels.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory. Try-with-resources closes the stream even
        // if compress throws.
        try (OutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/" + activity.getClass().getSimpleName() + ".png");
    }
}
