package com.obteria.macyandlarry.util;

public class DownloadUtils {
}
