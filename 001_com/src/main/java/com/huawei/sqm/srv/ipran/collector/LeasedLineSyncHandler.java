/*
 * Reads composed VPN detail records in batches from the exported composed VPN files for the leased
 * line service resource type. queryTotalCount resets the index, lists the files and returns their
 * count; queryInventory then reads on from the saved index.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.google.common.collect.Lists;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonUtils;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.srv.ipran.collector.converter.LeasedLine2ServiceConvert;
import com.huawei.sqm.srv.ipran.collector.util.ComposedVpnUtil;
import com.syberel.sqmipranservice.model.ComposedVpnDetailDTO;
import com.syberel.srv.ipran.collector.EnumInvResType;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Syncs leased line services from the composed VPN files.
 */
@Component
public class LeasedLineSyncHandler extends ComposedVpnSyncHandler<ComposedVpnDetailDTO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(LeasedLineSyncHandler.class);

    /**
     * Next file to read; reset by queryTotalCount through resetIndex.
     */
    private int currentFileIndex;

    private File[] files;

    LeasedLineSyncHandler(LeasedLine2ServiceConvert modelConverter) {
        super(EnumInvResType.LEASED_LINE_SERVICE, modelConverter);
    }

    @Override
    protected int queryTotalCount() {
        resetIndex();
        SuperFileRestOut superFileRestOut = getFileRestOut();
        List<String> outFileUrls = superFileRestOut.getFileUrls();
        files = ComposedVpnUtil.getFilesByType(outFileUrls,
                LeasedLineConsts.Source.COMPOSED_VPN);
        // The total is a count of files, not of records.
        return files.length;
    }

    /**
     * The page argument is unused. Whole files are added until the batch reaches 10000 items, and
     * a single file can exceed that. The index advances past each file read.
     */
    @Override
    protected List<ComposedVpnDetailDTO> queryInventory(Page page) {
        List<ComposedVpnDetailDTO> datas = Lists.newArrayList();
        for (int i = currentFileIndex; i < files.length; i++) {
            // Checked before each file, so the file that crosses 10000 is still added whole and
            // the next call starts at the file after it.
            if (datas.size() >= 10000) {
                currentFileIndex = i;
                break;
            }
            try {
                datas.addAll(JsonUtils.loadArray(files[i].toPath(), ComposedVpnDetailDTO.class));
            } catch (BaizeResourceException | IOException e) {
                LOGGER.error("load file failed, file: {}", files[i].getName(), e);
                // A file that fails to load stops the batch, and the index still points at that
                // file.
                throw new IllegalStateException("load file failed: " + files[i].getName(), e);
            }
            currentFileIndex = i + 1;
        }
        return datas;
    }

    @Override
    protected void resetIndex() {
        currentFileIndex = 0;
    }
}
