/*
 * Gradle task that turns serialized per-check results into an HTML and an XML report under the
 * configured report directory. The run builds a report generator with a target file per format,
 * collects the project names and version, decodes every results file as JSON, and hands both to
 * the generator. The helper provider is marked internal, so it does not count toward the task's
 * up-to-date check.
 */
package com.valranix.checklist.task.report

import com.android.build.gradle.BaseExtension
import com.valranix.checklist.task.ChecklistTaskResult
import com.valranix.checklist.util.file.ChecklistFileHelper
import com.valranix.checklist.util.project.ProjectInfo
import java.io.File
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.gradle.api.DefaultTask
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.file.RegularFile
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

internal abstract class ChecklistFinalTask : DefaultTask() {

    @get:InputFiles
    abstract val resultsFiles: ListProperty<RegularFile>

    @get:OutputDirectory
    abstract val reportDirectory: DirectoryProperty

    @get:Internal
    abstract val fileHelperProvider: Property<ChecklistFileHelper>

    @TaskAction
    fun run() {
        val reportGenerator = ChecklistReportGenerator(
            enabledReports = fileHelperProvider.get().let { fileHelper ->
                val reportName = "${reportDirectory.get()}${File.separator}checklist-report"
                // Keys here must match a strategy's report type, or that report is skipped; both
                // files share the base name and differ only in extension.
                mapOf<String, File?>(
                    "html" to fileHelper.getFileWithDirectoryAssurance("$reportName.html"),
                    "xml" to fileHelper.getFileWithDirectoryAssurance("$reportName.xml")
                )
            }
        )

        val projectInfo = ProjectInfo(
            project.rootProject.name,
            project.name,
            project.extensions.getByType(BaseExtension::class.java).defaultConfig.versionName
        )
        val results = resultsFiles.get().map {
            // Results keep the order of the input files, and any malformed file makes decoding
            // throw.
            Json.decodeFromString<ChecklistTaskResult>(it.asFile.readText())
        }
        reportGenerator.generateReports(projectInfo, results)
    }
}
