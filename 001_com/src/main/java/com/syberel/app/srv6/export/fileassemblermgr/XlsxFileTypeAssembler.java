/*
 * Registers an XLSX assembler that writes nothing: insertContent only logs an error, so an export
 * requesting XLSX produces no file and no exception.
 */
package com.syberel.app.srv6.export.fileassemblermgr;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("XLSX")
public class XlsxFileTypeAssembler extends FileTypeAssembler {

    private static final Logger LOG = LoggerFactory.getLogger(XlsxFileTypeAssembler.class);

    @Override
    public void insertContent(List<List<String>> data, List<String> header,
            Map<String, String> dbName2FileTitle, String fileName) {
        LOG.error("don't support xlsx file!");
    }

}
