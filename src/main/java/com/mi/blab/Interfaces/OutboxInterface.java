/*
 * Maps each friend and each contact to one post from a list of sent posts. Keys carry a "friend "
 * or "contact " prefix, so a friend id and a contact id with the same number do not collide.
 */
package com.mi.blab.Interfaces;

import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;

import de.greenrobot.dao.query.LazyList;

import java.util.HashMap;

public class OutboxInterface {
    HashMap<String, Post> outbox_items;

    public OutboxInterface(LazyList<Post> outbox_posts) {
        outbox_items = new HashMap<String, Post>();
        if (outbox_posts != null) {
            for (Post post: outbox_posts) {
                if (post.getFriend_id() != null) {
                    // Only the first post met for a key is kept, so it is the newest only when the
                    // list is ordered newest first.
                    if (!outbox_items.containsKey("friend " + post.getFriend_id())) {
                        outbox_items.put("friend " + post.getFriend_id(), post);
                    }
                }
                if (post.getContact_id() != null) {
                    if (!outbox_items.containsKey("contact " + post.getContact_id())) {
                        outbox_items.put("contact " + post.getContact_id(), post);
                    }
                }
            }
        }

    }

    /**
     * Builds the key from the friend's id, for example "friend 5", and returns null for a null
     * friend or no entry.
     */
    public Post getLastPostForFriend(Friend friend) {
        if (friend != null) {
            return outbox_items.get("friend " + friend.getId());
        }
        return null;
    }

    public Post getLastPostForContact(Contact contact) {
        if (contact != null) {
            // Looks up by the contact's lookup id, which must match the contact_id stored on its
            // posts.
            return outbox_items.get("contact " + contact.getLookup_id());
        }
        return null;
    }

}
