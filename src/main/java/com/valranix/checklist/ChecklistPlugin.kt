/*
 * Registers checklist tasks for each release variant of an Android project and a report task that
 * gathers their results. Each check comes from ChecklistTaskContainer and reads the variant's APK
 * directory. It writes a JSON result file for that variant and check. The variant's report task
 * collects those files into the report folder. A top-level "checklist" task depends on every
 * variant's report task. Whether the project is a library or an application is settled once in
 * apply and used to skip checks whose task type doesn't match.
 */
package com.valranix.checklist

import com.android.build.api.artifact.SingleArtifact
import com.android.build.api.variant.LibraryAndroidComponentsExtension
import com.android.build.api.variant.Variant
import com.valranix.checklist.task.ChecklistTask
import com.valranix.checklist.task.constants.ChecklistTaskContainer
import com.valranix.checklist.task.constants.ChecklistTaskType
import com.valranix.checklist.task.report.ChecklistFinalTask
import com.valranix.checklist.util.file.ChecklistFileHelper
import com.valranix.checklist.util.plugin.android.AndroidBuildType
import com.valranix.checklist.util.project.ProjectExtensions
import java.io.File
import java.util.Locale
import org.gradle.api.DefaultTask
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.file.Directory
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.TaskProvider

class ChecklistPlugin : Plugin<Project> {
    /**
     * Set at the start of apply; registerChecklistReportTask reads it.
     */
    internal lateinit var checklistPluginExtension: ChecklistPluginExtension

    override fun apply(project: Project) {

        checklistPluginExtension =
            project.extensions.create("checklist", ChecklistPluginExtension::class.java)
        val projectTaskType = getTaskType(project)

        // Defaults to a "checklist" folder under the build directory when nothing was set.
        if (checklistPluginExtension.reportFolder.isBlank()) {
            checklistPluginExtension.reportFolder =
                "${project.buildDir}${File.separator}checklist"
        }

        // Receives one report task per release variant for the top-level "checklist" task.
        val checklistReportTaskProviders = mutableListOf<TaskProvider<ChecklistFinalTask>>()
        ProjectExtensions.getAndroidComponentsExtension(project).onVariants { variant ->
            // Checklist tasks are only registered for release variants
            if (variant.buildType?.lowercase(Locale.getDefault()) != AndroidBuildType.RELEASE.buildTypeName) {
                return@onVariants
            }

            val apk: Provider<Directory> = variant.artifacts.get(SingleArtifact.APK)
            // For example, "freeRelease" becomes "FreeRelease", so a check named "Foo" registers
            // as "checklistFreeReleaseFoo".
            val capitalizedVariantName = variant.name.capitalize()
            val checklistTaskProviders = mutableListOf<TaskProvider<out ChecklistTask>>()

            ChecklistTaskContainer.tasks.forEach { (taskName, taskClass) ->
                val taskProvider = project.tasks.register(
                    "checklist$capitalizedVariantName$taskName",
                    taskClass
                ) {
                    apkDirectory.set(apk)
                    // The path is unique per variant and check, e.g.
                    // taskResults/freeRelease/Foo.json.
                    resultFile.set(
                        project.layout.buildDirectory.file(
                            "intermediates/checklist/taskResults/${variant.name}/${taskName}.json"
                        )
                    )
                    builtArtifactsLoader.set(variant.artifacts.getBuiltArtifactsLoader())

                    // Removing the variant name turns "checklistFreeReleaseFoo" into
                    // "checklistFoo", which is the form matched against skippedTasks.
                    if (checklistPluginExtension.skippedTasks.contains(name.replace(capitalizedVariantName, "")) ||
                        !this.taskType.contains(projectTaskType) ||
                        checklistPluginExtension.skipChecklist
                    ) {
                        skipTask()
                    }
                }
                checklistTaskProviders.add(taskProvider)
            }

            val reportTaskProvider =
                registerChecklistReportTask(project, variant, checklistTaskProviders)
            checklistReportTaskProviders.add(reportTaskProvider)
        }
        project.tasks.register("checklist", DefaultTask::class.java) {
            dependsOn(checklistReportTaskProviders)
        }
    }

    private fun registerChecklistReportTask(
        project: Project,
        variant: Variant,
        checklistTaskProviders: List<TaskProvider<out ChecklistTask>>
    ): TaskProvider<ChecklistFinalTask> {
        // A missing flavor or build type is passed on as an empty string.
        val reportPath = checklistPluginExtension.getReportPath(
            variant.flavorName ?: "",
            variant.buildType ?: ""
        )
        return project.tasks.register(
            "checklist${variant.name.capitalize()}",
            ChecklistFinalTask::class.java
        ) {
            // Each result file is mapped through its task provider, so it is only resolved when
            // the value is read.
            checklistTaskProviders.forEach { taskProvider ->
                resultsFiles.add(taskProvider.flatMap { it.resultFile })
            }

            fileHelperProvider.set(ChecklistFileHelper())
            reportDirectory.set(project.file(reportPath))
        }
    }

    private fun getTaskType(project: Project): ChecklistTaskType {
        // Any extension other than the library one is treated as an application.
        return if (ProjectExtensions.getAndroidComponentsExtension(project) is LibraryAndroidComponentsExtension) {
            ChecklistTaskType.LIBRARY
        } else {
            ChecklistTaskType.APPLICATION
        }
    }
}
