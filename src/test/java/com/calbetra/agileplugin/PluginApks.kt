/*
 * Builds a minimal plugin APK on disk for the installer tests. aapt compiles a written manifest
 * against a framework-res.apk at a fixed system path. The result is then copied entry by entry
 * into a new zip, with a 64-byte native library added. This needs aapt on the PATH and that
 * framework file present; if aapt fails, the test stops with aapt's own output as the message.
 */
package com.calbetra.agileplugin

import android.os.Build
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** Plugin APKs for the tests, made with aapt from a tiny manifest (no Application class, one provider), plus a native lib. */
object PluginApks {
    fun make(dir: File, pkg: String, versionCode: Int): File {
        dir.mkdirs()
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg"
            android:versionCode="$versionCode" android:versionName="$versionCode.0"><application>
            <provider android:name=".Files" android:authorities="$pkg.files"/></application></manifest>""")
        val bare = File(dir, "bare.apk")
        // Merging stderr into stdout puts all of aapt's output in one stream for the check
        // message.
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", manifest.path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", bare.path).redirectErrorStream(true).start()
        check(aapt.waitFor() == 0) { aapt.inputStream.bufferedReader().readText() }
        val apk = File(dir, "$pkg.apk")
        ZipOutputStream(apk.outputStream()).use { out ->
            ZipFile(bare).use { zip ->
                for (entry in zip.entries()) {
                    // A fresh ZipEntry carrying only the name lets ZipOutputStream work out size
                    // and CRC for the copy itself.
                    out.putNextEntry(ZipEntry(entry.name))
                    zip.getInputStream(entry).copyTo(out)
                }
            }
            // The library goes under the first ABI of the running build. Its 64 bytes are the
            // length the installer test later checks.
            out.putNextEntry(ZipEntry("lib/${Build.SUPPORTED_ABIS[0]}/libdemo.so"))
            out.write(ByteArray(64) { it.toByte() })
        }
        return apk
    }
}
