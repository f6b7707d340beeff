package com.utraffic.cbb.common.sbi.notify;

public class ChangeRecoderMO {
}
