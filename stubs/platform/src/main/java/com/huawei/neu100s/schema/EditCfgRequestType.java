/*
 * Stand-in for the NE device schema bean com.huawei.neu100s.schema.EditCfgRequestType (generated from the device's
 * edit-config schema): an edit-config request, whose Data holds the NQAIP4 container.
 */
package com.huawei.neu100s.schema;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EditCfgRequestType {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The configuration data of the request.
     */
    public static class Data {
        private Nqaip4CfgNqaip4Type nqaip4;

        @JsonProperty("NQAIP4")
        public Nqaip4CfgNqaip4Type getNQAIP4() {
            return nqaip4;
        }

        @JsonProperty("NQAIP4")
        public void setNQAIP4(Nqaip4CfgNqaip4Type nqaip4) {
            this.nqaip4 = nqaip4;
        }
    }
}
