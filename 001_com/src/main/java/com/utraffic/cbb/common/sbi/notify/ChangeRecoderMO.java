package com.utraffic.cbb.common.sbi.notify;

import lombok.Data;

/**
 * A change record from the element manager.
 */
@Data
public class ChangeRecoderMO {
    private Object data;
}
