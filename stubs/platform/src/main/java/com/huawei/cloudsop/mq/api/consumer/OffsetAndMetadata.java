/*
 * Stand-in for the message queue's committed position (com.huawei.cloudsop.mq.api.consumer.OffsetAndMetadata): the
 * offset of the next record to read.
 */
package com.huawei.cloudsop.mq.api.consumer;

public final class OffsetAndMetadata {
    private final long offset;

    private final String metadata;

    public OffsetAndMetadata(long offset) {
        this(offset, "");
    }

    public OffsetAndMetadata(long offset, String metadata) {
        this.offset = offset;
        this.metadata = metadata;
    }

    public long offset() {
        return offset;
    }

    public String metadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "OffsetAndMetadata{offset=" + offset + "}";
    }
}
