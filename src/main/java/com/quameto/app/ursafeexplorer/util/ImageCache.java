package com.quameto.app.ursafeexplorer.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.View;

import com.esotericsoftware.minlog.Log;
import com.jakewharton.DiskLruCache;
import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.ui.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;

public class ImageCache {

	// used for DEBUG purposes
	private static final String TAG="ImageCache";
	
	// Image size for the list
	private final static int REQ_WIDTH = 46;
	private final static int REQ_HEIGHT = 46;
	
	private static ImageCache _imageCacheInstance = null;
	
	// Context	
	private Context context = null;
	
	// List of file paths
	private List<String> filePaths;
	
	// compare files by path (ignoring case)
	private static final Comparator<String> alpha = new Comparator<String>() {			
		public int compare(String fp1, String fp2) {
			return fp1.toLowerCase().compareTo(fp2.toLowerCase());
		}
	};

	// MemoryCache		
	private LruCache<String, Bitmap> mMemoryCache = null;
	
	private ContentResolver contentResolver = null;
	
	// DiskCache settings
	private final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private final static int compressQuality = 100;
	private DiskLruCache diskCache = null;
	
	// CRC32 util
	private CRC32 crc = null;
	
	/**
	 * Protected constructor
	 */
	protected ImageCache(Context context) {
		this.context = context;
	}

	/**
	 * getInstance Gets the singleton object.
     */
	public static ImageCache getInstance(Context context) {
		
		if (_imageCacheInstance == null) {
			synchronized (ImageCache.class) {
				if (_imageCacheInstance == null) {
                    Log.debug(TAG, "Criando uma nova instância de ImageCache.");
					_imageCacheInstance = new ImageCache(context);
				}
			}
		}
		return _imageCacheInstance;
	}					
	
	//
	// Methods used by Memory Cache
	//
	//
	// Initialize the memory cache
	//
	public void initMemoryCache() {

		final int minMemorySize = 16;
		final int maxMemorySize = 24;
		
	    // Get memory class of this device, exceeding this amount will throw an
	    // OutOfMemory exception.		
	    int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	    
	    // Use 20% of the available memory for this memory cache.
        // We will range from 3 MB to 5 MB of cache size.
	    if (memClass <= 0)
	    	memClass = minMemorySize;
	    else if (memClass >= maxMemorySize)
	    	memClass = maxMemorySize;
        
	    // Memory class is in megabytes and clamped to 16..24 above, so the cache gets 20% of that:
	    // 16 MB gives 3,355,443 bytes and 24 MB gives 5,033,164 bytes. The multiplication stays
	    // well inside int range because of the clamp.
	    final int cacheSize = 1024 * 1024 * memClass * 20 / 100;	    
	    
	    if ( mMemoryCache == null ) {
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				
				// Size is counted in bytes, so the LruCache capacity above is a byte budget and
				// not an item count.
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in bytes rather than number of items.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
			
			Log.debug(TAG, "Memory Cache Opened.");
		}
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		return mMemoryCache;
	}
	
	/**
	 * addBitmapToMemCache: Add a bitmap to the cache.	 
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

		// An existing entry for the key is kept; a second bitmap for the same path is not stored
		// and the earlier one stays in use.
		if (getBitmapFromMemCache(key) == null) {
		    mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * getBitmapFromMemCache: Get a bitmap from the cache.
	 * @param key
	 */
	public Bitmap getBitmapFromMemCache(String key) {

		return mMemoryCache.get(key);
	}
	
	//
	// Methods used by Disk Cache
	//
	//
	// Opens the disk cache, if closed. 
	// 
	public void initDiskCache() {
		
		// path of the disk cache
		String diskCachePath = SDCardUtil.getAppCachePath();

		// unique id for disk cache		
		final int appVersion=121;
		final int valueCount=1;	
		final int bytesMaxSize=512*1024*1024;

		// initialize crc object, so we can convert filenames to keys using
		// hashCode and CRC32 value.
		if (crc == null)
			crc = new CRC32();
		
		// open disk cache.
		if ( diskCache == null || diskCache.isClosed() ) {
			try {
				// Opening fails on an I/O error or on a non-positive argument; either way
				// diskCache stays as it was, possibly null, and the disk cache calls then skip it.
				diskCache = DiskLruCache.open(new File(diskCachePath), appVersion, valueCount, bytesMaxSize);
				Log.debug(TAG, "Disk Cache opened.");
			} catch (IOException e) {
				Log.error(TAG, "Error opening disk cache. " + e);
			} catch (IllegalArgumentException e) {
				Log.error(TAG, "Opening disk cache, 'valueCount' or 'bytesMaxSize' <= 0. " + e);
			}
		}		
	}

	// 
	// Closes the disk cache
	//
	public void closeDiskCache() {
		try {
			if (diskCache != null)
				diskCache.close();
			
		} catch (IOException e) {
			Log.error(TAG, "Error closing Disk Cache. " + e);
		} 		
	}
	
	//
	// Add an image to the disk cache
	//
	private void addBitmapToDiskCache(String key,  Bitmap bitmap) {
	    
		// open disk cache editor, to write on the disk cache
		key = createDiskCacheKey(key);
		DiskLruCache.Editor editor = null;
		if (diskCache == null)
			return;
		
		try {
			editor = diskCache.edit(key);
			if (editor != null) {
				OutputStream out = editor.newOutputStream(0);
				boolean result = bitmap.compress(compressFormat, compressQuality, out);
				out.close();
				if (result) {
					editor.commit();
					diskCache.flush();
				} else {
					editor.abort();
				}
			}
		} catch (IOException e) {
			Log.error(TAG +".addBitmapToDiskCache", "Invalid Key: " + key);
			if (editor != null) {
				try { editor.abort(); } catch (IOException ignored) { }	
			}
		} catch (IllegalStateException e) {
			Log.error(TAG +".addBitmapToDiskCache", "Disk Cache is closed. Will open it again. " + e);
			// The disk cache is closed, so we will open it again.
			initDiskCache();
		}
	}
	
	//
	// Get an image from the disk cache
	//
	private Bitmap getBitmapFromDiskCache(String key) {
		
		DiskLruCache.Snapshot snapshot = null;
		Bitmap bitmap = null;
		
		String myKey = createDiskCacheKey(key);
		if (diskCache == null)
			return bitmap;
		
		try {
			snapshot = diskCache.get(myKey);
			if (snapshot == null)
				return bitmap;
			
			InputStream in = snapshot.getInputStream(0);
			bitmap = BitmapFactory.decodeStream(in);
			
			if (bitmap == null) {
				snapshot.close();
				return null;
			}
			
		} catch (IOException e) {
			Log.error(TAG +".getBitmapFromDiskCache", "Error getting Bitmap from Disk Cache. " + e);
			return null;
			
		} catch (IllegalArgumentException e) {
			Log.error(TAG +".getBitmapFromDiskCache", "Invalid file name key: " + myKey + " - " + key);
			return null;
			
		} catch (IllegalStateException e) {
			Log.error(TAG +".getBitmapFromDiskCache", "Disk Cache is closed. Will open it again. " + e);
			// The disk cache is closed, so we will open it again and return null.
			initDiskCache();
			return null;
		}
		
		// The snapshot is closed here when the bitmap decodes, and above when it doesn't.
		if (snapshot != null)
			snapshot.close();
		
		return bitmap;
	}

	
	// Convert filename to key, used to store different thumbnails on the disk cache
	private String createDiskCacheKey (String key) {
		
		// The key is the CRC32 of the path bytes in hex, followed by the hex String.hashCode of
		// the path, so it holds only hex digits and works as a disk cache file name. Two different
		// paths collide only if both values match.
		String keyHashCode = Integer.toHexString(key.hashCode());
	
		// The same CRC32 object is shared by every caller, including the background tasks, so the
		// reset, update and read must run as one step; initDiskCache must have run first or crc is
		// null.
		crc.reset();
		crc.update(key.getBytes());
		String keyCrc = Long.toHexString(crc.getValue());
		
		keyCrc += keyHashCode;
		return keyCrc;
	}
	
	//
	// loadImageToList: pre-load the thumbnail to the ListView
	//
	public void loadImageToList(String imagePath, ViewHolder myHolder, int position)  {
		
		// Check if the image is on memory cache or in disk cache,
		// If not, load it
		Bitmap myBitmap = getBitmapFromMemCache(imagePath);
		if (myBitmap != null) { 
            Log.debug(TAG, "Achou Bitmap no memory cache.");                        
            
            myHolder.progressBar.setVisibility(View.GONE);
            myHolder.ivImage.setImageBitmap(myBitmap);

		} else {
		    
		    // set transparent image and progressbar.
            myHolder.progressBar.setVisibility(View.VISIBLE);
            myHolder.ivImage.setImageResource(R.drawable.transparent_image);
                    
            String[] params = {imagePath};
		   
            LoadImageToListTask task = new LoadImageToListTask(position, myHolder);
            task.execute(params);
		}
	}
	
	//
	// preloadDiskCache
	//
	public void preloadDiskCache() {		
		
	    PreloadDiskCacheTask task = new PreloadDiskCacheTask();
	    task.execute();
	}
	
	// task used by loadImageToList
	class LoadImageToListTask extends AsyncTask<String, Void, Integer> {

		private Bitmap myBitmap = null;
		private String imagePath = "";
		private int mPosition = 0;
		private ViewHolder myHolder;
		
		public LoadImageToListTask(int position, ViewHolder myHolder) {
			super();
			mPosition=position;
			this.myHolder = myHolder;
		}
		//
		// doInBackGround: always executed in background
		//
		@Override
		protected Integer doInBackground(String... params) {

			imagePath = params[0];
			
			// Check in disk cache first
			myBitmap = getBitmapFromDiskCache(imagePath);
			if (myBitmap != null) {
				
				// bitmap exists on disk cache.
				// we will add to memory cache ...
				addBitmapToMemoryCache(imagePath, myBitmap);
				Log.debug(TAG, "Loaded from Disk Cache to Memory Cache.");
				return Integer.valueOf(1);
				
			} else {
				
				// if bitmap was not added to disk cache, we will read the image and add to memory and disk cache
				myBitmap = readImage(imagePath);
				if (myBitmap != null) {
					
					// save bitmap to MemoryCache and DiskCache
					addBitmapToMemoryCache(imagePath, myBitmap);
					addBitmapToDiskCache(imagePath, myBitmap);
					Log.debug(TAG, "Included in Memory and Disk Cache");
					return Integer.valueOf(1);
					
				} else {
					return Integer.valueOf(0);
				}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {

			if (result.intValue() == 1) {
				
				// The holder may have been reused for another list row while the task ran, so the
				// image is set only if it still shows the same position.
				if (myHolder.position == mPosition) {
					myHolder.progressBar.setVisibility(View.GONE);
					myHolder.ivImage.setImageBitmap(myBitmap);
				}
				
			} else {
				if (myHolder.position == mPosition) {
					myHolder.progressBar.setVisibility(View.GONE);
					// A failed read shows the generic image in place of the thumbnail.
					myHolder.ivImage.setImageResource(R.drawable.image);
				}
			}
			super.onPostExecute(result);
		}
		
	}	
	
	// task used by preloadDiskCache
	class PreloadDiskCacheTask extends AsyncTask<Void, Void, Void> {

		private static final String mTAG="ImageCache.PreloadDiskCacheTask";
		private Bitmap myBitmap = null;
		private long start = 0;
		
		
		protected void onPreExecute() {                        	

			start = System.currentTimeMillis();
			Log.debug(mTAG, "Start PreloadDiskCache.");
		}
		
		//
		// doInBackGround: always executed in background
		//
		@Override
		protected Void doInBackground(Void... params) {

			// Search start on the root directory
			String dir = Environment.getExternalStorageDirectory().getAbsolutePath();   
			DiskLruCache.Snapshot snapshot = null;
			if (diskCache == null)
				return null;
			
			searchFiles(dir);
			
			// filePaths is rebuilt by searchFiles just above; a disk key error stops the whole
			// preload rather than skipping one file.
			for (String imagePath : filePaths) {

				// create key to query the disk cache
				String myKey=createDiskCacheKey(imagePath);
				
				try {
					if (snapshot != null)
						snapshot.close();
					snapshot = diskCache.get(myKey);
					if (snapshot == null) {
						myBitmap = readImage(imagePath);
						if (myBitmap != null)
							addBitmapToDiskCache(imagePath, myBitmap);
					}
					
				} catch (IOException e) {
					Log.error(mTAG, "Error getting Bitmap from Disk Cache. " + e);
					return null;
					
				} catch (IllegalArgumentException e) {
					Log.error(mTAG, "Invalid file name key: " + myKey + " - " + imagePath);
					return null;
					
				} catch (IllegalStateException e) {
					Log.error(mTAG, "Disk Cache is closed. Will open it again. " + e);
					// The disk cache is closed, so we will open it again and return null.
					initDiskCache();
					return null;
				} 
			}

			// The loop closes each snapshot before it takes the next; the last one is closed here.
			if (snapshot != null)
				snapshot.close();
			
			return null;
		}
		
		//
		// onPostExecute: executed after doInBackground returns
		//
		@Override
		protected void onPostExecute(Void retCode) {
			Log.debug(mTAG, "End PreloadDiskCache: " + (System.currentTimeMillis()-start));
		}
	}
	
	
	//
	// searchFiles: search for the image files inside the start directory
	//
	private void searchFiles (String dir) {
		
		// create arraylist
		filePaths=new ArrayList<String>();

        Log.debug(TAG, "Start searchFiles.");

        long start = System.currentTimeMillis();
		privSearchFiles (dir);

        Log.debug(TAG, "End searchFiles: " + (System.currentTimeMillis()-start) + "ms - # of files: " + filePaths.size());
	}
	
	protected void privSearchFiles (String dir) {

		File rootDir = new File(dir);
		
		// Get list of files/directories
		String[] list = rootDir.list();
		
		// Check if we can read them and if we got anything
		if ( (list == null ) || (rootDir.canRead() == false ) )
			return;

		// list files
		for (int i=0;i< list.length;i++) {
			File check = new File(dir + "/" + list[i]);
			String name = check.getName();

			if (check.isFile() && check.canRead()) {
				
				// ignore files that start with "."
				if (name.startsWith("."))
					continue;
				
				// Matching ignores case and covers .jpg, .jpeg, .png, .gif and .tiff only.
				if (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg") ||
						name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".gif") ||
						name.toLowerCase().endsWith(".tiff")	) {
					filePaths.add(check.getAbsolutePath());
				}
			} else if (check.isDirectory() && check.canRead() && !check.isHidden()) {
				privSearchFiles(check.getPath());
			}
		}
	}
	
	//
	// readImage: read the file to create the Bitmap. 
	// Also resize image if the image is bigger than REQ_WIDTH or REQ_HEIGHT
	//
	// Use pre-scaling with inSampleSize to avoid OOM
	//
	private Bitmap readImage (String fileName) {
		
		// 1st the image is decoded with inJustDecodeBounds=true, to check dimensions
		// and calculate the scale factor.
		// Then decode again with inSampleSize set.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight and returns no bitmap, so no pixel
		// memory is used before the sample size is known.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName , options);
		
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, REQ_WIDTH, REQ_HEIGHT);

		// Decode bitmap with inSampleSize set
		// inPurgeable = true lets the system reclaim the pixel memory when needed.
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;

		Bitmap myImage = null;
		
		try {
			myImage = BitmapFactory.decodeFile(fileName , options);
			
			if (myImage == null) {
				return myImage;
			}
		} catch (java.lang.OutOfMemoryError e) {
			// On OutOfMemoryError a collection is requested and the decode is tried once more
			// before giving up with null.
			System.gc();
			try 
			{
				myImage = BitmapFactory.decodeFile(fileName, options);
				if (myImage == null)
					return myImage;
				
			} catch (java.lang.OutOfMemoryError ee) {
				// TODO no more memory ... What to do ?!
				Log.error(TAG +".readImage", "Exception creating Bitmap. " + ee);
				return null;
			}
		}
	
		
		int myImageWidth = myImage.getWidth();
		int myImageHeight = myImage.getHeight();
		int newWidth, newHeight;
		Bitmap resizedImage=null;
		
		// The shorter side is scaled to 46 and the aspect ratio is kept: a 200x100 bitmap becomes
		// 92x46, a 100x300 bitmap becomes 46x138.
		if (myImageWidth > myImageHeight) {
			
			newWidth = myImageWidth * REQ_WIDTH / myImageHeight;
			
			try {
				resizedImage = Bitmap.createScaledBitmap(myImage, newWidth, REQ_HEIGHT, true);
			}
			catch (java.lang.OutOfMemoryError e) {
				System.gc();
				try
				{
					resizedImage = Bitmap.createScaledBitmap(myImage, newWidth, REQ_HEIGHT, true);
				}
				catch (java.lang.OutOfMemoryError ee) {
					// TODO no more memory ... What to do ?!
					Log.error(TAG +".readImage", "Exception rescaling bitmap. " + ee);
					return null;				
				}
			}
			
		} else {
			
			newHeight = myImageHeight * REQ_HEIGHT / myImageWidth;	
			try {
				resizedImage = Bitmap.createScaledBitmap(myImage, REQ_WIDTH, newHeight, true);
			}
			catch (java.lang.OutOfMemoryError e) {
				System.gc();
				try
				{
					resizedImage = Bitmap.createScaledBitmap(myImage, REQ_WIDTH, newHeight, true);
				}
				catch (java.lang.OutOfMemoryError ee) {
					// TODO no more memory ... What to do ?!
					Log.error(TAG +".readImage", "Exception rescaling bitmap. " + ee);
					return null;				
				}
			}
		}
		
		//
		// if photo was take using the camera, we need to rotate the thumbnail image, so the 
		// image in the list will be displayed correctly.

		// get image rotation
		contentResolver = context.getContentResolver();
		int orientation=MediaStoreUtil.getImageRotation(contentResolver,fileName);
		
		// Only a positive rotation from MediaStoreUtil is applied; zero or negative values leave
		// the thumbnail as it is.
		if (orientation > 0) {
			
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			
			// create the new image
			resizedImage = Bitmap.createBitmap(resizedImage, 0, 0, resizedImage.getWidth(), resizedImage.getHeight(), 
					matrix, true);
		}
		return  resizedImage;
	}
	
	//
	// Method to return the scale factor, based on the smaller side of the image,
	// so that side stays close to the requested size after decoding.
	//
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		// The factor is taken from the shorter side so that side stays near 46 after decoding: a
		// 4000x3000 image gives round(3000/46) = 65. Images already within 46x46 keep a factor of
		// 1.
		if (height > reqHeight || width > reqWidth) {
	
			// Calculate ratios of height and width to reqHeight and reqWidth
			if (width > height)
				inSampleSize = Math.round((float)height / (float)reqHeight);
			else
				inSampleSize = Math.round((float)width / (float)reqWidth);
		}
		return inSampleSize;
	}	
}
