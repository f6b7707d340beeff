package com.utraffic.cbb.common.model;

public class ResultObj {
}
