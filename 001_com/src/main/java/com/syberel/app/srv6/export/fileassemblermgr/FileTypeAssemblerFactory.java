/*
 * Maps a file type key to its assembler; with Spring's autowiring of a Map of beans, the keys are
 * bean names such as CSV, XLS and XLSX.
 */
package com.syberel.app.srv6.export.fileassemblermgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileTypeAssemblerFactory {

    @Autowired
    private final Map<String, FileTypeAssembler> map = new ConcurrentHashMap<>();

    public void add(String resType, FileTypeAssembler assembler) {
        map.put(resType, assembler);
    }

    /**
     * Returns null for an unknown type.
     */
    public FileTypeAssembler get(String resType) {
        return map.get(resType);
    }
}
