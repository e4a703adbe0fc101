/*
 * Holds a storage bucket address and download links for a loading image and an event photo, as
 * mutable static strings.
 */
package com.obvono.android.utility;

public class SetupConfig {
    public static String STORAGE_BUCKET = "gs://YOUR_STORAGE_BUCKET";
    public static String LOADING_GIF = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/default_images%2Floading.gif?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    public static String EVENT_PHOTO = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/default_images%2Fphoto_album.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
}
