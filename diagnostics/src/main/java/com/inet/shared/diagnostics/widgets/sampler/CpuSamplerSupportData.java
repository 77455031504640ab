/*
 * Adds the CPU sampling to a support-data zip as cpusampler.json, taking its title and description
 * from the client message bundle. It is preselected only when the widget has a profile, and
 * generateSupportData writes widget.exportJson() as UTF-8 into the given stream.
 */
package com.inet.shared.diagnostics.widgets.sampler;

import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.SupportDataExtension;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Support data extension that provides the CPU sampling as json file.
 */
public class CpuSamplerSupportData implements SupportDataExtension {

  private final @Nonnull CpuSamplerWidget widget;

  public CpuSamplerSupportData(@Nonnull CpuSamplerWidget widget) {
    this.widget = widget;
  }

  @Override
  public String getKey() {
    return "cpusampler";
  }

  @Override
  public String getTitle() {
    return DiagnosticsPlugin.MSG_CLIENT.getMsg("cpusampler_support_title");
  }

  @Override
  public String getDescription() {
    return DiagnosticsPlugin.MSG_CLIENT.getMsg("cpusampler_support_description");
  }

  @Override
  public boolean getDefaultSelected() {
    return widget.hasProfile();
  }

  @Override
  public String getFilename() {
    return "cpusampler.json";
  }

  @Override
  public void generateSupportData(@Nonnull ZipOutputStream out, @Nullable Map<String, Object> data) throws IOException {
    // Only writes the bytes: no zip entry is opened or closed here, and the data map is ignored.
    out.write(widget.exportJson().getBytes(StandardCharsets.UTF_8));
  }

}
