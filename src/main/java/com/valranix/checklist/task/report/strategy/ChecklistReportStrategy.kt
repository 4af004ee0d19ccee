/*
 * Contract for report writers, each tagged with a file type. The shared escape drops characters
 * XML 1.0 forbids, then replaces & before the other entities so their ampersands are not escaped
 * twice.
 */
package com.valranix.checklist.task.report.strategy

import com.valranix.checklist.task.ChecklistTaskResult
import com.valranix.checklist.util.project.ProjectInfo
import java.io.File

internal interface ChecklistReportStrategy {
    val reportType: String

    fun generateReport(projectInfo: ProjectInfo, results: List<ChecklistTaskResult>, report: File)

    /**
     * Escapes markup and drops the characters that XML 1.0 does not allow.
     */
    fun escape(text: String?) = text.orEmpty().replace(Regex("[^\t\n\r\\x20-\uD7FF\uE000-\uFFFD\\x{10000}-\\x{10FFFF}]"), "")
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
