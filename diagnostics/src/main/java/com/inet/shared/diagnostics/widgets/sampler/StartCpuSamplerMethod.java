/*
 * Service call that starts a sampling with the hardStop string sent by the client and answers with
 * the widget details, so the client gets the new state in the same response.
 */
package com.inet.shared.diagnostics.widgets.sampler;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.widgets.sampler.model.CpuSamplerDetails;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import javax.annotation.Nonnull;

/**
 * Starts a CPU sampling.
 */
public class StartCpuSamplerMethod extends ServiceMethod<String, CpuSamplerDetails> {

  private final @Nonnull CpuSamplerWidget widget;

  public StartCpuSamplerMethod(@Nonnull CpuSamplerWidget widget) {
    this.widget = widget;
  }

  @Override
  public String getMethodName() {
    return "startCpuSampler";
  }

  @Override
  public short getMethodType() {
    return 1;
  }

  @Override
  public CpuSamplerDetails invoke(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp, String hardStop) {
    // The hardStop text is passed on as received; how it is interpreted is left to startSampling.
    widget.startSampling(hardStop);
    return widget.getWidgetDetails();
  }
}
