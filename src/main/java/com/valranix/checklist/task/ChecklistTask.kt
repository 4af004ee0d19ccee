/*
 * Base for every check task. run loads APK paths from the built-artifacts metadata in
 * apkDirectory, passes them to the subclass's check, and writes the outcome as JSON to resultFile.
 * A task marked by skipTask before its action runs writes SKIPPED and reads no input.
 */
package com.valranix.checklist.task

import com.android.build.api.variant.BuiltArtifactsLoader
import com.valranix.checklist.task.ChecklistTaskResult.Status
import com.valranix.checklist.task.constants.ChecklistTaskType
import com.valranix.checklist.util.file.ChecklistFileHelper
import java.io.File
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.gradle.api.DefaultTask
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.InputDirectory
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

internal abstract class ChecklistTask(@get:Internal val taskType: List<ChecklistTaskType>) : DefaultTask() {

    /**
     * Optional for Gradle's input validation, but a run that is not skipped still calls get(), so
     * the directory must be set.
     */
    @get:Optional
    @get:InputDirectory
    abstract val apkDirectory: DirectoryProperty

    @get:OutputFile
    abstract val resultFile: RegularFileProperty

    @get:Internal
    abstract val builtArtifactsLoader: Property<BuiltArtifactsLoader>

    private var skipped = false

    fun skipTask() {
        skipped = true
    }

    /** Returns the errors found in [apks]; none means the check passed. */
    protected abstract fun check(apks: List<File>): List<String>

    @TaskAction
    fun run() {
        val result = if (skipped) {
            ChecklistTaskResult(name, Status.SKIPPED, "")
        } else {
            // When there is no metadata, load gives null; that becomes an empty list and so the No
            // APK found error.
            val apks = builtArtifactsLoader.get().load(apkDirectory.get())?.elements?.map { File(it.outputFile) }
            val errors = check(apks.orEmpty())
            // Several errors share one message, one error per line.
            ChecklistTaskResult(name, if (errors.isEmpty()) Status.PASSED else Status.FAILED, errors.joinToString("\n"))
        }
        // Parent folders are created first so the write works on a fresh build directory.
        ChecklistFileHelper().getFileWithDirectoryAssurance(resultFile.get().asFile.path)
            .writeText(Json.encodeToString(result))
    }
}
