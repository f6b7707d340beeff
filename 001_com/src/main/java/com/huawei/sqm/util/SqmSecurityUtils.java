package com.huawei.sqm.util;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts and decrypts stored secrets (passwords, communities) with the platform's cipher.
 */
public final class SqmSecurityUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqmSecurityUtils.class);

    private static final String KEY_NAME = "common_shared";

    private SqmSecurityUtils() {
    }

    /**
     * The encrypted form of a secret.
     *
     * @param plain secret
     * @return encrypted text, or null when it is null or cannot be encrypted
     */
    public static String encryptWithNoException(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return new String(CipherManager.getInstance().encrypt(plain.toCharArray(), KeyType.SHARE, KEY_NAME));
        } catch (CipherException | RuntimeException e) {
            LOGGER.error("Encryption failed");
            return null;
        }
    }

    /**
     * The plain form of an encrypted secret.
     *
     * @param cipherText encrypted text
     * @return secret, or null when it is null or cannot be decrypted
     */
    public static String decryptWithNoException(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            return new String(CipherManager.getInstance().decrypt(cipherText.toCharArray(), KeyType.SHARE, KEY_NAME));
        } catch (CipherException | RuntimeException e) {
            LOGGER.error("Decryption failed");
            return null;
        }
    }
}
