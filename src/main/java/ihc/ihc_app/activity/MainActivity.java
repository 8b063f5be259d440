/*
 * Hosts a navigation drawer and swaps a fragment into the content frame for each drawer pick.
 * onCreate wires the drawer toggle to the action bar, and only on a fresh start does it check the
 * first item and show the sessions list; after a restore, the fragment manager brings back the
 * earlier fragment. displayView is the one path to every screen: it builds the fragment, hands it
 * the start of today and closes the drawer.
 */
package ihc.ihc_app.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import ihc.ihc_app.R;
import ihc.ihc_app.models.Sessao;

/**
 * The app's start: a navigation drawer over the screen it picks, opening on today's sessions.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer, and syncState sets the action bar icon to match the
        // drawer's current state; setDisplayHomeAsUpEnabled shows that icon, and
        // onOptionsItemSelected passes taps on it to the toggle.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // This is skipped on restore so that the restored fragment is not replaced by a fresh
        // sessions list.
        if (savedInstanceState == null) {
            // Index 0 is the sessions item, the first entry in the drawer's menu.
            changeNavigationItemSelected(0);
            displayView(R.id.nav_sessions);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home icon tap and opens or closes the drawer; any other item falls
        // to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true shows the tapped item as the selected one.
        displayView(item.getItemId());
        return true;
    }

    /**
     * Checks the drawer's i-th item.
     */
    public void changeNavigationItemSelected(int i) {
        navigationView.getMenu().getItem(i).setChecked(true);
    }

    /**
     * Shows the screen of the drawer item whose id is given.
     */
    public void displayView(int viewId) {
        Fragment fragment;
        // Any id not listed here, R.id.nav_sessions included, falls through to the sessions list.
        switch (viewId) {
            case R.id.nav_favorites:
                fragment = new FavoritesListFragment();
                break;
            case R.id.nav_recommended:
                fragment = new RecommendedListFragment();
                break;
            case R.id.nav_questionario:
                fragment = new QuestionarioFragment();
                break;
            case R.id.nav_code:
                fragment = new SendCodeFragment();
                break;
            default:
                fragment = new SessaoListFragment();
                break;
        }
        Bundle args = new Bundle();
        // Every screen gets the same argument, the start of today from whatDayIsToday, in seconds
        // like the sessions' timestamps.
        args.putLong("timestamp", Sessao.whatDayIsToday());
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the swap go through even after the state has been saved, as
        // when the questionnaire's return to sessions fires while the activity is stopped; such a
        // change can be lost if the activity is later rebuilt from that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        drawer.closeDrawer(GravityCompat.START);
    }
}
