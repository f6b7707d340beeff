/*
 * Stand-in for the platform's key kinds (com.huawei.bsp.encrypt.cbb.KeyType): a key local to this node or one
 * shared between nodes. Each kind and key name gets its own key (see CipherManager).
 */
package com.huawei.bsp.encrypt.cbb;

public enum KeyType {
    LOCAL,
    SHARE
}
