package com.tencent.aisee.network.model;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the feedback category tree. Only a leaf's levelId can be submitted.
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    private String levelId;
    private String name;
    private String tips;
    private List<Category> children;

    public String getLevelId() { return levelId; }
    public String getName() { return name; }
    public String getTips() { return tips; }
    public List<Category> getChildren() { return children; }

    @Override
    public String toString() {
        return name;
    }
}
