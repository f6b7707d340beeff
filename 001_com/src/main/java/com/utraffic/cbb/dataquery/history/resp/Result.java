package com.utraffic.cbb.dataquery.history.resp;

public class Result {
}
