package de.norlerix.livewallpaper.mountainsummer.full;

public final class BuildConfig {

  public static final boolean DEBUG = true;

}
