/*
 * Returns a File for the path after creating any missing parent folders.
 */
package com.valranix.checklist.util.file

import java.io.File

internal class ChecklistFileHelper {
    fun getFileWithDirectoryAssurance(path: String) = File(path).apply { parentFile.mkdirs() }
}
