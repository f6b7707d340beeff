/*
 * Lombok data holder with a single String field, scene.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class AnalyzerSceneInfo {
    private String scene;
}
