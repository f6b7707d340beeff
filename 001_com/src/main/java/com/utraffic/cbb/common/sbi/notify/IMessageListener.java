package com.utraffic.cbb.common.sbi.notify;

public interface IMessageListener {
}
