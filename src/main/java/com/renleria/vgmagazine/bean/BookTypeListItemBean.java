package com.renleria.vgmagazine.bean;

/**
 * One magazine category. isAll is 1 for the local "全部类别" entry that stands for every
 * category (id 0), and 0 for a real category.
 */
public class BookTypeListItemBean {
    int id;
    int isAll;
    String name;

    /**
     * The no-argument form is the one a reflective JSON parser needs.
     */
    public BookTypeListItemBean() {
    }

    /**
     * For entries built in the app, such as (0, 1, "全部类别") for the all-categories entry.
     */
    public BookTypeListItemBean(int id, int isAll, String name) {
        this.id = id;
        this.isAll = isAll;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsAll() {
        return isAll;
    }

    public void setIsAll(int isAll) {
        this.isAll = isAll;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
