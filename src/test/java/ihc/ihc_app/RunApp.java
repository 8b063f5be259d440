/*
 * Runs the real MainActivity in a JVM through Robolectric and reads back what the sessions list
 * has rendered, joining each row's name, type, room and time with " | ".
 */
package ihc.ihc_app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ihc.ihc_app.activity.MainActivity;

/**
 * Runs the app: mvn test -Dtest=RunApp. Writes today's data set, starts MainActivity and prints
 * each row of the sessions screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_sessions);
        ListView list = activity.findViewById(R.id.session_list);
        System.out.println("Sessões de hoje:");
        // getChildCount counts the row views the ListView has built, which are the rows laid out
        // on screen, not every item of its adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.session_name) + " | " + text(row, R.id.session_type) + " | "
                    + text(row, R.id.session_room) + " | " + text(row, R.id.session_time));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
