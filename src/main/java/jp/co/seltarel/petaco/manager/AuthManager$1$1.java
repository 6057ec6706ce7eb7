package jp.co.seltarel.petaco.manager;

/**
 * Reports a session write failure through ErrorManager; the handler argument is not kept.
 */
class AuthManager$1$1 implements Runnable {

    AuthManager$1$1(final SessionLoginHandler handler) {
    }

    @Override
    public void run() {
        ErrorManager.getInstance().throwError("failure to write session");
    }
}
