/*
 * A TWAMP test case: its id, sender, reflector and the service it measures.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TwampTestcase {
    private Reflector reflector;
    private Sender sender;
    private TwampTestcaseServiceOamParam serviceOamParam;
    private String testcaseId;
}
