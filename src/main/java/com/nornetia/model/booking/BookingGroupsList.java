/*
 * A plain list of Tag values with no added behaviour.
 */
package com.nornetia.model.booking;

import com.nornetia.model.Tag;

import java.util.ArrayList;

public class BookingGroupsList extends ArrayList<Tag> {

}
