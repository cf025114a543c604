package com.rallevel.yzy.react.module.imagecroppicker.ucrop.model;

/**
 * EXIF data type named by BitmapLoadCallback; only the type is used here.
 */
public class ExifInfo {
}
