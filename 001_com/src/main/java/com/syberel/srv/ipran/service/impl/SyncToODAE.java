package com.syberel.srv.ipran.service.impl;

import com.huawei.cloudsop.odaehelper.api.conn.DatasetConnHelper;
import com.huawei.cloudsop.odaehelper.api.conn.file.FileEvent;
import com.huawei.cloudsop.odaehelper.api.conn.file.IFileDatasetConn;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.sqm.common.Page;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInventoryModel;
import com.utraffic.cbb.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands inventory files to the analytics engine: a CSV file is written in a local work folder
 * and then sent to the file dataset of the same name, in its "default" partition policy where
 * the plugins read it.
 */
@Component("syncToODAE")
public class SyncToODAE {
    /**
     * Format of every CSV file sent: plain RFC 4180 records without a header.
     */
    public static final CSVFormat CSV_FORMAT = CSVFormat.RFC4180;

    private static final Logger LOGGER = LoggerFactory.getLogger(SyncToODAE.class);

    /**
     * The dataset the base-station flow plugin reads the static flows from (first column: flow id).
     */
    private static final String STATIC_FLOW_DATASET = "csv_inventory_res_static_flow";

    private static final String POLICY_NAME = "default";

    /**
     * Work folder of the files before they are sent; the setting sqm.odae.workdir, else the
     * system temporary folder.
     */
    private static final String WORK_DIR_KEY = "sqm.odae.workdir";

    private static final int SEND_FAILED = -1;

    @Autowired
    private StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    /**
     * The local file of a dataset, with any file left from an earlier sync removed.
     *
     * @param dataset dataset name
     * @return file to write, its folder exists
     */
    public static File getAndClearPath(String dataset) {
        Path dir = Paths.get(System.getProperty(WORK_DIR_KEY, System.getProperty("java.io.tmpdir")), "odae",
            dataset);
        Path file = dir.resolve(dataset + ".csv");
        try {
            Files.createDirectories(dir);
            Files.deleteIfExists(file);
        } catch (IOException e) {
            LOGGER.error("clear path of dataset {} failed", dataset, e);
        }
        return file.toFile();
    }

    /**
     * Sends a file to the dataset.
     *
     * @param dataset dataset name
     * @param filePath local file
     * @return state of the dataset client, 0 is success, -1 when the file could not be sent
     */
    public static int sendToODAE(String dataset, String filePath) {
        IFileDatasetConn conn = null;
        Map<String, Object> params = new HashMap<>();
        try {
            conn = DatasetConnHelper.getInstance().createFileConn(dataset, params);
            int state = conn.sendEvent(new FileEvent(filePath, POLICY_NAME), false, false);
            LOGGER.warn("send {} to dataset {} end, state is {}", filePath, dataset, state);
            return state;
        } catch (DatasetNotFoundException | ServerException | IOException e) {
            LOGGER.error("send {} to dataset {} failed", filePath, dataset, e);
            return SEND_FAILED;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Writes every static flow of the monitored interfaces to the static flow dataset.
     *
     * @return state of the send, 0 is success
     */
    public int syncStaticFlow() {
        File file = getAndClearPath(STATIC_FLOW_DATASET);
        // A page size of 0 reads all rows at once.
        List<StaticFlowInventoryModel> flows = staticFlowMonitorIfcDao.selectAnlyFlowId(new Page(1, 0));
        try (OutputStream out = FileUtil.getSafeOutputStreamPermission(file.getCanonicalPath(), "rw-r-----");
             CSVPrinter csvPrinter = new CSVPrinter(new OutputStreamWriter(out, StandardCharsets.UTF_8), CSV_FORMAT)) {
            for (StaticFlowInventoryModel flow : flows) {
                csvPrinter.printRecord(flow.getFlowId(), flow.getSourceIp(), flow.getDestinationIp(),
                    flow.getSourcePort(), flow.getDestinationPort(), flow.getProtocol(), flow.getDscp(),
                    flow.getVlan(), flow.getNeId(), flow.getIfIndex(), flow.getVpnName());
            }
            csvPrinter.flush();
        } catch (IOException e) {
            LOGGER.error("write static flows failed", e);
            return SEND_FAILED;
        }
        int status = sendToODAE(STATIC_FLOW_DATASET, file.getPath());
        LOGGER.warn("sync {} static flows, status:{}", flows.size(), status);
        return status;
    }
}
