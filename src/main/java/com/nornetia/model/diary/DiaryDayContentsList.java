/*
 * Typed DataList holding diary day entries of any DiaryDayContent kind.
 */
package com.nornetia.model.diary;

import com.nornetia.model.DataList;

public class DiaryDayContentsList extends DataList<DiaryDayContent> {

}
