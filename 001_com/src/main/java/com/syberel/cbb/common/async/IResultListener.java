package com.syberel.cbb.common.async;

public interface IResultListener<T, R> {
}
