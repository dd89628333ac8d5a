package com.nornetia.model.calendar;

/**
 * Отображение дней в календаре
 */
public interface CalendarDay {

}
