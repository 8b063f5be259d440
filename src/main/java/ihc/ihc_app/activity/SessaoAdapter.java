/*
 * ListView adapter for one day's sessions, with text search, favourite stars and co-authorship
 * flags. The owner fills mStringFilterList with the full list and mFavorites and mCoautoria with
 * session UIDs. mItems is what the list shows, the result of the last query. updateSessions
 * reapplies the flags and reruns the last query synchronously through ValueFilter. A star tap
 * toggles mFavorites locally and then calls the callback so the owner can store the list.
 */
package ihc.ihc_app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import ihc.ihc_app.R;
import ihc.ihc_app.models.Sessao;

import java.util.ArrayList;
import java.util.List;

public class SessaoAdapter extends BaseAdapter implements Filterable{
    private static final String TAG = "SessaoAdapter";
    private Context context;
    private LayoutInflater inflater;

    public ArrayList<Sessao> mItems;
    // Every session of the day; mItems is the part of it that the last search shows
    public ArrayList<Sessao> mStringFilterList;
    private CharSequence mQuery;

    public List<String> mFavorites, mCoautoria;
    private AdapterCallback mAdapterCallback;
    private ValueFilter valueFilter;

    public SessaoAdapter(Context context, AdapterCallback callback) {
        this.context = context;
        mAdapterCallback = callback;
        mItems = new ArrayList<>();
        mFavorites = new ArrayList<>();
        mCoautoria = new ArrayList<>();
        // Both fields start as the same list object, so sessions the owner adds appear directly;
        // an empty query keeps them aliased, because performFiltering then returns
        // mStringFilterList itself.
        mStringFilterList = mItems;
    }

    public void updateSessions() {
        // starred is recomputed both ways on every call, while coautoria is only ever set to true
        // here.
        for(Sessao s : mStringFilterList) {
            if(mFavorites.contains(s.UID)) {
                s.starred = true;
                mStringFilterList.set(mStringFilterList.indexOf(s), s);
            } else {
                s.starred = false;
            }
            if(mCoautoria.contains(s.UID)) {
                s.coautoria = true;
                if(mItems.size() > 0 && mItems.contains(s.UID)) {
                    mItems.set(mItems.indexOf(s), s);
                }
            }
        }
        // performFiltering and publishResults are called directly on the calling thread instead of
        // through filter(), so mItems is already updated when the caller checks mItems.isEmpty()
        // right afterwards; a null mQuery, before any search, takes the show-all branch.
        ValueFilter filter = (ValueFilter) getFilter();
        filter.publishResults(mQuery, filter.performFiltering(mQuery));
        this.notifyDataSetChanged();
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
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertview, final ViewGroup viewGroup) {
        final Sessao s = mItems.get(i);
        // pos is captured for the star handler below, which writes the changed session back at
        // that index.
        final Integer pos = mItems.indexOf(s);
        if(inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        SessaoViewHolder holder;
        // A recycled row keeps its view holder in the tag, so layouts are inflated only for new
        // rows.
        if(convertview == null) {
            convertview = inflater.inflate(R.layout.session_item, viewGroup, false);
            holder = new SessaoViewHolder(convertview);
            convertview.setTag(holder);
        } else {
            holder = (SessaoViewHolder) convertview.getTag();
        }

        holder.updateUI(mItems.get(i));

        // Listeners are reset on every bind so that a recycled row acts on the session now shown,
        // not the one it held before.
        holder.sessionlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DetailsActivity.class);
                // DetailsActivity receives only the session UID, under the key "session_key".
                intent.putExtra("session_key", s.UID);
                view.getContext().startActivity(intent);
            }
        });

        holder.starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView starView = view.findViewById(R.id.star);
                // Toggles membership by UID and updates the icon at once; for example, mFavorites
                // ["a","b"] becomes ["b"] after tapping the star of session "a".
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

                // SessaoListFragment handles this by writing the whole mFavorites list to the
                // database.
                mAdapterCallback.onStarClick();
            }
        });

        return convertview;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so updateSessions and the search box share the same filter.
        if(valueFilter==null) {
            valueFilter=new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        // Matches the query against name, type and room, case-insensitively
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if(constraint != null && constraint.length()>0) {
                ArrayList<Sessao> filterList=new ArrayList<Sessao>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    Sessao tmp = mStringFilterList.get(i);
                    String seq = constraint.toString().toUpperCase();
                    // The query and each field are upper-cased, so "lab" matches a room named "Lab
                    // 2"; a session matches if any one of name, type or room contains the query.
                    if (tmp.getNome().toUpperCase().contains(seq) ||
                            tmp.getTipo().toUpperCase().contains(seq) ||
                            tmp.getSala().toUpperCase().contains(seq) ) {
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            } else {
                // A null or empty query returns the full list object itself, not a copy.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The query is stored so that updateSessions can reapply it whenever the data changes.
            mQuery = constraint;
            mItems = (ArrayList<Sessao>) results.values;
            notifyDataSetChanged();
        }
    }
}
