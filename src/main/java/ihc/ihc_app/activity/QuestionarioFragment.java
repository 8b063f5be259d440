/*
 * Shows the questionnaire, preloads the user's earlier answers from their database record and
 * writes the new answers back on submit. onCreate starts a one-time read of the user node; when it
 * returns, checkQuestionsValues copies saved answers into the adapter that onCreateView built.
 * Submitting needs every question answered, writes the whole user object, and after a short delay
 * switches MainActivity to the sessions screen. The loaded user is kept in a static field, shared
 * by all instances of this fragment.
 */
package ihc.ihc_app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import ihc.ihc_app.FirebaseHelper;
import ihc.ihc_app.R;
import ihc.ihc_app.models.Questao;
import ihc.ihc_app.models.Usuario;

import java.util.ArrayList;
import java.util.List;

public class QuestionarioFragment extends Fragment implements AdapterCallback {

    public final String TAG = "QuestionarioFragment";

    public List<Long> tmpQuestao;

    public ProgressDialog mProgressDialog;
    private Button sendButton;

    /**
     * Set only by the read in onCreate; submitQuestions writes it back, so that read must have
     * completed before a submit.
     */
    private static Usuario user;
    private ListView questionarioListView;
    private DatabaseReference userRef;
    public QuestaoAdapter adapter;
    private FirebaseAuth mAuth;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mAuth = FirebaseAuth.getInstance();
        tmpQuestao = new ArrayList<>();

        // Load the user's data, including previous answers
        if (mAuth.getCurrentUser() != null) {
            userRef = FirebaseHelper.getRef().child("usuarios").child(mAuth.getCurrentUser().getUid());
            // A one-time read, not a live listener, so later changes to the record are not
            // reflected here.
            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    user = Usuario.setup(dataSnapshot);
                    checkQuestionsValues();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        setHasOptionsMenu(true);
    }

    /**
     * Question i takes the saved answer at index i when it is above 0, so saved [3, 0, 1, ...]
     * sets question 1 to 3 and question 3 to 1, and question 2 stays unanswered. The saved list
     * must have at least as many entries as the adapter.
     */
    public void checkQuestionsValues() {
        if (user.questionario != null && !user.questionario.isEmpty() && adapter.questionario != null && !adapter.questionario.isEmpty()) {
            for (Questao q: adapter.questionario) {
                Integer index = adapter.questionario.indexOf(q);
                if (user.questionario.get(index) > 0) {
                    q.value = user.questionario.get(index);
                    adapter.questionario.set(index, q);
                }
            }
        }
        // Redraws the rows so the loaded answers show their faces.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search action comes from a menu shared with other screens and has no use here, so it
        // is hidden.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_questionario, container, false);
        // The adapter is built with all answers at 0; saved answers are applied later by
        // checkQuestionsValues.
        adapter = new QuestaoAdapter(getContext(), this);
        adapter.setupQuestionario();
        questionarioListView = rootView.findViewById(R.id.questions_list);
        questionarioListView.setAdapter(adapter);

        sendButton = rootView.findViewById(R.id.btn_submit_questions);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitQuestions();
            }
        });
        return rootView;
    }

    public void submitQuestions() {
        if (!validateQuestions()) {
            Toast.makeText(getActivity(), "Você precisa responder todas as questões!", Toast.LENGTH_SHORT).show();
        } else {
            // getResults gives one value per question in order, 1 to 3 each, since validation
            // passed.
            user.questionario = adapter.getResults();
            showProgressDialog();
            // setValue replaces the whole user node with the serialized user object, not just the
            // answers.
            userRef.setValue(user);
            // A Handler made with no arguments posts to the looper of the current thread, here the
            // UI thread.
            Handler handler = new Handler();
            // The success message and navigation come after a fixed 750 ms delay, not after the
            // write completes, and only while the fragment is still attached.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "Questionário enviado com sucesso!", Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    ((MainActivity) getActivity()).changeNavigationItemSelected(0);
                    ((MainActivity) getActivity()).displayView(R.id.nav_sessions);
                }
            }, 750);
        }
    }

    /**
     * Returns false at the first unanswered question (value 0); an empty list counts as fully
     * answered.
     */
    public Boolean validateQuestions() {
        for (Questao q : adapter.questionario) {
            if (Integer.valueOf(q.value.toString()) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * None of the adapter callbacks are used by the questionnaire.
     */
    @Override
    public void onLike() {
        //do nothing
    }

    @Override
    public void onStarClick() {
        //do nothing
    }

    @Override
    public void hideProgressBar() {
        //do nothing
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog is created once, on first use, and reused afterwards.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so calling this twice is harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
