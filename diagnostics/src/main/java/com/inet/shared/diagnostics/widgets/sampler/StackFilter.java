package com.inet.shared.diagnostics.widgets.sampler;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The stack filter defines which call paths are relevant for the profiling.<br>
 * A class is relevant if its name starts with one of the filtered class prefixes.
 * An empty filter matches every class.
 *
 * @param prefixes the class name prefixes a relevant call path has to contain
 */
record StackFilter(@Nonnull List<@Nonnull String> prefixes) {

  /**
   * A filter that matches every call path.
   */
  static final StackFilter EMPTY = new StackFilter(List.of());

  /**
   * Parses a filter string into a filter.<br>
   * Comma, semicolon or whitespace separated class prefixes. A trailing star is removed.
   *
   * @param filter the filter string
   * @return the filter, an empty filter if the string does not contain anything
   */
  @Nonnull
  static StackFilter parse(@Nullable String filter) {
    if (filter == null) {
      return StackFilter.EMPTY;
    }
    // Splits on runs of separators. A leading separator yields an empty part, which is dropped.
    // One trailing star is stripped, so "com.inet.*" becomes "com.inet." and a lone "*" is
    // dropped. Duplicates are kept once, in first-seen order.
    List<String> prefixes = Arrays.stream(filter.split("[;,\\s]+"))
                                  .map(part -> part.endsWith("*") ? part.substring(0, part.length() - 1)
                                                                       : part)
                                  .filter(part -> !part.isEmpty())
                                  .distinct()
                                  .toList();
    // Input with no prefixes returns the shared EMPTY instance, which matches every class.
    return prefixes.isEmpty() ? EMPTY : new StackFilter(prefixes);
  }

  /**
   * Checks if a class belongs to one of the filtered class prefixes
   *
   * @param className the fully qualified class name
   * @return true if the class belongs to one of the filtered class prefixes
   */
  boolean matchesClass(@Nonnull String className) {
    if (prefixes.isEmpty()) {
      return true;
    }
    for (String prefix : prefixes) {
      // This is a plain prefix test: "com.inet" also matches "com.inetx.A", while "com.inet." does
      // not.
      if (className.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the index of the first frame whose class matches one of the filtered class prefixes.
   *
   * @param frames the frames of the call path
   * @return the index of the first matching frame, -1 if the call path does not match the filter
   */
  int indexOfFirstMatch(@Nonnull List<StackTraceElement> frames) {
    // Scans from index 0, so the first matching frame in list order wins.
    for (int i = 0; i < frames.size(); i++) {
      if (matchesClass(frames.get(i).getClassName())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The name of a frame, built from its class name and method name.
   *
   * @param element the frame
   * @return the name of the frame
   */
  @Nonnull
  static String frameName(@Nonnull StackTraceElement element) {
    // Line numbers are left out, so frames of one method on different lines share a name.
    return element.getClassName() + "." + element.getMethodName();
  }
}
