package com.syberel.ifit.vll;

public class VllDashBoardReq {
}
