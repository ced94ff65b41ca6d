/*
 * Shows a flat list of Comment rows, indenting each by its depth and filling in author, date, HTML
 * content and avatar. Every row draw asks its comment to load the avatar. When a load finishes,
 * the adapter as callback calls notifyDataSetChanged, so the list redraws and the rows pick up the
 * loaded image. getPosition maps a comment id to its index.
 */
package com.melvevio.wp2android.games;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CommentAdapter extends BaseAdapter implements Comment.CommentCallback {
    private Activity activity;
    private List<Comment> comments;
    private static LayoutInflater inflater = null;

    public CommentAdapter(Activity activity, List<Comment> comments) {
        this.activity = activity;
        this.comments = comments;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return comments.size();
    }
    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        Comment cmn = comments.get(position);
        return cmn.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        Comment comment = comments.get(position);

        if(convertView == null)
            vi = inflater.inflate(R.layout.comment_row, null);

        // indent replies according to their depth
        vi.setPadding( BaseActivity.dpToPx(20)*comment.getLevel(),vi.getPaddingTop(),vi.getPaddingRight(),vi.getPaddingBottom());

        TextView name = (TextView) vi.findViewById(R.id.commentAuthor);
        name.setText(comment.name);

        TextView date = (TextView) vi.findViewById(R.id.commentDate);
        date.setText(comment.dateGMT);

        TextView content = (TextView) vi.findViewById(R.id.commentContent);
        // Content is rendered as HTML, so tags in the comment text are interpreted rather than
        // shown.
        content.setText(Html.fromHtml(comment.content));

        ImageView avatar = (ImageView) vi.findViewById(R.id.commentPicture);
        // The placeholder is set first so a recycled row does not keep the previous comment's
        // avatar while this one loads.
        avatar.setImageResource(R.drawable.commenter_dummy);

        // Can run on every draw: Comment ignores repeat calls once a load has started or finished.
        comment.loadAvatar(this);
        if(comment.getAvatar() != null)
            avatar.setImageDrawable(comment.getAvatar());


        return vi;
    }

    @Override
    public void avatarLoaded(Drawable avatar) {
        notifyDataSetChanged();
    }

    /**
     * Linear search; returns the first match, or -1 when no comment has that id.
     */
    public int getPosition(int id) {
        int location = -1;
        for(int i=0;i< comments.size();i++){
            Comment cmn = comments.get(i);
            if(cmn.id == id) {
                location = i;
                break;
            }
        }
        return location;
    }
}
