package com.huawei.sqm.uiframework;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One operation log record: who (login address, user), what (operation, source object) and the
 * details.
 */
@Data
@NoArgsConstructor
public class OperLogParams {
    private String loginAddress;

    private String userName;

    private String operName;

    private String sourceName;

    private String detailMsg;

    public OperLogParams(String loginAddress, String userName, String operName, String sourceName,
        String detailMsg) {
        this.loginAddress = loginAddress;
        this.userName = userName;
        this.operName = operName;
        this.sourceName = sourceName;
        this.detailMsg = detailMsg;
    }
}
