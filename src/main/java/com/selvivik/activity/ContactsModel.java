/*
 * Immutable holder for one phone contact row as MainActivity reads it: display name, number and
 * photo URI string, in the cursor's column order.
 */
package com.selvivik.activity;

public class ContactsModel {

    private String name, number, image;

    public ContactsModel(String name, String number, String image) {
        this.name = name;
        this.number = number;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }
}
