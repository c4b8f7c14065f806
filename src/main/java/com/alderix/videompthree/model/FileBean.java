package com.alderix.videompthree.model;

/**
 * One file that the app made, as the file list shows it.
 */
public class FileBean {

    private String name;
    private String size;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
