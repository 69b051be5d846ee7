/*
 * Fills a list with the actors of one show, reading the list from the Show when built and
 * replacing it through setItems. Each row shows the actor's name, the role prefixed by "as ", and
 * a headshot loaded from its URL. Tapping a row records a UI event tagged with show title and
 * actor name, then passes the actor name to App.launchIMDbActor.
 */
package com.lannefen.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.types.Show;
import com.lannefen.types.people.Actors;
import com.lannefen.ui.activities.NewSeriesActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class ActorAdapter extends BaseAdapter {

    protected FragmentActivity mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<Actors> mItems;
    private final Show mSeries;
    protected App mApp;

    /**
     * Propagates the JSONException that Show.getActors may throw, so a failed parse leaves no
     * adapter.
     */
    public ActorAdapter(FragmentActivity context, Show series) throws JSONException {
        mContext = context;
        mApp = App.getInstance(context);
        mInflater = LayoutInflater.from(context);
        mItems = series.getActors();
        mSeries = series;
    }

    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        return mItems!=null?mItems.size():0;
    }

    public Actors getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row layout depends on the host: list_item_actor inside NewSeriesActivity,
            // item_actor anywhere else.
            convertView = mInflater.inflate(mContext instanceof NewSeriesActivity?R.layout.list_item_actor:R.layout.item_actor, null);
            holder.mActorName = (TextView)convertView.findViewById(R.id.actorName);
            holder.mRole = (TextView)convertView.findViewById(R.id.actorRole);
            holder.mImage = (ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        inflateView(convertView, position, holder);
        return convertView;
    }

    class ViewHolder {
        TextView mActorName;
        TextView mRole;
        ImageView mImage;
    }

    /**
     * Replaces the whole list and redraws; passing null empties the list through getCount.
     */
    public void setItems(ArrayList<Actors> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    private void inflateView(View view, int position, ViewHolder holder) {
        Actors actors = getItem(position);
        final String actor = actors.name;
        holder.mActorName.setText(actor);
        holder.mRole.setText("as " + actors.character);
        // Loaded on every bind because a recycled row may still show another actor's headshot.
        mApp.setUrlDrawable(holder.mImage, actors.images.headshot, mContext.getSupportFragmentManager());
        // A new listener is set on each bind so a recycled row opens the actor it now shows,
        // captured in the final actor variable.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label reads "show title - actor name".
                mApp.trackEvent("UI Action", "Actor Click", mSeries.getTitle() + " - " + actor, 0L);
                App.launchIMDbActor(mContext, actor);
            }
        });
    }
}
