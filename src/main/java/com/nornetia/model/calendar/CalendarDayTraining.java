package com.nornetia.model.calendar;

import com.nornetia.model.diary.DiaryDayContent;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * День календаря с тренировками
 */
public class CalendarDayTraining implements CalendarDay {

    /**
     * Дата дня
     */
    public DateTime dateTime;

    /**
     * Относится ли день к отображаемому месяцу
     */
    public boolean isCurrentMonth;

    /**
     * Выбран ли день
     */
    public boolean isSelected;

    /**
     * Текущий ли день
     */
    public boolean isToday;

    /**
     * Список тренировок
     */
    public ArrayList<DiaryDayContent> content;

}
