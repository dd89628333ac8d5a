/*
 * Wraps each given BodyDataElement in a UserBodyElementToSet, keeping the order, from either
 * varargs or a list.
 */
package com.nornetia.model.body;

import java.util.ArrayList;

public class UserBodyElementsToSetList extends ArrayList<UserBodyElementToSet> {

    public UserBodyElementsToSetList(BodyDataElement... elements) {
        super();

        for (BodyDataElement e : elements)
            add(new UserBodyElementToSet(e));
    }

    public UserBodyElementsToSetList(ArrayList<BodyDataElement> elements) {
        super();

        for (BodyDataElement e : elements)
            add(new UserBodyElementToSet(e));
    }
}
