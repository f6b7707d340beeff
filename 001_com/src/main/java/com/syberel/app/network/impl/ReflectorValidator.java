package com.syberel.app.network.impl;

public class ReflectorValidator {
}
