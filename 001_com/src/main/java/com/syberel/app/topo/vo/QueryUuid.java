/*
 * Identifier query bean; its exids and ids lists nest further QueryUuid entries beside the single
 * exid, uuid and longid values.
 */
package com.syberel.app.topo.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class QueryUuid {
    private List<QueryUuid> exids;
    private List<QueryUuid> ids;
    private String exid;
    private String uuid;
    private String longid;

    @Override
    public String toString() {
        // Reflection prints every field, and nested list entries print through this same method;
        // Lombok generates no toString of its own because one is declared.
        return ToStringBuilder.reflectionToString(this);
    }
}
