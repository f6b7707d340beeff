package com.huawei.sqm.app.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An IP address with its mask length and address family.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IpInfo {
    private String ip;

    private int mask;

    private int iptype;

    /**
     * Address families by their code.
     */
    public enum IptypeEnum {
        IPV4(0),
        IPV6(1);

        private final int value;

        IptypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
