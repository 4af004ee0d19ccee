// Does Gradle's part and AGP's packaging part: builds a module with ProjectBuilder, copies APKs in, runs tasks.
package com.valranix.checklist

import com.android.build.gradle.BaseExtension
import java.io.File
import kotlin.system.exitProcess
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

/**
 * Builds a child module under a root project named root, applies the Android plugin and then the
 * checklist plugin, runs configure, and drives evaluation so afterEvaluate callbacks fire.
 */
fun androidModule(dir: File, androidPlugin: String = "com.android.application", configure: Project.() -> Unit = {}): Project {
    val root = ProjectBuilder.builder().withName("root").build()
    val project = ProjectBuilder.builder().withParent(root).withName(dir.name).withProjectDir(dir).build() as ProjectInternal
    project.pluginManager.apply(androidPlugin)
    project.extensions.getByType(BaseExtension::class.java).apply {
        namespace = "com.example.app"
        compileSdkVersion(34)
        defaultConfig.versionName = "1.0"
    }
    project.pluginManager.apply("com.valranix.checklist")
    project.configure()
    // ProjectBuilder does not evaluate projects by itself, so these internal state steps stand in
    // for Gradle's configuration phase.
    project.state.apply {
        toBeforeEvaluate()
        toEvaluate()
        toAfterEvaluate()
        project.projectEvaluationBroadcaster.afterEvaluate(project, this)
        configured()
    }
    return project
}

/**
 * Copies the APKs, overwriting existing files, into build/outputs/apk/release and writes a version
 * 3 output-metadata.json that lists each APK by its file name.
 */
fun packageApks(project: Project, apks: List<File>) {
    val apkDirectory = project.file("build/outputs/apk/release").apply { mkdirs() }
    apks.forEach { it.copyTo(File(apkDirectory, it.name), true) }
    val elements = apks.joinToString(",") { "{\"outputFile\":\"${it.name}\"}" }
    File(apkDirectory, "output-metadata.json").writeText(
        "{\"version\":3,\"artifactType\":{\"type\":\"APK\"},\"applicationId\":\"com.example.app\"," +
            "\"variantName\":\"release\",\"elements\":[$elements]}"
    )
}

/**
 * Runs a task without Gradle's executor: checklist-prefixed dependencies run first, recursively,
 * and all other dependencies are left out.
 */
fun runTask(task: Task) {
    task.taskDependencies.getDependencies(task).filter { it.name.startsWith("checklist") }.forEach(::runTask)
    task.actions.forEach { it.execute(task) }
}

/**
 * The first argument is the module folder and the rest are APK paths; the paths of the release
 * reports are printed at the end.
 */
fun main(args: Array<String>) {
    val project = androidModule(File(args[0]).absoluteFile)
    packageApks(project, args.drop(1).map(::File))
    runTask(project.tasks.getByName("checklist"))
    val report = project.file("build/checklist/release/checklist-report")
    println("HTML report: $report.html\nXML report: $report.xml")
    exitProcess(0)
}
