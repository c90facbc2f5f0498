/*
 * Immutable search hit: the type code, the id and the name are fixed by the constructor and only
 * read afterwards, with no setters.
 */
package com.alnora.scqcs.total.model;

/**
 * /tour/search 的一条结果, type: 0 城市, 2 景区, 3 景点
 */
public class SearchResultObject {

    private int type;
    private int id;
    private String name;

    public SearchResultObject(int type, int id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
