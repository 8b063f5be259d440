package ihc.ihc_app;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The app's ways into its Firebase Realtime Database.
 */
public class FirebaseHelper {

    public static FirebaseDatabase get() {
        return FirebaseDatabase.getInstance();
    }

    /**
     * The database's root.
     */
    public static DatabaseReference getRef() {
        return get().getReference();
    }

    /**
     * Every session of the event, keyed by session UID.
     */
    public static DatabaseReference getAllSessions() {
        return getRef().child("sessoes");
    }
}
