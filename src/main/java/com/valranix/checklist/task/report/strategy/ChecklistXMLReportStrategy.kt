/*
 * Writes an XML document whose checklist root holds root project, project and version as
 * attributes, with one task element per result.
 */
package com.valranix.checklist.task.report.strategy

import com.valranix.checklist.task.ChecklistTaskResult
import com.valranix.checklist.util.project.ProjectInfo
import java.io.File

internal class ChecklistXMLReportStrategy : ChecklistReportStrategy {
    override val reportType = "xml"

    override fun generateReport(projectInfo: ProjectInfo, results: List<ChecklistTaskResult>, report: File) {
        val tasks = results.joinToString("") {
            "  <task name=\"${escape(it.name)}\" status=\"${it.status}\">${escape(it.message)}</task>\n"
        }
        report.writeText(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<checklist rootProject=\"${escape(projectInfo.rootProjectName)}\" " +
                "project=\"${escape(projectInfo.projectName)}\" version=\"${escape(projectInfo.versionName)}\">\n$tasks</checklist>\n"
        )
    }
}
