/*
 * Holds the checklist settings; getReportPath joins reportFolder, flavor and build type and skips
 * empty parts, so "", "", "release" gives release.
 */
package com.valranix.checklist

import java.io.File

open class ChecklistPluginExtension {
    var reportFolder = ""
    var skippedTasks = listOf<String>()
    var skipChecklist = false

    fun getReportPath(flavorName: String, buildType: String) =
        listOf(reportFolder, flavorName, buildType).filter { it.isNotEmpty() }.joinToString(File.separator)
}
