package com.inet.shared.diagnostics.widgets.benchmark.tasks.clientserver;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.shared.model.StringWrapped;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * The upload service method which does nothing at all.
 */
public class UploadServiceMethod extends ServiceMethod<StringWrapped, Void> {

    /**
     * Does nothing at all
     * @param request       The Http request.
     * @param response      The Http response.
     * @param data          the uploaded data
     * @return {@link Void}
     */
    public Void receiveUpload(HttpServletRequest request, HttpServletResponse response, StringWrapped data) throws IOException {
        // do nothing
        return null;
    }

    @Override
    public String getMethodName() {
        // The name the browser calls this method by, which must stay in step with the client.
        return "upload";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Void invoke(HttpServletRequest request, HttpServletResponse response, StringWrapped param) throws IOException {
        // The parameter is ignored and null is returned, so the browser's timing covers only
        // sending and handling the request.
        return receiveUpload(request, response, param);
    }
}
