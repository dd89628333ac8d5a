/*
 * Turns a flat list of per-day training contents into calendar weeks for display. Element j is the
 * day j days after the date given by minDateServer. toDataList walks the list in steps of seven,
 * builds a CalendarDayTraining for each element and groups the days into CalendarWeek rows.
 */
package com.nornetia.model.calendar;

import com.nornetia.model.DataList;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.diary.DiaryDayContent;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CalendarDayTrainingsList extends ArrayList<ArrayList<DiaryDayContent>> {

    /**
     * Создание преобразованного списка данных
     */
    public DataList<CalendarWeek<CalendarDayTraining>> toDataList(final String minDateServer, final int month, final DateTime todayDateTime) {
        DateTime dateTime = TimeUnits.dateServerToDateTime(minDateServer);
        DataList<CalendarWeek<CalendarDayTraining>> result = new DataList<>();

        result.items = new ArrayList<>();

        // Keeps at most one day in the whole result flagged as today.
        boolean hasToday = false;

        for (int i = 0; i < size(); ) {

            // New week
            CalendarWeek<CalendarDayTraining> week = new CalendarWeek<>();

            // The last week can be short: with 10 elements, i goes 0, 7, 10 and the weeks hold 7
            // and then 3 days.
            final int maxDayPosition = Math.min(size(), i + 7);

            for (int j = i; j < maxDayPosition; j++) {
                CalendarDayTraining day = new CalendarDayTraining();

                day.content = get(j);
                day.dateTime = dateTime;
                // month is compared with Joda's month of year, which runs from 1 to 12.
                day.isCurrentMonth = dateTime.getMonthOfYear() == month;

                if (!day.isSelected && !hasToday && TimeUnits.isToday(dateTime)) {
                    day.isToday = true;
                    hasToday = true;
                } else {
                    day.isToday = false;
                }

                // Next date
                dateTime = dateTime.plusDays(1);

                week.add(day);
            }

            i += maxDayPosition - i;

            result.items.add(week);

        }

        // total counts days, not weeks.
        result.total = size();

        return result;
    }

}
