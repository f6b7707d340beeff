package com.utraffic.cbb.common.ipfpmpathview.model;

public class NameAndValueString {
}
