package com.mivazo.reddit;

/** ImageAdapter only creates and hands out this object; the downloads themselves are ImageLoader's. */
public class ImageDownloader {
}
