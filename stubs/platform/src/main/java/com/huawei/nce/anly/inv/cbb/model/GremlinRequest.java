/*
 * Stand-in for a graph query of the resource store (com.huawei.nce.anly.inv.cbb.model.GremlinRequest): the Gremlin
 * text and the properties wanted in the answer.
 */
package com.huawei.nce.anly.inv.cbb.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GremlinRequest {
    private String queryText;

    private List<String> contentselector = new ArrayList<>();

    public GremlinRequest(String queryText, List<String> contentselector) {
        this.queryText = queryText;
        this.contentselector = contentselector;
    }
}
