package ru.prilavex.trendsbrands;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
