/*
 * Wraps the ESQM global configuration result under an output key.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ConfigEsqmGlobalOutput {
    private ConfigEsqmGlobalOutputResult output;
}
