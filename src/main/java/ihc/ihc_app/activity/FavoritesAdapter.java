package ihc.ihc_app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import ihc.ihc_app.R;
import ihc.ihc_app.models.Sessao;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that lists only the sessions whose UID is in mFavorites, and filters that list by text.
 */
public class FavoritesAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "FavoritesAdapter";
    /**
     * Callback for calling fragment
     */
    private AdapterCallback mAdapterCallback;

    /**
     * Data used for rendering the session list.
     */
    public ArrayList<Sessao> mItems, tmpItems;

    /**
     * UIDs of the user's favorite and co-authored sessions.
     */
    public List<String> mFavorites, mCoautoria;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Sessao> mStringFilterList;
    private CharSequence mQuery;
    private ValueFilter valueFilter;

    public FavoritesAdapter(Context context, AdapterCallback callback) {
        this.context = context;
        this.mAdapterCallback = callback;
        mItems = new ArrayList<>();
        tmpItems = new ArrayList<>();
        mFavorites = new ArrayList<>();
        mCoautoria = new ArrayList<>();
        // mStringFilterList is the list the filter searches. It is the same object as mItems while
        // no search narrows mItems.
        mStringFilterList = mItems;
    }

    /**
     * Create the list to be used in the List View
     */
    public void updateSessions() {
        // Rebuilds the favorites from tmpItems on every call, so tmpItems, mFavorites and mCoautoria
        // must be filled first. An empty mFavorites gives an empty list. Sessions that are not
        // favorites still have starred and coautoria reset, because the same objects stay in
        // tmpItems between calls.
        mStringFilterList.clear();
        for(final Sessao s : tmpItems) {
            if (mFavorites.contains(s.UID)) {
                s.starred = true;
                mStringFilterList.add(s);
            } else {
                s.starred = false;
            }

            if (mCoautoria.contains(s.UID)) {
                s.coautoria = true;
                if (this.mItems.size() > 0 && this.mItems.contains(s.UID)) {
                    this.mItems.set(this.mItems.indexOf(s), s);
                }
            } else {
                s.coautoria = false;
            }
        }
        // Shows the rebuilt favorites through the search last made, if any.
        ValueFilter filter = (ValueFilter) getFilter();
        filter.publishResults(mQuery, filter.performFiltering(mQuery));
        notifyDataSetChanged();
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
    public long getItemId(int i) {
        return mItems.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The click listeners below capture s, so a recycled row always acts on the session it was
        // last bound to.
        final Sessao s = mItems.get(i);
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        final SessaoViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.session_item, viewGroup, false);
            holder = new SessaoViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SessaoViewHolder) view.getTag();
        }
        holder.updateUI(mItems.get(i));

        // fire goto details
        holder.sessionlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the details of the selected session
                Intent intent = new Intent(view.getContext(), DetailsActivity.class);
                intent.putExtra("session_key", s.UID);
                view.getContext().startActivity(intent);
            }
        });

        // Remove from favorites
        holder.starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check stops a second tap from removing the item twice. The shrunken
                // mFavorites is then written back through the callback.
                if (mFavorites.contains(s.UID)) {
                    s.starred = false;
                    mItems.remove(mItems.indexOf(s));
                    mFavorites.remove(s.UID);
                    notifyDataSetChanged();
                    mAdapterCallback.onStarClick();
                }
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused after that.
        if(valueFilter==null) {

            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the whole favorites list. Otherwise matching is a
            // case-insensitive substring test on nome, tipo or sala, e.g. "sala" matches "Sala 2".
            if (constraint!=null && constraint.length()>0) {
                ArrayList<Sessao> filterList = new ArrayList<>();
                for (int i=0; i<mStringFilterList.size(); i++) {
                    Sessao tmp = mStringFilterList.get(i);
                    String seq = constraint.toString().toUpperCase();
                    if (tmp.getNome().toUpperCase().contains(seq) || tmp.getTipo().toUpperCase().contains(seq) || tmp.getSala().toUpperCase().contains(seq)) {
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
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Only mItems is replaced. mStringFilterList keeps the full set, so clearing the query
            // brings everything back.
            mQuery = constraint;
            mItems = (ArrayList<Sessao>) results.values;
            notifyDataSetChanged();
        }
    }

}
