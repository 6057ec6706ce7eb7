/*
 * Values keep declaration order, so ordinal() gives NONE 0, SESSION_EXPIRED 1 and NOT_ACTIVATE 2.
 */
package jp.co.seltarel.petaco.net;

/**
 * What an HttpConnection waits for before it is queued again: nothing, a new session key
 * (ExpiredSession) or the activation of the user (RequiredActivateSession).
 */
public enum PendingAction {
	NONE, SESSION_EXPIRED, NOT_ACTIVATE,
}
