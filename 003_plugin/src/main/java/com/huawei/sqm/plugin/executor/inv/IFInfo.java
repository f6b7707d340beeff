/*
 * Describes one interface; when a parent is set, every getter except getSubIfName reports the
 * parent's values. getSubIfName then returns this object's own name.
 */
package com.huawei.sqm.plugin.executor.inv;

import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * interface info
 *
 */
@Setter
@Accessors(chain = true)
public class IFInfo {
    public static final String NE_IF_SEPARATOR = "/";

    private String id;

    private String name;

    private String ip;

    private String rssUuid;

    private String fullName;

    private String fullIndex;

    /**
     * parent interface
     */
    private IFInfo parent;

    /**
     * Builds a placeholder whose every field is neId/index, e.g. ne1 and 5 give ne1/5, the same
     * form getIfInfo uses for fullIndex.
     */
    public static IFInfo noExist(String neId, long index) {
        String fullIndex = neId + NE_IF_SEPARATOR + index;
        return new IFInfo()
                .setId(fullIndex).setIp(fullIndex).setName(fullIndex)
                .setRssUuid(fullIndex).setFullIndex(fullIndex)
                .setFullName(fullIndex).setRssUuid(fullIndex);
    }

    /**
     * Reads the parent's field directly, so only one level of parent is followed.
     */
    public String getId() {
        return parent == null ? id : parent.id;
    }

    public String getName() {
        return parent == null ? name : parent.name;
    }

    public String getIp() {
        return parent == null ? ip : parent.ip;
    }

    public String getRssUuid() {
        return parent == null ? rssUuid : parent.rssUuid;
    }

    public String getFullName() {
        return parent == null ? fullName : parent.fullName;
    }

    public String getFullIndex() {
        return parent == null ? fullIndex : parent.fullIndex;
    }

    /**
     * Non-null only for an interface that has a parent, where the own name identifies the
     * sub-interface.
     */
    public String getSubIfName() {
        return parent != null ? name : null;
    }
}
