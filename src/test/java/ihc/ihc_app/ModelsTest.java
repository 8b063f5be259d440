/*
 * Checks how the models are built from Firebase snapshots and how times are formatted. Each test
 * writes fields to the database, reads them back through AppData.snapshot and builds a Sessao, a
 * Usuario or a Coautor from the result, so every value arrives with the type the database hands
 * back. The last test writes nothing and fixes the time zone through expected strings.
 */
package ihc.ihc_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ihc.ihc_app.models.Coautor;
import ihc.ihc_app.models.Sessao;
import ihc.ihc_app.models.Usuario;

/**
 * The records built from the database's snapshots, and the São Paulo time rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void aSessionIsBuiltFromItsSnapshot() {
        long day = AppData.write();
        // These are optional fields beyond AppData's six: a capacity, a topics list that starts
        // with null, and a map of works.
        Map<String, Object> session = AppData.session("Abertura", "Keynote", "Auditório", day, day + 3600);
        session.put("capacidade", 120);
        session.put("topicos_interesse", Arrays.asList(null, "acessibilidade", "jogos"));
        session.put("trabalhos", new HashMap<>(Map.of("t1", "Um trabalho")));
        FirebaseHelper.getAllSessions().child("s9").setValue(session);

        Sessao s = Sessao.setup(AppData.snapshot("sessoes", "s9"));
        // The snapshot's key becomes the session's UID.
        assertEquals("s9", s.UID);
        assertEquals("Auditório", s.getSala());
        assertEquals("Sobre Abertura", s.getDescricao());
        // Capacity comes back as an Integer.
        assertEquals(Integer.valueOf(120), s.getCapacidade());
        assertEquals(Long.valueOf(day + 3600), s.getTimestamp_end());
        assertEquals(Map.of("t1", "Um trabalho"), s.getTrabalhos());
    }

    @Test
    public void aUserIsBuiltFromItsSnapshotWithTheTypesTheModelCastsTo() {
        AppData.write();
        // topicos_interesse is written as a list with null gaps, and the user model is expected to
        // hold it as a map of only the filled indexes, "1" and "3".
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("topicos_interesse").setValue(Arrays.asList(null, "ihc", null, "jogos"));
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("questionario").setValue(Arrays.asList(3, 2, 1));
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("diasComparecidos").setValue(2);
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("firstLogin").setValue(false);
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("lastDayUpdated").setValue(1500000000L);
        FirebaseHelper.getRef().child("usuarios").child(AppData.UID).child("t").setValue(Map.of("time", 1500000000000L));
        DataSnapshot snapshot = AppData.snapshot("usuarios", AppData.UID);

        // setup and getUser must each build the same user from one snapshot.
        for (Usuario u : new Usuario[] {Usuario.setup(snapshot), Usuario.getUser(snapshot)}) {
            assertEquals("Ana", u.nome);
            // pontos is expected as a long, questionario as a list of Longs and diasComparecidos
            // as an Integer, even though plain ints were written for the last two.
            assertEquals(100L, u.pontos);
            assertEquals(Arrays.asList("s2"), u.favoritos);
            assertEquals(Arrays.asList("s3"), u.sessoes_coautoria);
            assertEquals(Arrays.asList(3L, 2L, 1L), u.questionario);
            assertEquals(Map.of("1", "ihc", "3", "jogos"), u.topicos_interesse);
            assertEquals(Integer.valueOf(2), u.diasComparecidos);
            assertFalse(u.firstLogin);
            // recomendados holds two day keys from AppData, one for today and one for tomorrow.
            assertEquals(2, u.recomendados.size());
            assertEquals(Long.valueOf(1500000000L), u.lastDayUpdated);
            assertEquals(Map.of("time", 1500000000000L), u.t);
        }
    }

    @Test
    public void aCoauthorIsFilledFromASnapshotsChildrenAndMatchedByFullNameInAnyCase() {
        AppData.write();
        Map<String, Object> coautor = new HashMap<>();
        coautor.put("nome", "Maria");
        coautor.put("sobrenome", "Lima");
        coautor.put("instituicao", "USP");
        coautor.put("recomendados", Map.of("100", Map.of("s1", true, "s2", true), "200", Map.of("s3", true)));
        FirebaseHelper.getRef().child("coautores").child("c1").setValue(coautor);

        Coautor c = new Coautor();
        // addInfo takes one child at a time, so the loop feeds it every field of the coauthor's
        // node.
        for (DataSnapshot child : AppData.snapshot("coautores", "c1").getChildren()) {
            c.addInfo(child);
        }
        assertEquals("USP", c.instituicao);
        // The sessions from every time key under recomendados are gathered into one list, expected
        // here in the order s1, s2, s3.
        assertEquals(Arrays.asList("s1", "s2", "s3"), c.sessoesCoautoria);
        // checkName matches the first name and surname together in any letter case; the first name
        // alone is not enough.
        assertTrue(c.checkName("maria LIMA"));
        assertFalse(c.checkName("Maria"));
    }

    @Test
    public void timesAndDatesAreInSaoPauloTime() {
        // Epoch 0 is midnight UTC on 1 January 1970, which the test expects to read as 21:00 on
        // 31/12.
        assertEquals("21:00", Sessao.getTime(0));
        assertEquals("31/12", Sessao.getDate(0));
        // whatDayIsToday must give the start of the local day in seconds: it formats as 00:00, and
        // the current time falls within the next 86400 seconds.
        assertEquals("00:00", Sessao.getTime(Sessao.whatDayIsToday()));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Sessao.whatDayIsToday() <= now && now < Sessao.whatDayIsToday() + AppData.DAY);
    }
}
