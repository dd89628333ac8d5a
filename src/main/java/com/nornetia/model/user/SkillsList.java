/*
 * A DataList of Skill entries that adds no members of its own.
 */
package com.nornetia.model.user;

import com.nornetia.model.DataList;

public class SkillsList extends DataList<Skill> {
	
}
