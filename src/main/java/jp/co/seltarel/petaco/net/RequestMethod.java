/*
 * Four constants whose names keep the mixed case shown, so name() yields "Get", not "GET".
 */
package jp.co.seltarel.petaco.net;

/**
 * The HTTP method an HttpConnection is queued with.
 */
public enum RequestMethod {
	Get, Post, Put, Delete,
}
