package com.fenletor.goqueueapp

import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun splashSyncsAndOpensHomeWithServerNews() {
        val main = startApp()
        waitUntil("news on home") { screenTexts(main).any { it.contains("news", true) } }
        println(screenTexts(main))
        assertTrue(screenTexts(main).isNotEmpty())
    }
}
