package ihc.ihc_app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ihc.ihc_app.activity.MainActivity;
import ihc.ihc_app.models.Sessao;

/**
 * A small data set for today, written through the app's own FirebaseHelper, and the user "u1"
 * signed in through the auth stand-in.
 */
public final class AppData {
    public static final String UID = "u1";
    public static final long DAY = 86400;

    private AppData() { }

    /** Replaces the whole database with the data set; returns the start of today. */
    public static long write() {
        long day = Sessao.whatDayIsToday();
        DatabaseReference root = FirebaseHelper.getRef();
        root.setValue(null);
        DatabaseReference sessoes = root.child("sessoes");
        sessoes.child("s1").setValue(session("Abertura", "Keynote", "Auditório", day + 9 * 3600, day + 10 * 3600));
        sessoes.child("s2").setValue(session("Avaliação de Interfaces", "Sessão Técnica", "Sala 2", day + 10 * 3600, day + 12 * 3600));
        sessoes.child("s3").setValue(session("Design Participativo", "Workshop", "Sala 3", day + 14 * 3600, day + 16 * 3600));
        sessoes.child("s4").setValue(session("Encerramento", "Keynote", "Auditório", day + DAY + 9 * 3600, day + DAY + 10 * 3600));

        DatabaseReference user = root.child("usuarios").child(UID);
        user.child("nome").setValue("Ana");
        user.child("sobrenome").setValue("Souza");
        user.child("pontos").setValue(100);
        user.child("favoritos").setValue(Arrays.asList("s2"));
        user.child("sessoes_coautoria").setValue(Arrays.asList("s3"));
        DatabaseReference recomendados = user.child("recomendados");
        recomendados.child(Long.toString(day)).child(Long.toString(day + 8 * 3600)).child("s1").setValue(true);
        recomendados.child(Long.toString(day)).child(Long.toString(day + 8 * 3600)).child("s3").setValue(true);
        recomendados.child(Long.toString(day + DAY)).child(Long.toString(day + DAY + 8 * 3600)).child("s4").setValue(true);
        root.child("codigo").setValue(Arrays.asList("IHC500", "BONUS2017"));
        System.setProperty("firebase.auth.uid", UID);
        return day;
    }

    public static Map<String, Object> session(String nome, String tipo, String sala, long start, long end) {
        Map<String, Object> s = new HashMap<>();
        s.put("nome", nome);
        s.put("tipo", tipo);
        s.put("sala", sala);
        s.put("descricao", "Sobre " + nome);
        s.put("timestamp_start", start);
        s.put("timestamp_end", end);
        return s;
    }

    /** Starts the app the way its users do, then opens the drawer item navId unless it is the first. */
    public static MainActivity start(int navId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        if (navId != R.id.nav_sessions) {
            open(activity, navId);
        }
        return activity;
    }

    /** Opens the drawer item navId, as a tap on it does. */
    public static void open(Activity activity, int navId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(navId, 0);
        idle();
    }

    /** Runs what is due on the main looper, where the database stand-in calls its listeners. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper, and waits for work on other threads such as a list's filter. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** A snapshot of a path under the root, as the app would be handed it. */
    public static DataSnapshot snapshot(String... path) {
        DatabaseReference ref = FirebaseHelper.getRef();
        for (String key : path) {
            ref = ref.child(key);
        }
        DataSnapshot[] snapshot = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                snapshot[0] = data;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return snapshot[0];
    }

    /** The value stored at a path under the root, as the app would read it. */
    public static Object read(String... path) {
        return snapshot(path).getValue();
    }

    /** How many sessions the shown list holds. */
    public static int count(Activity activity) {
        return ((ListView) activity.findViewById(R.id.session_list)).getAdapter().getCount();
    }

    /** Types a query into the action bar's search and checks how many sessions are left. */
    public static void search(Activity activity, String query, int expected) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.action_search)).setQuery(query, false);
        waitFor(() -> count(activity) == expected);
        assertEquals(query, expected, count(activity));
    }

    /** The shown row of the session with this name, or null. */
    public static View row(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.session_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.session_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }
}
