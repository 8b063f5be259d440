/*
 * Loads one session a single time from the sessions node, by the UID the starting intent carries,
 * and fills the details layout with its name, type, room, date, start and end times and
 * description. Because the listener is single-value, later changes in the database do not refresh
 * what is shown.
 */
package ihc.ihc_app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import ihc.ihc_app.FirebaseHelper;
import ihc.ihc_app.R;
import ihc.ihc_app.models.Sessao;

/**
 * Shows one session, the one whose UID the intent's "session_key" extra gives.
 */
public class DetailsActivity extends AppCompatActivity {

    private static final String TAG = "DetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // The starting intent must carry this extra, because its value is used as the child key of
        // the sessions node with no check.
        String sessionKey = getIntent().getStringExtra("session_key");
        FirebaseHelper.getAllSessions().child(sessionKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Sessao.setup builds the model from the snapshot; the name is shown both as the
                // screen title and in the name field, and the time line joins start and end as two
                // times with a dash between them.
                Sessao s = Sessao.setup(dataSnapshot);
                setTitle(s.getNome());
                ((TextView) findViewById(R.id.details_nome)).setText(s.getNome());
                ((TextView) findViewById(R.id.details_tipo)).setText(s.getTipo());
                ((TextView) findViewById(R.id.details_sala)).setText(s.getSala());
                ((TextView) findViewById(R.id.details_data)).setText(Sessao.getDate(s.getTimestamp_start()));
                ((TextView) findViewById(R.id.details_horario)).setText(Sessao.getTime(s.getTimestamp_start()) + " - " + Sessao.getTime(s.getTimestamp_end()));
                ((TextView) findViewById(R.id.details_descricao)).setText(s.getDescricao());
            }

            // A cancelled read is ignored, so the layout's fields keep whatever the layout gave
            // them.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
