/*
 * Static helpers for an image-editing app, covering file storage, shared preferences, ad pacing,
 * device queries and image loading. One private preferences file, named after the package, is
 * shared by the typed get/put helpers, the ad counters, the theme color and the ad date checks.
 * The storage helpers build the same folder name under external storage, so savePicture writes
 * into the folder that getMyWorks later lists. randomInRange supplies the random ad targets and
 * the provider choice, and formatFileSize turns each space query into text. A caller runs
 * initProgressAd first, then calls incrementProgressAdCounter and canShowProgressAd for each
 * event; the rotate counters follow the same pattern.
 */
package dhn.test.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dhn.piercing.photo.editor.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import dhn.test.android.model.LocalImage;
import dhn.test.android.model.ToggleFlag;
import dhn.test.android.model.Wallpaper;
import dhn.test.com.photosuit.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class AppUtils {
	/**
	 * Log tag used by most messages from this class.
	 */
	public static String TAG = "Utils";

	/**
	 * Swaps two entries in place; both positions must be valid indexes into the list.
	 */
	private static void swapItems(ArrayList<ToggleFlag> contestants, int pos1, int pos2) {
		ToggleFlag t = contestants.get(pos1);
		contestants.set(pos1, contestants.get(pos2));
		contestants.set(pos2, t);
	}

	/**
	 * Shuffles the given list in place and returns the same list. At each step, position i is
	 * swapped with a random position in i..N-1, so any ordering can come out. The first nextInt
	 * result is thrown away. An empty list is returned unchanged.
	 */
	public static ArrayList<ToggleFlag> shuffle(ArrayList<ToggleFlag> contestants) {
		int N = contestants.size();
		Random random = new Random();
		random.nextInt();
		for (int i = 0; i < N; i++) {
			// nextInt(N - i) gives 0..N-i-1, so change stays in i..N-1; for N = 5 and i = 3 it is
			// 3 or 4.
			int change = i + random.nextInt(N - i);
			swapItems(contestants, i, change);

		}
		return contestants;
	}

	@SuppressLint("SimpleDateFormat")
	public static int daysBetween(String s1, String s2) {
		int diff_days = 0;
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Both dates are read as UTC midnights, so a daylight-saving change between them leaves
		// every day 24 hours long.
		myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date d1 = myFormat.parse(s1);
			Date d2 = myFormat.parse(s2);
			if (d1 != null && d2 != null) {
				long diff = d2.getTime() - d1.getTime();
				// Integer division by the milliseconds in one day drops any part of a day, and the
				// cast to int gives the day count.
				diff_days = (int) (diff / (1000 * 60 * 60 * 24));
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return diff_days;
	}

	/**
	 * Adds one to the stored Common_Counter and then broadcasts the new value under the extra
	 * some_msg. The value is read back after the write; apply has already updated the in-memory
	 * preferences, so the broadcast carries the incremented number.
	 */
	public static void incrementCommonCounter(Activity context) {
		putIntPreference(context, "Common_Counter", getIntPreference(context, "Common_Counter", 0) + 1);
		try {
			context.sendBroadcast(
					new Intent("android.intent.action.SETCOMMONPREF").putExtra("some_msg",
							getIntPreference(context, "Common_Counter", 0)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the message to the application object. This only works when the application context is
	 * a MyApplication; any failure, including a failed cast, is logged and no toast is shown.
	 */
	public static void showToast(Activity context, String message) {
		try {
			((MyApplication) context.getApplicationContext()).showToast(context, message);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Finds the activities that can handle shareIntent and pins the intent to the first one whose
	 * package name, in lower case, starts with packageName. Because only the installed name is
	 * lowered, a packageName containing upper-case letters never matches. If nothing matches, the
	 * intent is left as it was, so the system chooser still applies.
	 */
	public static void setPreferredPackage(Context context, Intent shareIntent, String packageName) {
		List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo info : resInfos) {
			Logger.log("packageName:", "" + info.activityInfo.packageName.toLowerCase());
			if (info.activityInfo.packageName.toLowerCase().startsWith(packageName)) {
				shareIntent.setPackage(info.activityInfo.packageName);
				break;
			}
		}

	}

	/**
	 * Deletes a directory tree depth first. A null argument gives false and a path that doesn't
	 * exist gives true. An existing plain file gives false and is left in place. The walk stops at
	 * the first child that cannot be deleted, so a partly deleted tree is possible.
	 */
	public static boolean deleteRecursively(File dir) {
		if (dir == null) {
			return false;
		} else if (!dir.exists()) {
			return true;
		} else if (dir.isDirectory()) {
			String files[] = dir.list();
			// list() can return null, for example when the directory can't be read; the loop is
			// then skipped and the directory delete itself decides the result.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File f = new File(dir, files[i]);
					if (f.isDirectory()) {
						if (!deleteRecursively(f))
							return false;
					} else {
						if (!f.delete())
							return false;
					}
				}
			}
			boolean deleted = dir.delete();
			Logger.info(TAG, "Temp Image Dir Deleted :- " + deleted);
			return deleted;
		}
		return false;
	}

	/**
	 * Returns an integer from min to max. For min 5 and max 7, the expression min + random * 3
	 * lies in [5, 8), rounding gives 5 to 8, and the clamp turns 8 into 7.
	 */
	public static int randomInRange(int min, int max) {
		int value = Math.round((float) (min + Math.random() * (max - min + 1)));
		return value < max ? value : max;
	}

	/**
	 * Counts '_' characters. getSavedPhotos uses this to accept only names with exactly two
	 * underscores.
	 */
	public static int countUnderscores(String stringValue) {
		int count = 0;
		for (int i = 0; i < stringValue.length(); i++) {
			if (stringValue.charAt(i) == '_') {
				count++;
			}
		}
		return count;
	}

	/**
	 * Passes a newly written file to the application's notifyGallery; savePicture calls this after
	 * the stream is closed.
	 */
	public static void notifyFileAdded(Context context, File file) {
		try {
			((MyApplication) context.getApplicationContext()).notifyGallery(file);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Passes a removed file to the application's refreshGallery; failures, such as a
	 * non-MyApplication context, are only logged.
	 */
	public static void notifyFileDeleted(Context context, File file) {
		try {
			((MyApplication) context.getApplicationContext()).refreshGallery(file);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Deletes the file if it exists and then tells the gallery in every case, including when the
	 * file was already missing or could not be deleted.
	 */
	public static void removeFromDownload(Context context, File file) {
		try {
			if (file.exists()) {
				Logger.log("removeFromDownload", "exists");
				if (file.delete()) {
					Logger.log("removeFromDownload", " deleted from download folder");
				}
			} else {
				Logger.log("removeFromDownload", " file not exist to delete from download folder");
			}
			notifyFileDeleted(context, file);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Renders the layout through its drawing cache and wraps the cached image in a new Bitmap
	 * before the cache is destroyed and turned off again. Returns null if any step throws.
	 */
	public static Bitmap captureLayout(FrameLayout view) {
		Bitmap bitmap = null;
		try {
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return bitmap;
	}

	/**
	 * Same drawing-cache capture as captureLayout, applied to an ImageView.
	 */
	public static Bitmap captureImageView(ImageView view) {
		Bitmap bitmap = null;
		try {
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return bitmap;
	}

	/**
	 * Builds a path named after the current epoch milliseconds plus .jpg inside the app folder,
	 * without creating the file on disk. The folder sits under external storage when it is mounted
	 * and under the system root directory otherwise. Returns null when the folder can't be made or
	 * anything throws.
	 */
	public static File createImageFile() {
		File image = null;
		try {
			File mWallpaperFolder;
			if (AppUtils.isExternalStorageMounted()) {
				mWallpaperFolder = new File(Environment.getExternalStorageDirectory(), "Piercing Photo Editor");
			} else {
				mWallpaperFolder = new File(Environment.getRootDirectory(), "Piercing Photo Editor");
			}
			if (!mWallpaperFolder.exists()) {
				if (mWallpaperFolder.mkdirs()) {
					Date date = new Date();
					image = new File(mWallpaperFolder.getPath() + File.separator + date.getTime() + ".jpg");
				}
			} else {
				Date date = new Date();
				image = new File(mWallpaperFolder.getPath() + File.separator + date.getTime() + ".jpg");
			}
		} catch (Exception e) {
		}
		return image;
	}

	public static boolean isExternalStorageMounted() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	/**
	 * checkCallingOrSelfPermission reports the caller's or this app's runtime grant of
	 * WRITE_EXTERNAL_STORAGE.
	 */
	public static boolean hasStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Turns a byte count into text with at most one division step for KB and one for MB, using
	 * integer division. For example, 5 gives "5", 1536 gives "1KB" and 3145728 gives "3MB". Larger
	 * sizes stay in MB.
	 */
	public static String formatFileSize(long size) {
		String formattedSize = "";
		try {
			String suffix = null;

			if (size >= 1024) {
				suffix = "KB";
				size /= 1024;
				if (size >= 1024) {
					suffix = "MB";
					size /= 1024;
				}
			}

			StringBuilder result = new StringBuilder(Long.toString(size));

			// Commas are inserted from the right every three digits, so 1000 gives "1,000" and
			// 2048000000 bytes gives "1,953MB".
			int commaOffset = result.length() - 3;
			while (commaOffset > 0) {
				result.insert(commaOffset, ',');
				commaOffset -= 3;
			}

			if (suffix != null)
				result.append(suffix);

			formattedSize = result.toString();
		} catch (Exception e) {
			Logger.logException(e);
		}
		return formattedSize;
	}

	/**
	 * Formats epoch milliseconds with the given pattern in the device's default locale and time
	 * zone. A formatting failure is logged and "" is returned.
	 */
	public static String formatTimestamp(long timestamp, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		String date = "";
		try {

			date = sdf.format(new Date(timestamp));
		} catch (Exception e) {
			Logger.logException(e);
		}
		return date;
	}

	/**
	 * Makes sure the app folder exists under AppConstants.EXTERNAL_ROOT and returns its absolute
	 * path, or "" when storage is not mounted, the write permission is missing or the folder still
	 * doesn't exist after two mkdirs attempts. Only in that last case, when the root exists and
	 * promptForScan is true, a dialog is shown; its positive button starts an activity for result
	 * with AppConstants.REQUEST_SDCARD_SCAN.
	 */
	public static String ensureExternalStorageDir(final Activity context, boolean promptForScan) {
		String dirPath = "";
		Logger.log(TAG, "canReadWritePermission");
		if (AppUtils.isExternalStorageMounted() && AppUtils.hasStoragePermission(context)) {
			Logger.log(TAG, "isSDcardMounted && hasExternalStoragePermission");
			File file1 = new File(AppConstants.EXTERNAL_ROOT, "Piercing Photo Editor");
			Logger.log(TAG, "External Storage: " + file1.getAbsolutePath());
			if (!file1.exists()) {
				Logger.log(TAG, "!file.exists() try 1");
				if (file1.mkdirs() == false) {
					Logger.log(TAG, "Problem creating wallpaper folder");
				}
			}
			// A fresh File object is checked again, and mkdirs is retried once if the first
			// attempt left no folder.
			file1 = new File(AppConstants.EXTERNAL_ROOT, "Piercing Photo Editor");
			if (!file1.exists()) {
				Logger.log(TAG, "!file.exists() try 2");
				if (file1.mkdirs() == false) {
					Logger.log(TAG, "Problem creating wallpaper folder");
				}
			}
			file1 = new File(AppConstants.EXTERNAL_ROOT, "Piercing Photo Editor");
			// dirPath is set only from this final existence check, so an empty result means both
			// creation attempts failed.
			if (file1.exists()) {
				dirPath = file1.getAbsolutePath();
				Logger.log(TAG, "External Storage dirPath: " + dirPath);
			}

			file1 = new File(AppConstants.EXTERNAL_ROOT);
			// The dialog appears only when the storage root is there but the app folder is not,
			// and the caller asked for the prompt.
			if (file1.exists() && !(new File(AppConstants.EXTERNAL_ROOT, "Piercing Photo Editor").exists())
					&& promptForScan) {
				try {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
							createDialogThemeWrapper(context));
					builder.setMessage(R.string.sdcard_scan_message);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (dialog != null)
									dialog.dismiss();
								Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
								intent.putExtra("android.intent.extra.KEY_CONFIRM", true);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								// Any exception from starting the activity is passed to
								// Logger.reportException with the activity as context, and the
								// dialog is already dismissed by then.
								context.startActivityForResult(intent, AppConstants.REQUEST_SDCARD_SCAN);
							} catch (Exception e) {
								Logger.reportException(context, "CreateDir", e);
							}
						}
					});
					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							try {
								if (dialog != null)
									dialog.dismiss();
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					});
					// The button colors are set after show(), because getButton only returns the
					// buttons once the dialog has been shown.
					android.support.v7.app.AlertDialog scanMediaDialog = builder.create();
					scanMediaDialog.show();
					// APP_COLOR_THEME holds a color string such as "#7f7e7e", the default. A value
					// parseColor rejects throws into the outer catch, which leaves the dialog
					// showing with its default button colors.
					int color = Color.parseColor(getStringPreference(context, "APP_COLOR_THEME", "#7f7e7e"));
					scanMediaDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
					scanMediaDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);

				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}

		return dirPath;
	}

	/**
	 * Picks a light dialog theme: Holo on Honeycomb and later, the older light no-title theme
	 * below it.
	 */
	public static ContextThemeWrapper createDialogThemeWrapper(Activity context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			return new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
		}
	}

	/**
	 * Every typed getter and setter below uses the same private preferences file, named after the
	 * package. The getters don't catch exceptions; the setters print and swallow them.
	 */
	public static int getIntPreference(Context context, String key, int defaultValue) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so a
	 * read right after this call already sees the new value.
	 */
	public static void putIntPreference(Context context, String key, int value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
			editor.putInt(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getStringPreference(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void putStringPreference(Context context, String key, String value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
			editor.putString(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Boolean default is unboxed, so a null default can't be passed.
	 */
	public static boolean getBooleanPreference(Context context, String key, Boolean defaultValue) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	public static void putBooleanPreference(Context context, String key, Boolean value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
			editor.putBoolean(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap to title.type in the app folder under the public Pictures directory,
	 * falling back to the app folder under the external storage root if that folder can't be made.
	 * "png" and "jpg" select PNG or JPEG in any letter case, and any other type is written as PNG.
	 * Android ignores the quality value for PNG. Returns the file path on success and null when
	 * the folder, file creation or write fails.
	 */
	public static String savePicture(Context context, Bitmap bitmap, String title, int qualityInt, String type) {
		String picturePath = null;
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Piercing Photo Editor");

		boolean success = true;
		if (!dir.exists()) {
			success = dir.mkdirs();

			if (!success) {
				Logger.log("savePicture", dir + " not success");
				dir = new File(root, "Piercing Photo Editor");
				// The fallback counts as success if the folder already exists or can be created.
				success = dir.exists() || dir.mkdirs();
			}
		}

		if (success) {
			Logger.log("savePicture", dir + " is success");
			File file = new File(dir, title + "." + type);
			try {
				if (!file.exists()) {
					// An existing file with the same name is kept and overwritten by the stream
					// below.
					file.createNewFile();
				}
			} catch (IOException e1) {
				Logger.log("savePicture", "cannot save picture");
				Logger.reportException(context, "savePicture", e1);
				return picturePath;
			}

			try (FileOutputStream out = new FileOutputStream(file)) {
				if (type.equalsIgnoreCase("png"))
					bitmap.compress(Bitmap.CompressFormat.PNG, qualityInt, out);
				else if (type.equalsIgnoreCase("jpg"))
					bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInt, out);
				else
					bitmap.compress(Bitmap.CompressFormat.PNG, qualityInt, out);
				// The stream is closed before the gallery is notified, so the file is fully written;
				// on a failure the try closes it.
				out.close();
				notifyFileAdded(context, file);
				// The path is set only after compression, close and gallery notification all
				// finish without throwing.
				picturePath = file.toString();
			} catch (Exception e) {
				Logger.log("savePicture", "cannot save picture");
				Logger.reportException(context, "savePicture", e);
			}
		} else {
			Logger.log("savePicture", dir + " not success");
		}
		return picturePath;
	}

	/**
	 * Free space on the internal data partition is available blocks times block size, formatted by
	 * formatFileSize; failures return "".
	 */
	public static String getFreeSpace() {
		String result = "";
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			result = formatFileSize(availableBlocks * blockSize);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return result;
	}

	/**
	 * Total size of the internal data partition is block count times block size; failures return
	 * "".
	 */
	public static String getTotalSpace() {
		String totalSpace = "";
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			totalSpace = formatFileSize(totalBlocks * blockSize);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return totalSpace;
	}

	/**
	 * Same as getFreeSpace but for external storage, and "" when it isn't mounted.
	 */
	public static String getExternalFreeSpace() {
		String freeSpace = "";
		try {
			if (isExternalStorageAvailable()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				freeSpace = formatFileSize(availableBlocks * blockSize);
			} else {
				freeSpace = "";
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return freeSpace;
	}

	/**
	 * Same as getTotalSpace but for external storage, and "" when it isn't mounted.
	 */
	public static String getExternalTotalSpace() {
		String totalSpace = "";
		try {
			if (isExternalStorageAvailable()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				totalSpace = formatFileSize(totalBlocks * blockSize);
			} else {
				totalSpace = "";
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return totalSpace;
	}

	/**
	 * Ads are off unless the preference under AppConstants.AD_ENABLED_KEY has been set to true.
	 */
	public static boolean isAdEnabled(Context context) {
		return AppUtils.getBooleanPreference(context, AppConstants.AD_ENABLED_KEY, false);
	}

	/**
	 * Starts a fresh progress-ad cycle by zeroing both counters and drawing a target count. With
	 * the default position 7 the target is randomInRange(5, 7); with a position of 3 or less it is
	 * randomInRange(1, position).
	 */
	public static void initProgressAd(Context context) {
		int interstitial_position = getIntPreference(context, "interstitial_position", 7);
		putIntPreference(context, "progress_ad_counter", 0);
		putIntPreference(context, "ad_counter_progress", 0);
		if (interstitial_position > 3) {
			putIntPreference(context, "progress_ad_count",
					randomInRange(interstitial_position - 2, interstitial_position));
		} else {
			putIntPreference(context, "progress_ad_count", randomInRange(1, interstitial_position));
		}
		int progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", 0);
		Logger.log(TAG, "canShowAd set after progress_ad_count:" + progress_ad_count);
	}

	/**
	 * Each event adds one to both counters. canShowProgressAd resets them at different times, so
	 * they drift apart.
	 */
	public static void incrementProgressAdCounter(Context context) {
		putIntPreference(context, "progress_ad_counter", getIntPreference(context, "progress_ad_counter", 0) + 1);
		putIntPreference(context, "ad_counter_progress", getIntPreference(context, "ad_counter_progress", 0) + 1);
		Logger.log(TAG, "PROGRESS_AD_COUNTER *** " + getIntPreference(context, "progress_ad_counter", 0));
		Logger.log(TAG, "AD_COUNTER_PROGRESS *** " + getIntPreference(context, "ad_counter_progress", 0));
	}

	/**
	 * Decides on each event whether a progress ad should be shown. Worked case with position 7 and
	 * target 5: after five increments both counters are 5; the first two branches fail and the
	 * third sees 5 >= 5, so it zeroes ad_counter_progress, sets the target to 8 and returns true.
	 * When progress_ad_counter then reaches 7, the second branch zeroes it, draws a new target and
	 * returns false. Any exception is logged and gives false.
	 */
	public static boolean canShowProgressAd(Context context) {
		try {
			int counter = getIntPreference(context, "progress_ad_counter", 0);
			int interstitial_position = getIntPreference(context, "interstitial_position", 7);
			int ad_counter = getIntPreference(context, "ad_counter_progress", 0);
			// When no target has been stored yet, interstitial_position is used as the target.
			int progress_ad_count = getIntPreference(context, "progress_ad_count", interstitial_position);
			Logger.log(TAG, "#### canShowAd progress_ad_counter:" + counter);
			Logger.log(TAG, "#### canShowAd interstitial_position:" + interstitial_position);
			Logger.log(TAG, "#### canShowAd ad_counter_progress:" + ad_counter);
			Logger.log(TAG, "#### canShowAd progress_ad_count:" + progress_ad_count);

			// Reaching exactly interstitial_position on ad_counter_progress grants an ad and draws
			// a new target. Only progress_ad_counter is reset here; ad_counter_progress is zeroed
			// by the third branch below or by initProgressAd.
			if (ad_counter == interstitial_position) {
				putIntPreference(context, "progress_ad_counter", 0);
				if (interstitial_position > 3) {
					putIntPreference(context, "progress_ad_count",
							randomInRange(interstitial_position - 2, interstitial_position));
				} else {
					putIntPreference(context, "progress_ad_count", randomInRange(1, interstitial_position));
				}
				int progress_ad_count1 = AppUtils.getIntPreference(context, "progress_ad_count", 0);
				Logger.log(TAG, "canShowAd set after progress_ad_count:" + progress_ad_count1);
				return true;
			} else if (counter >= interstitial_position) {
				putIntPreference(context, "progress_ad_counter", 0);
				if (interstitial_position > 3) {
					putIntPreference(context, "progress_ad_count",
							randomInRange(interstitial_position - 2, interstitial_position));
				} else {
					putIntPreference(context, "progress_ad_count", randomInRange(1, interstitial_position));
				}
				int progress_ad_count1 = AppUtils.getIntPreference(context, "progress_ad_count", 0);
				Logger.log(TAG, "canShowAd set without progress_ad_count:" + progress_ad_count1);
				return false;
			} else {

				int ad_counter1 = getIntPreference(context, "ad_counter_progress", 0);
				Logger.log(TAG, "canShowAd check ad_counter_progress:" + ad_counter1);
				if (ad_counter1 >= progress_ad_count) {

					// ad_counter_progress is zeroed and the target moved to interstitial_position + 1,
					// so the count starts again and this branch cannot fire again at once. For
					// position 7 the target becomes 8.
					putIntPreference(context, "ad_counter_progress", 0);
					progress_ad_count = interstitial_position + 1;
					putIntPreference(context, "progress_ad_count", progress_ad_count);
					int progress_ad_count1 = AppUtils.getIntPreference(context, "progress_ad_count", 0);
					Logger.log(TAG, "canShowAd set rotate progress_ad_count:" + progress_ad_count1);
					return true;
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	/**
	 * Each rotate event adds one to both rotate counters, which canShowRotateAd reads.
	 */
	public static void incrementRotateAdCounter(Context context) {
		putIntPreference(context, "rotate_ad_counter", getIntPreference(context, "rotate_ad_counter", 0) + 1);
		putIntPreference(context, "ad_counter_rotate", getIntPreference(context, "ad_counter_rotate", 0) + 1);
	}

	/**
	 * Same three-branch decision as canShowProgressAd, using the rotate keys and a default
	 * position of 7. Here the first two branches zero both counters, not just rotate_ad_counter.
	 * Only the third branch leaves rotate_ad_counter untouched, so the second branch later closes
	 * that cycle.
	 */
	public static boolean canShowRotateAd(Context context) {
		try {
			int counter = getIntPreference(context, "rotate_ad_counter", 0);
			int rotate_position = getIntPreference(context, "rotate_position", 7);
			int ad_counter = getIntPreference(context, "ad_counter_rotate", 0);
			int rotate_ad_count = getIntPreference(context, "rotate_ad_count", rotate_position);

			Logger.log(TAG, "canShowRotateAd #######################################");
			Logger.log(TAG, "canShowRotateAd rotate_ad_counter:" + counter);
			Logger.log(TAG, "canShowRotateAd rotate_position:" + rotate_position);
			Logger.log(TAG, "canShowRotateAd ad_counter:" + ad_counter);
			Logger.log(TAG, "canShowRotateAd rotate_ad_count:" + rotate_ad_count);

			if (ad_counter == rotate_position) {
				putIntPreference(context, "rotate_ad_counter", 0);
				putIntPreference(context, "ad_counter_rotate", 0);
				if (rotate_position > 3) {
					putIntPreference(context, "rotate_ad_count",
							randomInRange(rotate_position - 2, rotate_position));
				} else {
					putIntPreference(context, "rotate_ad_count", randomInRange(1, rotate_position));
				}
				int rotate_ad_count1 = AppUtils.getIntPreference(context, "rotate_ad_count", 0);
				Logger.log(TAG, "canShowRotateAd set after rotate_ad_count:" + rotate_ad_count1);
				return true;
			} else if (counter >= rotate_position) {
				putIntPreference(context, "rotate_ad_counter", 0);
				putIntPreference(context, "ad_counter_rotate", 0);
				if (rotate_position > 3) {
					putIntPreference(context, "rotate_ad_count",
							randomInRange(rotate_position - 2, rotate_position));
				} else {
					putIntPreference(context, "rotate_ad_count", randomInRange(1, rotate_position));
				}
				int rotate_ad_count1 = AppUtils.getIntPreference(context, "rotate_ad_count", 0);
				Logger.log(TAG, "canShowRotateAd set without rotate_ad_count:" + rotate_ad_count1);
				return false;
			} else {

				int ad_counter1 = getIntPreference(context, "ad_counter_rotate", 0);
				Logger.log(TAG, "canShowRotateAd check ad_counter:" + ad_counter1);
				// Reaching the drawn target grants an ad. The target then moves to rotate_position
				// + 1, for example 8 for the default position 7.
				if (ad_counter1 >= rotate_ad_count) {
					putIntPreference(context, "ad_counter_rotate", 0);
					rotate_ad_count = rotate_position + 1;
					putIntPreference(context, "rotate_ad_count", rotate_ad_count);
					int rotate_ad_count1 = AppUtils.getIntPreference(context, "rotate_ad_count", 0);
					Logger.log(TAG, "canShowRotateAd set rotate rotate_ad_count:" + rotate_ad_count1);
					return true;
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	private static boolean isSystemApp(ApplicationInfo pInfo) {
		return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * Counts installed applications that don't have FLAG_SYSTEM set; if the package query fails,
	 * the exception is logged and 0 is returned.
	 */
	public static int countNonSystemApps(Context context) {
		int count = 0;
		try {
			List<ApplicationInfo> packages = context.getPackageManager()
					.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
				if (!isSystemApp(packageInfo)) {
					count++;
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
			count = 0;
		}
		return count;
	}

	/**
	 * Sets up the shared ImageLoader instance with disk and memory caching, exact scaling and
	 * RGB_565 bitmaps. The disk cache lives in the library's own cache directory for the app
	 * folder under external storage. If any of that throws, the second attempt builds the
	 * configuration without a disk cache. Returns null only if both attempts throw.
	 */
	public static ImageLoader initImageLoader(Context context) {

		ImageLoader instance = null;

		try {
			File cacheDir = StorageUtils.getOwnCacheDirectory(context,
					Environment.getExternalStorageDirectory().getAbsolutePath() + "/Piercing Photo Editor");
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(options).diskCache(new UnlimitedDiskCache(cacheDir))
					.memoryCache(new WeakMemoryCache()).build();
			instance = ImageLoader.getInstance();
			instance.init(config);
		} catch (Exception e) {
			// retry without the disk cache
			try {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
						.defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache()).build();
				instance = ImageLoader.getInstance();
				instance.init(config);
			} catch (Exception ex) {
			}
		}

		return instance;
	}

	/**
	 * Reports whether any entry in the app folder under external storage has an absolute path
	 * containing stringToFind. Because the whole path is searched, a string that occurs in the
	 * folder path matches the first entry.
	 */
	public static boolean hasFileContaining(Context context, String stringToFind) {
		boolean found = false;
		File f = new File(Environment.getExternalStorageDirectory(), "Piercing Photo Editor");
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i += 1) {
				String fileName = files[i].getAbsolutePath();
				if (fileName.contains(stringToFind)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Like hasFileContaining, but returns the first matching absolute path, or null if the folder
	 * is missing or nothing matches.
	 */
	public static String findFileContaining(Context context, String stringToFind) {
		File f = new File(Environment.getExternalStorageDirectory(), "Piercing Photo Editor");
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i += 1) {
				String fileName = files[i].getAbsolutePath();
				if (fileName.contains(stringToFind)) {
					return fileName;
				}
			}
		}
		return null;
	}

	/**
	 * Joins the trimmed ids with commas and then removes every space. For example, ids " 12" and
	 * "3 4" give "12,34", and an empty list gives "".
	 */
	public static String joinIds(ArrayList<Wallpaper> items) {
		StringBuilder ids = new StringBuilder();

		for (Wallpaper item : items) {
			if (ids.length() > 0) {
				ids.append(",");

			}
			ids.append(item.id.trim());
		}
		String joined = ids.toString().replace(" ", "");

		Logger.log("A", "" + joined);
		return joined;
	}

	public static String saveTempImage(Context context, Bitmap bitmap, String imageName) {
		String picturePath = null;
		if (hasStoragePermission(context)) {

			String root = AppConstants.APP_ROOT_PATH;
			File dir = new File(root + "Temp/TempImage/");
			dir.mkdirs();

			String name = "Image_" + imageName + ".png";
			File file = new File(dir, name);
			if (file.exists()) {
				file.delete();
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();

			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.log(TAG, "******Image Path :- " + file.getAbsolutePath());
			picturePath = "file://" + file.getAbsolutePath();
		} else {
			Logger.log(TAG, "Storage Permission Denied");
		}
		return picturePath;
	}

	/**
	 * Deletes the whole Temp folder under the app root, including the TempImage files
	 * saveTempImage writes.
	 */
	public static void clearTempDirectory() {
		deleteRecursively(new File(AppConstants.APP_ROOT_PATH + "Temp/"));
	}

	/**
	 * Decides whether ads may load, from the stored last_user_ad_update_date and today's date,
	 * both in dd-MM-yyyy. Both dates are turned into yyyy-MM-dd for daysBetween. Returns true when
	 * show_ad_after_days is 0 or when more days than that have passed; with a setting of 3, four
	 * days gives true and three gives false.
	 */
	public static boolean shouldLoadAd(Context context) {

		String last_update = getStringPreference(context, "last_user_ad_update_date", "01-01-2016");
		String current_update = formatTimestamp(new Date().getTime(), "dd-MM-yyyy");

		// A date that fails to convert becomes "", daysBetween then fails to parse it and gives 0,
		// so only a setting of 0 still returns true.
		int day_different = AppUtils.daysBetween(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
				AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));

		Logger.log("checkForAdLoad", "last_update:" + last_update);
		Logger.log("checkForAdLoad", "current_update:" + current_update);
		Logger.log("checkForAdLoad", "day_different:" + day_different);

		if (getIntPreference(context, "show_ad_after_days", 0) == 0
				|| day_different > getIntPreference(context, "show_ad_after_days", 0)) {
			return true;
		}
		return false;
	}

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	@SuppressLint("SimpleDateFormat")
	public static String convertDateFormat(String oldstring, String oldFM, String newFM) {

		String newstring = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat(oldFM, Locale.getDefault());
		try {
			Date oldDate = inputFormat.parse(oldstring);
			SimpleDateFormat dt1 = new SimpleDateFormat(newFM, Locale.getDefault());
			newstring = dt1.format(oldDate);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		return newstring;

	}

	/**
	 * Reads Settings.Secure.ANDROID_ID and returns "No DeviceId" when it is null, empty or the
	 * lookup throws.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "No DeviceId";
		try {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (deviceId == null) {
				deviceId = "No DeviceId";
			} else if (deviceId.length() <= 0) {
				deviceId = "No DeviceId";
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return deviceId;
	}

	/**
	 * Reads this package's versionCode from the package manager, or 0 when the lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int VersionCode = 0;
		try {
			VersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return VersionCode;
	}

	/**
	 * Loads a font from the app's assets folder; a missing or unreadable asset is logged and null
	 * is returned.
	 */
	public static Typeface loadCustomTypeface(Context context) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
		} catch (Exception e) {
			Logger.logException(e);
		}

		return tf;
	}

	/**
	 * The lookup throws NameNotFoundException for a package that isn't installed, and that
	 * exception is the only sign used.
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean installed;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Picks ad provider 1 or 2 using the two stored weights.
	 */
	public static int chooseAdProvider(Context context) {

		int google_ad_ratio = AppUtils.getIntPreference(context, "google_ad_ratio", 100);
		int facebook_ad_ratio = AppUtils.getIntPreference(context, "facebook_ad_ratio", 0);

		// A number in 1..google_ad_ratio+facebook_ad_ratio is drawn, and values up to
		// google_ad_ratio pick provider 1. With the defaults 100 and 0 every draw returns 1. With
		// 70 and 30, roughly 70 percent return 1.
		int rand_no = randomInRange(1, (google_ad_ratio + facebook_ad_ratio));

		Logger.log("GetRandomAd", "Google Ratio: " + google_ad_ratio);
		Logger.log("GetRandomAd", "Facebook Ratio: " + facebook_ad_ratio);
		Logger.log("GetRandomAd", "Random Number: " + rand_no);

		if (rand_no <= google_ad_ratio) {
			return 1;
		} else if (rand_no > google_ad_ratio && rand_no <= google_ad_ratio + facebook_ad_ratio) {
			return 2;
		}
		// A draw outside 1..google_ad_ratio+facebook_ad_ratio can only come from non-positive
		// ratios. It falls through to provider 2, as does the whole second range.
		return 2;
	}

	public static boolean isBannerAdDisabled(Context context) {
		return AppUtils.getBooleanPreference(context, AppConstants.AD_VIEW_DISABLED, false);
	}

	/**
	 * True only when the mobile or Wi-Fi network is connected or connecting; other network types
	 * aren't checked.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		try {
			final ConnectivityManager connectivityManager = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE));

			if (connectivityManager != null) {
				final NetworkInfo networkInfoMN = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				final NetworkInfo networkInfoWF = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((networkInfoMN != null && networkInfoMN.isConnectedOrConnecting()) || (networkInfoWF != null
						&& networkInfoWF.isConnectedOrConnecting())) {
					return true;
				} else {
					return false;
				}
			} else {

				return false;
			}
		} catch (Exception e) {
			Logger.logException(e);
			return false;
		}
	}

	/**
	 * Uses the current display width in pixels, or 480 if reading the display metrics throws.
	 */
	public static int getScreenWidth(Context context) {
		int display_width = 480;
		try {
			display_width = context.getResources().getDisplayMetrics().widthPixels;
		} catch (Exception e) {
			Logger.logException(e);
		}

		return display_width;
	}

	/**
	 * Lists saved images in the app folder under AppConstants.EXTERNAL_ROOT whose names contain
	 * exactly two underscores. Each name is split into three parts: for "photo_42_Rose.jpg" the id
	 * is "42" and the name is "Rose", with ".jpg" removed. The url is the absolute path and the
	 * timestamp is the last-modified time. An empty list is returned when storage isn't mounted or
	 * the folder is missing.
	 */
	public static ArrayList<Wallpaper> getSavedPhotos() {
		ArrayList<Wallpaper> Wallpapers = new ArrayList<Wallpaper>();
		if (isExternalStorageMounted()) {

			File file = new File(AppConstants.EXTERNAL_ROOT, "Piercing Photo Editor");
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i += 1) {
					Wallpaper w1 = new Wallpaper();
					String fileName = files[i].getAbsolutePath();
					if (fileName.contains("Piercing Photo Editor")) {
						fileName = "" + files[i].getName();

						if (countUnderscores(fileName) == 2) {

							// The limit of 3 with exactly two underscores always gives three
							// parts, so split[1] and split[2] exist.
							String split[] = fileName.split("_", 3);

							String id = split[1];

							String Name = split[2].replace(".jpg", "");

							if (id != null && Name != null) {
								w1.id = id;
								w1.name = Name;
								w1.url = files[i].getAbsolutePath();
								w1.timestamp = files[i].lastModified();
								Wallpapers.add(w1);
							}
						}
					}
				}

				// newest first
				Collections.sort(Wallpapers, new Comparator<Wallpaper>() {
					// Returns 1 when the first item is older, which places later timestamps first.
					public int compare(final Wallpaper object1, final Wallpaper object2) {
						int temp = 0;
						if (object1.timestamp < object2.timestamp) {
							temp = 1;
						} else if (object1.timestamp == object2.timestamp) {
							temp = 0;
						} else if (object1.timestamp > object2.timestamp) {
							temp = -1;
						}
						return temp;
					}
				});

			}

		}
		return Wallpapers;
	}

	/**
	 * Lists files in the same folder savePicture uses, the app folder under Pictures or, if that
	 * can't be made, under the external storage root. It keeps only files whose names start with
	 * the folder name and records each file's path and last-modified time. The folder may be
	 * created as a side effect.
	 */
	public static ArrayList<LocalImage> getMyWorks() {
		ArrayList<LocalImage> myWorks = new ArrayList<LocalImage>();

		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Piercing Photo Editor");
		Log.e(AppUtils.TAG, "getMyWorksFromSdcard: @@@" + Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		boolean success = true;
		if (!dir.exists()) {
			success = dir.mkdirs();

			if (!success) {
				Logger.log("savePicture", dir + " not success");
				dir = new File(root, "Piercing Photo Editor");
				success = dir.exists() || dir.mkdirs();
				Log.e(AppUtils.TAG, "getMyWorksFromSdcard: dir " + dir.getName());
			}
		}
		if (success) {
			if (dir.isDirectory()) {
				Log.e(AppUtils.TAG, "getMyWorksFromSdcard: ***" + dir.listFiles().length);
				File files[] = dir.listFiles();
				Log.e(AppUtils.TAG, "getMyWorksFromSdcard: list of files:: " + files.length);
				for (int i = 0; i < files.length; i += 1) {
					LocalImage w1 = new LocalImage();
					Logger.log(AppUtils.TAG, "path:" + files[i].getAbsolutePath());
					if (files[i].getAbsolutePath().contains("Piercing Photo Editor")
							&& files[i].getName().startsWith("Piercing Photo Editor")) {

						w1.path = files[i].getAbsolutePath();
						w1.timestamp = files[i].lastModified();
						Log.e(AppUtils.TAG, "getMyWorksFromSdcard: ------ " + w1.path + " " + w1.timestamp);
						myWorks.add(w1);
						Log.e(AppUtils.TAG, "getMyWorksFromSdcard: ******** " + w1.path);
					}
				}

				// newest first
				Collections.sort(myWorks, new Comparator<LocalImage>() {
					// Orders by timestamp, later first, the same way as the comparator in
					// getSavedPhotos.
					public int compare(final LocalImage object1, final LocalImage object2) {
						int temp = 0;
						if (object1.timestamp < object2.timestamp) {
							temp = 1;
						} else if (object1.timestamp == object2.timestamp) {
							temp = 0;
						} else if (object1.timestamp > object2.timestamp) {
							temp = -1;
						}
						return temp;
					}
				});

			}
		}

		return myWorks;
	}
}
