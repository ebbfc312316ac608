package app.galvaza.auth

import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the task completes and returns its result (null for a `Task<Void>`), or throws
 * the task's own exception unwrapped, so callers can catch the Firebase exception types.
 *
 * The listener runs on the thread that completes the task rather than the main looper, so this
 * works off the main thread and in tests. Cancelling the caller stops the wait; the task itself
 * cannot be cancelled and is left to finish.
 */
suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
    addOnCompleteListener(Executor(Runnable::run)) { task ->
        val error = task.exception
        when {
            error != null -> continuation.resumeWithException(error)
            task.isCanceled -> continuation.cancel()
            else -> continuation.resume(task.result)
        }
    }
}
