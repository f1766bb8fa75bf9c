/*
 * Serializable description of one local file or directory: name, path, format, byte size and a
 * directory flag. Mutable checked and progress values are kept alongside the file data. Every
 * value is set through a setter, none is validated, and isPPTFile is the only method with logic.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 本地文件
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String filePath;
    private String fileFormat;
    /**
     * filesize is a long, so sizes above 2 GB fit without overflow.
     */
    private long filesize;
    private boolean directory;
    private boolean checked;
    /**
     * Nothing here limits progress to any range.
     */
    private int progress;

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileFormat() { return fileFormat; }
    public void setFileFormat(String fileFormat) { this.fileFormat = fileFormat; }
    public long getFilesize() { return filesize; }
    public void setFilesize(long filesize) { this.filesize = filesize; }
    public boolean isDirectory() { return directory; }
    public void setDirectory(boolean directory) { this.directory = directory; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }

    public boolean isPPTFile() {
        // The suffix check ignores case and uses only fileName, not fileFormat: "Lesson.PPTX" and
        // "a.ppt" match, while "a.pptm" and a null name do not.
        return fileName != null && (fileName.toLowerCase().endsWith(".ppt") || fileName.toLowerCase().endsWith(".pptx"));
    }
}
