/*
 * Binds one capability file: its type, app, solution and domain type strings plus its list of
 * features, with unknown JSON fields ignored. The factory builds its lookup key from solution and
 * type only, so those two fields decide which queries reach an instance.
 */
package com.syberel.ifit.config.feature;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * IFIT Feature config
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IfitFeatureCap {

    @JsonProperty("type")
    private String type;

    @JsonProperty("app")
    private String app;

    @JsonProperty("solution")
    private String solution;

    @JsonProperty("domainType")
    private String domainType;

    @JsonProperty("features")
    private List<IfitFeature> features;

    public String getType() {
        return type;
    }

    public String getApp() {
        return app;
    }

    public String getSolution() {
        return solution;
    }

    public String getDomainType() {
        return domainType;
    }

    public List<IfitFeature> getFeatures() {
        return features;
    }
}
