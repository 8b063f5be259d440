/*
 * Lets a signed-in user redeem a text code for 500 points. When a user is signed in, onCreate
 * subscribes to that user's database record and to the list of valid codes, and both listeners
 * keep the static user and validcodesList current. The send button accepts a code only if it is in
 * the valid list and not yet in the user's own code list. It then appends the code, adds 500
 * points and writes the whole user back. After 750 ms it switches the host activity to the
 * sessions screen, and the static running flag blocks further taps until then.
 */
package ihc.ihc_app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import ihc.ihc_app.FirebaseHelper;
import ihc.ihc_app.R;
import ihc.ihc_app.models.Usuario;

import java.util.ArrayList;
import java.util.List;

public class SendCodeFragment extends Fragment {

    private FirebaseAuth mAuth;
    private DatabaseReference userRef, pontosRef, codRef;
    private ValueEventListener userListener, codListener;
    private List<String> validcodesList;
    private Button sendButton;
    /**
     * Static, so it is shared by every instance of this fragment; it stays null until the first
     * user snapshot arrives, and taps before that do nothing.
     */
    private static Usuario user;
    /**
     * Static guard that is set when a code is accepted and cleared only inside the delayed
     * runnable, so it spans the whole window between the write and the navigation.
     */
    private static Boolean running = false;
    private TextInputEditText code;
    private TextInputLayout inputLayoutCode;
    /**
     * Only dismissed here, in hideProgressDialog, and only when it is non-null and showing.
     */
    public ProgressDialog mProgressDialog;
    public final String TAG = "SendCodeFragment";

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
        mAuth = FirebaseAuth.getInstance();
        validcodesList = new ArrayList<>();
        // Without a signed-in user no references or listeners are created, so userRef stays null,
        // onDestroy skips the removal and the click handler never gets past its user != null
        // check.
        if(mAuth.getCurrentUser() != null) {
            userRef = FirebaseHelper.getRef().child("usuarios").child(mAuth.getCurrentUser().getUid());
            userListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Replacing the object on every change means the click handler always works on
                    // the latest points and used codes, including the value it wrote itself.
                    user = Usuario.setup(dataSnapshot);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            userRef.addValueEventListener(userListener);
            // keepSynced keeps the local cache of this node current, so reads stay fresh even
            // between listener callbacks.
            userRef.keepSynced(true);

            codRef = FirebaseHelper.getRef().child("codigo");
            codListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing before refilling makes the list mirror the node exactly, so a code
                    // removed on the server also stops being accepted here.
                    validcodesList.clear();
                    for(DataSnapshot cod : dataSnapshot.getChildren()) {
                        validcodesList.add(cod.getValue(String.class));
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            codRef.addValueEventListener(codListener);
            codRef.keepSynced(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_sendcode, container, false);
        inputLayoutCode = rootView.findViewById(R.id.input_layout_code);
        code = rootView.findViewById(R.id.input_code);
        sendButton = rootView.findViewById(R.id.btn_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps while a redemption waits for its delayed navigation, so a quick
                // double tap cannot add 500 points twice for the same code.
                if (!running) {
                    // If any condition fails the tap is silently dropped, except for an empty
                    // input, where validateCode shows its own error; because of the short-circuit,
                    // an empty valid-code list skips even that error.
                    if (!validcodesList.isEmpty() && validateCode() && user != null && user.codigo != null) {

                        // Both checks compare the untrimmed text, so " ABC" does not match "ABC",
                        // although validateCode trims before its emptiness test.
                        if(!validcodesList.contains(code.getText().toString())) {
                            Toast.makeText(getActivity(), "Este código é inválido!", Toast.LENGTH_SHORT).show();
                        } else if(!user.codigo.contains(code.getText().toString())) {
                            running = true;
                            user.codigo.add(code.getText().toString());
                            user.pontos += 500;
                            // Writes the whole user object over its node; the user listener then
                            // receives the written value back.
                            userRef.setValue(user);
                            Toast.makeText(getActivity(), "Codigo validado com sucesso! +500 Pontos", Toast.LENGTH_SHORT).show();
                            // Go back to the sessions screen after a short delay
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // running is cleared before the activity check, so the button
                                    // is usable again even if the fragment was detached during the
                                    // 750 ms.
                                    running = false;
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ((MainActivity)getActivity()).changeNavigationItemSelected(0);
                                    ((MainActivity)getActivity()).displayView(R.id.nav_sessions);
                                }
                            }, 750);
                            hideProgressDialog();
                        } else {
                            Toast.makeText(getActivity(), "Este código já foi utilizado!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pontosRef = null;
        if (userRef != null) {
            // codRef is set in the same branch as userRef, so checking userRef alone is enough
            // before removing both listeners.
            userRef.removeEventListener(userListener);
            codRef.removeEventListener(codListener);
            // Not kept up to date any more: a later screen loads the user again
            user = null;
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateCode() {
        // Whitespace-only input counts as empty; the error is shown on the layout and focus moves
        // to the field.
        if (code.getText().toString().trim().isEmpty()) {
            inputLayoutCode.setError(getString(R.string.err_msg_code));
            requestFocus(code);
            return false;
        }
        return true;
    }
}
