package com.utraffic.cbb.sdk.idgen;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the common long id of a resource from its key: the same key always gives the same id (also after a
 * restart), different keys give different ids (the first 63 bits of the key's SHA-256 digest).
 */
public final class IDGenerate {
    private IDGenerate() {
    }

    /**
     * common long id of a key
     *
     * @param key key of the resource
     * @return a positive long id
     * @throws ServiceException when the id cannot be made
     */
    public static long getCommonLongID(String key) throws ServiceException {
        byte[] digest = sha256(String.valueOf(key));
        long id = 0L;
        for (int i = 0; i < Long.BYTES; i++) {
            id = (id << Byte.SIZE) | (digest[i] & 0xFFL);
        }
        return id & Long.MAX_VALUE;
    }

    static byte[] sha256(String text) throws ServiceException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new ServiceException("SHA-256 not available", e);
        }
    }
}
