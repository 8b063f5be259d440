/*
 * Shows the sessions of one day with search and favourites. onCreate takes the day start from the
 * "timestamp" argument and builds the adapter. When a user is signed in, it attaches three
 * listeners: the user's favourites, the sessions starting in that day's window and the user's
 * co-authored sessions. Each listener updates one of the adapter's lists and calls updateLayout,
 * which refreshes flags and filtering and toggles between the list and the no-data view. Search
 * text goes to the adapter's filter, star taps come back through onStarClick to store the
 * favourites, and onDestroy detaches the listeners.
 */
package ihc.ihc_app.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import ihc.ihc_app.FirebaseHelper;
import ihc.ihc_app.R;
import ihc.ihc_app.models.Sessao;

public class SessaoListFragment extends Fragment implements SearchView.OnQueryTextListener, AdapterCallback {

    private static final String TAG = "SessaoListFragment";

    private SessaoAdapter adapter;
    private FirebaseAuth mAuth;
    private Long timestampStart, timestampEnd;
    private DatabaseReference coautorRef, sessionsRef, favoritesRef;
    private ChildEventListener favoritesListener;
    private ValueEventListener sessionsListener, coautorListener;

    private ListView mListView;
    private SearchView searchView;
    private LinearLayout noDataLayout;

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
        mAuth = FirebaseAuth.getInstance();
        // The arguments must carry "timestamp"; adding 86399, one second short of a day, makes an
        // inclusive window: a start of 1000 gives an end of 87399.
        timestampStart = getArguments().getLong("timestamp");
        timestampEnd = timestampStart + 86399;
        // The adapter exists before any view, so listeners that fire early can already fill it.
        adapter = new SessaoAdapter(getContext(), this);

        if (mAuth.getCurrentUser() != null) {
            favoritesRef = FirebaseHelper.getRef().child("usuarios").child(mAuth.getCurrentUser().getUid()).child("favoritos");
            favoritesListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // The duplicate check matters because a star tap adds the UID locally before
                    // the write echoes back as an added child.
                    if(!adapter.mFavorites.contains(dataSnapshot.getValue(String.class))) {
                        adapter.mFavorites.add(dataSnapshot.getValue(String.class));
                        updateLayout();
                    }
                }
                // Favourites are stored as a list, so a change or removal comes at a list index
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    // The key is parsed as an index because the favourites are written from a List
                    // in onStarClick, which stores them under keys 0, 1, 2 and so on.
                    adapter.mFavorites.set(Integer.parseInt(dataSnapshot.getKey()), dataSnapshot.getValue(String.class));
                    updateLayout();
                }
                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    int index = Integer.parseInt(dataSnapshot.getKey());
                    // After a star click this list is already shorter than the stored one
                    if(index < adapter.mFavorites.size()) {
                        adapter.mFavorites.remove(index);
                    }
                    updateLayout();
                }
                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            favoritesRef.addChildEventListener(favoritesListener);
            favoritesRef.keepSynced(true);

            sessionsRef = FirebaseHelper.getAllSessions().getRef();
            sessionsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot sessoes) {
                    // Refills the full list in place, keeping any aliasing with mItems;
                    // updateLayout then reapplies flags and the current query.
                    adapter.mStringFilterList.clear();
                    for(DataSnapshot sessao : sessoes.getChildren()) {
                        Sessao s = Sessao.setup(sessao);
                        adapter.mStringFilterList.add(s);
                    }
                    // The views are null until onCreateView runs, and data can arrive before that,
                    // hence the null checks.
                    if(!adapter.mStringFilterList.isEmpty() && noDataLayout != null && mListView != null) {
                        noDataLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    updateLayout();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // Only sessions starting within this day's time window
            sessionsRef.orderByChild("timestamp_start").startAt(timestampStart).endAt(timestampEnd).addValueEventListener(sessionsListener);
            // The cache is kept for the whole sessions node, not only for the day's query.
            sessionsRef.keepSynced(true);

            coautorRef = FirebaseHelper.getRef().child("usuarios").child(mAuth.getCurrentUser().getUid()).child("sessoes_coautoria");
            coautorListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    adapter.mCoautoria.clear();
                    for (DataSnapshot sessao : dataSnapshot.getChildren()) {
                        adapter.mCoautoria.add(sessao.getValue(String.class));
                    }
                    // Unlike the sessions listener, this checks the visible mItems, which may be
                    // empty while the full list is not.
                    if(!adapter.mItems.isEmpty() && noDataLayout != null && mListView != null) {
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
     * Called from every listener and from onActivityCreated; it shows the no-data view when the
     * current search leaves nothing to show, and does nothing to the views before they exist.
     */
    public void updateLayout() {
        adapter.updateSessions();
        if(adapter.mItems.isEmpty()) {
            if(noDataLayout != null && mListView != null) {
                noDataLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else {
            if(noDataLayout != null && mListView != null) {
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_session_list, container, false);
        mAuth = FirebaseAuth.getInstance();

        mListView = rootView.findViewById(R.id.session_list);
        noDataLayout = rootView.findViewById(R.id.tv_no_data);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflate) {
        super.onCreateOptionsMenu(menu,inflate);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Both submitted and typed text are routed to the adapter's filter through this fragment.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up by the menu item's id in the activity; if it is not found, only the menu's
        // SearchView set up in onCreateOptionsMenu is wired.
        SearchView searchView = getActivity().findViewById(R.id.action_search);
        if(searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        updateLayout();
        // updateLayout runs first so that mItems already reflects any data received before the
        // adapter is attached.
        mListView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // favoritesRef is set only when a user was signed in during onCreate, together with the
        // other two references, so all three are removed together.
        if(favoritesRef != null) {
            favoritesRef.removeEventListener(favoritesListener);
            sessionsRef.removeEventListener(sessionsListener);
            coautorRef.removeEventListener(coautorListener);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filter.filter runs the search off the main thread and publishes the result to the list;
        // returning false leaves the SearchView's default handling in place.
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onLike() {

    }

    @Override
    public void onStarClick() {
        // Replaces the stored favourites with the adapter's whole list; removals then come back as
        // child events whose indexes may exceed the shorter local list, which onChildRemoved
        // guards against.
        favoritesRef.setValue(adapter.mFavorites);
    }

    @Override
    public void hideProgressBar() {

    }
}
