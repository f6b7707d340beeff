package com.utraffic.cbb.data.inventory;

public class InvQueryData {
}
