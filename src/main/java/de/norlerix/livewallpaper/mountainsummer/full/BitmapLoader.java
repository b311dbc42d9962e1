package de.norlerix.livewallpaper.mountainsummer.full;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * loads bitmaps from Android's bitmap resources (R.drawable...) or from the SD-card or from other
 * sources and automatically re-sizes them according to the screen-resolution
 */
public class BitmapLoader {

  /**
   * loads a bitmap from a given source (here: various drawables) trying to avoid OutOfMemoryExceptions. Tries to
   * load at a size given by the resolution
   *
   * @param resId        the resource-Id of the resource to be loaded
   * @param res          the resource-manager
   * @param screenWidth  the width of the screen in pixels
   * @param screenHeight the height of the screen in pixels
   * @param detailLevel  decreases the size of the loaded bitmap: detailLevel e.g. 4 means: load a bitmap with 1/(2^(5 - 4)) the size of the original bitmap ~~> here 1/2, 3 means: ~~> 1/4, etc.
   * @return the loaded bitmap-file or null, if loading failed
   */
  public static Bitmap loadBitmapSafe(final int resId, final Resources res, final int screenWidth, final int screenHeight, final int detailLevel) {

    // Counts how often the image can be halved before it drops below the screen size. This is
    // floor(log2) of the smaller size ratio.
    int maxSafeUsage = 0;

    {
      BitmapFactory.Options options;

      //step 1: measure the image-size
      options = new BitmapFactory.Options();
      // Only the dimensions are read here; no pixel memory is allocated.
      options.inJustDecodeBounds = true;
      options.inDither = true;
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      BitmapFactory.decodeResource(res, resId, options);

      //step 2: calc. the sampling-size:
      if (options.outWidth != -1 && options.outHeight != -1) {

        // Integer division: a 1920x3200 image on a 480x800 screen gives min(4, 4) = 4. That halves
        // twice, so maxSafeUsage is 2. An image no larger than the screen gives 0. A zero screen
        // size throws ArithmeticException.
        int ratioHow = Math.min(options.outWidth / screenWidth, options.outHeight / screenHeight);
        while (ratioHow >= 2) {
          ratioHow /= 2;
          maxSafeUsage ++;
        }
      }
    }

    // With detailLevel 5 the first try uses sample size 2^maxSafeUsage, roughly screen-sized, and
    // each level less halves it again. A negative power yields inSampleSize 0, which BitmapFactory
    // treats as 1.
    return loadBitmapSafe(resId, res, maxSafeUsage + 5 - detailLevel);
  }

  /**
   * loads a bitmap from a given source (here: various drawables) trying to avoid OutOfMemoryExceptions by gradually
   * decreasing the sample-size ratio (number of decoded pixels per one encoded pixel) 
   *
   * @param resId          the resource-Id of the resource to be loaded
   * @param res            the resource-manager
   * @param rRatioPow2Hint the hint on the power of 2 to decrease the image, which means e.g. that a value of 2 means: a
   *                       sample-size of 2^2=4 is tried first
   * @return the loaded bitmap-file or null, if loading failed
   */
  static Bitmap loadBitmapSafe(final int resId, final Resources res, final int rRatioPow2Hint) {

    /*
     * loading options:
     * /////////////////
     */
    final BitmapFactory.Options options;

    //set the options:
    options = new BitmapFactory.Options();
    // No density scaling, so only inSampleSize changes the decoded size.
    options.inScaled = false;
    options.inDither = true;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;//32 bit-quality

    /*
     * load bitmap-file (save against OutOfMemoryExceptions)
     * //////////////////////////////
     */
    //start with an invalid value:
    Bitmap bitmap = null;

    //iterate through the size-reduction ratio (2^hint up to 2^(hint + 4)):
    for (int rRatioPow2 = rRatioPow2Hint; rRatioPow2 < rRatioPow2Hint + 5; rRatioPow2++) {

      //load this sample-size:
      options.inSampleSize = (int) (Math.pow(2, rRatioPow2));

      // There are five attempts, each halving both dimensions: a hint of 2 tries sample sizes 4,
      // 8, 16, 32 and 64.
      try {
        bitmap = BitmapFactory.decodeResource(res, resId, options);

        if (bitmap != null) {
          /*
           * loading of the bitmap successful!
           * ...so leave the loop
           * ///////////////////////////////////
           */
          break;
        }
      } catch (final OutOfMemoryError ignored) {
        // An out-of-memory failure is logged, and the next, smaller size is tried.
        bitmap = null;
        Log.w(StaticSpecials.TAG, "loading of bitmap failed. Bitmap: " + resId + ", ratio: 1/" + rRatioPow2);
      }
    }

    // null if all five attempts failed or returned nothing.
    return bitmap;
  }

  /**
   * loads a bitmap from the resources ignoring various quality-settings and possibly loading a re-sized bitmap to avoid OutOfMemoryExceptions
   *
   * @param resId          the resource-Id of the resource to be loaded
   * @param res            the resource-manager
   * @return the loaded bitmap-file or null, if loading failed
   */
  public static Bitmap loadBitmapSafe(final int resId, final Resources res) {
    // Starts at full size (sample size 1) and goes down to 1/16.
    return loadBitmapSafe(resId, res, 0);
  }

  /**
   * loads a bitmap from the file-system trying to avoid OutOfMemoryExceptions. Tries to
   * load at a size given by the resolution
   *
   * @param bitmapFilePath the path to the file to load
   * @param screenWidth    the width of the screen in pixels
   * @param screenHeight   the height of the screen in pixels
   * @return the loaded bitmap-file or null, if loading failed
   */
  public static Bitmap loadBitmapSafe(final String bitmapFilePath, final int screenWidth, final int screenHeight) {
    // Level 5 tries the screen size, then 1/2, 1/4, 1/8 and 1/16 of it.
    return loadBitmapSafe(bitmapFilePath, screenWidth, screenHeight, 5);
  }

  /**
   * loads a bitmap from the file-system trying to avoid OutOfMemoryExceptions. Tries to
   * load at a size given by the resolution
   *
   * @param bitmapFilePath the path to the file to load
   * @param screenWidth    the width of the screen in pixels
   * @param screenHeight   the height of the screen in pixels
   * @param detailLevel  decreases the number of loading attempts: each attempt halves the requested size, starting at the screen size
   * @return the loaded bitmap-file or null, if loading failed
   */
  public static Bitmap loadBitmapSafe(final String bitmapFilePath, final int screenWidth,
      final int screenHeight, final int detailLevel) {

    Bitmap bitmap = null;

    //try to load with a smaller image size if failed:
    double ratioFTry = 1.0d;

    // The loop index only limits the number of attempts; the size always starts at the full
    // screen. detailLevel 2 tries only 1.0 and 0.5. A detailLevel of 0 or below makes no attempt
    // and returns null.
    for (int ratioPow2Try = 0 + 5 - detailLevel; ratioPow2Try < 5; ratioPow2Try++, ratioFTry /= 2d) {
      final int width = (int) (screenWidth * ratioFTry);
      final int height = (int) (screenHeight * ratioFTry);

      bitmap = null;
      // Out of memory, a missing file and other I/O failures all fall through to the next, smaller
      // attempt.
      try {
        bitmap = getResizedBitmapFromFile(bitmapFilePath, width, height);
      } catch (final OutOfMemoryError ignored) {
      } catch (final FileNotFoundException ignored) {
      } catch (final IOException ignored) {
      }

      if (bitmap != null) {
        break;
      } else {
        Log.w(StaticSpecials.TAG, "loading bitmap failed. Bitmap: " + bitmapFilePath + ", ratio: " + ratioFTry);
      }
    }

    return bitmap;
  }

  /**
   * gets a bitmap named @fileName and resizes it, minimizing memory usage, best matching to given width and height bounds. Uses system-file name, NOT an android resource)
   *
   * @param fname  the system-filen
   * @param width  max. width
   * @param height max. height
   * @return Bitmap the compressed bitmap
   * @throws java.io.FileNotFoundException
   * @throws IOException
   */
  private static Bitmap getResizedBitmapFromFile(final String fname, final int width, final int height)
      throws FileNotFoundException, IOException {

    Bitmap bitmap = null;

    final BitmapFactory.Options options;
    options = new BitmapFactory.Options();

    /*
     * get image-size in pixels:
     */
    options.inJustDecodeBounds = true;
    options.inDither = true;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;//32 bit-quality

    // outWidth stays -1 when the file cannot be decoded, so null is returned without a second
    // read.
    BitmapFactory.decodeFile(fname, options);

    //set-up the memory-size of the bitmap:
    if (options.outWidth != -1 && options.outHeight != -1) {
      final BitmapFactory.Options options_new = setBitmapParams(width, height, options.outWidth, options.outHeight);

      /*
       * load the bitmap:
       */
      bitmap = BitmapFactory.decodeFile(fname, options_new);
    }

    return bitmap;
  }

  /**
   * calculates the required memory-size
   *
   * @param maxWidth  requested width in pixels
   * @param maxHeight requested height in pixels
   * @param width     width of the image in pixels
   * @param height    height of the image in pixels
   * @return the decoding options for the bitmap
   */
  private static BitmapFactory.Options setBitmapParams(final int maxWidth, final int maxHeight, final int width, final int height) {
    BitmapFactory.Options options;

    // The larger requested side bounds both axes, and the smaller size ratio decides. A 3000x2000
    // image with 480x800 requested gives min(2000/800, 3000/800) = 2.5, so sample size 2.
    final int maxIm = Math.max(maxHeight, maxWidth);
    final double ratioHow = Math.min((float) height / maxIm, (float) width / maxIm);

    options = new BitmapFactory.Options();

    /*
     * define requested size of decoded bitmap:
     */
    if (ratioHow > 1) {
      // At a ratio of 1 or less, inSampleSize keeps its default and the image is decoded at full
      // size.
      options.inSampleSize = getPowerOfTwoForSampleRatio(ratioHow);
    }

    options.inScaled = false;

    options.inDither = true;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;//32 bit-quality

    return options;
  }

  /**
   * get integer-power value, e.g. 4 for a given ratio value (way of reducing, e.g. ratio 11.5 -> 8)
   *
   * @param ratio the size ratio
   * @return the highest power of two not above the ratio, at least 1
   */
  private static int getPowerOfTwoForSampleRatio(final double ratio) {
    // Ratios below 1 floor to 0, for which highestOneBit returns 0, so 1 is returned.
    final int k = Integer.highestOneBit((int) Math.floor(ratio));
    return k == 0 ? 1 : k;
  }

}
