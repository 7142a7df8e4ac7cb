package app.random;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

import kotlin.random.Random;

/**
 * Android specific {@link Random} provider.
 */
public class AndroidRandomProvider extends JDK7PlatformImplementations {

  /**
   * Holder class whose static block runs once, on first access to sdkInt.
   */
  private static final class BuildVersion {
    public static final BuildVersion INSTANCE = new BuildVersion();
    public static final Integer sdkInt;

    static {
      Integer r = null;
      try {
        // Read via reflection so this class also loads where android.os.Build is absent.
        Class<?> clazz = Class.forName("android.os.Build$VERSION");
        Object sdkInt$value = clazz.getField("SDK_INT").get(null);
        r = (sdkInt$value instanceof Integer) ? (Integer) sdkInt$value : null;
      } catch (Throwable th) {
        // SDK version is unavailable
      }
      // Non-Integer or non-positive values are treated as unknown (null).
      sdkInt = ((r != null) && r.intValue() > 0) ? r : null;
    }
  }


  /**
   * Tests if the Android SDK is at least the specified version.
   *
   * @param version Android version code
   * @return `true` if the SDK version is unknown or the same or greater than the specified version,
   * or `false` if it's less.
   */
  private boolean isSdkAtLeast(int version) {
    Integer sdkInt = BuildVersion.sdkInt;
    // An unknown SDK counts as new enough, so the platform random is chosen.
    return sdkInt == null || sdkInt.intValue() >= version;
  }

  /**
   * Returns the platform random on Android API 34+,
   * the default implementation for older versions.
   *
   * @return {@link Random}
   */
  @Override
  public Random defaultPlatformRandom() {
    if (isSdkAtLeast(34)) {
     return new PlatformThreadLocalRandom();
    }

    return super.defaultPlatformRandom();
  }

}
