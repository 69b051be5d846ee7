/*
 * Shows a list of comments, each row with the author's avatar and username, the comment text, its
 * time and a spoiler label. Rows are recycled through a ViewHolder kept in the view's tag, and
 * setItems swaps in a new list and redraws. The avatar is loaded through App.setUrlDrawable with
 * the activity's fragment manager.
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
import com.lannefen.objects.Comment;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    protected FragmentActivity mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<Comment> mItems;
    protected App mApp;

    public CommentAdapter(FragmentActivity context, ArrayList<Comment> items) {
        mContext = context;
        mApp = App.getInstance(context);
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public int getCount() {
        // A null list counts as zero rows, so the list can be shown before comments arrive.
        return mItems!=null?mItems.size():0;
    }

    public Comment getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is offered for reuse; a reused row already carries
        // its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_episode_comment, null);
            holder.mImage = (ImageView)convertView.findViewById(R.id.avatar);
            holder.mUsername = (TextView)convertView.findViewById(R.id.username);
            holder.mSpoilerAlert = (TextView)convertView.findViewById(R.id.spoilerAlert);
            holder.mTimestamp = (TextView)convertView.findViewById(R.id.timestamp);
            holder.mText = (TextView)convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        inflateView(convertView, position, holder);
        return convertView;
    }

    class ViewHolder {
        ImageView mImage;
        public TextView mUsername;
        public TextView mSpoilerAlert;
        public TextView mTimestamp;
        public TextView mText;
    }

    /**
     * Replaces the data source outright; the caller keeps ownership of the list passed in.
     */
    public void setItems(ArrayList<Comment> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    private void inflateView(View view, int position, ViewHolder holder) {
        Comment comment = getItem(position);
        Comment.CommentUser commentUser = comment.user;
        // Every bind reloads the avatar, so a recycled row does not keep an earlier user's
        // picture.
        mApp.setUrlDrawable(holder.mImage, commentUser.getAvatar(), mContext.getSupportFragmentManager());
        holder.mUsername.setText(commentUser.username);
        // Both visibilities are set on every bind, because a reused row may still show the label
        // from a spoiler comment.
        holder.mSpoilerAlert.setVisibility(comment.spoiler ? View.VISIBLE : View.GONE);
        holder.mText.setText(comment.text);
        holder.mTimestamp.setText(comment.getTime());
    }
}
