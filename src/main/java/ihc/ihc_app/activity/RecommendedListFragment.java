/*
 * Shows today's recommended sessions for the signed-in user and keeps them in step with the
 * Firebase database. onCreate builds the adapter and shows a loading dialog. Only when a user is
 * signed in does it attach listeners for that user's favourite, liked, disliked and recommended
 * session UIDs, and for sessions whose start falls in today's window. Each listener replaces one
 * of the adapter's lists and triggers a rebuild, so the list fills in as results arrive, in any
 * order. Search text goes to the adapter's filter, and the AdapterCallback methods write the
 * adapter's lists back to the user's nodes.
 */
package ihc.ihc_app.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import ihc.ihc_app.FirebaseHelper;
import ihc.ihc_app.R;
import ihc.ihc_app.models.Sessao;

public class RecommendedListFragment extends Fragment implements
        SearchView.OnQueryTextListener, AdapterCallback {

    private static final String TAG = "RecommendedListFragment";

    private RecommendedAdapter adapter;
    private SearchView searchView;
    private LinearLayout noDataLayout;
    private ListView mListView;
    private ProgressDialog mProgressDialog;

    private FirebaseAuth mAuth;
    private Long timestampStart;
    private Long timestampEnd;

    private DatabaseReference sessionsRef;
    private ValueEventListener sessionsListener;
    private DatabaseReference favoritesRef;
    private ValueEventListener favoritesListener;
    private DatabaseReference likedRef;
    private ValueEventListener likedListener;
    private DatabaseReference dislikedRef;
    private ValueEventListener dislikedListener;
    private DatabaseReference recommendedRef;
    private ValueEventListener recommendedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);

        mAuth = FirebaseAuth.getInstance();
        timestampStart = Sessao.whatDayIsToday();
        // The sessions query covers timestampStart through timestampStart + 86399, and both ends
        // are inclusive.
        timestampEnd = timestampStart + 86399L;

        // Passing this as the callback lets the adapter persist taps and hide the loading dialog.
        adapter = new RecommendedAdapter(getContext(), this);
        showProgressDialog();
        // With no signed-in user, no reference or listener is created and the list stays empty.
        if (mAuth.getCurrentUser() != null) {
            favoritesRef = FirebaseHelper.get()
                    .getReference()
                    .child("usuarios")
                    .child(mAuth.getCurrentUser().getUid())
                    .child("favoritos");
            // Favourites, likes and dislikes are each read once. Changes made on this screen are
            // written back by onStarClick and onLike rather than read again.
            favoritesListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    adapter.mFavorites.clear();
                    for (DataSnapshot sessionUID : dataSnapshot.getChildren()) {
                        adapter.mFavorites.add(sessionUID.getValue(String.class));
                    }
                    updateLayout();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    throw databaseError.toException();
                }
            };
            favoritesRef.addListenerForSingleValueEvent(favoritesListener);
            // keepSynced keeps a local copy of this node up to date, so reads can be served from
            // it.
            favoritesRef.keepSynced(true);

            likedRef = FirebaseHelper.get()
                    .getReference()
                    .child("usuarios")
                    .child(mAuth.getCurrentUser().getUid())
                    .child("recomendacoes_positivas");
            likedListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    adapter.mLiked.clear();
                    for (DataSnapshot sessionUID : dataSnapshot.getChildren()) {
                        adapter.mLiked.add(sessionUID.getValue(String.class));
                    }
                    // Rebuilds the adapter but, unlike updateLayout, does not switch the
                    // empty-list view.
                    adapter.updateSessions();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    throw databaseError.toException();
                }
            };
            likedRef.addListenerForSingleValueEvent(likedListener);
            likedRef.keepSynced(true);

            dislikedRef = FirebaseHelper.get()
                    .getReference()
                    .child("usuarios")
                    .child(mAuth.getCurrentUser().getUid())
                    .child("recomendacoes_negativas");
            dislikedListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    adapter.mDisliked.clear();
                    for (DataSnapshot sessionUID : dataSnapshot.getChildren()) {
                        adapter.mDisliked.add(sessionUID.getValue(String.class));
                    }
                    adapter.updateSessions();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    throw databaseError.toException();
                }
            };
            dislikedRef.addListenerForSingleValueEvent(dislikedListener);
            dislikedRef.keepSynced(true);

            recommendedRef = FirebaseHelper.get()
                    .getReference()
                    .child("usuarios")
                    .child(mAuth.getCurrentUser().getUid())
                    .child("recomendados");
            recommendedListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    adapter.mRecommended.clear();
                    // Recommended UIDs sit under two levels of keys. Only sessions under an inner
                    // key greater than Sessao.whatDayIsToday() are kept, and an inner key that is
                    // not a whole number makes Long.valueOf throw NumberFormatException.
                    for (DataSnapshot days : dataSnapshot.getChildren()) {
                        for (DataSnapshot horarios : days.getChildren()) {
                            if (Long.valueOf(horarios.getKey()) > Sessao.whatDayIsToday()) {
                                for (DataSnapshot session : horarios.getChildren()) {
                                    adapter.mRecommended.add(session.getKey());
                                }
                            }
                        }
                    }
                    updateLayout();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // Recommendations and sessions use continuous listeners, so server changes refresh the
            // list while this fragment lives.
            recommendedRef.addValueEventListener(recommendedListener);
            recommendedRef.keepSynced(true);

            sessionsRef = FirebaseHelper.get()
                    .getReference()
                    .child("sessoes");
            sessionsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot sessoes) {
                    adapter.tmpItems.clear();
                    for (DataSnapshot sessao : sessoes.getChildren()) {
                        adapter.tmpItems.add(Sessao.setup(sessao));
                    }
                    updateLayout();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // Only sessions whose timestamp_start lies in today's window come back, ordered by
            // that child.
            sessionsRef.orderByChild("timestamp_start").startAt(timestampStart).endAt(timestampEnd).addValueEventListener(sessionsListener);
            sessionsRef.keepSynced(true);
        }
    }

    /**
     * Rebuilds the adapter, then switches between the list and the no-data view. The null checks
     * matter because Firebase callbacks can arrive before onCreateView has found the views.
     */
    public void updateLayout() {
        adapter.updateSessions();
        if (adapter.mItems.isEmpty()) {
            if (noDataLayout != null && mListView != null) {
                noDataLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else {
            if (noDataLayout != null && mListView != null) {
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_session_list_recommended, container, false);

        mAuth = FirebaseAuth.getInstance();

        mListView = rootView.findViewById(R.id.session_list);
        noDataLayout = rootView.findViewById(R.id.tv_no_data);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflate) {
        super.onCreateOptionsMenu(menu, inflate);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The search action's view receives query events, which this fragment forwards to the
        // adapter's filter.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also hooks up a SearchView found directly in the activity's views, if one exists with
        // the menu item's ID.
        SearchView searchView = getActivity().findViewById(R.id.action_search);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        // This first rebuild also schedules the 2000 ms dialog hide, so the dialog closes even if
        // no data ever arrives.
        updateLayout();
        mListView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        // All five references are assigned together in onCreate, so checking one shows whether
        // listeners were attached.
        if (favoritesRef != null) {
            favoritesRef.removeEventListener(favoritesListener);
            sessionsRef.removeEventListener(sessionsListener);
            likedRef.removeEventListener(likedListener);
            dislikedRef.removeEventListener(dislikedListener);
            recommendedRef.removeEventListener(recommendedListener);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering runs asynchronously and ends in publishResults. Returning false leaves the
        // SearchView's default handling in place.
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke re-filters, and an empty text restores the full recommended list.
        adapter.getFilter().filter(newText);
        return false;
    }

    public void showProgressDialog() {
        // The dialog is created once and reused by later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never created or is already closed, so the adapter's
        // repeated hides have no further effect.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStarClick() {
        // Overwrites the whole favourites node with the adapter's list, so the stored value is the
        // full current set of starred UIDs.
        favoritesRef.setValue(adapter.mFavorites);
    }

    @Override
    public void onLike() {
        // Both lists are written because a single like or dislike press can move a UID from one
        // list to the other.
        likedRef.setValue(adapter.mLiked);
        dislikedRef.setValue(adapter.mDisliked);
    }

    @Override
    public void hideProgressBar() {
        // Reached from the adapter 2000 ms after each rebuild.
        hideProgressDialog();
    }
}
