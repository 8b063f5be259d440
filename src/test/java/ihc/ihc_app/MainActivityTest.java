/*
 * Starts MainActivity on AppData's data and checks its first screen: the drawer's five items in
 * order with the first one checked, the sessions list with its search action, and today's three
 * sessions out of the four written. A second test clears the signed-in user, opens each list
 * screen in turn and ends on an empty sessions list.
 */
package ihc.ihc_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ihc.ihc_app.activity.MainActivity;
import ihc.ihc_app.activity.SessaoListFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTodaysSessionsWithTheDrawersFiveItems() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_sessions);

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(5, drawer.size());
        int[] ids = {R.id.nav_sessions, R.id.nav_favorites, R.id.nav_recommended, R.id.nav_questionario, R.id.nav_code};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], drawer.getItem(i).getItemId());
        }
        assertTrue(drawer.getItem(0).isChecked());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SessaoListFragment);
        assertTrue(activity.findViewById(R.id.action_search).isShown());
        // s4 falls on the next day, so only s1 to s3 are counted.
        assertEquals(3, AppData.count(activity));
    }

    @Test
    public void withNoUserSignedInEachListScreenOpensAndCloses() {
        AppData.write();
        System.clearProperty("firebase.auth.uid");
        MainActivity activity = AppData.start(R.id.nav_sessions);
        for (int id : new int[] {R.id.nav_favorites, R.id.nav_recommended, R.id.nav_sessions}) {
            AppData.open(activity, id);
        }

        assertEquals(0, AppData.count(activity));
    }
}
