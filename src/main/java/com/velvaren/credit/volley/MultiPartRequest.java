package com.velvaren.credit.volley;

import java.io.File;
import java.util.Map;

/**
 * Interface for requests that support multi-part uploads.
 */
public interface MultiPartRequest
{
    Map<String, String> getStringUploads();

    Map<String, File> getFileUploads();

    void addStringUpload(String param, String contents);

    void addFileUpload(String param, File file);
}
