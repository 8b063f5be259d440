/*
 * Holds the sessions shown in the recommended list and binds each one to a row with star, like and
 * dislike controls. The owning screen fills tmpItems and the four UID lists, then calls
 * updateSessions. That method keeps only recommended sessions, sets their flags and re-applies the
 * last search through ValueFilter, so mItems is what getCount, getItem and getView read. Taps on a
 * row change the shared UID lists and the Sessao flags in place, then report through the
 * AdapterCallback. The static button helpers give like and dislike an active, dimmed or neutral
 * look.
 */
package ihc.ihc_app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import ihc.ihc_app.R;
import ihc.ihc_app.models.Sessao;

import java.util.ArrayList;
import java.util.List;

public class RecommendedAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "RecommendedAdapter";

    /**
     * The rows on screen. When no search is active this is the same object as mStringFilterList;
     * otherwise it is a separate filtered list made by ValueFilter. Searches replace it rather
     * than edit it.
     */
    public ArrayList<Sessao> mItems;
    /**
     * Every loaded session, before the recommended check. updateSessions reads it but never
     * changes it.
     */
    public ArrayList<Sessao> tmpItems;
    /**
     * UIDs of sessions the user starred, liked or disliked, plus the recommended UIDs. Sessions
     * are matched to them by UID, and the tap handlers add and remove UIDs here directly.
     */
    public List<String> mFavorites;
    public List<String> mRecommended;
    public List<String> mLiked;
    public List<String> mDisliked;

    private LayoutInflater inflater;
    private Context context;
    private AdapterCallback mAdapterCallback;
    private ValueFilter valueFilter;
    /**
     * Full recommended list that searches narrow. updateSessions refills it in place.
     */
    private ArrayList<Sessao> mStringFilterList;
    /**
     * Last published search text, kept so updateSessions can re-apply it after data changes. It is
     * null until the first search.
     */
    private CharSequence mQuery;

    public RecommendedAdapter(Context context, AdapterCallback mAdapterCallback) {
        super();
        this.context = context;
        this.mAdapterCallback = mAdapterCallback;
        mItems = new ArrayList<>();
        tmpItems = new ArrayList<>();
        mFavorites = new ArrayList<>();
        mRecommended = new ArrayList<>();
        mLiked = new ArrayList<>();
        mDisliked = new ArrayList<>();
        // The filter reads from this list of every recommended session. It is the same object as
        // mItems while no search narrows mItems.
        mStringFilterList = mItems;
    }

    /**
     * Rebuilds the list from tmpItems, keeping only recommended sessions, and shows it through the
     * search last made, if any. It only sets the starred, liked and disliked flags to true and
     * never clears them. Changes to any of the UID lists show up only after this runs.
     */
    public void updateSessions() {
        // Clearing in place keeps mItems pointing at the refilled list when no search is active.
        // With a search active, mItems is a separate list and stays untouched until the filter
        // below replaces it.
        mStringFilterList.clear();
        for (Sessao sessao : tmpItems) {
            // A session missing from mRecommended is dropped even if it is starred, liked or
            // disliked.
            if (mRecommended.contains(sessao.UID)) {
                if (mFavorites.contains(sessao.UID))
                    sessao.starred = true;
                if (mLiked.contains(sessao.UID))
                    sessao.liked = true;
                if (mDisliked.contains(sessao.UID))
                    sessao.disliked = true;
                mStringFilterList.add(sessao);
            }
        }
        // Filters on this thread instead of through filter(), so mItems already holds the new rows
        // when notifyDataSetChanged runs below. With mQuery null or empty, mItems becomes
        // mStringFilterList itself.
        ValueFilter filter = (ValueFilter) getFilter();
        filter.publishResults(mQuery, filter.performFiltering(mQuery));
        // Each rebuild posts its own hide after 2000 ms, so several quick rebuilds post several
        // hides.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapterCallback.hideProgressBar();
            }
        }, 2000);
        this.notifyDataSetChanged();
    }

    /**
     * Marks the chosen button with underlined text in the full-opacity colour. A null button is
     * ignored, as in the two helpers below.
     */
    public static void activateButton(Button button) {
        if (button != null) {
            button.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            button.setTextColor(0xFF1BA780);
        }
    }

    /**
     * Dims the other choice: same RGB as activateButton but with alpha 0x57, about 34% opacity,
     * and no underline.
     */
    public static void deactivateButton(Button button) {
        if (button != null) {
            button.setPaintFlags(0);
            button.setTextColor(0x571BA780);
        }
    }

    /**
     * Neutral look used when neither choice is active: no underline, full opacity.
     */
    public static void resetButton(Button button) {
        if (button != null) {
            button.setPaintFlags(0);
            button.setTextColor(0xFF1BA780);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int position) {
        return mItems.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertview, ViewGroup viewGroup) {

        // The click listeners below capture s and pos, so each listener acts on the session bound
        // at this moment.
        final Sessao s = mItems.get(i);
        final Integer pos = mItems.indexOf(s);

        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        SessaoViewHolder holder;

        // A recycled row reuses the holder kept in its tag instead of being inflated again.
        if (convertview == null) {
            convertview = inflater.inflate(R.layout.session_item_recommended, viewGroup, false);
            holder = new SessaoViewHolder(convertview);
            convertview.setTag(holder);
        } else {
            holder = (SessaoViewHolder) convertview.getTag();
        }

        holder.updateUI(s);

        // Listeners are set again on every bind. Without this, a recycled row would keep the
        // handlers of the session it showed before.
        holder.sessionlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sessionView) {
                Intent intent = new Intent(sessionView.getContext(), DetailsActivity.class);
                intent.putExtra("session_key", s.UID);
                sessionView.getContext().startActivity(intent);
            }
        });

        holder.starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View starLayout) {
                ImageView starView = starLayout.findViewById(R.id.star);
                // Toggles the star: a starred UID is removed and an unstarred one added, and the
                // icon and s.starred follow. The callback then receives the whole updated list.
                if (mFavorites.contains(s.UID)) {
                    starView.setImageResource(R.drawable.ic_star_border);
                    mFavorites.remove(s.UID);
                    s.starred = false;
                } else {
                    starView.setImageResource(R.drawable.ic_star);
                    mFavorites.add(s.UID);
                    s.starred = true;
                }
                mItems.set(pos, s);
                mAdapterCallback.onStarClick();
            }
        });

        holder.liked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // view is the like button itself. Its parent also holds the dislike button, which
                // must be found so both buttons can be restyled.
                Button likedButton = view.findViewById(R.id.button_like);
                View parent = (View) view.getParent();
                boolean doubleClick = false;
                // A press on a session that is already liked counts as undoing the like.
                if (mLiked != null && mLiked.contains(s.UID)) {
                    doubleClick = true;
                }
                if (parent != null) {
                    Button dislikedButton = parent.findViewById(R.id.button_dislike);
                    // Undo clears both states and returns both buttons to the neutral look.
                    if (doubleClick) {
                        if (mDisliked != null && mDisliked.contains(s.UID)) {
                            mDisliked.remove(s.UID);
                        }
                        mLiked.remove(s.UID);
                        s.liked = false;
                        s.disliked = false;
                        mItems.set(pos, s);
                        resetButton(likedButton);
                        resetButton(dislikedButton);
                    } else if (mLiked != null && !mLiked.contains(s.UID)) {
                        mLiked.add(s.UID);
                        if (mDisliked != null && mDisliked.contains(s.UID)) {
                            mDisliked.remove(s.UID);
                        }
                        s.liked = true;
                        s.disliked = false;
                        activateButton(likedButton);
                        deactivateButton(dislikedButton);
                    }
                }
                // The callback is called even when parent is null and neither list changed.
                mAdapterCallback.onLike();
            }
        });

        // Mirror of the like handler, with the roles of the two lists and the two buttons swapped.
        holder.disliked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Button dislikedButton = view.findViewById(R.id.button_dislike);

                View parent = (View) view.getParent();
                boolean doubleClick = false;
                if (mDisliked != null && mDisliked.contains(s.UID)) {
                    doubleClick = true;
                }
                if (parent != null) {
                    Button likedButton = parent.findViewById(R.id.button_like);
                    // A second press on an existing dislike clears both states and resets both
                    // buttons.
                    if (doubleClick) {
                        if (mLiked != null && mLiked.contains(s.UID)) {
                            mLiked.remove(s.UID);
                        }
                        mDisliked.remove(s.UID);
                        s.liked = false;
                        s.disliked = false;
                        mItems.set(pos, s);
                        resetButton(likedButton);
                        resetButton(dislikedButton);
                    } else if (mDisliked != null && !mDisliked.contains(s.UID)) {
                        mDisliked.add(s.UID);
                        if (mLiked != null && mLiked.contains(s.UID)) {
                            mLiked.remove(s.UID);
                        }
                        s.disliked = true;
                        s.liked = false;
                        activateButton(dislikedButton);
                        deactivateButton(likedButton);
                    }
                }
                mAdapterCallback.onLike();
            }
        });

        return convertview;
    }

    @Override
    public Filter getFilter() {
        // A single filter is created lazily and reused, so updateSessions and the search box share
        // mQuery through the same instance.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns mStringFilterList itself, not a copy.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Sessao> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    Sessao tmp = mStringFilterList.get(i);
                    String seq = constraint.toString().toUpperCase();
                    // Case-insensitive substring match on the getNome, getTipo or getSala text.
                    // For example, the query "ab" becomes "AB" and keeps a session whose getSala
                    // is "Lab 1", since "LAB 1" contains it.
                    if (tmp.getNome().toUpperCase().contains(seq)
                            || tmp.getTipo().toUpperCase().contains(seq)
                            || tmp.getSala().toUpperCase().contains(seq)) {
                        filterList.add(tmp);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;

        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Saving the query lets updateSessions re-apply it when data arrives later.
            mQuery = constraint;
            mItems = (ArrayList<Sessao>) results.values;
            notifyDataSetChanged();
        }
    }
}
