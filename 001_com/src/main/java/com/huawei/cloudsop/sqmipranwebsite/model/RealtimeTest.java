package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

/**
 * One result of a real-time (on-demand) test as the service reports it.
 */
@Data
public class RealtimeTest {
}
