/*
 * Request holding one resource type string, built through Lombok's generated builder.
 */
package com.syberel.ifit.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class MatchedNeInfoRequest {
    private String neResType;
}
