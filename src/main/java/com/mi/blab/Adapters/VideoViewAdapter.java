/*
 * Wraps a friend's inbox posts, held in a greenDAO LazyList backed by an open cursor, behind the
 * BaseAdapter count and item calls. update queries the inbox again and hands the result to
 * swapPosts, which closes the list it replaces. remove deletes one post and then reloads, so the
 * count reflects the deletion. close releases the current cursor.
 */
package com.mi.blab.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireLogger;

import de.greenrobot.dao.query.LazyList;

/**
 * An adapter for the inbox posts of a friend.
 */
public class VideoViewAdapter extends BaseAdapter
{


    /**
     * May hold an open cursor; it is released by close, directly or through swapPosts.
     */
    private LazyList<Post> posts_list;

    private Long friend_id;
    private int num_deleted;
    /**
     * The id is kept so that update can query the same inbox again.
     */
    public VideoViewAdapter(Long friend_id)
    {
        this.friend_id = friend_id;
    }

    @Override
    public Post getItem(int position) {
        return posts_list != null && position < posts_list.size() ?  posts_list.get(position) : null;
    }

    @Override
    public int getCount() {
        int size = posts_list != null ?  posts_list.size() : 0;
        BonfireLogger.Log("newish size is " + size);
        return size;
    }

    public void swapPosts(LazyList<Post> posts)
    {
        // The replaced list's cursor is closed.
        if(posts_list != posts)
            close();
        // Assigned after close so that only the outgoing list is closed; passing the current list
        // again leaves it open.
        posts_list = posts;
        if(posts != null)
            BonfireLogger.Log("new size is " + posts.size());
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        return null;

    }
    public void update()
    {
        BlabInterface blab = new BlabInterface();
        swapPosts(blab.getMemberInboxForFriendId(friend_id));
    }
    public void remove()
    {
        // Removes the post at position 0.
        remove(0);
    }
    public void remove(int location)
    {
        // getItem returns null for an out-of-range index or a missing list, which makes the
        // removal a no-op.
        Post post = getItem(location);
        if(post != null)
        {
            BonfireLogger.Log("calling remove on post current size: " + getCount());
            post.remove();
            // The old list would still show the deleted post, so a fresh query replaces it.
            update();
            BonfireLogger.Log("after update current size is: " + getCount());
        }
    }
    public void close()
    {
        // The isClosed check makes repeated calls harmless.
        if(posts_list != null && !posts_list.isClosed())
            posts_list.close();
    }
}
