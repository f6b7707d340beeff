package com.utraffic.cbb.olap.model;

public class MapInvFilter {
}
