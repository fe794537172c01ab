// Stand-in for the APK-expansion downloader library's service interface.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderService {
}
