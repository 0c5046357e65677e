package com.mi.blab.Interfaces;

import com.mi.blab.DAO;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.APISideloads;

import java.util.List;

/**
 * Sideloads of an API answer: "member", "contact" and "group" lists.
 */
public class BlabSideLoads extends APISideloads {
	private List<User> member;
	private List<ServerContact> contact;
	private List<BlabGroup> group;

	public void setMember(List<User> member) {
		this.member = member;
	}

	/**
	 * Members first, then contacts, then groups, since a group's save looks up its contacts. A
	 * stored group keeps its client_id, which its Friend row is keyed by, and a pending leave (5).
	 */
	@Override
	public void save() {
		if (member != null) {
			for (User u : member)
				u.save(true);
		}
		if (contact != null) {
			for (ServerContact sc : contact)
				sc.save(true);
		}
		if (group != null) {
			for (BlabGroup g : group) {
				BlabGroup stored = DAO.getInstance().getBlabGroupDao().load(g.getId());
				if (stored != null)
					g.setClient_id(stored.getClient_id());
				if (stored != null && Integer.valueOf(BlabDao.STATUS_PENDING_DELETE).equals(stored.get_status()))
					g.set_status(BlabDao.STATUS_PENDING_DELETE);
				g.save(true);
			}
		}
	}
}
