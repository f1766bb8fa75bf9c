/*
 * Builds a multipart/form-data POST body by hand. Each text parameter, then each file, becomes one
 * part separated by a fixed boundary. The reply is decoded as UTF-8 and delivered as a string.
 * Parameters and files are kept in lists, not maps, so a repeated name produces one part per
 * addition, in the order added.
 */
package com.valrivel.common.http.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data 上传，返回原始文本。同名的参数和文件可以重复添加。
 */
public class UploadRequest extends Request<String> {

    /**
     * Computed once when the class loads, so every upload in the process uses the same boundary.
     */
    private static final String BOUNDARY = "----VcomUploadBoundary" + System.currentTimeMillis();

    private Response.Listener<String> listener;
    /**
     * Each entry is {name, value}; files holds {name, File} pairs.
     */
    private List<String[]> multipartParams = new ArrayList<>();
    private List<Object[]> files = new ArrayList<>();

    public UploadRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // 60000 ms timeout with zero retries, so a slow upload is never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);
    }

    public void addMultipartParam(String name, String value) {
        multipartParams.add(new String[]{name, value});
    }

    public void addFile(String name, File file) {
        files.add(new Object[]{name, file});
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (String[] param : multipartParams) {
                // A null value is written as an empty part body.
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (param[1] == null ? "" : param[1]) + "\r\n");
            }
            for (Object[] item : files) {
                File file = (File) item[1];
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + item[0]
                        + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // The whole file is read into memory and copied into the body; a read failure
                // surfaces from getBody as UncheckedIOException.
                out.write(Files.readAllBytes(file.toPath()));
                write(out, "\r\n");
            }
            // The boundary followed by -- closes the multipart body.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decoded as UTF-8 whatever charset the response headers declare.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
