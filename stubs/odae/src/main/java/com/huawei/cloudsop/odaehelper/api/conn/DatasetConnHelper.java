// Stands for the analytics engine's dataset client. File datasets live under a local folder, the
// setting odae.dataset.root (default odae-datasets): <root>/<dataset>/<policy>/<partition>/<file>.
// Policies "number" and "number_partition" take the next partition number; any other policy a
// partition named by the time floored to the hour.
package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.cloudsop.odaehelper.api.conn.file.FileEvent;
import com.huawei.cloudsop.odaehelper.api.conn.file.IFileDatasetConn;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

public final class DatasetConnHelper {
    private static final DatasetConnHelper INSTANCE = new DatasetConnHelper();

    private static final long HOUR_MS = 3_600_000L;

    private DatasetConnHelper() {
    }

    public static DatasetConnHelper getInstance() {
        return INSTANCE;
    }

    public IFileDatasetConn createFileConn(String datasetName, Map<String, Object> params)
            throws DatasetNotFoundException, ServerException {
        if (datasetName == null || datasetName.isEmpty() || datasetName.contains("..")) {
            throw new DatasetNotFoundException("dataset " + datasetName);
        }
        Path dataset = Paths.get(System.getProperty("odae.dataset.root", "odae-datasets"), datasetName);
        try {
            Files.createDirectories(dataset);
        } catch (IOException e) {
            throw new ServerException("can not open dataset " + datasetName, e);
        }
        return new FileConn(dataset);
    }

    private static final class FileConn implements IFileDatasetConn {
        private final Path dataset;

        private FileConn(Path dataset) {
            this.dataset = dataset;
        }

        @Override
        public int sendEvent(FileEvent event) throws IOException {
            return sendEvent(event, false, false);
        }

        @Override
        public synchronized int sendEvent(FileEvent event, boolean deleteSource, boolean compress)
                throws IOException {
            Path policyDir = dataset.resolve(event.getPolicyName());
            Files.createDirectories(policyDir);
            Path partition = policyDir.resolve(partitionName(policyDir, event.getPolicyName()));
            Files.createDirectories(partition);
            if (event.getInputStream() != null) {
                try (InputStream in = event.getInputStream()) {
                    Files.copy(in, partition.resolve(event.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            } else {
                Path source = Paths.get(event.getFilePath());
                Files.copy(source, partition.resolve(source.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                if (deleteSource) {
                    Files.delete(source);
                }
            }
            return 0;
        }

        private static String partitionName(Path policyDir, String policy) throws IOException {
            if (!"number".equals(policy) && !"number_partition".equals(policy)) {
                return String.valueOf(System.currentTimeMillis() / HOUR_MS * HOUR_MS);
            }
            try (Stream<Path> children = Files.list(policyDir)) {
                int max = children.map(Path::getFileName).map(Path::toString)
                        .filter(name -> name.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0);
                return String.valueOf(max + 1);
            }
        }

        @Override
        public void close() {
            // nothing held open
        }
    }
}
