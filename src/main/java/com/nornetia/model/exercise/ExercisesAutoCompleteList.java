/*
 * An ArrayList of autocomplete entries that can wrap itself in a DataList, with the list itself as
 * the items and its current size as the total.
 */
package com.nornetia.model.exercise;

import com.nornetia.model.DataList;

import java.util.ArrayList;

public class ExercisesAutoCompleteList extends ArrayList<ExerciseAutoComplete>
{
    public DataList<ExerciseAutoComplete> toDataList()
    {
        DataList<ExerciseAutoComplete> dataList = new DataList<>();
        dataList.items = this;
        dataList.total = this.size();

        return dataList;
    }
}
