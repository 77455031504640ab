/*
 * Service call that ends a sampling at the user's request and answers with the widget details read
 * after stopping.
 */
package com.inet.shared.diagnostics.widgets.sampler;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.widgets.sampler.model.CpuSamplerDetails;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import javax.annotation.Nonnull;

/**
 * Stops the CPU sampling.
 */
public class StopCpuSamplerMethod extends ServiceMethod<Void, CpuSamplerDetails> {

  private final @Nonnull CpuSamplerWidget widget;

  public StopCpuSamplerMethod(@Nonnull CpuSamplerWidget widget) {
    this.widget = widget;
  }

  @Override
  public String getMethodName() {
    return "stopCpuSampler";
  }

  @Override
  public short getMethodType() {
    return 1;
  }

  @Override
  public CpuSamplerDetails invoke(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp, Void param) {
    // The stop must run before getWidgetDetails so the returned details are read after the stop.
    widget.stopByUser();
    return widget.getWidgetDetails();
  }
}
