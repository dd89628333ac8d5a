/*
 * A list of diet types that can intersect itself with another such list by id.
 */
package com.nornetia.model.statistic;

import java.util.ArrayList;

public class DietLogTypesList extends ArrayList<DietLogType> {

    /**
     * Keeps, in this list's order, each element whose id is == to some id in diets; break stops at
     * the first match, so each element here is added at most once, e.g. ids [a, b] against [b, c]
     * give [b].
     */
    public DietLogTypesList getCommonElements(DietLogTypesList diets) {

        DietLogTypesList commons = new DietLogTypesList();

        for (DietLogType capSkills : this) {
            for (DietLogType lenSkills : diets) {
                if (capSkills.id == lenSkills.id) {
                    commons.add(capSkills);
                    break;
                }
            }
        }

        return commons;
    }
}
