package il.co.calvitra.find

import findstub.FindStubServer

/** The backend replacement, started once per test JVM; the app's settings point at it unless given. */
object Backend {
    val server: FindStubServer by lazy {
        FindStubServer.start(0, "stubs/server/seed.json").also { started ->
            val given = SETTINGS.associateWith { System.getProperty(it) }
            started.setSystemProperties()
            given.forEach { (key, value) -> if (value != null) System.setProperty(key, value) }
        }
    }

    /**
     * Read only when server is first used, so declaring it after server is fine.
     */
    private val SETTINGS = listOf("find.api.url", "kin.api.url", "signalr.url", "places.api.url", "s3.endpoint")
}
