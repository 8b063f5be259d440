/*
 * Drives the questionnaire and bonus-code screens through MainActivity's drawer, using data
 * written by AppData, then checks the views, the toasts and what was stored under the user. The
 * questionnaire tests check three things: each statement shows its stored answer as a coloured
 * face, sending is refused until all thirteen statements are answered, and a full send stores 1 to
 * 3 per statement without touching the user's other fields. The code tests cover an empty field,
 * an unknown code, a first use and a repeated use. One test also sends and then leaves the screen
 * or the app before the 750 ms return to sessions.
 */
package ihc.ihc_app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ihc.ihc_app.activity.FavoritesListFragment;
import ihc.ihc_app.activity.MainActivity;
import ihc.ihc_app.activity.SessaoListFragment;

/**
 * The questionnaire and the bonus code, each opened from MainActivity's drawer. The screen is tall
 * enough to show all thirteen statements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class FormsTest {

    /**
     * The faces in answer order: index 0 stands for stored answer 1 and index 2 for answer 3, as
     * the stored lists in the tests show.
     */
    private static final int[] FACES = {R.id.not_happy, R.id.neutral, R.id.happy};

    /**
     * Returns the i-th statement row; the tall screen qualifier keeps all thirteen rows laid out,
     * so getChildAt can reach each one.
     */
    private static View question(MainActivity activity, int i) {
        return ((ListView) activity.findViewById(R.id.questions_list)).getChildAt(i);
    }

    /**
     * Returns the drawable resource the face image was created from, which tells a coloured face
     * apart from a plain one.
     */
    private static int face(View question, int id) {
        return shadowOf(((ImageView) question.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Passes when the search action is either absent or not shown.
     */
    private static void assertSearchHidden(MainActivity activity) {
        View search = activity.findViewById(R.id.action_search);
        assertTrue(search == null || !search.isShown());
    }

    /** After the 750 ms pause, the app is back on the sessions screen with its drawer item checked. */
    private static void assertBackOnSessions(MainActivity activity) {
        // idleFor moves the main looper's clock forward by 750 ms and runs whatever falls due,
        // including the delayed return to sessions.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(750));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SessaoListFragment);
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).isChecked());
    }

    /**
     * Fills the code field, taps send, then runs the main looper so the database reads and writes
     * finish before any check.
     */
    private static void sendCode(MainActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.input_code)).setText(code);
        activity.findViewById(R.id.btn_send).performClick();
        AppData.idle();
    }

    @Test
    public void earlierAnswersShowOnTheThirteenStatements() {
        AppData.write();
        // Twelve of the thirteen answers are 2, the neutral face; the first is 1 and the last is
        // 3, so both ends of the scale are shown.
        List<Long> answers = new ArrayList<>(Collections.nCopies(13, 2L));
        answers.set(0, 1L);
        answers.set(12, 3L);
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("questionario").setValue(answers);
        MainActivity activity = AppData.start(R.id.nav_questionario);

        assertEquals(13, ((ListView) activity.findViewById(R.id.questions_list)).getChildCount());
        assertEquals(R.drawable.ic_nothappy_colored, face(question(activity, 0), R.id.not_happy));
        assertEquals(R.drawable.ic_neutral, face(question(activity, 0), R.id.neutral));
        // Row 5 stored a 2, so its neutral face is the coloured one.
        assertEquals(R.drawable.ic_neutral_colored, face(question(activity, 5), R.id.neutral));
        assertEquals(R.drawable.ic_happy_colored, face(question(activity, 12), R.id.happy));
        assertEquals(R.drawable.ic_nothappy, face(question(activity, 12), R.id.not_happy));
        assertSearchHidden(activity);
    }

    @Test
    public void anUnansweredStatementBlocksSending() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_questionario);
        // Only statements 0 to 11 get an answer, which leaves the thirteenth blank.
        for (int i = 0; i < 12; i++) {
            question(activity, i).findViewById(R.id.happy).performClick();
        }
        activity.findViewById(R.id.btn_submit_questions).performClick();
        AppData.idle();

        assertEquals("Você precisa responder todas as questões!", ShadowToast.getTextOfLatestToast());
        // The refused send writes nothing, so the questionnaire node stays empty.
        assertNull(AppData.read("usuarios", AppData.UID, "questionario"));
    }

    @Test
    public void answeringAllSavesTheAnswersAndReturnsToSessions() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_questionario);
        List<Long> expected = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            // Tapping happy first and then the answer's face checks that a second tap moves the
            // choice; in row 1, neutral ends coloured and happy goes back to plain.
            question(activity, i).findViewById(R.id.happy).performClick();
            question(activity, i).findViewById(FACES[i % 3]).performClick();
            expected.add(i % 3 + 1L);
        }
        assertEquals(R.drawable.ic_neutral_colored, face(question(activity, 1), R.id.neutral));
        assertEquals(R.drawable.ic_happy, face(question(activity, 1), R.id.happy));
        activity.findViewById(R.id.btn_submit_questions).performClick();
        AppData.idle();

        // The whole user node is read back to show that the send wrote questionario and left the
        // name, points and favourites as AppData wrote them.
        Map<?, ?> user = (Map<?, ?>) AppData.read("usuarios", AppData.UID);
        assertEquals(expected, user.get("questionario"));
        assertEquals("Ana", user.get("nome"));
        assertEquals(100L, user.get("pontos"));
        assertEquals(Arrays.asList("s2"), user.get("favoritos"));
        assertBackOnSessions(activity);
        assertEquals("Questionário enviado com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheAppOrTheScreenWithinThePauseAfterSending() {
        AppData.write();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppData.open(activity, R.id.nav_questionario);
        for (int i = 0; i < 13; i++) {
            question(activity, i).findViewById(R.id.happy).performClick();
        }
        activity.findViewById(R.id.btn_submit_questions).performClick();
        // The test submits, then pauses, saves state and stops before the 750 ms run out, to check
        // that the delayed return still lands on sessions while the activity is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        assertBackOnSessions(activity);
        controller.restart().resume();

        // In a second round, the user submits and then leaves for the code screen and the
        // favourites screen, each before its pause ends; after 750 ms, favourites must still be
        // the screen shown.
        AppData.open(activity, R.id.nav_questionario);
        activity.findViewById(R.id.btn_submit_questions).performClick();
        AppData.open(activity, R.id.nav_code);
        sendCode(activity, "IHC500");
        AppData.open(activity, R.id.nav_favorites);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(750));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoritesListFragment);
        // IHC500 adds 500 to the 100 points AppData writes, which gives 600.
        assertEquals(600L, AppData.read("usuarios", AppData.UID, "pontos"));
    }

    @Test
    public void anEmptyCodeShowsTheFieldError() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_code);
        sendCode(activity, "");

        // An empty code stops at the field check, so the error sits on the TextInputLayout rather
        // than in a toast.
        assertEquals(activity.getString(R.string.err_msg_code), ((TextInputLayout) activity.findViewById(R.id.input_layout_code)).getError().toString());
        assertSearchHidden(activity);
    }

    @Test
    public void anUnknownCodeIsRefused() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_code);
        sendCode(activity, "NADA");

        assertEquals("Este código é inválido!", ShadowToast.getTextOfLatestToast());
        // The refused code leaves the points at AppData's 100.
        assertEquals(100L, AppData.read("usuarios", AppData.UID, "pontos"));
    }

    @Test
    public void aValidCodeAddsPointsOnceAndAUsedOneIsRefused() {
        AppData.write();
        MainActivity activity = AppData.start(R.id.nav_code);
        sendCode(activity, "IHC500");

        assertEquals(600L, AppData.read("usuarios", AppData.UID, "pontos"));
        // The used code is kept in the user's codigo list; sending the same code a second time is
        // refused and leaves the points at 600.
        assertEquals(Collections.singletonList("IHC500"), AppData.read("usuarios", AppData.UID, "codigo"));
        assertBackOnSessions(activity);

        AppData.open(activity, R.id.nav_code);
        sendCode(activity, "IHC500");
        assertEquals("Este código já foi utilizado!", ShadowToast.getTextOfLatestToast());
        assertEquals(600L, AppData.read("usuarios", AppData.UID, "pontos"));
    }
}
