package com.renvaria.android.leonardo.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.zip.ZipInputStream

/**
 * Files of a firmware update: checking the download against its MD5, unpacking it, and finding
 * the DFU package among the unpacked files.
 */
object FileUtils {

    /** True when [file] exists and its MD5 digest equals [md5Hash] (hex, any case). */
    @JvmStatic
    fun isAuthenticFile(md5Hash: String?, file: File): Boolean {
        if (md5Hash.isNullOrBlank() || !file.isFile) return false
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        val hex = digest.digest().joinToString("") { "%02x".format(it) }
        return hex.equals(md5Hash.trim(), ignoreCase = true)
    }

    /** Unpacks [zipFile] into [targetDirectory]; an entry that would land outside it is refused. */
    @JvmStatic
    @Throws(IOException::class)
    fun unZip(zipFile: File, targetDirectory: File) {
        val root = targetDirectory.canonicalFile
        ZipInputStream(FileInputStream(zipFile).buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val target = File(root, entry.name).canonicalFile
                if (!target.path.startsWith(root.path + File.separator)) {
                    throw IOException("Zip entry outside the target directory: ${entry.name}")
                }
                if (entry.isDirectory) {
                    if (!target.isDirectory && !target.mkdirs()) throw IOException("Cannot create $target")
                } else {
                    val parent = target.parentFile
                    if (parent != null && !parent.isDirectory && !parent.mkdirs()) throw IOException("Cannot create $parent")
                    target.outputStream().use { zip.copyTo(it) }
                }
                zip.closeEntry()
            }
        }
    }

    /**
     * The DFU package in [directory]: a zip unpacked from the download [downloadFileName], or else
     * the download itself; null when neither is there.
     */
    @JvmStatic
    fun getFirmwareFile(directory: File, downloadFileName: String): File? {
        val unpacked = directory.listFiles { file ->
            file.isFile && file.name != downloadFileName && file.name.endsWith(".zip", ignoreCase = true)
        }?.sortedBy { it.name }?.firstOrNull()
        if (unpacked != null) return unpacked
        return File(directory, downloadFileName).takeIf { it.isFile }
    }
}
