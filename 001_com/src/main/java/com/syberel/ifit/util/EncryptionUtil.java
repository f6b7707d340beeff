/*
 * Decrypts a ciphertext char array through the platform CipherManager, using the shared key type
 * and the "common_shared" argument, and returns the resulting plaintext chars.
 */
package com.syberel.ifit.util;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

/**
 * Encryption util
 *
 */
public final class EncryptionUtil {

    private EncryptionUtil() {

    }

    public static char[] decode(char[] plain) throws CipherException {
        CipherManager cipher = CipherManager.getInstance();
        // 通过安全组件接口解密密文，得到明文
        plain = cipher.decrypt(plain, KeyType.SHARE, "common_shared");
        return plain;
    }

}
