package com.utraffic.mbbcbb.qryinv.v2.service;

public class QryExistInvV2Service {
}
