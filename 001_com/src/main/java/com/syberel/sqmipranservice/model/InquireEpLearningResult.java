package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * Answer of the inquire-ep-learning request; no caller reads a property of it.
 */
@Data
public class InquireEpLearningResult {
}
