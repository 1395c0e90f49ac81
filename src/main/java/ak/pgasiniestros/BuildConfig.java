package ak.pgasiniestros;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
