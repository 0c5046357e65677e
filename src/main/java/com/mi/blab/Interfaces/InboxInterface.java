/*
 * Counts inbox posts per friend id when built from a list of posts, and answers lookups from that
 * map. Deleted counts are not cached; each call asks a new BlabInterface.
 */
package com.mi.blab.Interfaces;

import com.mi.blab.dao.Post;

import de.greenrobot.dao.query.LazyList;

import java.util.HashMap;

public class InboxInterface {
    HashMap<Long, Integer> inbox_items;
    private String current_user_id;

    public InboxInterface(LazyList<Post> inbox_posts) {
        BlabInterface blab = new BlabInterface();
        current_user_id = blab.getMemberMeId();
        inbox_items = new HashMap<Long, Integer>();
        if (inbox_posts != null) {
            for (Post post : inbox_posts) {
                Long friendId = post.getFriend_id();
                // skip posts sent by me to someone else
                if (!post.getUser_id().equals(blab.getMemberMeId()) || post.getUser_id().equals(post.getRecipient_user_id())) {
                    // Starts at one for this post and adds any earlier total for the same friend.
                    int count = 1;
                    if (friendId != null) {
                        if (inbox_items.containsKey(friendId)) {
                            count = inbox_items.get(friendId) + count;
                        }
                        inbox_items.put(friendId, count);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when the id was never counted, including a null id.
     */
    public long getUnreadCountForFriendId(Long friend_id) {
        long cnt = 0;
        if (inbox_items != null) {
            if (inbox_items.containsKey(friend_id)) {
                cnt = inbox_items.get(friend_id);
            }
        }
        return cnt;
    }

    public long getDeletedCountForUserId(String user_id) {
        BlabInterface blab = new BlabInterface();
        return blab.getMemberDeletedCountForId(user_id);
    }

    public int getDeletedCountForFriendId(Long friend_id) {
        BlabInterface blab = new BlabInterface();
        return blab.getMemberDeletedCountForFriendId(friend_id);
    }
}
