/*
 * Opens the recommendations screen on AppData's data and checks what it lists and how a row reacts
 * to taps. Recommendations sit under recomendados, keyed first by day and then by time; only
 * today's are listed. Each row shows its star, like and dislike state, taken from favoritos and
 * the two recommendation lists. Taps are checked both in the views and in the lists stored under
 * the user. The tests also cover the loading dialog's delay, the empty view, opening details from
 * a row and the search filter.
 */
package ihc.ihc_app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import ihc.ihc_app.activity.MainActivity;
import ihc.ihc_app.models.Sessao;

/**
 * The recommendations screen, opened from MainActivity's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {

    /**
     * These are the expected text colours: ON for a button at full strength, and DIMMED for the
     * button that was not chosen once a choice is made.
     */
    private static final int ON = 0xFF1BA780, DIMMED = 0x571BA780;

    /**
     * A chosen button is underlined, and its text colour tells a full-strength button from a
     * dimmed one.
     */
    private static void assertButton(View row, int id, boolean underlined, int colour) {
        Button button = row.findViewById(id);
        assertEquals(underlined, (button.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(colour, button.getCurrentTextColor());
    }

    /**
     * Every tap acts on the Abertura row, session s1, then runs the main looper so the database
     * write and the list refresh both land.
     */
    private static void tap(MainActivity activity, int id) {
        AppData.row(activity, "Abertura").findViewById(id).performClick();
        AppData.idle();
    }

    @Test
    public void listsTodaysSessionsRecommendedUnderALaterTimeKeyWithTheirState() {
        long day = AppData.write();
        // s2 goes under a time key equal to the start of the day, and the list must leave it out;
        // only s1 and s3, filed under the day plus eight hours, are shown.
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("recomendados").child(Long.toString(day))
                .child(Long.toString(day)).child("s2").setValue(true);
        // s3 is disliked and s1 becomes the only favourite, so Design Participativo shows an
        // active dislike while Abertura shows a filled star and a neutral like.
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("recomendacoes_negativas").setValue(Arrays.asList("s3"));
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("favoritos").setValue(Arrays.asList("s1"));
        MainActivity activity = AppData.start(R.id.nav_recommended);

        assertEquals(2, AppData.count(activity));
        assertNull(AppData.row(activity, "Avaliação de Interfaces"));
        View abertura = AppData.row(activity, "Abertura");
        assertEquals(R.drawable.ic_star, shadowOf(((ImageView) abertura.findViewById(R.id.star)).getDrawable()).getCreatedFromResId());
        assertButton(abertura, R.id.button_like, false, ON);
        View design = AppData.row(activity, "Design Participativo");
        assertButton(design, R.id.button_dislike, true, ON);
        assertButton(design, R.id.button_like, false, DIMMED);
    }

    @Test
    public void noRecommendationsShowTheNoDataView() {
        AppData.write();
        // Removing recomendados entirely leaves nothing to list.
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("recomendados").setValue(null);
        MainActivity activity = AppData.start(R.id.nav_recommended);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void theLoadingDialogClosesTwoSecondsAfterTheData() {
        AppData.write();
        AppData.start(R.id.nav_recommended);

        // The dialog is still up 1.9 s after the data arrives and closed by 2.1 s, which pins the
        // delay to about two seconds.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeThenLikeAgainClearsBoth() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_recommended);

        // The first like writes s1 to the positive list and leaves the negative list absent.
        tap(activity, R.id.button_like);
        assertEquals(Collections.singletonList("s1"), AppData.read("usuarios", AppData.UID, "recomendacoes_positivas"));
        assertNull(AppData.read("usuarios", AppData.UID, "recomendacoes_negativas"));
        assertButton(AppData.row(activity, "Abertura"), R.id.button_like, true, ON);
        assertButton(AppData.row(activity, "Abertura"), R.id.button_dislike, false, DIMMED);

        // A second like on a liked row removes s1, and the emptied list reads back as null; both
        // buttons then return to full colour with neither underlined.
        tap(activity, R.id.button_like);
        assertNull(AppData.read("usuarios", AppData.UID, "recomendacoes_positivas"));
        assertButton(AppData.row(activity, "Abertura"), R.id.button_like, false, ON);
        assertButton(AppData.row(activity, "Abertura"), R.id.button_dislike, false, ON);
    }

    @Test
    public void likeThenDislikeKeepsOnlyTheDislike() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_recommended);

        tap(activity, R.id.button_like);
        // A dislike after a like moves s1 from the positive list to the negative one.
        tap(activity, R.id.button_dislike);
        assertNull(AppData.read("usuarios", AppData.UID, "recomendacoes_positivas"));
        assertEquals(Collections.singletonList("s1"), AppData.read("usuarios", AppData.UID, "recomendacoes_negativas"));
        assertButton(AppData.row(activity, "Abertura"), R.id.button_dislike, true, ON);
        assertButton(AppData.row(activity, "Abertura"), R.id.button_like, false, DIMMED);
    }

    @Test
    public void theStarSavesFavouritesTheRowOpensDetailsAndSearchFilters() throws InterruptedException {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_recommended);

        tap(activity, R.id.star_layout);
        // The star adds s1 after AppData's s2 at the end of favoritos.
        assertEquals(Arrays.asList("s2", "s1"), AppData.read("usuarios", AppData.UID, "favoritos"));
        tap(activity, R.id.session_layout);
        // Tapping the row starts the details screen with the session's UID as session_key, the
        // extra that DetailsActivity reads.
        assertEquals("s1", shadowOf(activity).getNextStartedActivity().getStringExtra("session_key"));

        // The query matches the type Workshop in lower case, which leaves one row.
        AppData.search(activity, "workshop", 1);
        assertEquals("Design Participativo", ((Sessao) ((ListView) activity.findViewById(R.id.session_list)).getAdapter().getItem(0)).getNome());
        // Renaming s1 in the database while the filter is on keeps the count at one; clearing the
        // query then shows both rows, with s1 under its new name.
        FirebaseHelper.getAllSessions().child("s1").child("nome").setValue("Abertura Oficial");
        AppData.idle();
        assertEquals(1, AppData.count(activity));
        AppData.search(activity, "", 2);
        assertNotNull(AppData.row(activity, "Abertura Oficial"));
    }
}
