/*
 * Selected by AppConfig.environment, which is Alpha in this build.
 */
package jp.co.seltarel.petaco.constants;

/**
 * The server a build talks to. Only Alpha may send a session over plain http.
 */
public enum ServerEnvironment {
	Alpha,
	Release
}
