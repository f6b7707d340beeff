package com.utraffic.cbb.dataquery.history.req;

public class Expression {
}
