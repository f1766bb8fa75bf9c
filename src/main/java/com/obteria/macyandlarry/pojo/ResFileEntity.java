/*
 * Plain holder for one audio file's location, in its single public url field.
 */
package com.obteria.macyandlarry.pojo;

/**
 * 录音控件中播放的音频文件
 */
public class ResFileEntity {
    public String url;
}
