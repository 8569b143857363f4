package tordador.cow.code.ee.sandscan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
