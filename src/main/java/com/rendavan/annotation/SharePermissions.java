/*
 * Holds the parsed sharing entries for one session container and sends share, unshare and
 * unshareAll requests for it over the connection. Each request is asynchronous. Its ShareCallback,
 * UnshareEntityCallback or UnshareAllCallback passes a successful response to onShareResponse,
 * which reparses the entries when the response carries perms and then reports success to the
 * caller's ActionCallback. parseEntries rebuilds entities, publicAccess and sharedWithOthers
 * together.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection;
import com.rendavan.bfserver.Connection.Request;
import com.rendavan.bfserver.Connection.Response;
import com.rendavan.bfserver.Container;
import com.rendavan.bfserver.Record;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Abstraction for permissions for a single DocumentAnnotations document/session.
 */
public final class SharePermissions
{
    private Container session;
    private Connection connection;
    /**
     * True when some WORLD entry can read.
     */
    public boolean publicAccess;
    /**
     * WORLD entries are left out, and the rest are sorted by name.
     */
    public List entities; // <Entity>
    /**
     * True when a readable entry other than the signed-in user is seen before publicAccess has
     * been set.
     */
    boolean sharedWithOthers;

    SharePermissions(Container session, Connection connection, Map perms)
    {
        this.session = session;
        this.connection = connection;
        entities = new LinkedList();
        parseEntries(perms);
    }

    /**
     * Builds the view from a bare perms list with no container or connection attached; a null list
     * leaves it empty and unshared.
     */
    SharePermissions(List perms)
    {
        entities = new LinkedList();
        if(perms != null)
        {
            HashMap data = new HashMap();
            data.put("perms", perms);
            parseEntries(data);
        }
    }

    private void parseEntries(Map sessionId)
    {
        // All three results are reset first, so a map without perms leaves them empty and false.
        entities.clear();
        publicAccess = false;
        sharedWithOthers = false;
        List entries = (List)sessionId.get("perms");
        if(entries != null)
        {
            for(Iterator itr = entries.iterator(); itr.hasNext();)
            {
                Map entry = (Map)itr.next();
                Entity entity = new Entity(entry);
                if(Entity.Type.WORLD == entity.type && entity.canRead())
                    publicAccess = true;
                // Once publicAccess is true, later entries no longer set sharedWithOthers, and the
                // WORLD entry itself has just set it. A USER entry for the signed-in account's own
                // email does not count.
                if(!publicAccess && entity.canRead() && (Entity.Type.USER != entity.type || !entity.name.equals(AppData.getInstance().getAccountEmail())))
                    sharedWithOthers = true;
                if(Entity.Type.WORLD != entity.type)
                    entities.add(entity);
            }

            // Sorting happens only when perms was present; otherwise the list was just cleared.
            Collections.sort(entities, new EntityComparator(this));
        }
    }

    public final Entity findUserEntity(String entityName)
    {
        for(Iterator itr = entities.iterator(); itr.hasNext();)
        {
            Entity entity = (Entity)itr.next();
            // Only USER entries match, by exact name; returns null when none does, and a null
            // entityName throws.
            if(Entity.Type.USER == entity.type && entityName.equals(entity.name))
                return entity;
        }

        return null;
    }

    final void onShareResponse(Connection.Response response, ActionCallback callback)
    {
        // Without perms the stored state is kept as it is, but the callback still gets onSuccess.
        // With perms, rev becomes the store's last revision and the root listener is told before
        // the entries are reparsed.
        boolean changed = response.get("perms") != null;
        if(changed)
        {
            Container session = this.session;
            int revision = Record.toInt((Object) response.get("rev"));
            session.store.setLastRev(revision);
            if(session.listener != null)
                session.listener.onRootChanged();
            parseEntries(response);
        }
        if(callback != null)
            callback.onSuccess();
    }

    public final void changeRole(Entity.Role role, Entity entity, ActionCallback callback)
    {
        // A WORLD entry cannot change role here: checkAssertion is called and no request is sent.
        // Any other entry goes to shareWith by its name.
        if(Entity.Type.WORLD == entity.type)
        {
            AppUtils.checkAssertion(false);
            return;
        } else
        {
            shareWith(Entity.Type.WORLD == entity.type ? "all" : entity.name, role, callback);
            return;
        }
    }

    public final void unshareEntity(Entity entity, ActionCallback callback)
    {
        Connection.Request request = new Connection.Request("unshare");
        request.setUserInitiated(true);
        request.put("cid", session.containerId);
        LinkedList users = new LinkedList();
        // Sends a single name in the users list.
        users.add(entity.name);
        request.put("users", users);
        connection.executeAsync(request, new UnshareEntityCallback(this, callback));
    }

    public final void unshareAll(ActionCallback callback)
    {
        Connection.Request request = new Connection.Request("unshareAll");
        request.setUserInitiated(true);
        request.put("cid", session.containerId);
        connection.executeAsync(request, new UnshareAllCallback(this, callback));
    }

    public final void shareWith(String entity, Entity.Role role, ActionCallback callback)
    {
        int permission = 0;
        // Each role adds bits on top of the role below it: VIEWONLY is READ, COMMENT adds COMMENT,
        // COLLABORATE adds WRITE, and OWNER adds MANAGE; NONE sends 0.
        switch(role)
        {
        case OWNER:
            permission = Entity.Permission.READ.value() | Entity.Permission.COMMENT.value() | Entity.Permission.WRITE.value() | Entity.Permission.MANAGE.value();
            break;

        case COLLABORATE:
            permission = Entity.Permission.READ.value() | Entity.Permission.COMMENT.value() | Entity.Permission.WRITE.value();
            break;

        case COMMENT:
            permission = Entity.Permission.READ.value() | Entity.Permission.COMMENT.value();
            break;

        case VIEWONLY:
            permission = Entity.Permission.READ.value();
            break;

        case NONE:
            permission = 0;
            break;

        // A role not listed is counted as an error and also sends 0.
        default:
            getClass().getSimpleName();
            AppUtils.getErrorCount();
            break;
        }
        Connection.Request request = new Connection.Request("share");
        request.setUserInitiated(true);
        request.put("cid", session.containerId);
        // The users value is a one-entry map from the entity name to its permission mask.
        HashMap recipient = new HashMap();
        recipient.put(entity, new Integer(permission));
        request.put("users", recipient);
        connection.executeAsync(request, new ShareCallback(this, callback));
    }

    public final boolean canShareMore()
    {
        // Starts at 1 and adds the number of entities. The limit is 5, or 25 when isAccountLocked
        // is true, and the pre-increment makes the test shares <= limit. For example, 4 entities
        // give 5 < 6, which is true, while 5 entities give 6 < 6, which is false.
        int shares = 1;
        if(entities != null)
            shares += entities.size();
        int shareLimit = 5;
        if(AppData.getInstance().isAccountLocked())
            shareLimit += 20;
        return shares < ++shareLimit;
    }
}
