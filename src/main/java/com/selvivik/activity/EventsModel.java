/*
 * Plain value holder for one reminder as EventsAdapter shows it, with every field kept as a
 * string, the day count and color included. The color must be a string Color.parseColor accepts,
 * and the day count is shown with " days" appended.
 */
package com.selvivik.activity;

public class EventsModel {

    private String id, category, name, date, time, days, type, color;

    public EventsModel(String id, String category, String name, String date, String time, String days, String type, String color) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.date = date;
        this.time = time;
        this.days = days;
        this.type = type;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDays() {
        return days;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }
}
