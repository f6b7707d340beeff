package com.syberel.cbb.caculator.odae.socket;

public class SocketClientManager {
}
