// Stands for the analytics engine's dataset client: a connection to one file dataset.
package com.huawei.cloudsop.odaehelper.api.conn.file;

import java.io.IOException;

public interface IFileDatasetConn {
    /**
     * Stores the file in a new partition of the dataset; 0 is success.
     */
    int sendEvent(FileEvent event) throws IOException;

    int sendEvent(FileEvent event, boolean deleteSource, boolean compress) throws IOException;

    void close();
}
