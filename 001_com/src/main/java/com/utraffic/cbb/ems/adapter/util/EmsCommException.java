package com.utraffic.cbb.ems.adapter.util;

public class EmsCommException {
}
