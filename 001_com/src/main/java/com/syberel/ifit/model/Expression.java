package com.syberel.ifit.model;

public class Expression {
}
