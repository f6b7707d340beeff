package com.syberel.sqmipranwebsite.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Quality indicators of the link between two devices, for the link itself and for each end.
 */
@Data
public class LinkIndicator {
    private String fromDevId;

    private String toDevId;

    private List<Indicator> indicators = new ArrayList<>();

    private List<Indicator> fromIndicators = new ArrayList<>();

    private List<Indicator> toIndicators = new ArrayList<>();
}
