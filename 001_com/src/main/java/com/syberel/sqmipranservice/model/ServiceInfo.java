package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * Service information kept through ServiceInfoMapper. No code of the service reads or writes a property of it.
 */
@Data
public class ServiceInfo {
}
