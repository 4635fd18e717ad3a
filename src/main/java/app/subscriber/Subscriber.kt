package app.subscriber

import app.session.SessionDetails

/** Told each time the session changes. */
interface Subscriber {
    fun onSessionChanged(sessionDetails: SessionDetails)
}
