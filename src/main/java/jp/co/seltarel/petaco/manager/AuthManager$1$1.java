package jp.co.seltarel.petaco.manager;

/**
 * Reports a session write failure through AppPreferences2.throwError; the handler argument is not kept.
 */
class AuthManager$1$1 implements Runnable {

    AuthManager$1$1(final SessionLoginHandler handler) {
    }

    @Override
    public void run() {
        AppPreferences2.throwError("failure to write session");
    }
}
