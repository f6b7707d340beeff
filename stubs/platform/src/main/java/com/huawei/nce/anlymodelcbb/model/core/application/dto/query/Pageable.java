/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable:
 * a page: its 1-based index and its size (a size of 0 or less means all rows).
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Pageable {
    private int index;

    private int size;
}
