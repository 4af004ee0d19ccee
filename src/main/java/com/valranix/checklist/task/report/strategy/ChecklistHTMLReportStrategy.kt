/*
 * Writes a UTF-8 HTML page with a heading of root project, project and version, then one table row
 * per result.
 */
package com.valranix.checklist.task.report.strategy

import com.valranix.checklist.task.ChecklistTaskResult
import com.valranix.checklist.util.project.ProjectInfo
import java.io.File

internal class ChecklistHTMLReportStrategy : ChecklistReportStrategy {
    override val reportType = "html"

    override fun generateReport(projectInfo: ProjectInfo, results: List<ChecklistTaskResult>, report: File) {
        val rows = results.joinToString("") {
            "<tr><td>${escape(it.name)}</td><td>${it.status}</td><td><pre>${escape(it.message)}</pre></td></tr>\n"
        }
        report.writeText(
            "<html><head><meta charset=\"UTF-8\"></head><body>\n" +
                "<h1>${escape(projectInfo.rootProjectName)} / ${escape(projectInfo.projectName)} ${escape(projectInfo.versionName)}</h1>\n" +
                "<table><tr><th>Check</th><th>Status</th><th>Message</th></tr>\n$rows</table></body></html>\n"
        )
    }
}
