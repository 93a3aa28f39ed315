/*
 * Lets the user choose a photo from the camera or the gallery, each behind a storage-permission
 * check and a direct ad, and sends the resulting file path to DashActivity for editing. Results
 * return through onActivityResult by request code: 191 for the camera, 292 for the gallery, 393
 * for a crop reply and 9824 for the editor. capturedFile is the state shared between launching the
 * camera and reading its result. During onCreate the screen also walks a "practice/" folder under
 * the app root, collecting folder names, ".data" files and thumbnails. It groups the files by
 * folder and builds capitalised labels from the folder names. While alive, the screen listens for
 * local update broadcasts and shows an alert or an update dialog.
 */
package dhn.test.com.photosuit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dhn.piercing.photo.editor.R;
import com.google.gson.Gson;

import dhn.test.android.model.ResponseData;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.android.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectphotoActivity extends LocalBaseActivity {
	private String extraImagePath;
	/**
	 * One list per entry of folderNames, in the same order, each holding the file paths that
	 * contain that folder's name.
	 */
	ArrayList<ArrayList<String>> groupedImages;
	LinearLayout cameraLayout, galleryLayout;

	/**
	 * Created in launchCamera so the camera writes into it. It is replaced by a resolved path from
	 * a result URI, and read by handleCapturedFile.
	 */
	File capturedFile;

	private String storagePath;
	private File storageDir;
	private String practiceFolder = "practice/";
	private int selectedIndex = 0;
	int categoryIndex = 0;
	/**
	 * Cleared on every filterImages call, so callers must copy its contents before calling again,
	 * as onCreate does with addAll.
	 */
	ArrayList<String> matchedPaths = new ArrayList<String>();

	private ArrayList<String> categoryLabels = new ArrayList<>();

	private ArrayList<String> imagePaths = new ArrayList<>();

	/**
	 * Runs the ad hooks for any click, then dispatches by view identity to the camera or gallery
	 * flow.
	 */
	View.OnClickListener cardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleExitAds();
			rotateAd();
			if (v == cameraLayout)
				openCameraWithPermission();
			if (v == galleryLayout)
				openGalleryWithPermission();
		}
	};

	boolean cropping = false;

	/**
	 * The config reply that MainActivity hands on while this screen is open: status 3 gets the
	 * no-service alert, any other the update dialog.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is JSON parsed by Gson into ResponseData; its key is built from the
			// package name.
			ResponseData adData = new Gson().fromJson(intent.getStringExtra(getPackageName() + ".SPLASH_DATA"), ResponseData.class);
			if (adData.statusCode == 3) {
				dialogManager.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
			} else {
				dialogManager.showUpdateDialog(getActivity(), adData.metaValues.updateApp, adData.metaValues.updateUrl);
			}
		}
	};

	private ArrayList<File> imageFiles = new ArrayList<>();

	private ArrayList<String> imageNames = new ArrayList<>();

	private void buildCategoryLabels() {
		categoryLabels.clear();

		// At most the first 50 folders are labelled. Folders with no "_" get no label, so labels
		// can be fewer than folderNames and out of step with it; for example, "03_ear" gives "ear"
		// and then "Ear".
		for (int i = 0; i < 50; i++) { // label = folder name after the first "_", capitalized

			if (folderNames.size() > i)
				if (folderNames.get(i).contains("_")) {
					String text = folderNames.get(i).substring(folderNames.get(i).indexOf("_") + 1);
					text = text.substring(0, 1).toUpperCase() + text.substring(1);
					categoryLabels.add(text);
					Logger.log("SelectphotoActivity", "setTextforCategory: text:::" + text);

				}

		}
		Logger.log("SelectphotoActivity","setTextforCategory: ------"+categoryLabels.size());

	}

	/**
	 * Hands the path to DashActivity under "image_uri" and finishes this screen once the ad is
	 * closed.
	 */
	private void openEditor(String imagePath) {
		// An empty path is treated like a missing file.
		if (imagePath == null || imagePath.length() == 0) {
			AppUtils.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		} else {

			Logger.log("SelectphotoActivity","cropp_path::"+imagePath);
			cropping = true;
			Intent intent = new Intent(getActivity(), DashActivity.class);
			intent.putExtra("image_uri", imagePath);
			// The editor is started and this screen finished only after the ad is closed.
			processDirectAd(getActivity(), new OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    startActivityForResult(intent, 9824);
                    finish();

                }
            });



		}
	}





	public void pickFromGallery() {
		try {
			setProgress(true, getResources().getColor(R.color.white));
			final Intent imageIntent = new Intent();
			imageIntent.setType("image/*");
			imageIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Keeps the picker out of the recents list; the ad runs first and the picker starts
			// with request code 292 once it closes.
			imageIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			processDirectAd(getActivity(), new OnAdClosedListener() {
				@Override
				public void onAdClosed() {
					startActivityForResult(imageIntent, 292);

				}
			});


		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Passes the captured or picked photo on for editing, or shows a message
	 * when the file is missing.
	 */
	public void handleCapturedFile() {
		if (capturedFile == null || !capturedFile.exists()) {
			AppUtils.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		} else {
			String file_path = capturedFile.getAbsolutePath();
			Logger.log("SelectphotoActivity", "file_path::" + file_path);
			openEditor(file_path);

		}
	}

	ArrayList<String> folderNames = new ArrayList<>();
	ArrayList<String> filePaths = new ArrayList<>();
	ArrayList<String> thumbPaths = new ArrayList<>();

	public ArrayList<String> listImageFiles(File parentDir) {
		// listFiles returns null for a path that is not a readable directory, in which case
		// nothing is added.
		File[] fl = parentDir.listFiles();
		int k;
		if (fl != null && fl.length > 0) {
			for (k = 0; k < fl.length; k++) {
				// Recursion adds nested folder names depth-first. All results go into the shared
				// fields, so a second call would add duplicates.
				if (fl[k].isDirectory()) {
					folderNames.add(fl[k].getName());
					listImageFiles(fl[k]);
				} else {
					if (fl[k].getName().endsWith(".data")) {
						// "thumb.data" also ends with ".data", so it is told apart here.
						// Thumbnails are re-sorted case-insensitively after each add, and other
						// data files go to filePaths.
						if (fl[k].getName().endsWith("thumb.data")) {
							thumbPaths.add("file://" + fl[k].getAbsolutePath());
							Collections.sort(thumbPaths, new Comparator<String>() {

								public int compare(String v1, String v2) {
									return v1.compareToIgnoreCase(v2);
								}
							});
						} else {
							filePaths.add("file://" + fl[k].getAbsolutePath());
						}
					}
				}
			}
		}
		Logger.log("SelectphotoActivity", "getfile: file List : " + filePaths.size());
		// Returns the shared filePaths list itself, not a copy.
		return filePaths;
	}

	public ArrayList<String> filterImages(String[] paths, String name) {
		matchedPaths.clear();
		int count = 0;
		String[] localDirs = new String[paths.length];
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].contains(name)) {
				Logger.log("SelectphotoActivity", "content :: " + paths[i]);
				matchedPaths.add(paths[i]);
				Logger.log("SelectphotoActivity", "count :" + count);
				localDirs[count++] = paths[i];
			}
		}
		return matchedPaths;
	}

	public void openCameraWithPermission() {
		// The request code picks which action onRequestPermissionsResult resumes once access is
		// granted.
		if (!hasStoragePermission()) {
			requestStoragePermission(AppConstants.CAMERA_PERMISSION_CODE);
		} else {
			try {
				launchCamera();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	public void openGalleryWithPermission() {
		if (!hasStoragePermission()) {
			requestStoragePermission(AppConstants.GALLERY_PERMISSION_CODE);
		} else {
			try {
				pickFromGallery();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	public void launchCamera() {
		try {
			Uri fileUri = null;
			setProgress(true, getResources().getColor(R.color.white));
			final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			cameraIntent.putExtra("android.intent.extra.finishOnCompletion", true);
			// The target file exists before the camera starts, so the camera can write the photo
			// straight into it.
			capturedFile = AppUtils.createImageFile();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Logger.log("SelectphotoActivity","SDK >= N 24");
				fileUri = FileProvider.getUriForFile(getApplicationContext(),
						getApplicationContext().getPackageName() + ".provider", capturedFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			} else {
				Logger.log("SelectphotoActivity","SDK: "+Build.VERSION.SDK_INT);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
			}
			processDirectAd(getActivity(), new OnAdClosedListener() {
				@Override
				public void onAdClosed() {
					// The camera starts with request code 191 only after the ad closes.
					startActivityForResult(cameraIntent, 191);

				}
			});



		} catch (Exception e) {
			Logger.log("SelectphotoActivity", "Image_From_Camera: " + e.getMessage());
			Logger.logException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the progress shown by launchCamera or pickFromGallery, whatever the request code.
		setProgress(false, getResources().getColor(R.color.colorPrimary));
		// If the editor reports success, this screen also finishes; otherwise the ad hooks run
		// again.
		if (requestCode == 9824) {
			if(resultCode == RESULT_OK){
				getActivity().finish();
			}
			else {
				handleExitAds();
				rotateAd();
			}
		} else if (requestCode == 191) {
			if (resultCode == RESULT_OK) {
				// A data URI is used only when the camera did not fill capturedFile; PathUtils
				// then resolves it to a file path.
				if ((capturedFile == null || !capturedFile.exists()) && data != null && data.getData() != null) {
					Uri fileUri = data.getData();
					Logger.log("SelectphotoActivity","fileUri Temp : "+fileUri.getPath());
					String filePath = PathUtils.getPath(getActivity(), fileUri);
					if (filePath != null && filePath.length() != 0) {
						capturedFile = new File(filePath);
						Logger.log("SelectphotoActivity","fileUri : "+capturedFile.getAbsolutePath());
					}
				}
				handleCapturedFile();
			}
		} else if (requestCode == 292) {
			if (resultCode == RESULT_OK) {
				// A file from an earlier capture is not passed on for a pick whose path is unknown.
				capturedFile = null;
				if (data != null && data.getData() != null) {
					Uri tmp_fileUri = data.getData();
					Logger.log("SelectphotoActivity", "tmp_fileUri : " + tmp_fileUri.getPath());
					String selectedImagePath = PathUtils.getPath(getActivity(), tmp_fileUri);
					if (selectedImagePath != null && selectedImagePath.length() != 0) {
						Logger.log("SelectphotoActivity", "selectedImagePath : " + selectedImagePath);
						capturedFile = new File(selectedImagePath);
						Logger.log("SelectphotoActivity","fileUri : "+capturedFile.getAbsolutePath());
					}
				}
				// If no path could be resolved, capturedFile stays null and handleCapturedFile
				// shows the missing-picture toast.
				handleCapturedFile();
			}
		} else if (requestCode == 393) {
			// A crop reply carries "cropp_path"; the value "finish" means no editor is opened.
			setProgress(false, getResources().getColor(R.color.colorPrimary));
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					if (data.getExtras().containsKey("cropp_path")) {
						String cropp_path = data.getStringExtra("cropp_path");
						Logger.log("SelectphotoActivity","cropp_path-->" + cropp_path);
						if(!cropp_path.equals("finish"))
							openEditor(cropp_path);
					}

				}

			}
		}

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectphoto);




        groupedImages = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra(AppConstants.EXTRA_IMAGE_PATH)) {
            extraImagePath = intent.getStringExtra(AppConstants.EXTRA_IMAGE_PATH);
        }

        AppUtils.initImageLoader(getApplicationContext());

        // Scans APP_ROOT_PATH followed by "practice/".
        storagePath = AppConstants.APP_ROOT_PATH + practiceFolder;
        storageDir = new File(storagePath);
        // imagePaths ends up as the very same list object as filePaths.
        imagePaths = listImageFiles(storageDir);

        cameraLayout = (LinearLayout) findViewById(R.id.ll_camera);
        galleryLayout = (LinearLayout) findViewById(R.id.ll_gallery);
        cameraLayout.setOnClickListener(cardClickListener);
        galleryLayout.setOnClickListener(cardClickListener);

        AppUtils.initImageLoader(getActivity());

        for (int i = 0; i < folderNames.size(); i++) {
            ArrayList<String> items = new ArrayList<>();
            // Each folder gets its own copy, because filterImages reuses matchedPaths.
            items.addAll(filterImages(imagePaths.toArray(new String[imagePaths
                    .size()]), folderNames.get(i)));
            groupedImages.add(items);
        }

        buildCategoryLabels();
        if (AppUtils.isNetworkAvailable(getActivity()))
            initBanner(R.id.adLayout);
        // The action name is built from the package name, and the receiver is removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(getPackageName() + ".UPDATE_ACTION"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission is checked again instead of reading grantResults. If access is now granted,
        // the flow is rerun and goes past its check this time.
        if (requestCode == AppConstants.GALLERY_PERMISSION_CODE) {
            if (hasStoragePermission()) {
                openGalleryWithPermission();
            }
        } else if (requestCode == AppConstants.CAMERA_PERMISSION_CODE) {
            if (hasStoragePermission()) {
                openCameraWithPermission();
            }
        }
    }

}
