/*
 * Sets up app-wide services when the process starts: dependency injection, activity tracking for
 * SignalR, the Realm database, image loading and the launcher badge. It also holds the signed-in
 * user loaded from Realm. It holds the single SignalR connection that ApplicationLifecycleManager
 * opens and closes as activities come and go.
 */
package il.co.calvitra.find.app

import android.content.Context

import androidx.multidex.MultiDex

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

import il.co.calvitra.find.ApplicationLifecycleManager
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.signalR.SignalRHubConnection
import il.co.calvitra.find.utils.RealmMigrations
import il.co.calvitra.find.utils.Utils

import io.realm.Realm
import io.realm.RealmConfiguration

import javax.inject.Inject

import me.leolin.shortcutbadger.ShortcutBadger

import studio.evvadex.ahal.app.AHALApplication

class FindApplication : AHALApplication() {
    @Inject
    lateinit var pref: IPreferenceManager
    var user: ApiUser? = null

    /**
     * Created with the application, so it exists before any activity resumes.
     */
    val signalR = SignalRHubConnection(this)

    override fun onCreate() {
        // Injection runs first so that pref is set before initRealm reads the user id.
        AppComponent.create(this)
                .inject(this)
        super.onCreate()

        registerActivityLifecycleCallbacks(ApplicationLifecycleManager())

        initRealm()

        Utils.init(this)

        val options: DisplayImageOptions = DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build()

        // Seven loader threads below normal priority. The weak memory cache lets bitmaps be
        // collected under memory pressure, and images saved to disk are capped at 960 by 640.
        val configuration = ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(7)
                .defaultDisplayImageOptions(options)
                .memoryCache(WeakMemoryCache())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheExtraOptions(960, 640, null)
                .build()
        ImageLoader.getInstance().init(configuration)

        // Clears any count shown on the launcher icon.
        ShortcutBadger.removeCount(this)
    }

    private fun initRealm() {
        @Suppress("TooGenericExceptionCaught")
        try {
            Realm.init(this)
            val configuration = RealmConfiguration.Builder()
                    .schemaVersion(3)
                    .deleteRealmIfMigrationNeeded()
                    .migration(RealmMigrations()).build()
            Realm.setDefaultConfiguration(configuration)

            Realm.getInstance(configuration)

            // Finds the stored user whose user_id equals the saved id as text; it is kept only if
            // found with a non-empty id.
            val user = Realm.getDefaultInstance().where(ApiUser::class.java).equalTo("user_id", pref.getUserId().toString()).findFirst()
            if (!user?.user_id.isNullOrEmpty())
                this.user = user

        } catch (exc: Exception) {
            // Any failure skips the rest of this setup and leaves user null.
            exc.printStackTrace()
        }
    }

    override fun onTerminate() {
        Realm.getDefaultInstance().close()
        super.onTerminate()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext so the extra dex files load before any other app code.
        MultiDex.install(this)
    }
}
