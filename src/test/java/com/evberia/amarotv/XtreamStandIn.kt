/*
 * Test scaffolding shared by the UI and client tests. XtreamStandIn is a JUnit rule that starts a
 * Python server before each test and removes it afterwards. The Compose helpers wrap
 * ComposeTestRule so tests can wait for text, click through labels, and log in. playFor steps
 * Robolectric's main looper so that time-driven player code moves forward.
 */
package com.evberia.amarotv

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Runs stubs/xtream_server.py on a free port for one test; its access log tells which paths the
 * app asked for.
 */
class XtreamStandIn : ExternalResource() {
    /**
     * Port 0 lets the OS choose a free port; the socket is closed at once so the Python process
     * can bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port"
    private val log = File.createTempFile("xtream", ".log")
    private lateinit var process: Process

    override fun before() {
        // Both stdout and stderr go to the log, so requests() sees the access lines and a failed
        // start can print the server's errors.
        process = ProcessBuilder("python3", "stubs/xtream_server.py", "$port").redirectErrorStream(true).redirectOutput(log).start()
        // Counted, not timed: under Robolectric the clock stands still.
        repeat(200) {
            // The first successful connection ends before(); 200 tries of 50 ms each allow about
            // ten seconds of real time.
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(50)
        }
        error("stand-in did not start: ${log.readText()}")
    }

    override fun after() {
        process.destroy()
        log.delete()
    }

    /**
     * The whole log is returned as one string, so tests check a request with a substring match.
     */
    fun requests(): String = log.readText()
}

/**
 * The compose rule for MainActivity, with its coroutines resumed on the main thread as in the app:
 * the rule's default dispatcher runs the code after each withContext(Dispatchers.IO) on the IO
 * thread, racing the recomposer.
 */
@OptIn(ExperimentalTestApi::class)
fun mainActivityRule() = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

fun ComposeTestRule.waitForText(text: String) = try {
    // Matches on a substring, so a label only needs to appear inside some node's text; the wait
    // gives up after 30 s.
    waitUntil(30_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
} catch (timeout: Throwable) {
    // The rethrown error carries the printed semantics tree, showing what was on screen instead.
    throw AssertionError("no \"$text\" on\n" + onRoot().printToString(), timeout)
}

/**
 * Clicks each label in turn, as a viewer would, waiting for it to show first.
 */
fun ComposeTestRule.choose(vararg labels: String) = labels.forEach {
    waitForText(it)
    onNodeWithText(it).performClick()
}

/**
 * Fills the login form as a viewer would and waits for the menu.
 */
fun ComposeTestRule.logIn(server: String, username: String = "demo", password: String = "demo123") {
    waitForText("Entrar")
    // performTextInput appends text, so these fields must still be empty when logIn is called.
    onNodeWithText("Servidor").performTextInput(server)
    onNodeWithText("Usuário").performTextInput(username)
    onNodeWithText("Senha").performTextInput(password)
    onNodeWithText("Entrar").performClick()
    // Only the default password waits for the menu; callers using another password wait for their
    // own message.
    if (password == "demo123") waitForText("Configurações")
}

/**
 * Moves Robolectric's clock on, giving ExoPlayer's loader thread real time at each step.
 */
fun playFor(millis: Long) = repeat((millis / 200).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    Thread.sleep(20)
}
