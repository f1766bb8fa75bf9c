package com.obteria.macyandlarry.util.cache;

public class AudioCacheUtil {
}
