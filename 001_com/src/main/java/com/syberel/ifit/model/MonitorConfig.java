/*
 * Bean for a monitor configuration request: the resource instances to act on, a configuration
 * parameter string and an operation type. The operation type is stored as a plain String, and the
 * nested enum supplies the ENABLE, DISABLE and MODIFY text values.
 */
package com.syberel.ifit.model;

import java.util.ArrayList;
import java.util.List;

public class MonitorConfig {


    /*resource instances list*/
    private List<ConfigInstanceParam> neResInstances = new ArrayList<>(10);
    /*monitor config parameters */
    private String configParams;
    /*operation type*/
    private String operationType;

    /**
     * Labels the output "ConfigRequest", wraps both string fields in single quotes and prints the
     * list through its own toString.
     */
    @Override
    public String toString() {
        return "ConfigRequest" +
                "{" +
                "neResInstances=" + neResInstances +
                ", configParams='" + configParams + '\'' +
                ", operationType='" + operationType + '\'' +
                '}';
    }

    public List<ConfigInstanceParam> getNeResInstances() {
        return neResInstances;
    }

    public String getConfigParams() {
        return configParams;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setNeResInstances(List<ConfigInstanceParam> neResInstances) {
        this.neResInstances = neResInstances;
    }

    public void setConfigParams(String configParams) {
        this.configParams = configParams;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }


    /**
     * Each constant's value equals its name, so getValue() returns the same text as name(), for
     * example "MODIFY".
     */
    public enum OperationType {
        ENABLE("ENABLE"),
        DISABLE("DISABLE"),
        MODIFY("MODIFY");

        private String value;

        OperationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }
}
