package com.nornetia.model.note;

import com.nornetia.model.DataList;

/**
 * NotePreview implementation of {@code DataList}.
 */
public class NotesList extends DataList<NotePreview> {
}
