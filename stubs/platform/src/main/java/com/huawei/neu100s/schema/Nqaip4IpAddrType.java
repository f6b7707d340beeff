/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4IpAddrType (generated from the device's edit-config
 * schema): the address family of an NQA address.
 */
package com.huawei.neu100s.schema;

public enum Nqaip4IpAddrType {
    IPV_4,
    IPV_6
}
