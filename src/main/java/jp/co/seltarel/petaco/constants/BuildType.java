/*
 * Read through AppConfig.buildType, where Debug also turns on AppConfig.debugMode.
 */
package jp.co.seltarel.petaco.constants;

/**
 * Kind of build; any build other than Release shows its version label on the board.
 */
public enum BuildType {
	Debug,
	Release
}
