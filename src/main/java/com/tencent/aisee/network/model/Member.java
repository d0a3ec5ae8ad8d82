package com.tencent.aisee.network.model;

/**
 * A person a feedback can be handed to (internal layout).
 */
public class Member {
    private String name;

    public String getName() { return name; }
}
