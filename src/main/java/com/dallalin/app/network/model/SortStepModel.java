/*
 * A list of id and index pairs. The order of the list and the index values are independent, so
 * each position comes only from its index, and nothing checks for gaps or repeats.
 */
package com.dallalin.app.network.model;

import java.util.List;

/**
 * Request body for sort_steps: every item of a learning map with its new position.
 */
public class SortStepModel {

    private List<item> itemList;

    public List<item> getItemList() {
        return itemList;
    }

    public void setItemList(List<item> itemList) {
        this.itemList = itemList;
    }

    /**
     * One item and its new position, starting at 1. The lower-case class name is the one
     * StepsActivity uses.
     */
    public static class item {

        private String id;
        /**
         * A primitive int, so an index that is never set is sent as 0, below the first position of
         * 1.
         */
        private int index;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
