/*
 * Shows the signed-in user's favorite sessions for one day, fed by three live database listeners:
 * favorite session UIDs, all sessions in the day's time range, and co-authored session UIDs. Each
 * listener refills one list on the adapter and then calls updateLayout, which rebuilds the
 * adapter's favorites and switches between the list and the no-data view. Search text from the
 * action bar goes to the adapter's filter. Removing a star in a row calls back onStarClick, which
 * writes the whole favorites list back. Listeners are registered in onCreate only for a signed-in
 * user and removed in onDestroy.
 */
package ihc.ihc_app.activity;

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

public class FavoritesListFragment extends Fragment implements SearchView.OnQueryTextListener, AdapterCallback {

    private static final String TAG = "FavoritesListFragment";

    /**
     * List View used by this fragment
     */
    private ListView mListView;

    private LinearLayout noDataLayout;

    /**
     * Adapter which supply data to this fragment
     */
    private FavoritesAdapter adapter;

    private FirebaseAuth mAuth;

    private SearchView searchView;

    private ValueEventListener favoritesListener, sessionsListener, coautorListener;
    private DatabaseReference favoritesRef, sessionsRef, coautorRef;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
        mAuth = FirebaseAuth.getInstance();

        // The arguments must hold a "timestamp" start value; Bundle.getLong returns 0 when the key
        // is missing.
        Long timestampStart = getArguments().getLong("timestamp");
        // startAt/endAt include both bounds, e.g. a start of 1000 selects sessions stamped 1000
        // through 87399.
        Long timestampEnd = timestampStart+86399L; // end of the range for the given day

        // The adapter is created here, before any view exists, so the listeners can fill it early;
        // this fragment is its callback for star clicks.
        adapter = new FavoritesAdapter(getContext(), this);

        // Without a signed-in user no listener is registered and favoritesRef stays null, which
        // onDestroy checks.
        if (mAuth.getCurrentUser() != null) {
            favoritesRef = FirebaseHelper.getRef().child("usuarios").child(mAuth.getCurrentUser().getUid()).child("favoritos");
            favoritesListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each event delivers the full current list, so the old entries are cleared
                    // first to avoid duplicates.
                    adapter.mFavorites.clear();
                    for (DataSnapshot sessionUID: dataSnapshot.getChildren()) {
                        // Only each child's value, a session UID string, is kept; the child keys
                        // are ignored.
                        adapter.mFavorites.add(sessionUID.getValue(String.class));
                    }
                    // The three listeners can fire in any order; updateLayout recomputes from
                    // whatever lists are filled, so the final result does not depend on which
                    // arrives first.
                    updateLayout();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            favoritesRef.addValueEventListener(favoritesListener);
            // keepSynced keeps this path cached locally and up to date even while no listener is
            // active.
            favoritesRef.keepSynced(true);

            sessionsRef = FirebaseHelper.getAllSessions().getRef();
            sessionsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot sessoes) {
                    // tmpItems holds every session of the day; the adapter picks the favorites out
                    // of it in updateSessions.
                    adapter.tmpItems.clear();
                    for (DataSnapshot sessao: sessoes.getChildren()) {
                        // Each child snapshot is turned into a session object by Sessao.setup.
                        adapter.tmpItems.add(Sessao.setup(sessao));
                    }
                    updateLayout();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            //For all sessions within this day
            sessionsRef.orderByChild("timestamp_start").startAt(timestampStart).endAt(timestampEnd).addValueEventListener(sessionsListener);
            sessionsRef.keepSynced(true);

            coautorRef = FirebaseHelper.getRef().child("usuarios").child(mAuth.getCurrentUser().getUid()).child("sessoes_coautoria");
            coautorListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    adapter.mCoautoria.clear();
                    for (DataSnapshot sessao: dataSnapshot.getChildren()) {
                        adapter.mCoautoria.add(sessao.getValue(String.class));
                    }
                    // updateLayout below sets the visibility again from the rebuilt list, so its
                    // result is the one that stays.
                    if (!adapter.mItems.isEmpty() && noDataLayout !=null && mListView !=null) {
                        noDataLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    updateLayout();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            coautorRef.addValueEventListener(coautorListener);
            coautorRef.keepSynced(true);
        }
    }

    /**
     * The views are null until onCreateView runs, so early listener events only rebuild the
     * adapter; mItems is checked after updateSessions, so it reflects both the favorites and the
     * active search.
     */
    public void updateLayout() {
        adapter.updateSessions();
        if (adapter.mItems.isEmpty()) {
            if (noDataLayout !=null && mListView !=null) {
                noDataLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else {
            if (noDataLayout !=null && mListView !=null) {
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_session_list, container, false);
        mAuth = FirebaseAuth.getInstance();
        mListView = rootView.findViewById(R.id.session_list);
        noDataLayout = rootView.findViewById(R.id.tv_no_data);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflate){
        super.onCreateOptionsMenu(menu, inflate);

        SearchManager searchManager =
                (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);

        // No menu is inflated here, so the action_search item must already be in the menu.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        // Both submitted and typed text go to the adapter's filter through the two query callbacks
        // below.
        searchView.setOnQueryTextListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A SearchView placed directly in the activity layout is wired too, if one is found.
        SearchView searchView = getActivity().findViewById(R.id.action_search);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        // mListView was set in onCreateView, which runs before this; the layout is refreshed
        // before attaching the adapter.
        updateLayout();
        mListView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null favoritesRef means all three listeners were registered in onCreate.
        if (favoritesRef != null) {
            favoritesRef.removeEventListener(favoritesListener);
            sessionsRef.removeEventListener(sessionsListener);
            coautorRef.removeEventListener(coautorListener);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering runs asynchronously; returning false lets the SearchView also perform its
        // default action.
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onStarClick() {
        // Overwrites the favorites node with the adapter's whole mFavorites list; the favorites
        // listener then fires with the new value and refreshes the list.
        favoritesRef.setValue(adapter.mFavorites);
    }

    /**
     * Likes are not handled on this screen.
     */
    @Override
    public void onLike() {

    }

    @Override
    public void hideProgressBar() {

    }
}
