/*
 * Builds BitmapDescriptor instances from a bitmap, a view's drawing cache, an asset, a drawable
 * resource or a file. Asset and resource loading read the context from GlobalSettings; with no
 * context set, those return an empty descriptor. Missing files, missing assets and images that
 * fail to decode yield a descriptor with a null bitmap rather than an exception, while fromView
 * returns null when it cannot get a cache.
 */
package com.obnofen.api.maps.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.obnofen.internal.driver.base.GlobalSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDescriptorFactory {
	static BitmapDescriptor defaultMarker() {
		return fromAsset("obnofen/mapres/default_marker.png");
	}

	/**
	 * 根据一个Bitmap图片生成一个BitmapDescriptor对象，方法内部会复制一个Bitmap，建议调用方在调用完函数后释放图片
	 * 
	 * @param image
	 *            Bitmap图片对象
	 * @return BitmapDescriptor对象
	 */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		BitmapDescriptor descriptor = new BitmapDescriptor();
		descriptor.setBitmap(Bitmap.createBitmap(image));
		return descriptor;
	}

	/**
	 * 根据一个View生成一个BitmapDescriptor对象表示marker图标,View可以是一个view的实例，也可以是一个布局
	 * 
	 * @param view
	 *            该view的缓存会被获取，从而生成BitmapDescriptor
	 * @return BitmapDescriptor对象，无法获取缓存时返回null
	 */
	public static BitmapDescriptor fromView(View view) {
		if (view == null) {
			return null;
		}
		// Measuring with UNSPECIFIED specs lets the view take its natural size, and laying it out
		// at that size gives the drawing cache real dimensions.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// The cache belongs to the view and can be rebuilt or recycled, so an immutable copy is
		// stored instead.
		bitmap = bitmap.copy(bitmap.getConfig(), false);
		BitmapDescriptor descriptor = new BitmapDescriptor();
		descriptor.setBitmap(bitmap);
		return descriptor;
	}

	/**
	 * 根据asset成生一个BitmapDescriptor对象
	 * 
	 * @param assetName
	 *            asset目录下图片名称,带后缀
	 * @return BitmapDescriptor对象
	 */
	public static BitmapDescriptor fromAsset(String assetName) {
		BitmapDescriptor descriptor = new BitmapDescriptor();
		Context ctx = GlobalSettings.getInstance().getContext();
		if (ctx != null) {
			AssetManager manager;
			InputStream is;
			try {
				manager = ctx.getAssets();
				is = manager.open(assetName);
				if (is != null) {
					// A stream that is not an image makes decodeStream return null, which leaves
					// the descriptor empty.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					descriptor.setBitmap(bitmap);
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return descriptor;
	}

	/**
	 * 根据资源ID生成一个BitmapDescriptor对象
	 * 
	 * @param resourceId
	 *            资源文件中，res/drawable中的文件
	 * @return BitmapDescriptor对象
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		BitmapDescriptor descriptor = new BitmapDescriptor();
		Context ctx = GlobalSettings.getInstance().getContext();
		if (ctx != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
					resourceId);
			// decodeResource returns null for a resource that is not a decodable image, and the
			// descriptor then stays empty.
			if (bitmap != null) {
				descriptor.setBitmap(bitmap);
			}
		}
		return descriptor;
	}

	/**
	 * 根据文件名生成一个BitmapDescriptor对象
	 * 
	 * @param fileName
	 *            文件名称
	 * @return BitmapDescriptor对象
	 */
	public static BitmapDescriptor fromFile(String fileName) {
		BitmapDescriptor descriptor = new BitmapDescriptor();
		File file = new File(fileName);
		// A missing path returns an empty descriptor before any stream is opened.
		if (!file.exists()) {
			return descriptor;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			if (is != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				descriptor.setBitmap(bitmap);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream on both the decode path and the exception path.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return descriptor;
	}
}
