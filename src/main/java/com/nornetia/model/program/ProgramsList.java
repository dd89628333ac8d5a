/*
 * Types a DataList to hold ProgramPreview items.
 */
package com.nornetia.model.program;

import com.nornetia.model.DataList;

public class ProgramsList extends DataList<ProgramPreview> {

}
