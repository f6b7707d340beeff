package com.huawei.sqm.network.u2kconnector;

import lombok.Data;

/**
 * A TWAMP reflector on the element manager.
 */
@Data
public class TwampReflex {
}
