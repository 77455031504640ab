/*
 * Serves the widget's sampling export as a JSON file download: invoke encodes widget.exportJson()
 * as UTF-8 and names the file after the sampling's stop time, or the current time if it has not
 * stopped.
 */
package com.inet.shared.diagnostics.widgets.sampler;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.servlet.ServletUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.annotation.Nonnull;

/**
 * Returns the CPU sampling as a JSON file for download.
 */
public class CpuSamplerExportMethod extends ServiceMethod<Void, Void> {

  /**
   * Formats instants in the system default zone as date digits, a hyphen and time digits for the
   * download file name.
   */
  private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")
      .withZone(ZoneId.systemDefault());

  private final @Nonnull CpuSamplerWidget widget;

  public CpuSamplerExportMethod(@Nonnull CpuSamplerWidget widget) {
    this.widget = widget;
  }

  @Override
  public String getMethodName() {
    return "cpuSamplerExport";
  }

  @Override
  public short getMethodType() {
    return 2;
  }

  @Override
  public Void invoke(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp, Void param) throws IOException {
    byte[] json = widget.exportJson().getBytes(StandardCharsets.UTF_8);
    long stopped = widget.stopTime;
    // A stopTime of zero or less counts as not yet stopped, so the file is named after the current
    // time.
    long timeMillis = stopped > 0 ? stopped : System.currentTimeMillis();
    String fileBase = "cpusampler-" + TIME_FORMAT.format(Instant.ofEpochMilli(timeMillis));
    resp.setContentType("application/json; charset=UTF-8");
    ServletUtils.setContentDisposition(resp, fileBase + ".json", false);
    // The length comes from the encoded bytes, not the string, because UTF-8 characters can take
    // several bytes.
    resp.setContentLength(json.length);
    resp.getOutputStream().write(json);
    return null;
  }
}
