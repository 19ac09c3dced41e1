/*
 * Base class for tests. Each instance starts its own server and Koin in a temporary directory and
 * tears them down after each test. serve writes a file under the server root, and statistics waits
 * for a given text to reach the server.
 */
package feature

import example.start
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.fail
import org.koin.core.context.stopKoin

abstract class ServerTest {
    private val dir = Files.createTempDirectory("feature").toFile()
    private val started = start(dir)
    val server = started.first
    val koin = started.second

    @AfterTest
    fun close() {
        // startKoin is global, so it must be stopped before the next test instance starts it
        // again.
        stopKoin()
        server.close()
        dir.deleteRecursively()
    }

    fun serve(path: String, text: String) = File(server.root, path).apply { parentFile.mkdirs(); writeText(text) }

    fun statistics(text: String): String {
        val file = File(server.root, "statistics")
        // Polls up to 100 times, 50 ms apart, and then fails the test.
        repeat(100) {
            if (file.isFile && text in file.readText()) return file.readText()
            Thread.sleep(50)
        }
        fail("statistics did not receive $text")
    }
}
