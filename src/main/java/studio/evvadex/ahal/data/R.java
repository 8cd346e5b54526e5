package studio.evvadex.ahal.data;

@SuppressWarnings("unused")
public final class R {
    private R() {}
}
