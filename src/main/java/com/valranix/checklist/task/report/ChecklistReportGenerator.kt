/*
 * Runs the HTML and XML report strategies in that order, each only when its report type is a key
 * in the enabled map, giving each the same project info and results.
 */
package com.valranix.checklist.task.report

import com.valranix.checklist.task.ChecklistTaskResult
import com.valranix.checklist.task.report.strategy.ChecklistHTMLReportStrategy
import com.valranix.checklist.task.report.strategy.ChecklistReportStrategy
import com.valranix.checklist.task.report.strategy.ChecklistXMLReportStrategy
import com.valranix.checklist.util.project.ProjectInfo
import java.io.File

internal class ChecklistReportGenerator(private val enabledReports: Map<String, File?>) {

    private val reportStrategies: List<ChecklistReportStrategy> = listOf(
        ChecklistHTMLReportStrategy(),
        ChecklistXMLReportStrategy()
    )

    fun generateReports(projectInfo: ProjectInfo, results: List<ChecklistTaskResult>) {
        reportStrategies.forEach {
            if (enabledReports.contains(it.reportType)) {
                // A type present with a null file fails here with an exception, while an absent
                // type is skipped.
                val report = checkNotNull(enabledReports[it.reportType]) { "" }
                it.generateReport(projectInfo, results, report)
            }
        }
    }
}
