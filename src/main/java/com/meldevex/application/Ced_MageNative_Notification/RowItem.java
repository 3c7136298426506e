/*
 * Plain holder for one notification row: id, title, message text, image URL, link type, link
 * target and an optional category name, filled by the activity and read by the adapter.
 */
package com.meldevex.application.Ced_MageNative_Notification;

public class RowItem {
    /**
     * cat_name may be null when the source JSON had no link_cat_name.
     */
    private String id, title, text, img, linkto, linktodata, cat_name;

    public String getLinkto() {
        return linkto;
    }

    public void setLinkto(String linkto) {
        this.linkto = linkto;
    }

    public String getLinktodata() {
        return linktodata;
    }

    public void setLinktodata(String linktodata) {
        this.linktodata = linktodata;
    }

    /**
     * Arguments are positional; the activity passes the JSON "message" as text and "link_to_data"
     * as linktodata.
     */
    public RowItem(String id, String title, String text, String img, String linkto, String linktodata, String cat_name) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.img = img;
        this.linkto = linkto;
        this.linktodata = linktodata;
        this.cat_name = cat_name;
    }

    public void settitle(String title) {
        this.title = title;
    }

    public void settext(String text) {
        this.text = text;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getid() {
        return id;
    }

    public String getimage() {
        return img;
    }

    public void setimage(String img) {
        this.img = img;
    }

    public String gettitle() {
        return title;
    }

    public String gettext() {
        return text;
    }

    /**
     * The category name has no setter; it is fixed once the constructor has run.
     */
    public String catname() {
        return cat_name;
    }
}
