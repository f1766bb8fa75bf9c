package com.obteria.macyandlarry.util.audiorecord;

public class RecordFileUtil {
}
