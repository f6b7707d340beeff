package com.syberel.cbb.probe.model;

/**
 * Image deployment progress; failure can happen at download, upgrade or login.
 */
public enum EnumUpgradeStateType {
    UNDEPLOYED,//未部署
    DEPLOYED,//部署中
    FAIL_DOWNLOAD,//下载失败
    DOWNLOADING,//下载中
    SUCCESS_DOWNLOAD,//下载成功
    UPGRADING,//升级中
    SUCCESS_UPGRADE,//升级成功
    FAILD_UPGRADE,//升级失败
    FAILD_LOGIN//登录失败
}
