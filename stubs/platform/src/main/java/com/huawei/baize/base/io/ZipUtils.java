/*
 * Stand-in for the baize zip helper (com.huawei.baize.base.io.ZipUtils): packs a file or folder into a zip and
 * unpacks a zip into a folder (entries that would land outside it are refused).
 */
package com.huawei.baize.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Packs a file or a folder into a zip file.
     *
     * @param srcPath the file or folder to pack
     * @param zipPath the zip file to write
     * @param withRootDir whether the entries of a folder start with the folder's own name
     * @throws IOException when reading or writing fails
     */
    public static void zipFiles(String srcPath, String zipPath, boolean withRootDir) throws IOException {
        Path source = Paths.get(srcPath);
        Path zip = Paths.get(zipPath);
        if (!Files.exists(source)) {
            throw new IOException("nothing to zip at " + srcPath);
        }
        if (zip.getParent() != null) {
            Files.createDirectories(zip.getParent());
        }
        Path base = Files.isDirectory(source) && !withRootDir ? source : source.getParent();
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out)) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(source)) {
                files = walk.filter(Files::isRegularFile).filter(path -> !path.equals(zip)).sorted()
                    .collect(Collectors.toList());
            }
            for (Path file : files) {
                String name = (base == null ? file.getFileName() : base.relativize(file)).toString().replace('\\', '/');
                zos.putNextEntry(new ZipEntry(name));
                Files.copy(file, zos);
                zos.closeEntry();
            }
        }
    }

    /**
     * Unpacks a zip file into a folder.
     *
     * @param zipPath the zip file
     * @param destDir the folder to unpack into (made when missing)
     * @param deleteZip whether the zip file is deleted afterwards
     * @throws IOException when reading or writing fails, or an entry points outside the folder
     */
    public static void unzip(String zipPath, String destDir, boolean deleteZip) throws IOException {
        Path dest = Paths.get(destDir).toAbsolutePath().normalize();
        Files.createDirectories(dest);
        try (InputStream in = Files.newInputStream(Paths.get(zipPath)); ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                Path target = dest.resolve(entry.getName()).normalize();
                if (!target.startsWith(dest)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    if (target.getParent() != null) {
                        Files.createDirectories(target.getParent());
                    }
                    Files.copy(zis, target, StandardCopyOption.REPLACE_EXISTING);
                }
                zis.closeEntry();
            }
        }
        if (deleteZip) {
            Files.deleteIfExists(Paths.get(zipPath));
        }
    }
}
