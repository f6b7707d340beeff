package com.utraffic.cbb.common.sbi.notify;

/**
 * Receives the change records the element manager reports.
 */
public interface IMessageListener {
    /**
     * one change record
     *
     * @param changeRecoderMO record
     */
    void receiveMessage(ChangeRecoderMO changeRecoderMO);
}
