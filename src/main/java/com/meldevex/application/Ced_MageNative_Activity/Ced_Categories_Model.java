/*
 * Holds one category row: title, image, id and a has-child flag kept as a string. The constructor
 * sets all four and there are no setters. Constructor argument order is title, image, id,
 * haschild.
 */
package com.meldevex.application.Ced_MageNative_Activity;

public class Ced_Categories_Model {

    private String id;
    private String title;
    private String image;
    private String haschild;

    public Ced_Categories_Model(String title, String image, String id, String haschild) {
        this.title = title;
        this.image = image;
        this.id = id;
        this.haschild = haschild;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getHaschild() {
        return haschild;
    }
}
