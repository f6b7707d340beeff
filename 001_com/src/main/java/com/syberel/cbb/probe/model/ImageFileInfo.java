/*
 * Entity record of an uploaded upgrade image, with Lombok accessors for every field. It holds the
 * image file's metadata: name, version with its CRC and MD5 values, size, storage path, uploader,
 * reboot flag and related upload ids. A new record defaults to imageFileType PROBE and probeType
 * UNKNOWN. Only probeType carries the string enum mapping annotation.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;

import lombok.Getter;
import lombok.Setter;

@SqmEntity
@Getter
@Setter
public class ImageFileInfo {
    private long id;
    private String name;// 文件名
    private String imageVersion;// 版本号
    private int imageVersionCrc;// 版本号CRC校验值
    private String imageVersionMD5;// 版本号MD5校验值
    private long imageFileLen;// 文件大小
    private String imageFilePath;// 文件的存储路径
    private long createDate;// 创建时间
    private boolean rebootFlag;// 升级以后是否立即重启标志
    private String owner;// 上传升级文件用户名
    /**
     * This default means a record built without setting a type is handled as a PROBE image.
     */
    private EnumImageFileType imageFileType = EnumImageFileType.PROBE;// 升级文件的类型
    private String upgradeFileIds;// 上传的image文件表的id
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumProbeClass probeType = EnumProbeClass.UNKNOWN;//探针类型
}
