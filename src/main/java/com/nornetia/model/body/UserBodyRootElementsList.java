/*
 * List of rows, each a BodyDataElementsList; toDataList fills it.
 */
package com.nornetia.model.body;

import java.util.ArrayList;

public class UserBodyRootElementsList extends ArrayList<BodyDataElementsList>{
}
