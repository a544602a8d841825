/*
 * Lazily builds one shared Universal Image Loader. The first getImageLoader call configures the
 * library singleton with lowered thread priority, one cached size per image in memory, MD5-named
 * files in an unlimited disk cache at BaseApplication.imageCachePath, newest-first task order and
 * debug logging.
 */
package com.calbenex.lib.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.net.NetHelper;

import java.io.File;

public class ImageLoaderUtil {
	
	private static volatile ImageLoader imageLoader;
	private static FileCache fileCache;
	
	private ImageLoaderUtil(){}
	
	public static FileCache getFileCache(Context context){
		return NetHelper.getFileCache(context);
	}
	
	private static void initLoader(ImageLoader imageLoader, Context context){
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCache(new UnlimitedDiskCache(new File(BaseApplication.imageCachePath)))
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();

		imageLoader.init(config);
	}
	
	public static ImageLoader getImageLoader(Context context){
		if(imageLoader == null){
			// Double-checked locking: volatile lets the unlocked check see a fully configured
			// loader.
			synchronized (ImageLoaderUtil.class) {
				if(imageLoader == null){
					ImageLoader loader = ImageLoader.getInstance();
					
					initLoader(loader, context);
					// Published only after init, so no caller gets an unconfigured loader.
					imageLoader = loader;
				}
			}
		} 
		
		return imageLoader;
	}
}
