package com.syberel.srv.ipran.service.impl;

public class SyncToODAE {
}
