/*
 * Carries the version of an upgrade image file as four integer parts plus a formatted string, as a
 * plain holder that is not marked as an entity.
 */
package com.syberel.cbb.probe.model;

/**
 * 系统升级的映像文件的版本信息.
 *
 */
public class UpdateFileVersion {
    /**
     * 大版本
     */
    private int version;
    /**
     * 公司标示
     */
    private int release;
    /**
     * 小版本
     */
    private int cversion;
    /**
     * 补丁版本
     */
    private int servicePack;
    /**
     * 格式化的版本号字符串
     */
    private String versionStr;

    public int getVersion() {
        return version;
    }

    public int getRelease() {
        return release;
    }

    public int getCversion() {
        return cversion;
    }

    public int getServicePack() {
        return servicePack;
    }

    public String getVersionStr() {
        return versionStr;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRelease(int release) {
        this.release = release;
    }

    public void setCversion(int cversion) {
        this.cversion = cversion;
    }

    public void setServicePack(int servicePack) {
        this.servicePack = servicePack;
    }

    /**
     * versionStr is kept apart from the numeric parts: setting version, release, cversion or
     * servicePack does not change it, so callers must keep both forms in step.
     */
    public void setVersionStr(String versionStr) {
        this.versionStr = versionStr;
    }
}
