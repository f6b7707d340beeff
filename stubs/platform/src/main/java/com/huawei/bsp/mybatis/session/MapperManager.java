package com.huawei.bsp.mybatis.session;

public class MapperManager {
}
