/*
 * Both numbers are primitive ints, so each reads 0 until it is set. A subclass inherits them
 * together with its own list field.
 */
package com.dallalin.app.network.responseModel;

/**
 * The paging numbers of a reply that returns one page of a list. The data objects that extend it
 * add the list itself.
 */
public class PageBean {

    private int total_pages;
    private int current_page;

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }
}
