package com.utraffic.cbb.sdk.json;

public class JSONParser {
}
