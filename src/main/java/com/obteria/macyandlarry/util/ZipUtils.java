package com.obteria.macyandlarry.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /** 解压到 destDir; 条目路径跑出 destDir 时不解压该条目 */
    public static boolean unzipFile(String zipPath, String destDir) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            String root = new File(destDir).getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("unzipFile " + zipPath + ": " + e.getMessage());
            return false;
        }
    }
}
