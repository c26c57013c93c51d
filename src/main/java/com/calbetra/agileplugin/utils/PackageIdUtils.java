package com.calbetra.agileplugin.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the package id (0x7f for an app) of the first package in an APK's resources.arsc.
 */
public class PackageIdUtils {
    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;

    /** 0 when the APK has no resource table. */
    public static int readPackageId(String apkPath) throws IOException {
        try (ZipFile zip = new ZipFile(apkPath)) {
            ZipEntry entry = zip.getEntry("resources.arsc");
            if (entry == null) {
                return 0;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                DataInputStream data = new DataInputStream(in);
                // table header: type(2) headerSize(2) size(4) packageCount(4)
                int headerSize = readShort(data, 2);
                data.skipBytes(headerSize - 4);
                // chunks follow: the string pool, then the packages
                while (true) {
                    int type = readShort(data, 0);
                    readShort(data, 0);
                    int size = readInt(data);
                    if (type == RES_TABLE_PACKAGE_TYPE) {
                        return readInt(data);
                    }
                    data.skipBytes(size - 8);
                }
            }
        }
    }

    private static int readShort(DataInputStream in, int skip) throws IOException {
        in.skipBytes(skip);
        return (in.readUnsignedByte()) | (in.readUnsignedByte() << 8);
    }

    private static int readInt(DataInputStream in) throws IOException {
        return in.readUnsignedByte() | (in.readUnsignedByte() << 8) | (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 24);
    }
}
