/*
 * Singleton Runnable that passes UserManager's stored user id to PushManager.bindUser; the id is
 * read when the task runs, not when it is posted.
 */
package app.net

import app.user.UserManager
import push.core.PushManager

/**
 * Posted on the main thread at start: binds the user stored by Flutter for push. With no user
 * stored the id is empty, which clears the push user and registers nothing.
 */
object PushEventHandler : Runnable {
    override fun run() {
        PushManager.getInstance().bindUser(UserManager.instance.userId)
    }
}
