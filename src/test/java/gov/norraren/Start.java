package gov.norraren;

import org.junit.Test;
import org.robolectric.Robolectric;

import gov.norraren.views.home.MainActivity;

/**
 * The README's start: the app under its host, after App, from the launcher activity; prints the first screen.
 */
public class Start extends AppTestBase {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        System.out.println("Server: " + System.getProperty("gov.norraren.server"));
        System.out.println(activity.getTitle());
        System.out.print(screen(activity));
    }
}
