package com.inet.shared.diagnostics.widgets.benchmark.tasks.clientserver;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.model.IntegerWrapped;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;

/**
 * The download service method which downloads the given amount * 1 kb of data to the user's browser.
 */
public class DownloadServiceMethod extends ServiceMethod<IntegerWrapped, Void> {

    /**
     * Stream the given amount * 1 kb of data to the user's browser
     * @param request       The Http request.
     * @param response      The Http response.
     * @param kBytesAmount  the amount of data in kilo bytes
     * @return {@link Void}
     * @throws IOException if there is an exception while streaming the data
     */
    public Void streamDownload(HttpServletRequest request, HttpServletResponse response, IntegerWrapped kBytesAmount) throws IOException {
        response.setContentType("application/octet-stream");
        // Negative requests are clamped to 0, so the response is empty instead of failing.
        int kBytes = Math.max( 0, kBytesAmount.getValue() );
        // Multiplied as long so large requests do not overflow int. For example, 3,000,000 KB
        // gives 3,072,000,000 bytes, beyond Integer.MAX_VALUE.
        response.setContentLengthLong( kBytes * 1024L );
        ServletOutputStream out = response.getOutputStream();
        // A single 1 KB buffer of ASCII spaces is reused for every write, so memory use does not
        // grow with the requested size.
        byte[] data = new byte[1024];
        Arrays.fill(data, (byte) 0x20);
        // Writes exactly kBytes buffers, matching the declared content length.
        for(int i = 0; i < kBytes; i++) out.write(data);
        out.flush();
        return null;
    }

    @Override
    public String getMethodName() {
        return "download";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Void invoke(HttpServletRequest request, HttpServletResponse response, IntegerWrapped param) throws IOException {
        return streamDownload(request, response, param);
    }
}
