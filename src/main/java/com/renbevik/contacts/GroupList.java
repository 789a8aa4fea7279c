/*
 * Accumulates groups in the order readGroups adds them, with no de-duplication.
 */
package com.renbevik.contacts;

import java.util.ArrayList;

public final class GroupList
{
	private ArrayList groups = new ArrayList();

	public final void addGroup(Group paramGroup)
	{
		this.groups.add(paramGroup);
	}
}
