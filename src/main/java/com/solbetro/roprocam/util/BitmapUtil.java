/*
 * Turns local image and video files into small bitmaps, either by finding the file's MediaStore
 * row and asking for its stored MINI_KIND thumbnail, or by decoding the file or grabbing a video
 * frame and then cropping and scaling it with ThumbnailUtils.extractThumbnail. It can also draw
 * one bitmap over another and write a bitmap as a JPEG into the app's private storage. The methods
 * share no state and can be called in any order.
 */
package com.solbetro.roprocam.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	/**
	 * 获取视频缩略图
	 */
	public static Bitmap getVideoThumbnail1(Context cxt, ContentResolver resolver, String filePath) {
		// The row is looked up through cxt's resolver, but the thumbnail is fetched through the
		// resolver argument. When several rows have the same DATA path, the loop keeps the _ID of
		// the last one.
		ContentResolver testcr = cxt.getContentResolver();
		String[] projection = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, };
		String where = MediaStore.Video.Media.DATA + " = ?";
		Cursor cursor = testcr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where,
				new String[] { filePath }, null);

		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		// This stays 0 only if moveToFirst fails even though getCount was positive; getThumbnail
		// is then asked for id 0.
		int videoId = 0;
		if (cursor.moveToFirst()) {
			int id_index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
			int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

			do {
				videoId = cursor.getInt(id_index);
				@SuppressWarnings("unused")
				String data = cursor.getString(dataIndex);
			} while (cursor.moveToNext());
		}
		cursor.close();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		// RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses, which halves the
		// memory the thumbnail needs, at the cost of transparency.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
				MediaStore.Video.Thumbnails.MINI_KIND, opts);
		return bitmap;

	}

	/**
	 * 通过文件路径获取视频缩略图
	 * 
	 * @param videoPath
	 *            视频路径
	 * @param width
	 *            要求获得的图片宽度
	 * @param height
	 *            要求获得的图片高度
	 * @param kind
	 *            MICRO_KIND（96*96）；MINI_KIND（512*384）；FULL_SCREEN_KIND（1024*786）
	 */
	private static Bitmap getVideoThumbnail1(String videoPath, int width, int height, int kind) {
		// extractThumbnail centre-crops and scales to width by height. OPTIONS_RECYCLE_INPUT
		// recycles the intermediate bitmap, so only the returned one may be used afterwards.
		Bitmap bitmap = null;

		// 获取视频缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

		// 按照要求进行调整缩略图到指定大小
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public static Bitmap getImageThumbnail2(Context cxt, ContentResolver resolver, String filePath) {
		// This is the same lookup as the video method above, run against the Images table and its
		// thumbnail store.
		ContentResolver testcr = cxt.getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, };
		String where = MediaStore.Images.Media.DATA + " = ?";
		Cursor cursor = testcr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where,
				new String[] { filePath }, null);

		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		int imageId = 0;
		if (cursor.moveToFirst()) {
			int id_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			do {
				imageId = cursor.getInt(id_index);
				@SuppressWarnings("unused")
				String data = cursor.getString(dataIndex);
			} while (cursor.moveToNext());
		}
		cursor.close();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId,
				MediaStore.Images.Thumbnails.MINI_KIND, opts);
		return bitmap;

	}

	/** 获取本地图片，按照指定大小等比例缩放显示 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置为true,不返回bitmap,只返回图片的宽高到options中。
		options.inJustDecodeBounds = true;

		// The first pass only fills outWidth and outHeight, so the full image is never held in
		// memory. The flag must be reset before the second decode, or that decode would return no
		// pixels.
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		// 计算比例
		int be = options.outHeight / height;
		// The smaller of the two ratios is used, so both decoded sides stay at least the target
		// size. Example: a 4000x3000 file with a 200x200 target gives min(15, 20) = 15; the
		// decoder may round this down to 8, giving 500x375, which is then cropped to 200x200. A
		// file smaller than the target gives 0, which is clamped to 1.
		int bei = options.outWidth / width;
		if (bei < be) {
			be = bei;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		// 获取视频缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// Cropping is skipped when no frame could be made, so null is returned unchanged. The raw
		// frame size is printed to standard output first.
		if (bitmap != null) {
			System.out.println("w" + bitmap.getWidth());
			System.out.println("h" + bitmap.getHeight());
			// 按照要求进行调整缩略图到指定大小
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	public Bitmap getVideoThumbnail(String url) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// getFrameAtTime with no time argument picks a frame the retriever chooses. Any failure
		// prints its stack trace and leaves bitmap null. The finally block releases the retriever
		// whether or not the frame was read.
		try {
			retriever.setDataSource(url);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	public static Bitmap createBitmap(Bitmap src, Bitmap watermark) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int ww = watermark.getWidth();
		int wh = watermark.getHeight();
		// create the new blank bitmap
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		// draw src into
		cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
		// draw watermark into
		cv.drawBitmap(watermark, 0, 0, null);// 在 0，0坐标开始画入水印
		// save all clip
		cv.save();// 保存
		// restore
		cv.restore();// 恢复
		return newb;
	}

	/**
	 * Each call overwrites image1.jpg in the app's private files directory (mode 0 is
	 * MODE_PRIVATE), at JPEG quality 100. Returns false when the file could not be opened or
	 * written in full.
	 */
	public boolean saveMyBitmap(Bitmap mBitmap, Context context) {
		String fileName = "image1.jpg";
		FileOutputStream fOut = null;
		boolean saved = false;
		try {
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e) {
		} finally {
			try {
				if (fOut != null) {
					// This runs in finally so the stream is closed even when compress fails. A
					// close error turns an earlier successful compress into false.
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				saved = false;
			}
		}
		return saved;
	}
}
