package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class FileProperties {
}
