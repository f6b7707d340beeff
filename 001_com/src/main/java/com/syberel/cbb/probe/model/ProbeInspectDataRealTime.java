/*
 * A second SqmEntity subclass of ProbeInspectData with no added fields.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.persistence.SqmEntity;

import lombok.Getter;
import lombok.Setter;

@SqmEntity
@Getter
@Setter
public class ProbeInspectDataRealTime extends ProbeInspectData {
}
