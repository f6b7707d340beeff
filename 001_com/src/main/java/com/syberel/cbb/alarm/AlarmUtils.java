package com.syberel.cbb.alarm;

public class AlarmUtils {
}
