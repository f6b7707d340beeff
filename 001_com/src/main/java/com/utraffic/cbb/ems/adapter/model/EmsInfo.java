package com.utraffic.cbb.ems.adapter.model;

public class EmsInfo {
}
