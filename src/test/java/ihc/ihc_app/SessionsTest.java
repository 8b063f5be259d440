/*
 * Checks MainActivity's sessions and favourites lists against the data set AppData.write stores.
 * Each test writes that data, starts the activity on one navigation item and finds rows by session
 * name through AppData.row. Changes made from outside the screen go through FirebaseHelper's
 * setValue and are followed by AppData.idle before the screen is read. In that data Abertura is
 * s1, Avaliação de Interfaces s2 and Design Participativo s3, and the stored favourites list is
 * [s2].
 */
package ihc.ihc_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import ihc.ihc_app.activity.DetailsActivity;
import ihc.ihc_app.activity.MainActivity;
import ihc.ihc_app.models.Sessao;

/**
 * Today's sessions, the search, favourites and session details, run from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow of the star's drawable remembers the resource it was loaded from, so
     * tests compare it with ic_star (a favourite) and ic_star_border (not one).
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.star)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTodaysSessionsWithTypeColourTimeStarAndCoauthorMark() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_sessions);

        View keynote = AppData.row(activity, "Abertura");
        assertEquals("Keynote", text(keynote, R.id.session_type));
        // getCurrentTextColor gives an ARGB int, so the hex colour is parsed before comparing.
        assertEquals(Color.parseColor("#F1B252"), ((TextView) keynote.findViewById(R.id.session_type)).getCurrentTextColor());
        assertEquals("Auditório", text(keynote, R.id.session_room));
        assertEquals("09:00 - 10:00", text(keynote, R.id.session_time));
        assertEquals(R.drawable.ic_star_border, star(keynote));
        // Rows without co-authorship must hide the mark with GONE, not INVISIBLE.
        assertEquals(View.GONE, keynote.findViewById(R.id.session_coautoria).getVisibility());
        assertEquals(R.drawable.ic_star, star(AppData.row(activity, "Avaliação de Interfaces")));
        assertEquals(View.VISIBLE, AppData.row(activity, "Design Participativo").findViewById(R.id.session_coautoria).getVisibility());
        // row gives null when no listed row carries the name, so this proves Encerramento is not
        // shown today.
        assertNull(AppData.row(activity, "Encerramento"));
    }

    @Test
    public void theDayWindowHoldsBothEdgesAndNothingOutside() {
        long day = AppData.write();
        // setValue on the sessoes node replaces every session AppData.write stored with this one
        // entry; the three below are added beside it as children.
        FirebaseHelper.getRef().child("sessoes").setValue(Collections.singletonMap("first",
                AppData.session("Primeira", "Keynote", "Sala 1", day, day + 60)));
        FirebaseHelper.getRef().child("sessoes").child("last").setValue(AppData.session("Última", "Keynote", "Sala 1", day + 86399, day + 86460));
        // Ontem starts one unit before the day yet ends inside it, so leaving it out shows the
        // window is checked on start time, not on overlap.
        FirebaseHelper.getRef().child("sessoes").child("before").setValue(AppData.session("Ontem", "Keynote", "Sala 1", day - 1, day + 60));
        FirebaseHelper.getRef().child("sessoes").child("after").setValue(AppData.session("Depois", "Keynote", "Sala 1", day + 86400, day + 86460));
        MainActivity activity = AppData.start(R.id.nav_sessions);

        // Of the starts day - 1, day, day + 86399 and day + 86400, only the middle two fall in
        // [day, day + 86400).
        assertEquals(2, AppData.count(activity));
        assertNotNull(AppData.row(activity, "Primeira"));
        assertNotNull(AppData.row(activity, "Última"));
    }

    @Test
    public void aDayWithNoSessionsShowsTheNoDataView() {
        AppData.write();
        // Setting null removes the whole sessions node, leaving the day empty.
        FirebaseHelper.getAllSessions().setValue(null);
        MainActivity activity = AppData.start(R.id.nav_sessions);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.session_list).getVisibility());
    }

    @Test
    public void theStarTogglesAFavouriteAndSavesTheList() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_sessions);

        AppData.row(activity, "Abertura").findViewById(R.id.star_layout).performClick();
        assertEquals(R.drawable.ic_star, star(AppData.row(activity, "Abertura")));
        // Adding a favourite appends its key: [s2] becomes [s2, s1].
        assertEquals(Arrays.asList("s2", "s1"), AppData.read("usuarios", AppData.UID, "favoritos"));

        // A second click on the same star removes s1 and leaves s2 in place.
        AppData.row(activity, "Abertura").findViewById(R.id.star_layout).performClick();
        assertEquals(R.drawable.ic_star_border, star(AppData.row(activity, "Abertura")));
        assertEquals(Arrays.asList("s2"), AppData.read("usuarios", AppData.UID, "favoritos"));
    }

    @Test
    public void favouritesChangedElsewhereAreShownAndKeptWhenTheStarSaves() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_sessions);
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("favoritos").setValue(Arrays.asList("s1", "s3"));
        // Idling between the writes lets the screen see [s1, s3] before [s3]; the database stub
        // reads the data only when a listener runs, so without it only the final list would be
        // delivered.
        AppData.idle();
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("favoritos").setValue(Arrays.asList("s3"));
        AppData.idle();

        // Abertura was starred by the in-between list and Avaliação de Interfaces by the written
        // data; both must clear once [s3] arrives.
        assertEquals(R.drawable.ic_star_border, star(AppData.row(activity, "Abertura")));
        assertEquals(R.drawable.ic_star_border, star(AppData.row(activity, "Avaliação de Interfaces")));
        assertEquals(R.drawable.ic_star, star(AppData.row(activity, "Design Participativo")));
        AppData.row(activity, "Abertura").findViewById(R.id.star_layout).performClick();
        // The save starts from the latest list [s3], not the [s2] written at start, and appends
        // s1.
        assertEquals(Arrays.asList("s3", "s1"), AppData.read("usuarios", AppData.UID, "favoritos"));
    }

    @Test
    public void searchMatchesNameTypeOrRoomIgnoringCaseAndAnEmptyQueryRestores() throws InterruptedException {
        long day = AppData.write();
        MainActivity activity = AppData.start(R.id.nav_sessions);

        // "abertura" matches a name whatever its case, "TÉCNICA" the type Sessão Técnica with an
        // upper-case accented letter, "sala" two rooms and "nada" nothing.
        AppData.search(activity, "abertura", 1);
        AppData.search(activity, "TÉCNICA", 1);
        AppData.search(activity, "sala", 2);
        AppData.search(activity, "nada", 0);
        // Searching "sala" again after an empty result must bring both rows back.
        AppData.search(activity, "sala", 2);
        FirebaseHelper.getAllSessions().child("s5").setValue(AppData.session("Pôsteres", "Pôster", "Sala 4", day + 15 * 3600, day + 16 * 3600));
        AppData.idle();
        // The new session s5, in Sala 4 and today, arrives while "sala" is still the query, so it
        // is filtered in: 2 + 1 = 3 rows.
        assertEquals(3, AppData.count(activity));
        // Clearing the query restores all four of today's sessions: the three written plus s5.
        AppData.search(activity, "", 4);
    }

    @Test
    public void favouritesShowTodaysFavouritesAndTheStarRemovesOne() throws InterruptedException {
        AppData.write();
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("favoritos").setValue(Arrays.asList("s2", "s3", "s4"));
        MainActivity activity = AppData.start(R.id.nav_favorites);

        // s4 is a favourite but gives no row, so only s2 and s3 are counted.
        assertEquals(2, AppData.count(activity));
        // Avaliação de Interfaces is in Sala 2, so "sala 3" leaves one of the two favourites.
        AppData.search(activity, "sala 3", 1);
        AppData.search(activity, "", 2);

        AppData.row(activity, "Avaliação de Interfaces").findViewById(R.id.star_layout).performClick();
        AppData.row(activity, "Design Participativo").findViewById(R.id.star_layout).performClick();
        AppData.idle();
        assertEquals(Arrays.asList("s4"), AppData.read("usuarios", AppData.UID, "favoritos"));
        // With both stars cleared only s4 is left, and it shows no row, so the empty-list view
        // appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void tappingARowOpensItsDetails() throws InterruptedException {
        long day = AppData.write();
        // The same row must open details from the favourites list and from the sessions list.
        for (int navId : new int[] {R.id.nav_favorites, R.id.nav_sessions}) {
            MainActivity activity = AppData.start(navId);
            AppData.row(activity, "Avaliação de Interfaces").findViewById(R.id.session_layout).performClick();
            // Robolectric records the intent MainActivity started instead of launching it; the
            // intent is then handed to DetailsActivity below.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("s2", intent.getStringExtra("session_key"));

            // setup runs create, start and resume; the database stub hands listener data over
            // through the main looper, so the fields are read only after AppData.idle.
            DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
            AppData.idle();
            View screen = details.getWindow().getDecorView();
            assertEquals("Avaliação de Interfaces", text(screen, R.id.details_nome));
            assertEquals("Sessão Técnica", text(screen, R.id.details_tipo));
            assertEquals("Sala 2", text(screen, R.id.details_sala));
            // The date is formatted by Sessao.getDate from the same day value, so the test fixes
            // no date format of its own.
            assertEquals(Sessao.getDate(day), text(screen, R.id.details_data));
            assertEquals("10:00 - 12:00", text(screen, R.id.details_horario));
            assertEquals("Sobre Avaliação de Interfaces", text(screen, R.id.details_descricao));
        }
    }
}
