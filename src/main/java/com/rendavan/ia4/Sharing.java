/*
 * Holds one container's sharing state: entities parsed from a server "perms" list, sorted by
 * display name, and public and shared flags. The share, unshare and unshareAll requests are sent
 * asynchronously through the connection. Each successful response goes through
 * handleSharingResult, which updates the container revision and rebuilds the state when the
 * response carries "perms". The second constructor only parses a permission list and has no
 * container or connection.
 */
package com.rendavan.ia4;

import com.rendavan.bfserver.BFObject;
import com.rendavan.bfserver.Connection;
import com.rendavan.bfserver.Container;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Sharing {
	
	public static interface UpdateCallback {
		public void completion();
		public void error(String reason);
	};
	
	private Container m_container;
	private Connection m_server;
	private List<Entity> m_entities;
	private boolean m_isPublic, m_isShared;
	
	Sharing(Container container, Connection connection, Map<String,Object> result) {
		m_container = container;
		m_server = connection;
		m_entities = new LinkedList<Entity>();
		updateForResult(result);
	}
	
	/**
	 * A null permission list leaves the entity list empty and both flags false.
	 */
	Sharing(List<Map<String,Object>> permissions) {
		m_entities = new LinkedList<Entity>();
		if (permissions != null) {
			Map<String,Object> result = new HashMap<String,Object>();
			result.put("perms", permissions);
			updateForResult(result);
		}
	}
	
	/**
	 * Only user entries are checked, and the first one with an equal email is returned.
	 */
	public Entity entityForEmail(String email) {
		for (Entity entity : m_entities) {
			if (Entity.Type.USER == entity.entityType() && email.equals(entity.email()))
				return entity;
		}
		return null;
	}
	
	public boolean isPublic() {
		return m_isPublic;
	}
	public boolean isShared() {
		return m_isShared;
	}
	
	/**
	 * Returns the internal list itself, which each update clears and refills.
	 */
	public List<Entity> sharedEntities() {
		return m_entities;
	}
	
	/**
	 * Resets all state first, so a result without "perms" leaves no entities and both flags false.
	 */
	void updateForResult(Map<String,Object> result) {
		m_entities.clear();
		m_isPublic = false;
		m_isShared = false;
		List<Map<String,Object>> perms = (List<Map<String,Object>>)result.get("perms");
		if (perms != null) {
			for (Map<String,Object> perm : perms) {
				Entity entity = new Entity(perm);
				if (Entity.Type.WORLD == entity.entityType() && entity.canView())
					m_isPublic = true;
				// Sharing is counted for every viewing entry other than the public one, so the result
				// does not depend on order. With [world can view, user B can view] or
				// [user B can view, world can view], both are true. A user entry for
				// the current account never counts as sharing.
				if (Entity.Type.WORLD != entity.entityType() && entity.canView() && 
					(Entity.Type.USER != entity.entityType() || !entity.email().equals(AppData.instance().accountName()))) 
					m_isShared = true;
				m_entities.add(entity);
			}
			Collections.sort(m_entities, new Comparator<Entity>() {
				@Override
				public int compare(Entity e1, Entity e2) {
					return e1.displayName().compareTo(e2.displayName());
				}
			});
		}
	}
	
	void handleSharingResult(Connection.Response response, UpdateCallback completion) {
		// A response without "perms" leaves the state untouched but still calls the completion.
		boolean needsUpdate = response.get("perms")!=null;
		if (needsUpdate) {
			// The revision is recorded on the container before the entity list is rebuilt.
			m_container.updateLastRev(BFObject.integerForValue(response.get("rev")));
			updateForResult(response);
		}
		if (completion != null)
			completion.completion();
	}
	
	/**
	 * Each role adds one permission bit to the role below it. For example, COMMENT is READ |
	 * COMMENT and OWNER adds WRITE and MANAGE to that. NONE gives 0.
	 */
	int permissionForRole(Entity.Role role) {
		int p;
		switch(role) {
			case NONE: p = 0; break;
			case VIEWONLY: p = Entity.Permission.READ.value(); break;
			case COMMENT: p = Entity.Permission.READ.value() | Entity.Permission.COMMENT.value(); break;
			case COLLABORATE: p = Entity.Permission.READ.value() | Entity.Permission.COMMENT.value() | Entity.Permission.WRITE.value(); break;
			case OWNER: p = Entity.Permission.READ.value() | Entity.Permission.COMMENT.value() | Entity.Permission.WRITE.value() | Entity.Permission.MANAGE.value(); break;
			default: {
				Utils.e(getClass().getSimpleName(), "invalid role");
				p = 0;
				break;
			}
		}
		return p;
	}
	
	public void shareWithEmailRoleAndCompletion(String email, Entity.Role role, final UpdateCallback completion)
	{
		int p = permissionForRole(role);
		
		Connection.Request req = new Connection.Request("share");
		req.setUserInitiated(true);
		req.put("cid", m_container.identifier());
		// The server receives a map from email to permission bits, so a single request sets one
		// user's role.
		Map<String, Integer> mails = new HashMap<String, Integer>();
		mails.put(email,new Integer(p));
		req.put("users", mails);
		
		m_server.asyncPerformRequest(req, new Connection.ResponseCallback() {
			@Override
			public void completion(Connection.Response r) {
				handleSharingResult(r, completion);
			}
			@Override
			public void error(String error, Exception e) {
				// The warning is logged only when a completion was supplied.
				if (completion != null) {
					completion.error(error);
					Utils.w(getClass().getSimpleName(),"Sharing failed",e);
				}
			}
		});
	}
	
	public void updateRoleForEntityWithCompletion(Entity.Role role, final Entity entity, final UpdateCallback completion) {
		// Uses the entity's server identifier as the key, not its email.
		String email = entity.serverIdentifier();
		shareWithEmailRoleAndCompletion(email, role, completion);
	}
	
	public void removeEntity(final Entity entity, final UpdateCallback completion) {
		Connection.Request req = new Connection.Request("unshare");
		req.setUserInitiated(true);
		req.put("cid", m_container.identifier());
		LinkedList <String> mails = new LinkedList<String>();
		// Unsharing sends a list of emails with no permission values.
		mails.add(entity.email());
		req.put("users", mails);
		
		m_server.asyncPerformRequest(req, new Connection.ResponseCallback() {
			@Override
			public void completion(Connection.Response r) {
				handleSharingResult(r, completion);
			}
			@Override
			public void error(String error, Exception e) {
				if (completion != null)
					completion.error(error);
			}
		});
	}
	
	public void makePublic(final UpdateCallback completion) {
		Connection.Request req = new Connection.Request("share");
		req.setUserInitiated(true);
		req.put("cid", m_container.identifier());
		// A share request with an empty user map is what this class sends to make the container
		// public.
		HashMap<String, Integer> map = new HashMap<String, Integer>(); // empty user map
		req.put("users", map);
	
		m_server.asyncPerformRequest(req, new Connection.ResponseCallback() {
			@Override
			public void completion(Connection.Response r) {
				handleSharingResult(r, completion);
			}
			@Override
			public void error(String error, Exception e) {
				if (completion != null)
					completion.error(error);
			}
		});
	}
	
	public void unshare(final UpdateCallback completion) {
		// Sends only the container id; the server response carries the resulting permissions.
		Connection.Request req = new Connection.Request("unshareAll");
		req.setUserInitiated(true);
		req.put("cid", m_container.identifier());
		
		m_server.asyncPerformRequest(req, new Connection.ResponseCallback() {
			@Override
			public void completion(Connection.Response r) {
				handleSharingResult(r, completion);
			}
			@Override
			public void error(String error, Exception e) {
				if (completion != null)
					completion.error(error);
			}
		});
		
	}
	
}
