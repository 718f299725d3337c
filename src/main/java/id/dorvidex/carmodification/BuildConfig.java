package id.dorvidex.carmodification;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
