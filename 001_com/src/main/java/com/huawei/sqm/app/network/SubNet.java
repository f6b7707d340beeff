package com.huawei.sqm.app.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.Data;

/**
 * A subnet: an IP range with the device it belongs to, in a tree of subnets. Subnets sort by
 * name.
 */
@Data
public class SubNet implements Comparable<SubNet> {
    private String id;

    private String name;

    private String parentId;

    private String parentName;

    private String devName;

    private String startIp;

    private String endIp;

    private List<SubNet> children = new ArrayList<>();

    /**
     * Adds a child subnet.
     *
     * @param child child
     */
    public void addChild(SubNet child) {
        children.add(child);
    }

    @Override
    public int compareTo(SubNet other) {
        return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(name, other.name);
    }
}
