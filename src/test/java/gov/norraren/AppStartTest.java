/*
 * Starts the launcher activity under Robolectric. It checks the static App state set on the way:
 * the fonts, the "EN" language, the analytics setup and the branch chosen when Play services are
 * absent. It then checks that the home screen shows the six tiles.
 */
package gov.norraren;

import org.junit.Test;
import org.robolectric.Robolectric;

import gov.norraren.app.App;
import gov.norraren.views.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {
    @Test
    public void launcherShowsHomeAfterApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNotNull(App.font_icomoon);
        assertNotNull(App.font_light);
        assertEquals("EN", App.language);
        // Play services answer not available under the host, so the Huawei branch ran.
        assertFalse(App.isUsingGMS);
        assertNotNull(App.hiAnalyticsInstance);
        String shown = screen(activity);
        for (String tile : new String[]{"linearLayoutMainCreateNewFormA", "linearLayoutMainFormAHistory",
                "linearLayoutMainPostedListArchive", "linearLayoutMainFAQ", "linearLayoutMainContactUs",
                "linearLayoutMainSettings"}) {
            // screen() writes a non-text view as its bare id name followed by a newline, so this
            // matches a shown view with exactly that id, not a longer id that starts with it.
            assertTrue(tile, shown.contains(tile + "\n"));
        }
    }
}
