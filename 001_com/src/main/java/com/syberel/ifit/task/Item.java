package com.syberel.ifit.task;

public class Item<T> {
}
