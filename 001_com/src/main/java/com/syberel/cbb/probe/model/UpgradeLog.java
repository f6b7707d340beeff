/*
 * Records one upgrade of a probe or its atom packages as a persistent SqmEntity. It keeps probe
 * and atom names, start and end times, old and new versions and image file names, upgrade state,
 * how it was triggered, owner, and whether the probe reboots. Fields marked SqmTransient carry
 * working data alongside the stored row, such as FTP credentials and path, the joined atom ids and
 * the image file details.
 */
package com.syberel.cbb.probe.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;
import com.huawei.sqm.persistence.SqmTransient;

/**
 * 升级记录，描述升级探针或原子包的任务，用于记录升级的基本属性，例如操作类型，操作时间，新老版本，升级原子包等信息.
 *
 */
@SqmEntity
public class UpgradeLog {
    /**
     * ID and UPGRADESTATE equal the names of fields id and upgradeState, so they can stand for
     * those properties wherever a field name is passed as a string.
     */
    public static final String ID = "id";
    public static final String UPGRADESTATE = "upgradeState";
    public static final String PROBE_UPGRADE = "PROBE_UPGRADE";
    // 主键ID
    private long id;
    // 原子包Id[如果只支持原子包升级])
    private String atomId;
    // 原子包名称
    private String atomName;
    // 当可升级原子包大于等于2时，升级多个原子包
    @SqmTransient
    @JsonIgnore
    private String upgradeAtomIds;
    // 探针名称
    private String probeName;

    // 开始时间
    private long startTime;
    // 结束时间
    private long endTime;
    // 旧版本
    private String oldVersion;
    // 旧映像文件名称
    private String oldImageFileName;
    // 新版本
    private String newVersion;
    // 新映像文件名称
    private String newImageFileName;
    // 升级状态
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumUpgradeStateType upgradeState;
    // 操作方式：自动或者手工
    @SqmEnumerated(SqmEnumType.ORDINAL)
    private EnumUpgradeOperState operator;
    // 所属者
    private String owner;
    // 关联的探针id
    private long externalProbeId;
    // 映像文件路径
    private String imageFilePath;
    // ftp 用户名
    @SqmTransient
    private String ftpUser;
    // ftp 密码
    @SqmTransient
    private String ftpPassword;
    // ftp 文件路劲
    @SqmTransient
    private String ftpPath;
    /**
     * JsonIgnore keeps imageFileInfo, like upgradeAtomIds, out of the JSON that Jackson writes and
     * reads, while the FTP user, password and path fields carry no such mark.
     */
    @SqmTransient
    @JsonIgnore
    private ImageFileInfo imageFileInfo;
    // 探针升级时，是否需要重启
    private boolean reboot;

    public long getId() {
        return id;
    }

    public String getAtomId() {
        return atomId;
    }

    public String getAtomName() {
        return atomName;
    }

    /**
     * A single String even when it holds ids of two or more atoms; nothing in this class splits or
     * checks its content.
     */
    public String getUpgradeAtomIds() {
        return upgradeAtomIds;
    }

    public String getProbeName() {
        return probeName;
    }

    /**
     * startTime and endTime are plain longs that read 0 until set; their unit is decided by the
     * code that fills them.
     */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public String getOldImageFileName() {
        return oldImageFileName;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getNewImageFileName() {
        return newImageFileName;
    }

    public EnumUpgradeStateType getUpgradeState() {
        return upgradeState;
    }

    /**
     * operator is stored as ORDINAL while upgradeState is stored as STRING, so the saved operator
     * value follows constant position in EnumUpgradeOperState and moving its constants would
     * change how old rows read.
     */
    public EnumUpgradeOperState getOperator() {
        return operator;
    }

    public String getOwner() {
        return owner;
    }

    public long getExternalProbeId() {
        return externalProbeId;
    }

    /**
     * imageFilePath carries no SqmTransient mark, unlike ftpUser, ftpPassword and ftpPath beside
     * it.
     */
    public String getImageFilePath() {
        return imageFilePath;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public ImageFileInfo getImageFileInfo() {
        return imageFileInfo;
    }

    /**
     * Named isReboot rather than getReboot because the field is a primitive boolean, which
     * JavaBeans tools such as Jackson map to the property reboot.
     */
    public boolean isReboot() {
        return reboot;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAtomId(String atomId) {
        this.atomId = atomId;
    }

    public void setAtomName(String atomName) {
        this.atomName = atomName;
    }

    public void setUpgradeAtomIds(String upgradeAtomIds) {
        this.upgradeAtomIds = upgradeAtomIds;
    }

    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setOldImageFileName(String oldImageFileName) {
        this.oldImageFileName = oldImageFileName;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setNewImageFileName(String newImageFileName) {
        this.newImageFileName = newImageFileName;
    }

    public void setUpgradeState(EnumUpgradeStateType upgradeState) {
        this.upgradeState = upgradeState;
    }

    public void setOperator(EnumUpgradeOperState operator) {
        this.operator = operator;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setExternalProbeId(long externalProbeId) {
        this.externalProbeId = externalProbeId;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public void setImageFileInfo(ImageFileInfo imageFileInfo) {
        this.imageFileInfo = imageFileInfo;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }
}
