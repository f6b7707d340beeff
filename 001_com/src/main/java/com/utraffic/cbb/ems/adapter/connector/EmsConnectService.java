package com.utraffic.cbb.ems.adapter.connector;

public class EmsConnectService {
}
