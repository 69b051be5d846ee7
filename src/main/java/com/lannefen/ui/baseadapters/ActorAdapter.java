/*
 * Shows actor rows in a list, one row per JSON object in a JSONArray. getView inflates a row or
 * reuses a recycled one, and caches the row's views in a ViewHolder stored as its tag. inflateView
 * then fills in the name, the role and a headshot that the App instance loads. setItems swaps the
 * array and asks the list to redraw.
 */
package com.lannefen.ui.baseadapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActorAdapter extends BaseAdapter {
	protected FragmentActivity mContext;
	protected App mApp;
	protected LayoutInflater mInflater;
	protected JSONArray mItems;

	public ActorAdapter(FragmentActivity context, JSONArray items) {
		mContext = context;
		mApp = App.getInstance(context);
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list can be shown before any data arrives.
		return mItems != null ? mItems.length() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject object = null;
		try {
			// getJSONObject throws JSONException when the index is out of range or the element is
			// not an object; the exception is dropped and null is returned.
			object = mItems.getJSONObject(position);
		} catch (JSONException e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_actor, null);

			// Find views
			holder.mActorName = (TextView) convertView
					.findViewById(R.id.actorName);
			holder.mRole = (TextView) convertView.findViewById(R.id.actorRole);
			holder.mImage = (ImageView) convertView.findViewById(R.id.imageView);

			// Set view holder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind view with content
		inflateView(convertView, position, holder);

		return convertView;
	}

	public void setItems(JSONArray items) {
		mItems = items;
		notifyDataSetChanged();
	}

	private void inflateView(View view, int position, ViewHolder holder) {
		JSONObject json = getItem(position);
		
		// A missing key throws JSONException at that point, so fields set before it keep their new
		// text and the rest keep whatever the recycled row last showed.
		try {
			holder.mActorName.setText(json.getString("name"));
			holder.mRole.setText("as " + json.getString("character"));
			
			mApp.setUrlDrawable(holder.mImage,json.getJSONObject("images").getString("headshot"), mContext.getSupportFragmentManager());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	class ViewHolder {
		TextView mActorName;
		TextView mRole;
		ImageView mImage;
	}
}
