/*
 * Builds a sharing principal from a field map. The entityType field picks user, everyone or group,
 * the name comes from the field that fits that type, and the permission bitmask p is reduced to a
 * single Role. The everyone and ofUser factories build such maps with zero permissions, and ofUser
 * then overrides the type, for example with AGGREGATE.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Record;

import java.util.HashMap;
import java.util.Map;

public final class Entity
	{
	Entity(final Map fields)
		{
		final String entityType = (String)fields.get("entityType");
		// Any other entityType becomes UNKNOWN, trips the assertion and leaves name null.
		this.type = "user".equals(entityType) ? Type.USER :
			"all".equals(entityType) ? Type.WORLD : "group".equals(entityType) ? Type.GROUP : Type.UNKNOWN;
		
		switch(this.type)
			{
			case USER: this.name = (String)fields.get("email"); break;
			case WORLD: this.name = AppUtils.translate("world_title"); break;
			case GROUP: this.name = (String)fields.get("name"); break;

			default:
				AppUtils.assertFalse(true);
				break;
			}
		
		this.invited = Record.toInt(fields.get("invited")) > 0;

		this.permissions = Record.toInt(fields.get("p"));
		// The role is the last level reached by checking the bits in order READ, COMMENT, WRITE,
		// MANAGE. The first missing bit decides. For example, p=7 gives COLLABORATE, p=5 (no
		// COMMENT bit) gives VIEWONLY even though WRITE is set, and p=0 gives NONE.
		if(!this.canRead())
			this.role = Role.NONE;
		else if(!this.canComment())
			this.role = Role.VIEWONLY;
		else if(!this.canWrite())
			this.role = Role.COMMENT;
		else if(!this.canManage())
			this.role = Role.COLLABORATE;
		else
			this.role = Role.OWNER;
		}
	
	public static Entity everyone()
		{
		Map info = new HashMap();
		info.put("entityType", "all");
		// Zero permissions give Role.NONE.
		info.put("p",  new Integer(0));

		return new Entity(info);
		}
	
	public Role role;
	
	public Type type;
	
	public String getName()
		{
		// The WORLD name is translated again on each call.
		return Type.WORLD == this.type ? AppUtils.translate("world_title") : this.name;
		}
	
	public static Entity ofUser(final Type type, final String email)
		{
		Map info = new HashMap();
		info.put("entityType", "user");
		info.put("email", email);
		info.put("p", new Integer(0));
		
		final Entity e = new Entity(info);
		// The constructor has already taken the name from email, so that name is kept for any type
		// passed here.
		e.type = type;
		return e;
		}
	
	public boolean invited;

	public boolean canManage()
		{
		return (permissions & Permission.MANAGE.value()) != 0;
		}

	public boolean canRead()
		{
		return (permissions & Permission.READ.value()) != 0;
		}

	public boolean canComment()
		{
		return (permissions & Permission.COMMENT.value()) != 0;
		}

	public boolean canWrite()
		{
		return (permissions & Permission.WRITE.value()) != 0;
		}

	String name;
	private int permissions;

	/**
	 * Each value is one bit, so permissions combine with OR into the p mask.
	 */
	public enum Permission
		{
		NONE(0),
		
		READ(1),
		
		COMMENT(2),
		
		WRITE(4),

		MANAGE(8);
		
		private Permission(int value)
			{
			this.m_value = value;
			}
		
		public final int value()
			{
			return this.m_value;
			}
		
		private int m_value;
		}

	public enum Role
		{
		NONE(0),
		
		VIEWONLY(1),
		
		COMMENT(2),
		
		COLLABORATE(3),

		OWNER(4);
		
		private Role(int value)
			{
			this.m_value = value;
			}
		
		public final int value()
			{
			return this.m_value;
			}
		
		private int m_value;
		}

	public enum Type
		{
		UNKNOWN(0),

		USER(1),
		
		GROUP(2),
		
		WORLD(3),

		AGGREGATE(100);
		
		private Type(int value)
			{
			this.m_value = value;
			}
		
		public final int value()
			{
			return this.m_value;
			}
		
		private int m_value;
		}
	}
