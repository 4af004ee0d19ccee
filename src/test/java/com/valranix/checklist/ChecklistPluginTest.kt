/*
 * Tests the checklist plugin end to end on in-memory Android modules. Each test builds a module,
 * copies prepared APKs into its release output, runs the aggregate checklist task after its
 * checklist-prefixed dependencies, then parses the XML report. The cases cover signature pass and
 * fail, the extension's skip and folder settings, library modules, release-only flavored variants,
 * and escaping and JSON validation in the report task.
 */
package com.valranix.checklist

import com.android.build.gradle.BaseExtension
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.serialization.SerializationException
import org.gradle.api.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.w3c.dom.Element

class ChecklistPluginTest {
    @TempDir
    lateinit var dir: File

    private fun module(name: String, androidPlugin: String = "com.android.application", configure: Project.() -> Unit = {}) =
        androidModule(File(dir, name), androidPlugin, configure)

    private fun checklist(project: Project, vararg apks: String): Project {
        // Loads each named APK from the test classpath; a missing resource fails at the !!
        // assertion.
        packageApks(project, apks.map { File(javaClass.getResource("/$it")!!.toURI()) })
        // runTask runs the check and report dependencies before the aggregate task's own actions.
        runTask(project.tasks.getByName("checklist"))
        return project
    }

    /**
     * The default path release fits a module without flavors; flavored modules pass
     * flavor/release.
     */
    private fun report(project: Project, path: String = "release") =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(project.file("build/checklist/$path/checklist-report.xml")).documentElement

    /**
     * Reads only the first task element, which is enough while ApkSignature is the only check.
     */
    private fun check(project: Project, path: String = "release") = report(project, path).getElementsByTagName("task").item(0) as Element

    @Test
    fun `checklist reports whether the release APK is signed`() {
        val signed = checklist(module("signed"), "app-signed.apk")
        assertEquals(listOf("root", "signed", "1.0"), listOf("rootProject", "project", "version").map(report(signed)::getAttribute))
        assertEquals("PASSED", check(signed).getAttribute("status"))
        val html = signed.file("build/checklist/release/checklist-report.html").readText()
        assertTrue("<h1>root / signed 1.0</h1>" in html && "<td>PASSED</td>" in html)
        val unsigned = check(checklist(module("unsigned"), "app-unsigned.apk"))
        assertEquals("FAILED", unsigned.getAttribute("status"))
        // The message is the file name, a colon, then the verifier's joined errors.
        assertEquals("app-unsigned.apk: Missing META-INF/MANIFEST.MF", unsigned.textContent)
    }

    @Test
    fun `extension skips checks and moves the reports`() {
        fun status(name: String, configure: ChecklistPluginExtension.() -> Unit) =
            check(checklist(module(name) { extensions.configure(ChecklistPluginExtension::class.java, configure) }, "app-signed.apk")).getAttribute("status")
        // The bare check name skips the check, while the variant-qualified name on the next line
        // leaves it PASSED.
        assertEquals("SKIPPED", status("skipped") { skippedTasks = listOf("checklistApkSignature") })
        assertEquals("PASSED", status("variant") { skippedTasks = listOf("checklistReleaseApkSignature") })
        assertEquals("SKIPPED", status("all") { skipChecklist = true })
        // An absolute reportFolder takes the place of build/checklist, and the build type is still
        // appended.
        checklist(module("moved") { extensions.getByType(ChecklistPluginExtension::class.java).reportFolder = "$dir/reports" })
        assertTrue(File(dir, "reports/release/checklist-report.html").isFile)
    }

    @Test
    fun `library modules skip application checks`() {
        // No APKs are packaged, yet the result is SKIPPED rather than No APK found, because
        // ApkSignature is an application check.
        assertEquals("SKIPPED", check(checklist(module("library", "com.android.library"))).getAttribute("status"))
    }

    @Test
    fun `only release variants get checks, reported per flavor`() {
        val project = module("flavors") {
            extensions.getByType(BaseExtension::class.java).apply {
                flavorDimensions("tier")
                productFlavors.create("free").dimension = "tier"
                productFlavors.create("paid").dimension = "tier"
            }
        }
        assertTrue(project.tasks.names.none { it.startsWith("checklist") && "Debug" in it })
        val checklist = project.tasks.getByName("checklist")
        // The aggregate depends only on the per-variant tasks, one per release flavor.
        assertEquals(setOf("checklistFreeRelease", "checklistPaidRelease"), checklist.taskDependencies.getDependencies(checklist).map { it.name }.toSet())
        runTask(checklist)
        // No APKs were packaged, so each flavor's check reports No APK found, under
        // flavor/release.
        listOf("free", "paid").forEach { assertEquals("No APK found", check(project, "$it/release").textContent) }
    }

    @Test
    fun `report task escapes messages and rejects invalid results`() {
        val project = module("report")
        val report = project.tasks.getByName("checklistRelease")
        // Writing a result file directly lets the report task run alone; the path shows where
        // check results are read from.
        val result = project.file("build/intermediates/checklist/taskResults/release/ApkSignature.json")
        result.parentFile.mkdirs()
        result.writeText("""{"name":"a","status":"FAILED","message":"<b> & \"c\"\u0001"}""")
        report.actions.forEach { it.execute(report) }
        assertEquals("<b> & \"c\"", check(project).textContent)
        result.writeText("{}")
        // {} lacks the required fields, so decoding throws instead of writing a report.
        assertThrows<SerializationException> { report.actions.forEach { it.execute(report) } }
    }
}
