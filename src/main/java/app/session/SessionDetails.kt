/*
 * Holds one session id; equality and hashing compare only that id.
 */
package app.session

data class SessionDetails(val sessionId: String)
