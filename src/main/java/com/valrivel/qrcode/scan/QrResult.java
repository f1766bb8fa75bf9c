/*
 * Immutable wrapper around the decoded text of one scan, set once in the constructor.
 */
package com.valrivel.qrcode.scan;

/**
 * 扫描结果
 */
public class QrResult {
    private String text;

    public QrResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
