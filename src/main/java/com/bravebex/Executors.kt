package com.bravebex

import com.bravebex.framework.safe

import java.util.concurrent.Executor

/**
 * Runs action on the executor; an exception it throws is printed and swallowed there.
 */
fun Executor.executeSafe(action: () -> Unit) = execute { safe(action) }
